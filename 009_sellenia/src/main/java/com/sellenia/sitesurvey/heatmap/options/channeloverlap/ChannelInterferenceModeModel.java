/*
 * Combo-box model that offers every value of the channel overlap mode enum type, preselects the
 * global default of the channel overlap mode variable, and attaches a localized description to
 * each option.
 */
package com.sellenia.sitesurvey.heatmap.options.channeloverlap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.ChannelOverlapModeEnumType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChannelInterferenceModeModel
        extends SelectableComboBoxBase<ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue>
{
    /**
     * Built once, when the class loads, from the values of a fresh enum-type instance. All
     * instances share this list, so each constructor call sets the descriptions again on the same
     * option objects.
     */
    private static final List<ChannelOverlapModeEnumType.ChannelOverlapModeEnumTypeValue> INITIAL_OPTIONS =
            Collections.unmodifiableList(
                    Arrays.asList(new ChannelOverlapModeEnumType().values()));

    public ChannelInterferenceModeModel()
    {
        super(INITIAL_OPTIONS);
        select(VisualizationVariables.CHANNEL_OVERLAP_MODE.getGlobalDefaultValue());

        INITIAL_OPTIONS.forEach(o -> o.setLocalizedDescription(Messages.getString("AnalysisOptionsView.channelOverlapMode."
                + o.getLocalizationKey())));
    }
}
