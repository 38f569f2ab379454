/*
 * Defines the mutual-AP signal usage option, whose one value INCLUDED ("included") also carries a
 * localization key. values() returns the registered values typed as the subclass, so callers reach
 * getLocalizationKey without a cast.
 */
package com.sellenia.visualization.options;

/**
 * Values of the MutualAPSignalUsageModeEnumType option; their names are the option strings.
 */
public class MutualAPSignalUsageModeEnumType extends VisualizationVariableEnumType {

    public static class MutualAPSignalUsageModeEnumTypeValue extends EnumTypeValue<String> {
        /**
         * Kept apart from the option name: parse and toOptionString use only the name, so changing
         * the key never changes what option strings hold.
         */
        private final String localizationKey;

        public MutualAPSignalUsageModeEnumTypeValue(String name, int ordinal, String localizationKey) {
            super(name, ordinal);
            this.localizationKey = localizationKey;
        }

        /** The key the option views show the mode by. */
        public String getLocalizationKey() {
            return localizationKey;
        }
    }

    /**
     * The name "included" is what parse matches and toOptionString writes; the key "INCLUDED" is
     * used only for display.
     */
    public static final MutualAPSignalUsageModeEnumTypeValue INCLUDED = new MutualAPSignalUsageModeEnumTypeValue("included", 0, "INCLUDED");

    public MutualAPSignalUsageModeEnumType() {
        super(INCLUDED);
    }

    @Override
    public MutualAPSignalUsageModeEnumTypeValue[] values() {
        MutualAPSignalUsageModeEnumTypeValue[] result = new MutualAPSignalUsageModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (MutualAPSignalUsageModeEnumTypeValue) values[i];
        }
        return result;
    }
}
