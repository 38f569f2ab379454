/*
 * Callback interface through which a listener receives an updated hosts string.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

public interface HostUpdateListener {
    void hostUpdated(String hosts);
}
