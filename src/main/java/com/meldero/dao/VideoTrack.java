/*
 * Mutable holder for one video stream's properties: pixel size, display aspect ratio as a
 * numerator and denominator pair, frame rate and bit rate each with a separate target value, a
 * FourCC code, profile, level and an id. Every field has a plain getter and setter with no checks,
 * so zero, negative or null values are stored as given.
 */
package com.meldero.dao;

public class VideoTrack {

	private int TargetFramerate;
	private String FourCC;
	/**
	 * The aspect ratio is kept as two ints and never divided here; a caller that computes it, e.g.
	 * 16/9, must guard against a zero DisplayAspectRatioDenominator.
	 */
	private int DisplayAspectRatioNumerator;
	private int Framerate;
	private int DisplayAspectRatioDenominator;
	private int Height;
	private String Profile;
	private int TargetBitrate;
	/**
	 * Level is the one fractional field, held as a double while the other numbers are ints.
	 */
	private double Level;
	private int Id;
	private int Width;
	private int Bitrate;

	public int getTargetFramerate() {
		return TargetFramerate;
	}

	public void setTargetFramerate(int TargetFramerate) {
		this.TargetFramerate = TargetFramerate;
	}

	public String getFourCC() {
		return FourCC;
	}

	public void setFourCC(String FourCC) {
		this.FourCC = FourCC;
	}

	public int getDisplayAspectRatioNumerator() {
		return DisplayAspectRatioNumerator;
	}

	public void setDisplayAspectRatioNumerator(int DisplayAspectRatioNumerator) {
		this.DisplayAspectRatioNumerator = DisplayAspectRatioNumerator;
	}

	public int getFramerate() {
		return Framerate;
	}

	public void setFramerate(int Framerate) {
		this.Framerate = Framerate;
	}

	public int getDisplayAspectRatioDenominator() {
		return DisplayAspectRatioDenominator;
	}

	public void setDisplayAspectRatioDenominator(int DisplayAspectRatioDenominator) {
		this.DisplayAspectRatioDenominator = DisplayAspectRatioDenominator;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int Height) {
		this.Height = Height;
	}

	public String getProfile() {
		return Profile;
	}

	public void setProfile(String Profile) {
		this.Profile = Profile;
	}

	public int getTargetBitrate() {
		return TargetBitrate;
	}

	public void setTargetBitrate(int TargetBitrate) {
		this.TargetBitrate = TargetBitrate;
	}

	public double getLevel() {
		return Level;
	}

	public void setLevel(double Level) {
		this.Level = Level;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int Width) {
		this.Width = Width;
	}

	public int getBitrate() {
		return Bitrate;
	}

	public void setBitrate(int Bitrate) {
		this.Bitrate = Bitrate;
	}
}
