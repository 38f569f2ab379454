/*
 * Option type with three channel-selection modes, distinguished by name and by negative ordinals.
 * valueOf looks a mode up by its ordinal.
 */
package com.sellenia.visualization.options;

public class SelectedChannelType extends VisualizationVariableEnumType {
    public static class SelectedChannelTypeValue extends EnumTypeValue<String> {
        public SelectedChannelTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }

        /**
         * Equality and hashCode use name() only, so the ordinal does not take part.
         */
        @Override
        public int hashCode() {
            return name().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            SelectedChannelTypeValue that = (SelectedChannelTypeValue) obj;
            return this.name().equals(that.name());
        }
    }

    public SelectedChannelType() {
        super(SELECTED_CHANNEL_ASSOCIATED, SELECTED_CHANNEL_ALL, SELECTED_CHANNEL_ALL_ASSOCIATED);
    }

    /**
     * The ordinals are -1, -2 and -3, which valueOf matches.
     */
    public static final SelectedChannelTypeValue SELECTED_CHANNEL_ASSOCIATED = new SelectedChannelTypeValue("associated", -1);
    public static final SelectedChannelTypeValue SELECTED_CHANNEL_ALL = new SelectedChannelTypeValue("all", -2);
    public static final SelectedChannelTypeValue SELECTED_CHANNEL_ALL_ASSOCIATED = new SelectedChannelTypeValue("all-associated", -3);


    /**
     * Returns a new typed array on each call by casting the inherited values, keeping their order.
     */
    public SelectedChannelTypeValue[] values() {
        SelectedChannelTypeValue[] result = new SelectedChannelTypeValue[values.length];
        for(int i = 0; i < values.length; i++) {
            result[i] = (SelectedChannelTypeValue)values[i];
        }
        return result;
    }

    /**
     * Scans values() linearly. valueOf(-2) returns SELECTED_CHANNEL_ALL, and any ordinal outside
     * -1 to -3 (for example 0) returns null.
     */
    public SelectedChannelTypeValue valueOf(int ordinal) {
        for (SelectedChannelTypeValue v : values()) {
            if (v.ordinal() == ordinal) {
                return v;
            }
        }
        return null;
    }
}
