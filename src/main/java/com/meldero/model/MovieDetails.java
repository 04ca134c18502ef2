/*
 * Serializable holder for one title's playback and purchase data. It keeps service fields, show
 * and episode identifiers, media and subtitle URLs, paid and rental flags, favourite and
 * view-later markers, and deep links. Almost every field is read and written through a plain
 * getter/setter pair. The constructor sets non-default starting values for the rental price and
 * the Wi-Fi download flag. Because the class implements Serializable and declares no
 * serialVersionUID, renaming, adding or removing fields changes the default serialized form.
 * Previously serialized instances may then fail to deserialize.
 */
package com.meldero.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class MovieDetails implements Serializable {

    /**
     * These three public fields start as empty strings, while the private String fields start as
     * null until set.
     */
    public String ServiceName = "";
    public String InApplicationSecret = "";
    public String ServiceID = "";
    private String PreviewImageUrl;
    private int ShowID;
    private String ShowName;
    private String EpisodeID;
    private String Name;
    private String Description;
    private String Tags;
    private String Season;
    private String Country;
    private String MediaURL;
    private String SrtURL;
    /**
     * IsPaid and IsOfflineDownload stay false until their setters run; IsTVOD is also set to false
     * explicitly in the constructor.
     */
    private boolean IsPaid, IsOfflineDownload, IsTVOD;
    /**
     * TransactionExpiryDate is kept as an unparsed String.
     */
    private String TransactionExpiryDate, TVODPrice;
    /**
     * Int markers rather than booleans; the constructor starts both at 0, and callers decide which
     * other values they use.
     */
    private int IsFavourite, IsViewLater;
    /**
     * Only the constructor assigns this in the class, setting it to true; no setter here changes
     * it.
     */
    private boolean isDownloadOnWifiOnly;

    private String DeepLinkShortURL;
    private String DeepLinkLongURL;

    /**
     * Sets defaults that differ from Java's zero values: TVODPrice becomes "0.00" instead of null,
     * and Wi-Fi-only download becomes true.
     */
    public MovieDetails() {
        IsFavourite = 0;
        IsViewLater = 0;
        IsTVOD = false;
        // The price is a String, so callers must parse it before doing arithmetic.
        TVODPrice = "0.00";
        isDownloadOnWifiOnly = true;
    }

    public int getIsViewLater() {
        return IsViewLater;
    }

    public void setIsViewLater(int IsViewLater) {
        this.IsViewLater = IsViewLater;
    }

    public boolean isOfflineDownload() {
        return IsOfflineDownload;
    }

    public void setOfflineDownload(boolean enabledOfflineDownload) {
        this.IsOfflineDownload = enabledOfflineDownload;
    }

    public boolean isTVOD() {
        return IsTVOD;
    }

    public void setTVOD(boolean TVOD) {
        IsTVOD = TVOD;
    }

    public String getTVODPrice() {
        return TVODPrice;
    }

    public void setTVODPrice(String TVODPrice) {
        this.TVODPrice = TVODPrice;
    }

    public String getDeepLinkShortURL() {
        return DeepLinkShortURL;
    }

    public void setDeepLinkShortURL(String deepLinkShortURL) {
        DeepLinkShortURL = deepLinkShortURL;
    }

    public String getDeepLinkLongURL() {
        return DeepLinkLongURL;
    }

    public void setDeepLinkLongURL(String deepLinkLongURL) {
        DeepLinkLongURL = deepLinkLongURL;
    }

    /**
     * Despite the is-prefix, this returns the int marker, not a boolean.
     */
    public int isFavourite() {
        return IsFavourite;
    }

    public void setFavourite(int isFavourite) {
        IsFavourite = isFavourite;
    }

    public String getSrtURL() {
        return SrtURL;
    }

    public void setSrtURL(String srtURL) {
        SrtURL = srtURL;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getShowID() {
        return ShowID;
    }

    public void setShowID(int showID) {
        ShowID = showID;
    }

    public String getSeason() {
        return Season;
    }

    public void setSeason(String season) {
        Season = season;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getMediaURL() {
        return MediaURL;
    }

    public void setMediaURL(String mediaURL) {
        MediaURL = mediaURL;
    }

    public String getShowName() {
        return ShowName;
    }

    public void setShowName(String showName) {
        ShowName = showName;
    }

    public String getPreviewImageUrl() {
        return PreviewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        PreviewImageUrl = previewImageUrl;
    }

    public String getEpisodeID() {
        return EpisodeID;
    }

    public void setEpisodeID(String episodeID) {
        EpisodeID = episodeID;
    }

    /**
     * Returns false until setIsPaid(true) is called.
     */
    public boolean getIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(boolean isPaid) {
        this.IsPaid = isPaid;
    }

    public String getTransactionExpiryDate() {
        return TransactionExpiryDate;
    }

    public void setTransactionExpiryDate(String transactionExpiryDate) {
        TransactionExpiryDate = transactionExpiryDate;
    }

    /**
     * Returns true for any instance built with the no-arg constructor, as nothing else in this
     * class writes the flag.
     */
    public boolean isDownloadOnWifiOnly() {
        return isDownloadOnWifiOnly;
    }


}
