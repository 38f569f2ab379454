/*
 * Converts between the application's AssociationMode and the visualization library's roaming-logic
 * value, in both directions. The three pairs match one to one: MEASURED with MEASURED,
 * PREDICTED_RSSI_PLUS with PREDICTED_RSSI_PLUS, and STRONGEST_SIGNAL with
 * PREDICTED_STRONGEST_SIGNAL. Each test calls equals on the constant, so a null argument fails
 * every test instead of throwing a NullPointerException.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue;

public class AssociationModeMapper {

    public static RoamingLogicConfigurationEnumTypeValue map(AssociationMode associationMode) {
        if (AssociationMode.MEASURED.equals(associationMode)) {
            return RoamingLogicConfigurationEnumType.MEASURED;
        } else if (AssociationMode.PREDICTED_RSSI_PLUS.equals(associationMode)) {
            return RoamingLogicConfigurationEnumType.PREDICTED_RSSI_PLUS;
        } else if (AssociationMode.STRONGEST_SIGNAL.equals(associationMode)) {
            return RoamingLogicConfigurationEnumType.PREDICTED_STRONGEST_SIGNAL;
        } else {
            // Any other value, including null, ends here with an IllegalStateException that has no
            // message. A new mode needs a branch here and in the reverse method.
            throw new IllegalStateException();
        }
    }

    /**
     * This is the inverse of the method above, so a round trip through both returns the starting
     * value.
     */
    public static AssociationMode map(RoamingLogicConfigurationEnumTypeValue roamingLogicConfigurationEnumTypeValue) {
        if (RoamingLogicConfigurationEnumType.MEASURED.equals(roamingLogicConfigurationEnumTypeValue)) {
            return AssociationMode.MEASURED;
        } else if (RoamingLogicConfigurationEnumType.PREDICTED_RSSI_PLUS.equals(roamingLogicConfigurationEnumTypeValue)) {
            return AssociationMode.PREDICTED_RSSI_PLUS;
        } else if (RoamingLogicConfigurationEnumType.PREDICTED_STRONGEST_SIGNAL.equals(roamingLogicConfigurationEnumTypeValue)) {
            return AssociationMode.STRONGEST_SIGNAL;
        } else {
            throw new IllegalStateException();
        }
    }

}
