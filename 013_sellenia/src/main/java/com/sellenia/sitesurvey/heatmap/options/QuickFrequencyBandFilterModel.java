package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel.BandSelected;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType.EnabledFrequencyBandsEnumTypeValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashSet;
import java.util.Set;

import javafx.beans.value.ChangeListener;

/**
 * A filter to use for the quick frequency band selection. The enabledBandsSet member variable contains the frequency bands selected.
 *
 */
public class QuickFrequencyBandFilterModel {

    /**
     * Starts with every known band enabled, so nothing is filtered out before the first selection
     * event.
     */
    private Set<FrequencyBand> enabledBandsSet = new HashSet<>(FrequencyBand.KNOWN_VALUES);
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Kept in a field so that getBandSelectionListener always returns the same instance, which
     * callers can later use to remove it.
     */
    private final ChangeListener<BandSelected> bandSelectionListener =
            (observable, oldSelected, newSelected) -> updateEnabledBands(newSelected);

    /**
     * Get EnabledFrequencyBandTypeValue based on the values in enabledBandsSet
     * @return enabled frequency band type value
     */
    public EnabledFrequencyBandsEnumTypeValue get() {
        EnabledFrequencyBandsEnumType enabledFrequencyBandsEnumType = new EnabledFrequencyBandsEnumType();
        // Reads the set on each call, so the value reflects the selection at that moment.
        return enabledFrequencyBandsEnumType.valueFor(enabledBandsSet);
    }

    /**
     * Configure an UpdateListener to handle changes to enabledBandsSet
     * @param updateListener
     */
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    /**
     * Remove an UpdateListener
     * @param updateListener
     */
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

    /**
     * Return a ChangeListener that handles changes to band selection
     * @return ChangeListener that enables band selection
     */
    public ChangeListener<BandSelected> getBandSelectionListener() {
        return bandSelectionListener;
    }

    /**
     * Update enabledBandsSet based on newSelected
     * @param newSelected A BandSelected that indicates the newly selected frequency bands
     */
    public void updateEnabledBands(BandSelected newSelected) {

        // Only TWO and FIVE are toggled here. Every other band in KNOWN_VALUES stays enabled
        // whatever is selected.
        if (QuickBandSelectionModel.is24GHzBandSelected(newSelected)) {
            enabledBandsSet.add(FrequencyBand.TWO);
        } else {
            enabledBandsSet.remove(FrequencyBand.TWO);
        }

        if (QuickBandSelectionModel.is5GHzBandSelected(newSelected)) {
            enabledBandsSet.add(FrequencyBand.FIVE);
        } else {
            enabledBandsSet.remove(FrequencyBand.FIVE);
        }


        // Listeners are notified on every call, even when the selection leaves the set unchanged.
        updateSupport.stateUpdated();

    }

}
