/*
 * Publishes associations keyed by MAC address to registered listeners and answers direct queries
 * for the whole map or one active association.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

public interface AssociationSource {
	
	public void addListener(AssociationListener listener);
	
	public void removeListener(AssociationListener listener);
	
	public Map<MACAddress, Association> getAssociations();
	
	public Association getActiveAssociation();
}
