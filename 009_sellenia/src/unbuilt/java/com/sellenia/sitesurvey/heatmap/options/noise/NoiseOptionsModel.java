/*
 * Combo-box model over three noise options, with max noise selected first: the max-noise option, a
 * nested per-channel model and the client-perceived option. Its own selection changes and changes
 * inside the nested channel model are both relayed to a separate update support. Listeners added
 * through addNoiseOptionsUpdateListener therefore hear either kind.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.Arrays;

public class NoiseOptionsModel extends SelectableComboBoxBase<NoiseOption>
{
    private final MaxNoiseOption maxNoiseOption = new MaxNoiseOption();
    private final SelectedChannelNoiseOptionModel selectedChannelNoiseOptionModel = new SelectedChannelNoiseOptionModel();
    private final ClientPerceivedNoiseOption clientPerceivedNoiseOption = new ClientPerceivedNoiseOption();
    private final UpdateSupport noiseOptionsUpdateSupport = new UpdateSupport();

    public NoiseOptionsModel()
    {
        setOptions(Arrays.asList(maxNoiseOption, selectedChannelNoiseOptionModel, clientPerceivedNoiseOption));
        selectMaxNoiseOption();
        // Added after the initial select, so that selection is not relayed.
        addUpdateListener(() -> noiseOptionsUpdateSupport.stateUpdated());
        selectedChannelNoiseOptionModel.addUpdateListener(() -> noiseOptionsUpdateSupport.stateUpdated());
    }

    private void selectMaxNoiseOption()
    {
        select(maxNoiseOption);
    }

    public MaxNoiseOption getMaxNoiseOption()
    {
        return maxNoiseOption;
    }

    public SelectedChannelNoiseOptionModel getSelectedChannelNoiseOptionModel()
    {
        return selectedChannelNoiseOptionModel;
    }

    public ClientPerceivedNoiseOption getClientPerceivedNoiseOption()
    {
        return clientPerceivedNoiseOption;
    }

    public void addNoiseOptionsUpdateListener(UpdateListener updateListener)
    {
        noiseOptionsUpdateSupport.addUpdateListener(updateListener);
    }

    public boolean isSelectedChannelNoiseOptionSelected() {
        // Compares against the same instance held in the field, because the option list is built
        // from these fields.
        return selectedChannelNoiseOptionModel.equals(getSelectedItem());
    }

    public boolean isClientPerceivedNoiseOptionSelected() {
        return clientPerceivedNoiseOption.equals(getSelectedItem());
    }
}
