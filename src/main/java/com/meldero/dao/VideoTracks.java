/*
 * Wraps exactly one VideoTrack, not a list, behind a getter and setter.
 */
package com.meldero.dao;

public class VideoTracks {

	private VideoTrack VideoTrack;

	public VideoTrack getVideoTrack() {
		return VideoTrack;
	}

	public void setVideoTrack(VideoTrack VideoTrack) {
		this.VideoTrack = VideoTrack;
	}
}
