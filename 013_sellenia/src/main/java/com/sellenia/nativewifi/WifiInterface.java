/*
 * Operations on one wireless interface: connection state, current association, a scan returning
 * measurements, and its name.
 */
package com.sellenia.nativewifi;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;

import java.util.List;

public interface WifiInterface {

    boolean isConnected();

    Association getAssociation();

    List<Measurement> scan();

    String getName();
}
