package com.sellenia.sitesurvey.ui;

/**
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
public interface UserIdentificationProvider {

    /**
     * Returns the name identifying this user.
     */
    String getUserName();
}
