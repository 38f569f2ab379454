/*
 * Chooses which WLAN adapter the heatmap options treat as active. In one case it returns a fixed
 * adapter looked up by name: the selected heatmap type is an interference type, the effective
 * noise type is MEASURED, and the client-perceived noise option is selected. In every other case
 * it defers to an ActiveWlanAdapterFromWlanAdapterSelection built over the same
 * WlanAdapterSelection. Because get() reads all three selections on each call, its answer follows
 * the current options without any listeners. The named adapter is looked up once, at construction,
 * and is not looked up again later.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class OptionsBasedActiveWlanAdapter implements ActiveWlanAdapter {

    private static final String SELLENIA_NIC_300_NAME = "Sellenia NIC-300-CARDBUS";

    private final NoiseOptionsModel noiseOptionModel;
    private final WlanAdapter nic300;

    private final HeatmapTypeSelection heatmapTypeSelection;
    private final EffectiveNoiseType noiseTypeSelection;
    private final ActiveWlanAdapterFromWlanAdapterSelection activeWlanAdapterFromWlanAdapterSelection;

    public OptionsBasedActiveWlanAdapter(NoiseOptionsModel noiseOptionModel, WlanAdapterSelection wlanAdapterSelection,
                                         HeatmapTypeSelection heatmapTypeSelection, EffectiveNoiseType noiseTypeSelection) {
        this.noiseOptionModel = noiseOptionModel;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.noiseTypeSelection = noiseTypeSelection;
        // Resolved once here and held in a final field; WlanAdapter.RAW_ADAPTER is passed to the
        // lookup as its second argument.
        nic300 = wlanAdapterSelection.getAdapterByName(SELLENIA_NIC_300_NAME, WlanAdapter.RAW_ADAPTER);
        this.activeWlanAdapterFromWlanAdapterSelection = new ActiveWlanAdapterFromWlanAdapterSelection(wlanAdapterSelection);
    }

    @Override
    public WlanAdapter get() {
            // All three conditions must hold; they are checked in order, so the noise-type and
            // noise-option checks run only for interference heatmaps.
            if (isInterferenceHeatmapTypeSelected()
                    && noiseTypeSelection.getNoiseType().equals(NoiseType.MEASURED)
                    && noiseOptionModel.isClientPerceivedNoiseOptionSelected()) {
                return nic300;
            }
        return activeWlanAdapterFromWlanAdapterSelection.get();
    }

    private boolean isInterferenceHeatmapTypeSelected() {
        // The test uses instanceof on the selected option's type, so subclasses of
        // InterferenceHeatmapType also count.
        return heatmapTypeSelection.getSelectedObject().getType() instanceof InterferenceHeatmapType;
    }
}
