/*
 * Holds a user's account, device and profile fields, plus an optional nested block of social
 * network details. Most fields are only written through setters. The getters for email, name,
 * city, gender and contact number turn a null into an empty string through the text helper, and
 * the social block is made on first request.
 */
package com.meldero.dao;

/**
 * The signed-in user as posted to the user services and kept as JSON in CURRENT_USER. Fields left
 * unset are left out of the JSON; the text getters return "" for them.
 */
public class User {

    /**
     * Primitive fields such as Id and IsSocialLogin always hold a value, 0 or false when never
     * set, unlike the object fields.
     */
    private int Id;
    private String UserEmail;
    private String Name;
    private String Password;
    private String DeviceType;
    private String DeviceCode;
    private String DeviceName;
    private String Token;
    private String Country;
    private boolean IsSocialLogin;
    /**
     * Integer rather than int, so an age never set stays null; setAge boxes its int argument into
     * it.
     */
    private Integer Age;
    private String City;
    private String Gender;
    private String ContactNumber;
    private SocialDetails UserSocialDetails;

    /**
     * Null-to-empty mapping shared by the text getters, so callers can use the result without a
     * null check; the field itself still holds null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUserEmail() {
        return text(UserEmail);
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getName() {
        return text(Name);
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public void setDeviceCode(String deviceCode) {
        DeviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public void setIsSocialLogin(boolean isSocialLogin) {
        IsSocialLogin = isSocialLogin;
    }

    public void setAge(int age) {
        Age = age;
    }

    public String getCity() {
        return text(City);
    }

    public void setCity(String city) {
        City = city;
    }

    public String getGender() {
        return text(Gender);
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getContactNumber() {
        return text(ContactNumber);
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    /**
     * Created on first use, so only social sign-ins send it.
     */
    public SocialDetails getUserSocialDetails() {
        // Calling this even just to read creates the block; from then on it is non-null and stays
        // on this user.
        if (UserSocialDetails == null) {
            UserSocialDetails = new SocialDetails();
        }
        return UserSocialDetails;
    }

    /**
     * The user's details from the social network used to sign in.
     */
    public static class SocialDetails {
        private String FirstName;
        private String GivenName;
        private String LastName;
        /**
         * An int, so it is 0 in the block until setUserId runs.
         */
        private int UserId;
        private String CoverImageURL;
        private String FamilyName;
        private String MiddleName;
        private String ProfileImageURL;
        private String SocialType;
        private String TimeZone;

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setGivenName(String givenName) {
            GivenName = givenName;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setUserId(int userId) {
            UserId = userId;
        }

        public void setCoverImageURL(String coverImageURL) {
            CoverImageURL = coverImageURL;
        }

        public void setFamilyName(String familyName) {
            FamilyName = familyName;
        }

        public void setMiddleName(String middleName) {
            MiddleName = middleName;
        }

        public void setProfileImageURL(String profileImageURL) {
            ProfileImageURL = profileImageURL;
        }

        public void setSocialType(String socialType) {
            SocialType = socialType;
        }

        public void setTimeZone(String timeZone) {
            TimeZone = timeZone;
        }
    }
}
