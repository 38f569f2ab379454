/*
 * Receives a map from adapter MAC address to that adapter's current Association whenever an
 * AssociationSource reports associations.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

public interface AssociationListener {

	public void currentActiveAssociations(Map<MACAddress, Association> associations);

}
