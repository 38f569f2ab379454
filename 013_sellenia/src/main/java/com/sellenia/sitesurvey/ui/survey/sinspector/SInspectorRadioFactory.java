/*
 * Declares creating an inspector radio from a measured radio, adding a measurement to one, and
 * finding the existing radio that matches a measurement.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;

public interface SInspectorRadioFactory {
    SInspectorRadio createRadio(MeasuredWifiRadio radio);
    void addToRadio(SInspectorRadio target, AccessPointMeasurement newMeasurement);
    SInspectorRadio findExistingRadioByMeasurement(AccessPointMeasurement ms);
}
