package com.sellenia.visualization.options;

import com.sellenia.wifi.physics.LengthUnit;

/**
 * Height above the floor at which signals are shown. The option is written in this type's length
 * unit (one option for meters, one for feet); the value holds the height in meters.
 */
public class ReceiverHeightType extends ParseableVisualizationVariableType {

    public static class ReceiverHeightTypeValue extends VisualizationVariableValue {
        private final double meters;

        public ReceiverHeightTypeValue(double meters) {
            this.meters = meters;
        }

        /** The height in meters. */
        public double getValue() {
            return meters;
        }

        @Override
        public String toOptionString() {
            return Double.toString(meters);
        }

        @Override
        public int hashCode() {
            return Double.hashCode(meters);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }
            return ((ReceiverHeightTypeValue) obj).meters == meters;
        }

        @Override
        public String toString() {
            return meters + " m";
        }
    }

    /** One meter, whatever unit the option is written in. */
    public static final ReceiverHeightTypeValue DEFAULT = new ReceiverHeightTypeValue(1.0);

    private final LengthUnit unit;

    public ReceiverHeightType(LengthUnit unit) {
        this.unit = unit;
    }

    /**
     * A number in this type's unit; text that is not a number gives null.
     */
    @Override
    public VisualizationVariableValue parse(String valueStr) {
        try {
            return new ReceiverHeightTypeValue(unit.convertToMeters(Double.parseDouble(valueStr.trim())).toMetres());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
