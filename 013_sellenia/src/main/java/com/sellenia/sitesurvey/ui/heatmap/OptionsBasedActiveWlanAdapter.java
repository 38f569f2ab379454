/*
 * Chooses the adapter against which the active heatmap is computed. Calls to get re-evaluate the
 * current heatmap type, noise type and client-perceived-noise option every time, so the result
 * follows the selection without any listeners. Interference heatmaps with measured noise and the
 * client option on use one fixed adapter looked up by name; every other case defers to the adapter
 * derived from the WLAN adapter selection.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.survey.model.adapter.WlanAdapter;

/**
 * This class provides the adapter to be used for displaying the currently active heatmap.
 * It is influenced by the heatmap type selection and, in the case of interference heatmaps,
 * by the noise type setting and an option to view the interference with respect to the
 * client receiver.
 */
public class OptionsBasedActiveWlanAdapter implements ActiveWlanAdapter {

    private static final String SELLENIA_NIC_300_NAME = "Sellenia NIC-300-CARDBUS";

    private final NoiseOptionsModel noiseOptionModel;
    private final ActiveWlanAdapterFromWlanAdapterSelection activeWlanAdapterFromWlanAdapterSelection;
    private final WlanAdapter nic300;
    private final HeatmapTypeSelection heatmapTypeSelection;
    private final EffectiveNoiseType noiseTypeSelection;

    public OptionsBasedActiveWlanAdapter(NoiseOptionsModel noiseOptionModel,
                                         WlanAdapterSelection wlanAdapterSelection,
                                         HeatmapTypeSelection heatmapTypeSelection,
                                         EffectiveNoiseType noiseTypeSelection) {
        this.noiseOptionModel = noiseOptionModel;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.noiseTypeSelection = noiseTypeSelection;
        // The fixed adapter is resolved once, when the object is built; get always returns this
        // same reference for the special case.
        nic300 = wlanAdapterSelection.findByName(SELLENIA_NIC_300_NAME, WlanAdapter.RAW_ADAPTER);
        activeWlanAdapterFromWlanAdapterSelection = new ActiveWlanAdapterFromWlanAdapterSelection(wlanAdapterSelection);
    }

    @Override
    public WlanAdapter get() {
        // All three conditions must hold. For example, an interference heatmap with measured noise
        // but the client option off falls through to the selection-based adapter, as does any
        // non-interference heatmap.
        if (isInterferenceHeatmapTypeSelected()
                && noiseTypeSelection.getNoiseType().equals(NoiseType.MEASURED)
                && noiseOptionModel.isClientPerceivedNoiseOptionSelected()) {
            return nic300;
        } else {
            return activeWlanAdapterFromWlanAdapterSelection.get();
        }
    }

    private boolean isInterferenceHeatmapTypeSelected() {
        final HeatmapType heatmapType = heatmapTypeSelection.getSelectedObject().getType();
        // The instanceof test means any subclass of InterferenceHeatmapType also counts as an
        // interference heatmap.
        return heatmapType instanceof InterferenceHeatmapType;
    }

}
