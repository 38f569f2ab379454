/*
 * Creates inspector radios from measured radios, attaches further measurements to them, and looks
 * up the inspector radio that already holds a given measurement.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;

public interface InspectorRadioFactory {

    InspectorRadio createRadio(MeasuredWifiRadio radio);

    void addToRadio(InspectorRadio inspectorRadio, AccessPointMeasurement accessPointMeasurement);

    InspectorRadio findExistingRadioByMeasurement(AccessPointMeasurement accessPointMeasurement);
}
