package com.milero.sdk.cp;

/**
 * Login result handed to the game: the user id and the session token.
 */
public class LoginInfo {
    private String userId;
    private String token;

    public LoginInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
