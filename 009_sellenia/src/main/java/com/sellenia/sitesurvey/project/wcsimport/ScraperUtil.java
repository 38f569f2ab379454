/*
 * Builds the form fields for two login variants and checks whether a response is a redirect to the
 * welcome page.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScraperUtil {

    /**
     * The requestUrl field names the same welcome page that isWelcomePageRedirect looks for in the
     * Location header.
     */
    public static List<NameValuePair> createLoginParameters(String login, String password) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("username", login));
        result.add(new BasicNameValuePair("password", password));
        result.add(new BasicNameValuePair("action", "login"));
        result.add(new BasicNameValuePair("requestUrl", "/webacs/welcomeAction.do"));
        return result;
    }

    /**
     * The credentials are sent twice, under plain names and under the j_username and j_password
     * names used by Spring Security forms, along with a redirect target and fixed flash fields.
     */
    public static List<NameValuePair> createNcsLoginParameters(String user, String password) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("username", user));
        result.add(new BasicNameValuePair("password", password));
        result.add(new BasicNameValuePair("j_username", user));
        result.add(new BasicNameValuePair("j_password", password));
        result.add(new BasicNameValuePair("spring-security-redirect", "/pages/common/index.jsp"));
        result.add(new BasicNameValuePair("action", "login"));
        result.add(new BasicNameValuePair("flashVersion", "9.0.47.0"));
        result.add(new BasicNameValuePair("hasCorrectFlashVersion", "false"));
        return result;
    }

    /**
     * True only for a 302 whose Location ends with /webacs/welcomeAction.do; a 302 with no
     * Location header throws NullPointerException.
     */
    public static boolean isWelcomePageRedirect(HttpResponse response) {
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
                && response.getFirstHeader("Location").getValue().endsWith("/webacs/welcomeAction.do");
    }

}
