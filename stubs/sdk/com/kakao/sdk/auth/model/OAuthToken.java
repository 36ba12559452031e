// Stand-in for the Kakao SDK's com.kakao.sdk.auth.model.OAuthToken: the token a Kakao login hands back.
package com.kakao.sdk.auth.model;

public class OAuthToken {

    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
