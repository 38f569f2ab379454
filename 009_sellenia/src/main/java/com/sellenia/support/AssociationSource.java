/*
 * Publishes WiFi associations keyed by adapter MAC address, both to registered listeners and on
 * request.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

public interface AssociationSource {

	public void addListener(AssociationListener listener);

	public void removeListener(AssociationListener listener);

	public Map<MACAddress, Association> getAssociations();

	/**
	 * Both implementations in this package return NullAssociation.INSTANCE when no association is
	 * known.
	 */
	public Association getPrimaryAssociation();

}
