/*
 * Marks the EULA as agreed in the system flags store when acceptEula is called.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.preferences.SystemFlags;

public class EulaAcceptor {

    private final SystemFlags systemFlags;

    public EulaAcceptor(SystemFlags systemFlags) {
        this.systemFlags = systemFlags;
    }

    public void acceptEula() {
        systemFlags.setEulaAgreed();
    }
}
