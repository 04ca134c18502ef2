/*
 * Holds a single AudioTrack, not a list; the field is null until set.
 */
package com.meldero.dao;

public class AudioTracks {
    private AudioTrack AudioTrack;

    public AudioTrack getAudioTrack() {
        return AudioTrack;
    }

    public void setAudioTrack(AudioTrack AudioTrack) {
        this.AudioTrack = AudioTrack;
    }
}
