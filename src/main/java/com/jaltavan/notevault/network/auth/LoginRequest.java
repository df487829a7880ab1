/*
 * Email and password that AuthService sends as the login call's body, serialized by Gson from its
 * fields.
 */
package com.jaltavan.notevault.network.auth;

public class LoginRequest {
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
