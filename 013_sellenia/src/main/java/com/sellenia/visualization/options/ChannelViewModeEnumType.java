package com.sellenia.visualization.options;

/**
 * Values of the ChannelViewModeEnumType option; their names are the option strings.
 */
public class ChannelViewModeEnumType extends VisualizationVariableEnumType {

    public static class ChannelViewModeEnumTypeValue extends EnumTypeValue<String> {
        public ChannelViewModeEnumTypeValue(String name, int ordinal) {
            super(name, ordinal);
        }
    }

    public static final ChannelViewModeEnumTypeValue PRIMARY_CHANNEL = new ChannelViewModeEnumTypeValue("primary-channel", 0);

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
