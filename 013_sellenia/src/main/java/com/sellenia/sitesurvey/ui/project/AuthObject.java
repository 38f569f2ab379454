package com.sellenia.sitesurvey.ui.project;

/**
 * The user name and password that the cloud service sends to sign a user in.
 */
public class AuthObject {

    private final String userName;
    private final String password;

    public AuthObject(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
