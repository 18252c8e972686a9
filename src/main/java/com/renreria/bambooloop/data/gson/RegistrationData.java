/*
 * Pairs a User with a token; both fields are public and may be null.
 */
package com.renreria.bambooloop.data.gson;

public class RegistrationData {
    public RegistrationData() {}

    public RegistrationData(User user, String token) {
        this.token = token;
        this.user = user;
    }

    public String token;
    public User user;
}
