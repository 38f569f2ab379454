/*
 * Supplies the WLAN adapter for heatmap calculations. It picks the adapter named NIC-300 only for
 * interference heatmaps with measured noise and the client-perceived noise option. In every other
 * case it delegates to an adapter taken from the adapter selection. The NIC-300 adapter is looked
 * up once in the constructor, but get checks the conditions on every call, so it follows the
 * current selections.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.adapters.WlanAdapterSelection;
import com.sellenia.sitesurvey.heatmap.options.ActiveWlanAdapter;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class OptionsBasedActiveWlanAdapter implements ActiveWlanAdapter
{
    /**
     * Name passed to the adapter selection's findWithName to resolve nic300.
     */
    private static final String SELLENIA_NIC_300_NAME = "Sellenia NIC-300";

    private final NoiseOptionsModel noiseOptionModel;
    
    private final WlanAdapter nic300;
    
    private final HeatmapTypeSelection heatmapTypeSelection;
    
    private final EffectiveNoiseType noiseTypeSelection;
    
    private final ActiveWlanAdapterFromWlanAdapterSelection
        activeWlanAdapterFromWlanAdapterSelection;
    
    public OptionsBasedActiveWlanAdapter(NoiseOptionsModel noiseOptionModel,
                                         WlanAdapterSelection adapterSelection,
                                         HeatmapTypeSelection heatmapTypeSelection,
                                         EffectiveNoiseType noiseTypeSelection)
    {
        this.noiseOptionModel = noiseOptionModel;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.noiseTypeSelection = noiseTypeSelection;        
        // Resolved once at construction; later changes to the adapter selection do not change
        // which adapter this field holds.
        nic300 = adapterSelection.findWithName(SELLENIA_NIC_300_NAME, WlanAdapter.RAW_ADAPTER);
        activeWlanAdapterFromWlanAdapterSelection = 
            new ActiveWlanAdapterFromWlanAdapterSelection(adapterSelection);
    }
    
    public WlanAdapter get()
    {
        // All three must hold. For example, an interference heatmap with measured noise but the
        // selected-channel option falls through to the delegate.
        if (isInterferenceHeatmapTypeSelected()
                && noiseTypeSelection.getNoiseType().equals(NoiseType.MEASURED)
                && noiseOptionModel.isClientPerceivedNoiseOptionSelected()) {
            return nic300;
        } else {
            return activeWlanAdapterFromWlanAdapterSelection.get();
        }
    }

    private boolean isInterferenceHeatmapTypeSelected()
    {
        // Uses instanceof, so subclasses of InterferenceHeatmapType also count as interference
        // heatmaps.
        return heatmapTypeSelection.getSelectedObject().getType() instanceof InterferenceHeatmapType;
    }
}
