package com.sellenia.visualization.options;

/**
 * Values of the ChannelViewModeEnumType option; their names are the option strings.
 */
public class ChannelViewModeEnumType extends VisualizationVariableEnumType {

    public static class ChannelViewModeEnumTypeValue extends EnumTypeValue<String> {
        private final String localizationKey;
        private String descriptionString = "";

        public ChannelViewModeEnumTypeValue(String name, int ordinal, String localizationKey) {
            super(name, ordinal);
            this.localizationKey = localizationKey;
        }

        /** The key the option views look the display text up with. */
        public String getLocalizationKey() {
            return localizationKey;
        }

        /** The constants are shared, so the text set here shows wherever the constant is used. */
        public void setDescriptionString(String descriptionString) {
            this.descriptionString = descriptionString;
        }

        /** The display text, or the option name while none is set. */
        public String describe() {
            return descriptionString.isEmpty() ? name() : descriptionString;
        }
    }

    public static final ChannelViewModeEnumTypeValue PRIMARY_CHANNEL = new ChannelViewModeEnumTypeValue("primary-channel", 0, "PRIMARY_CHANNEL");

    public ChannelViewModeEnumType() {
        super(PRIMARY_CHANNEL);
    }

    @Override
    public ChannelViewModeEnumTypeValue[] values() {
        ChannelViewModeEnumTypeValue[] result = new ChannelViewModeEnumTypeValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (ChannelViewModeEnumTypeValue) values[i];
        }
        return result;
    }
}
