/*
 * Tracks which frequency bands the quick band filter leaves enabled, starting with every known
 * band. A QuickBandSelectionModel selection reaches updateEnabledBands through the listener from
 * getBandSelectionListener. That method rebuilds the set and then notifies registered update
 * listeners, which read the result through get.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.value.ChangeListener;

public class QuickFrequencyBandFilterModel {

    private Set<FrequencyBand> enabledBandsSet;
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Kept in a final field so the same instance can later be removed from the observable it was
     * added to.
     */
    private final ChangeListener<QuickBandSelectionModel.BandSelected> bandSelectionListener = (value, oldValue, newValue) -> updateEnabledBands(newValue); 

    public QuickFrequencyBandFilterModel() {
        this.enabledBandsSet = new HashSet<>(FrequencyBand.KNOWN_VALUES);
    }

    public EnabledFrequencyBandsEnumType.EnabledFrequencyBandsEnumTypeValue get() {
        return new EnabledFrequencyBandsEnumType().valueFor(enabledBandsSet);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    public ChangeListener<QuickBandSelectionModel.BandSelected> getBandSelectionListener() {
        return bandSelectionListener;
    }

    public void updateEnabledBands(QuickBandSelectionModel.BandSelected selected) {
        // Sets membership for each known band from the selection, so the set only ever holds known
        // bands.
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            if (QuickBandSelectionModel.isBandSelected(QuickBandSelectionModel.BandSelected.from(band), selected)) {
                enabledBandsSet.add(band);
            }
            else {
                enabledBandsSet.remove(band);
            }
        });
        // Fires once per call, even when no band changed.
        updateSupport.stateUpdated();
    }
}
