/*
 * Email, username and password that AuthService sends as the registration call's body, serialized
 * by Gson from its fields.
 */
package com.jaltavan.notevault.network.auth;

public class RegisterRequest {
    private final String email;
    private final String username;
    private final String password;

    public RegisterRequest(String email, String username, String password) {
        this.email = email;
        this.username = username;
        this.password = password;
    }
}
