package com.sellenia.sitesurvey.ui.project;

/**
 * The cloud's answer to a sign-in or token refresh, as Gson reads it.
 */
public class AuthRespObject {

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
