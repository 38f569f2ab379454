/*
 * Receives the complete current set of associations keyed by MAC address whenever a source reports
 * it.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

public interface AssociationListener {

    void currentActiveAssociations(Map<MACAddress, Association> associations);
}
