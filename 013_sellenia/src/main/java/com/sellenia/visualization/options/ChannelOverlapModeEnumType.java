/*
 * Option type for the channel-overlap mode, with exactly three values. Each value keeps an option
 * name, an ordinal and a localization key. A localized description can be set later and then
 * replaces the name in toString.
 */
package com.sellenia.visualization.options;

public class ChannelOverlapModeEnumType extends VisualizationVariableEnumType {
    public static class ChannelOverlapModeEnumTypeValue extends EnumTypeValue<String> {
        private String localizationKey;
        /**
         * Starts as "" rather than null, so toString can test isEmpty without a null check.
         */
        private String localizedDescription = "";

        public ChannelOverlapModeEnumTypeValue(String name, int ordinal, String localizationKey) {
            super(name, ordinal);
            this.localizationKey = localizationKey;
        }

        @Override
        public int hashCode() {
            return name().hashCode();
        }

        /**
         * Equality and hashCode both use name() only. Two values with the same name but different
         * localization keys or descriptions are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!obj.getClass().equals(getClass())) {
                return false;
            }
            ChannelOverlapModeEnumTypeValue that = (ChannelOverlapModeEnumTypeValue) obj;
            return this.name().equals(that.name());
        }

        @Override
        public String toString() {
            // Until setLocalizedDescription stores a non-empty text, this falls back to the
            // superclass string.
            if(localizedDescription.isEmpty())
                return super.toString();

            return localizedDescription;
        }

        public String getLocalizationKey() {
            return localizationKey;
        }

        public void setLocalizedDescription(String description) {
            this.localizedDescription = description;
        }

        public String getLocalizedDescription() {
            return localizedDescription;
        }
    }

    public static final ChannelOverlapModeEnumTypeValue BOTH = new ChannelOverlapModeEnumTypeValue("co-and-adjacent", 0, "BOTH");
    public static final ChannelOverlapModeEnumTypeValue CO_CHANNEL = new ChannelOverlapModeEnumTypeValue("co-ch", 1, "CO_CHANNEL");
    public static final ChannelOverlapModeEnumTypeValue ADJACENT_CHANNEL = new ChannelOverlapModeEnumTypeValue("adjacent-ch", 2, "ADJACENT_CHANNEL");

    public ChannelOverlapModeEnumType() {
        super(BOTH, CO_CHANNEL, ADJACENT_CHANNEL);
    }

    /**
     * Builds a fresh typed array on each call by casting every element of the inherited values
     * array, keeping its order.
     */
    public ChannelOverlapModeEnumTypeValue[] values() {
        ChannelOverlapModeEnumTypeValue[] result = new ChannelOverlapModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (ChannelOverlapModeEnumTypeValue) values[i];
        }
        return result;
    }
}
