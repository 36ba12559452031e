/*
 * Parsed Naver profile reply whose getters read through the nested Profile, returning null for id
 * and nickname when the response object is missing.
 */
package com.app.batterymon.net.retrofit.response;

/**
 * Naver profile reply: {"resultcode":"00","message":"success","response":{"id":..,"nickname":..}}.
 */
public class NaverApiResponse {
    private String message;
    private Profile response;

    /** "success" when the profile was returned. */
    public String getMessage() {
        return message;
    }

    public String getId() {
        return response == null ? null : response.id;
    }

    public String getNickname() {
        return response == null ? null : response.nickname;
    }

    static class Profile {
        String id;
        String nickname;
    }
}
