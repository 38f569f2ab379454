/*
 * Combo-box model listing every channel view mode value and starting on the global default of
 * CHANNEL_VIEW_MODE. On construction it also fills each value's description text from the
 * localized messages, using a key formed from a fixed prefix plus the value's localization key.
 * The value objects live in one static list, so every instance writes descriptions onto the same
 * shared objects.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ChannelViewModeEnumType;
import com.sellenia.visualization.options.ChannelViewModeEnumType.ChannelViewModeEnumTypeValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChannelViewModeModel extends SelectableComboBoxBase<ChannelViewModeEnumTypeValue> {
    
    /**
     * Prefix joined with each value's localization key to form the message key for its
     * description.
     */
    private static final String TYPE_VALUE_DESCRIPTION_PRE_STRING = "AnalysisOptionsView.channelViewMode.";
    
    /**
     * Created once for the class, so later constructor calls rewrite the descriptions on these
     * same objects rather than on new ones.
     */
    private static final List<ChannelViewModeEnumTypeValue> INITIAL_OPTIONS = 
            Collections.unmodifiableList(Arrays.asList(new ChannelViewModeEnumType().values()));
    
    public ChannelViewModeModel() {
        super(INITIAL_OPTIONS);
        // The default is selected before the descriptions are filled in below.
        select((ChannelViewModeEnumTypeValue) VisualizationVariables.CHANNEL_VIEW_MODE.getGlobalDefaultValue());
        
        // Each value's description is looked up from its localization key.
        INITIAL_OPTIONS.forEach(value -> value.setDescriptionString(
        		Messages.getString(TYPE_VALUE_DESCRIPTION_PRE_STRING + value.getLocalizationKey())));
    }

}
