/*
 * Plain data holder for one media asset: its name, sources, video and audio track groups, a
 * duration and a size. Setters store values without checks, and getters return the stored
 * references unchanged. Object fields stay null until set.
 */
package com.meldero.dao;

public class AssetFile {

    private String Name;
    private Sources Sources;
    private VideoTracks VideoTracks;
    private AudioTracks AudioTracks;
    /**
     * Duration is kept as text; nothing here parses or checks its format.
     */
    private String Duration;
    /**
     * Size is a long, so values beyond int range fit; this class fixes no unit for it.
     */
    private long Size;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public Sources getSources() {
        return Sources;
    }

    public void setSources(Sources Sources) {
        this.Sources = Sources;
    }

    public AudioTracks getAudioTracks() {
        return AudioTracks;
    }

    public void setAudioTracks(AudioTracks AudioTracks) {
        this.AudioTracks = AudioTracks;
    }

    public VideoTracks getVideoTracks() {
        return VideoTracks;
    }

    public void setVideoTracks(VideoTracks VideoTracks) {
        this.VideoTracks = VideoTracks;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String Duration) {
        this.Duration = Duration;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long Size) {
        this.Size = Size;
    }
}
