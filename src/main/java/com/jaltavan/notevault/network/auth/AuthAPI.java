package com.jaltavan.notevault.network.auth;

import com.jaltavan.notevault.network.StatusResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit interface for authentication-related API endpoints.
 */
public interface AuthAPI {

    /**
     * Sends a login request.
     *
     * @param request the login credentials wrapped in a {@link LoginRequest}
     * @return the login response
     */
    @POST("/login/")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * Sends a registration request with new user data.
     *
     * @param request the registration data wrapped in a {@link RegisterRequest}
     * @return a status response
     */
    @Headers("Content-Type: application/json")
    @POST("/register/")
    Call<StatusResponse> registration(@Body RegisterRequest request);
}
