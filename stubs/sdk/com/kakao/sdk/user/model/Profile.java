// Stand-in for the Kakao SDK's com.kakao.sdk.user.model.Profile: the account's profile (nickname).
package com.kakao.sdk.user.model;

public class Profile {

    private final String nickname;

    public Profile(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "Profile(nickname=" + nickname + ")";
    }
}
