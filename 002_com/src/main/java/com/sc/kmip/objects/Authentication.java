package com.sc.kmip.objects;

/**
 * Request header "Authentication" with a Credential of type 1 (Username and Password).
 */
public class Authentication {

    private final String username;
    private final String password;

    public Authentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
