/*
 * Callback receiving the host text each time it is updated.
 */
package com.sellenia.sitesurvey.ui.ping;

public interface HostUpdateListener {

	void hostUpdated(String host);
	
}
