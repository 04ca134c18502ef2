/*
 * Holds a single reply record that Gson fills from JSON and writes back out. Gson reads its
 * @Expose fields, and @SerializedName sets the JSON key where the field name differs. Most members
 * are plain getters and setters, but a few getters reshape their value: the two URL getters swap
 * spaces for %20 and store the result, the show time is rewritten to a 12-hour clock, the season
 * gets a text prefix, and the two map getters return fresh ordered copies with underscores in keys
 * turned into spaces. A record can nest more records through its recommended list.
 */
package com.meldero.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.meldero.model.Header;
import com.meldero.model.Language;
import com.meldero.model.MovieDetails;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class gathers fields for many kinds of reply in one type, so a given reply fills only some
 * of them and the rest keep null or their initial values.
 */
public class ReturnObject implements Serializable {

    /**
     * A fixed ID keeps Java serialization from rejecting previously serialized instances after
     * class changes that would otherwise alter a computed ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson reads the JSON key Languages into this lowercase-named list, and the getter and setter
     * hand the same list reference through.
     */
    @Expose
    @SerializedName("Languages")
    private ArrayList<Language> languages;

    /**
     * Integer and Boolean fields here and below stay null when their key is absent, while
     * primitive fields such as Allow or UserDeviceId fall back to false or 0.
     */
    @Expose
    private Integer Days;
    @Expose
    private String DiscountPrice;

    public boolean isSectionHeader = false;
    @Expose
    private String Country;
    @Expose
    private String Currency;
    @Expose
    private String ShowName;
    /**
     * These public fields have no accessors and are used directly. Gson builds the object through
     * its no-argument constructor, so ServiceName, InApplicationSecret and ServiceID stay ""
     * rather than null when their keys are missing, while CheckSumHash stays null.
     */
    @Expose
    public String CheckSumHash;
    @Expose
    public String ServiceName = "";
    @Expose
    public String InApplicationSecret = "";
    @Expose
    public String ServiceID = "";

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    public Integer getDays() {
        return Days;
    }

    public void setDays(Integer days) {
        Days = days;
    }

    public String getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        DiscountPrice = discountPrice;
    }



    public String getCountry() {
        return Country;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public String getShowName() {
        return ShowName;
    }

    public void setShowName(String showName) {
        ShowName = showName;
    }

    public void setCountry(String country) {
        Country = country;
    }

    /**
     * These public transaction fields have no accessors. The start date, expiry date and amount
     * default to "", PaymentMode and OrderID to null, and the two booleans to false.
     */
    @Expose
    public boolean IsTransactionDone;
    @Expose
    public boolean IsTVOD;
    @Expose
    public String TransactionStartDate = "";
    @Expose
    public String TransactionExpiryDate = "";
    @Expose
    public String TransactionAmount = "";
    @Expose
    public String PaymentMode;
    @Expose
    public String OrderID;
    /**
     * The private device, user and content fields below each have a getter and setter that pass
     * the value through unchanged, except where a getter is noted.
     */
    @Expose
    private String DeviceToken;
    @Expose
    private Integer TypeID;
    @Expose
    private String Type;
    @Expose
    private boolean Allow;
    @Expose
    private String City;
    @Expose
    private String Gender;
    @Expose
    private String MobileNo;

    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    public Integer getTypeID() {
        return TypeID;
    }

    public void setTypeID(Integer typeID) {
        TypeID = typeID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public boolean isAllow() {
        return Allow;
    }

    public void setAllow(boolean allow) {
        Allow = allow;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    @Expose
    private int UserDeviceId;
    @Expose
    private String DeviceCode;
    @Expose
    private String Token;
    @Expose
    private String DeviceName;
    @Expose
    private Integer TotalDays;
    @Expose
    private boolean IsPaid;
    @Expose
    private String Photo;
    @Expose
    private String CharacterID;
    @Expose
    private String SrtURL;
    @Expose
    private String EpisodeName;
    @Expose
    private Integer EpisodeID;
    @Expose
    private String Season;

    public int getUserDeviceId() {
        return UserDeviceId;
    }

    public void setUserDeviceId(int userDeviceId) {
        UserDeviceId = userDeviceId;
    }

    public String getDeviceCode() {
        return DeviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        DeviceCode = deviceCode;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public Integer getTotalDays() {
        return TotalDays;
    }

    /**
     * Builds the label on each call without storing it, so Season "2" gives "Season 2". A null
     * Season gives the text "Season null".
     */
    public String getSeason() {
        return "Season " + Season;
    }

    public void setSeason(String season) {
        Season = season;
    }

    public void setTotalDays(Integer totalDays) {
        TotalDays = totalDays;
    }

    public boolean isIsPaid() {
        return IsPaid;
    }

    public void setIsPaid(boolean isPaid) {
        IsPaid = isPaid;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getCharacterID() {
        return CharacterID;
    }

    public void setCharacterID(String characterID) {
        this.CharacterID = characterID;
    }

    public String getSrtURL() {
        return SrtURL;
    }

    public void setSrtURL(String srtURL) {
        SrtURL = srtURL;
    }

    public String getEpisodeName() {
        return EpisodeName;
    }

    public void setEpisodeName(String episodeName) {
        EpisodeName = episodeName;
    }

    public Integer getEpisodeID() {
        return EpisodeID;
    }

    public void setEpisodeID(Integer episodeID) {
        EpisodeID = episodeID;
    }


    @Expose
    private String AboutUs;
    @Expose
    private String TermsCondition;
    @Expose
    private String UserEmail;
    @Expose
    private String UserID;
    @Expose
    private Integer ShowID;
    @Expose
    private String Name;
    @Expose
    private String Description;
    /**
     * This field starts as "", so a reply without ShowType yields an empty string rather than
     * null, unlike the other text fields in this group.
     */
    @Expose
    private String ShowType = "";
    @Expose
    private String MediaURL;
    @Expose
    private Boolean IsCoverShow;
    @Expose
    private String ShowTime;
    @Expose
    private String Tags;
    @Expose
    private Boolean IsVideo;
    @Expose
    private Boolean IsImage;
    @Expose
    private Boolean IsTrailor;
    @Expose
    private String PreviewImageUrl;

    public String getAboutUs() {
        return AboutUs;
    }

    public void setAboutUs(String aboutUs) {
        AboutUs = aboutUs;
    }

    public String getTermsCondition() {
        return TermsCondition;
    }

    public void setTermsCondition(String termsCondition) {
        TermsCondition = termsCondition;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public Integer getShowID() {
        return ShowID;
    }

    public void setShowID(Integer showID) {
        ShowID = showID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getShowType() {
        return ShowType;
    }

    public void setShowType(String showType) {
        ShowType = showType;
    }

    /**
     * Only spaces are percent-encoded, so "my video.mp4" becomes "my%20video.mp4", and the result
     * is written back into the field, so later reads and serialization see the encoded form.
     * Calling it again changes nothing, because %20 contains no space.
     */
    public String getMediaURL() {
        if (MediaURL != null) {
            MediaURL = MediaURL.replace(" ", "%20");
        }
        return MediaURL;
    }

    public void setMediaURL(String mediaURL) {
        MediaURL = mediaURL;
    }

    public Boolean getIsCoverShow() {
        return IsCoverShow;
    }

    public void setIsCoverShow(Boolean isCoverShow) {
        IsCoverShow = isCoverShow;
    }

    /**
     * Expects "<date> <HH:mm>" (or the time alone) and returns it with the time in 12-hour form,
     * e.g. "12-05-2020 18:30" becomes "12-05-2020 06:30 PM".
     */
    public String getShowTime() {
        // Works on a local copy, so the field keeps its raw text. If parsing fails, the raw
        // ShowTime is returned unchanged and a stack trace is printed.
        String formattedShowTime = ShowTime;
        if (ShowTime != null) {
            // A fresh pair of formats is made on each call. The hh pattern means a 1 to 12 hour,
            // and "18:30" still parses because SimpleDateFormat is lenient by default: hour 18
            // becomes 6 PM. The aa marker follows the default locale.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
            // The start index is the first space plus one, so "12-05-2020 18:30" yields "18:30".
            // Only the first space splits the text.
            String date = ShowTime.substring(ShowTime.indexOf(" ") + 1, ShowTime.length());
            try {
                String formattedDate = dateFormat.format(df.parse(date));
                // With no space there is no date part, and the time stands alone.
                formattedShowTime = ShowTime.substring(0, ShowTime.indexOf(" ") + 1) + formattedDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedShowTime;
    }

    public void setShowTime(String showTime) {
        ShowTime = showTime;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public Boolean getIsVideo() {
        return IsVideo;
    }

    public void setIsVideo(Boolean isVideo) {
        IsVideo = isVideo;
    }

    public Boolean getIsImage() {
        return IsImage;
    }

    public void setIsImage(Boolean isImage) {
        IsImage = isImage;
    }

    public Boolean getIsTrailor() {
        return IsTrailor;
    }

    public void setIsTrailor(Boolean isTrailor) {
        IsTrailor = isTrailor;
    }

    /**
     * Applies the same space-to-%20 rewrite as getMediaURL, and also saves the result back into
     * the field.
     */
    public String getPreviewImageUrl() {
        if (PreviewImageUrl != null) {
            PreviewImageUrl = PreviewImageUrl.replace(" ", "%20");
        }
        return PreviewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        PreviewImageUrl = previewImageUrl;
    }

    /**
     * IsSuccess is a boxed Boolean, so a reply without it leaves null, and unboxing that getter
     * result into a boolean throws.
     */
    @Expose
    private Boolean IsSuccess;
    @Expose
    private String Message;

    public Boolean getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    private int seekPosition = 0;

    @Expose
    private Integer RecordID;

    public Integer getRecordID() {
        return RecordID;
    }

    public void setRecordID(Integer recordID) {
        RecordID = recordID;
    }

    /**
     * Price and the dates are kept as the strings received, and nothing here parses them.
     */
    @Expose
    private Integer SubscriptionID;
    @Expose
    private String DeviceType;
    @Expose
    private String ProductCode;
    @Expose
    private String Price;
    @Expose
    private String SubscriptionLevel;
    @Expose
    private String PromoCode;
    @Expose
    private String SubscriptionDate;
    @Expose
    private String SubscriptionEndDate;
    @Expose
    private Integer RemainingDays;

    public Integer getSubscriptionID() {
        return SubscriptionID;
    }

    public void setSubscriptionID(Integer subscriptionID) {
        SubscriptionID = subscriptionID;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getSubscriptionLevel() {
        return SubscriptionLevel;
    }

    public void setSubscriptionLevel(String subscriptionLevel) {
        SubscriptionLevel = subscriptionLevel;
    }

    public String getPromoCode() {
        return PromoCode;
    }

    public void setPromoCode(String promoCode) {
        PromoCode = promoCode;
    }

    public String getSubscriptionDate() {
        return SubscriptionDate;
    }

    public void setSubscriptionDate(String subscriptionDate) {
        SubscriptionDate = subscriptionDate;
    }

    public String getSubscriptionEndDate() {
        return SubscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        SubscriptionEndDate = subscriptionEndDate;
    }

    public Integer getRemainingDays() {
        return RemainingDays;
    }

    public void setRemainingDays(Integer remainingDays) {
        RemainingDays = remainingDays;
    }

    /**
     * Each recommended entry is parsed as another ReturnObject, so the same field defaults and
     * getter rewrites apply to it. The class offers a getter but no setter for this list.
     */
    @Expose
    @SerializedName("RecommendedMovie")
    private ArrayList<ReturnObject> listOfRecommendedMovie;
    @Expose
    @SerializedName("MovieInformation")
    private Map<String, String> movieInformation;
    @Expose
    @SerializedName("CastCrew")
    private Map<String, ArrayList<Header>> castCrew;
    @Expose
    @SerializedName("MovieDetails")
    private MovieDetails movieDetails;

    /**
     * Builds a new LinkedHashMap on every call in the stored map's iteration order, changing only
     * the keys, so "Release_Date" becomes "Release Date". A null map gives an empty result. Keys
     * that become equal after the swap keep the later value. Edits to the result do not reach the
     * stored map.
     */
    public Map<String, String> getMovieInformation() {
        Iterator iterator;
        Map.Entry<String, String> entry;
        LinkedHashMap<String, String> convertedMap = new LinkedHashMap<>(0);
        if (movieInformation != null) {
            for (iterator = movieInformation.entrySet().iterator(); iterator.hasNext(); ) {
                entry = (Map.Entry<String, String>) iterator.next();
                convertedMap.put(entry.getKey().replace("_", " "), entry.getValue());
            }

        }
        return convertedMap;
    }

    public void setMovieInformation(Map<String, String> movieInformation) {
        this.movieInformation = movieInformation;
    }

    /**
     * Applies the same key rewrite as getMovieInformation. The Header lists in the result are the
     * stored lists themselves, so changing one of them changes this record's data.
     */
    public Map<String, ArrayList<Header>> getCastCrew() {
        Iterator iterator;
        Map.Entry<String, ArrayList<Header>> entry;
        LinkedHashMap<String, ArrayList<Header>> convertedMap = new LinkedHashMap<>(0);
        if (castCrew != null) {
            for (iterator = castCrew.entrySet().iterator(); iterator.hasNext(); ) {
                entry = (Map.Entry<String, ArrayList<Header>>) iterator.next();
                convertedMap.put(entry.getKey().replace("_", " "), entry.getValue());
            }

        }
        return convertedMap;
    }

    public void setCastCrew(Map<String, ArrayList<Header>> castCrew) {
        this.castCrew = castCrew;
    }

    public MovieDetails getMovieDetails() {
        return movieDetails;
    }

    public void setMovieDetails(MovieDetails movieDetails) {
        this.movieDetails = movieDetails;
    }

    public ArrayList<ReturnObject> getListOfRecommendedMovie() {
        return listOfRecommendedMovie;
    }
}
