/*
 * Records that the EULA was accepted by setting the agreed flag on the SystemFlags instance
 * supplied at construction.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.preferences.SystemFlags;

public class EulaController  {

    private final SystemFlags systemFlags;

    public EulaController(SystemFlags systemFlags) {
        this.systemFlags = systemFlags;
    }
    public void acceptEula() {
        systemFlags.setEulaAgreed();
    }
}
