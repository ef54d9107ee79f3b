package com.dorvaza.items;

/**
 * The signed-in user. The auth id and login type ("normal", "facebook", "google") are the stored
 * sign-in values; isReporter tells whether the user may upload news.
 */
public class UserProfile {

    private String id, name, email, mobile, image, authId, loginType;
    private Boolean isReporter;

    public UserProfile(String id, String name, String email, String mobile, String image,
                       String authId, String loginType, Boolean isReporter) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.image = image;
        this.authId = authId;
        this.loginType = loginType;
        this.isReporter = isReporter;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImage() {
        return image;
    }

    public void setProfileImage(String image) {
        this.image = image;
    }

    public String getAuthId() {
        return authId;
    }

    public String getLoginType() {
        return loginType;
    }

    public Boolean isReporter() {
        return isReporter;
    }
}
