package com.jaltavan.notevault.network.auth;

/**
 * The logged-in user as the server answers it.
 */
public class LoginResponse {
    private String username;

    public String getUsername() {
        return username;
    }
}
