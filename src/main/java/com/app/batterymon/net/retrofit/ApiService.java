package com.app.batterymon.net.retrofit;

import com.app.batterymon.net.retrofit.response.NaverApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Naver Open API, relative to https://openapi.naver.com/.
 */
public interface ApiService {

    /**
     * Profile of the signed-in Naver user. authorization is "Bearer " followed by the access token.
     */
    @GET("v1/nid/me")
    Call<NaverApiResponse> getNaverInfo(@Header("Authorization") String authorization);
}
