// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Account: the Kakao account's profile and email.
package com.kakao.sdk.user.model;

public class Account {

    private final Profile profile;
    private final String email;

    public Account(Profile profile, String email) {
        this.profile = profile;
        this.email = email;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getEmail() {
        return email;
    }

    // The configured account has already agreed to everything it shares.
    public Boolean getEmailNeedsAgreement() {
        return false;
    }

    public Boolean getProfileNeedsAgreement() {
        return false;
    }
}
