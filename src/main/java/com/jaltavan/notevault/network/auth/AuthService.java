/*
 * Turns AuthAPI's login and registration calls into callbacks. Each request is enqueued on
 * Retrofit, and the answer is reduced to either success or an error message. NetworkModule's
 * Retrofit posts its callbacks to the main looper, so the callbacks here run on the main thread.
 */
package com.jaltavan.notevault.network.auth;

import android.content.Context;

import com.jaltavan.notevault.network.APICallback;
import com.jaltavan.notevault.network.NetworkModule;
import com.jaltavan.notevault.network.StatusResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in and registers users at the server through AuthAPI.
 */
public class AuthService {
    private final AuthAPI authAPI;

    public AuthService(Context context) {
        // If no Retrofit exists yet, this call creates NetworkModule's shared one from this
        // context's server address.
        authAPI = NetworkModule.getRetrofitInstance(context).create(AuthAPI.class);
    }

    public void performLogin(String email, String password, LoginCallback callback) {
        authAPI.login(new LoginRequest(email, password)).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A 2xx answer with no body counts as a failure, so onSuccess always gets a
                // non-null LoginResponse. For example, an empty 200 gives "Login failed: 200".
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError("Login failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable throwable) {
                // Reached when no answer arrives at all, for example when the server is
                // unreachable. A throwable with no message gives "Login failed: null".
                callback.onError("Login failed: " + throwable.getMessage());
            }
        });
    }

    public void performRegistration(String email, String username, String password, APICallback callback) {
        authAPI.registration(new RegisterRequest(email, username, password)).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Unlike login, registration ignores the body, so any 2xx counts as success.
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onError("Registration failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable throwable) {
                callback.onError("Registration failed: " + throwable.getMessage());
            }
        });
    }

    /**
     * Each request ends in exactly one of these two calls.
     */
    public interface LoginCallback {
        void onSuccess(LoginResponse loginResponse);

        void onError(String errorMessage);
    }
}
