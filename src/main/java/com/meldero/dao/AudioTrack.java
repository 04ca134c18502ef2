/*
 * Mutable description of one audio track: channel count, language, codec, id, bits per sample,
 * bitrate and sampling rate. Setters store values unchecked, and every int field reads as 0 until
 * it is set.
 */
package com.meldero.dao;

public class AudioTrack {
    private int Channels;
    /**
     * Language and Codec stay null until set, since no constructor fills them.
     */
    private String Language;
    private String Codec;
    private int Id;
    private int BitsPerSample;
    /**
     * Bitrate and SamplingRate are plain ints with no unit fixed by this class.
     */
    private int Bitrate;
    private int SamplingRate;

    public int getChannels() {
        return Channels;
    }

    public void setChannels(int Channels) {
        this.Channels = Channels;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public String getCodec() {
        return Codec;
    }

    public void setCodec(String Codec) {
        this.Codec = Codec;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getBitsPerSample() {
        return BitsPerSample;
    }

    public void setBitsPerSample(int BitsPerSample) {
        this.BitsPerSample = BitsPerSample;
    }

    public int getBitrate() {
        return Bitrate;
    }

    public void setBitrate(int Bitrate) {
        this.Bitrate = Bitrate;
    }

    public int getSamplingRate() {
        return SamplingRate;
    }

    public void setSamplingRate(int SamplingRate) {
        this.SamplingRate = SamplingRate;
    }
}
