package com.sellenia.visualization.options;

/**
 * Whether a location passes the network health check when every band passes or when any band does.
 */
public class NetworkHealthPassConditionType extends VisualizationVariableEnumType {

    public static class NetworkHealthPassConditionValue extends EnumTypeValue<String> {
        private String valueDescription = "";

        public NetworkHealthPassConditionValue(String name, int ordinal) {
            super(name, ordinal);
        }

        /**
         * The shown text; the constants are shared, so it changes them everywhere.
         */
        public void setValueDescription(String valueDescription) {
            this.valueDescription = valueDescription;
        }

        public String describe() {
            return valueDescription;
        }

        @Override
        public String toString() {
            return valueDescription.isEmpty() ? super.toString() : valueDescription;
        }
    }

    public static final NetworkHealthPassConditionValue ALL_BANDS = new NetworkHealthPassConditionValue("all-bands", 0);
    public static final NetworkHealthPassConditionValue ANY_BAND = new NetworkHealthPassConditionValue("any-band", 1);

    public NetworkHealthPassConditionType() {
        super(ALL_BANDS, ANY_BAND);
    }

    @Override
    public NetworkHealthPassConditionValue[] values() {
        return new NetworkHealthPassConditionValue[] {ALL_BANDS, ANY_BAND};
    }
}
