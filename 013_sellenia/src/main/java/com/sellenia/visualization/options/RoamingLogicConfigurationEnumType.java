/*
 * Defines the roaming logic option with three values, predicted strongest signal, predicted RSSI
 * plus and measured, at ordinals 0 to 2. The constructor registers all three so parse and valueOf
 * can find them, and values() returns them cast to the subclass.
 */
package com.sellenia.visualization.options;

/**
 * Values of the RoamingLogicConfigurationEnumType option; their names are the option strings.
 */
public class RoamingLogicConfigurationEnumType extends VisualizationVariableEnumType {

    public static class RoamingLogicConfigurationEnumTypeValue extends EnumTypeValue<String> {
        public RoamingLogicConfigurationEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final RoamingLogicConfigurationEnumTypeValue PREDICTED_STRONGEST_SIGNAL = new RoamingLogicConfigurationEnumTypeValue("predicted-strongest-signal", 0);
    public static final RoamingLogicConfigurationEnumTypeValue PREDICTED_RSSI_PLUS = new RoamingLogicConfigurationEnumTypeValue("predicted-rssi-plus", 1);
    /**
     * Has the same name and ordinal as DataRateModeEnumType.MEASURED ("measured", 2), but
     * EnumTypeValue.equals compares classes, so the two are never equal.
     */
    public static final RoamingLogicConfigurationEnumTypeValue MEASURED = new RoamingLogicConfigurationEnumTypeValue("measured", 2);

    public RoamingLogicConfigurationEnumType() {
        super(PREDICTED_STRONGEST_SIGNAL, PREDICTED_RSSI_PLUS, MEASURED);
    }

    @Override
    public RoamingLogicConfigurationEnumTypeValue[] values() {
        RoamingLogicConfigurationEnumTypeValue[] result = new RoamingLogicConfigurationEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (RoamingLogicConfigurationEnumTypeValue) values[i];
        }
        return result;
    }
}
