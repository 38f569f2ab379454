/*
 * Combo-box model over three noise options, starting on maximum noise: maximum over all channels,
 * a channel picked in a nested channel model, and client-perceived noise. Listeners added through
 * addNoiseOptionsUpdateListener hear both a change of the chosen option and a change of the
 * channel inside the nested model, so one listener covers both.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.Arrays;

public class NoiseOptionsModel extends SelectableComboBoxBase<NoiseOption> {

    private final MaxNoiseOption maxNoiseOption = new MaxNoiseOption();
    private final SelectedChannelNoiseOptionModel selectedChannelNoiseOptionModel = new SelectedChannelNoiseOptionModel();
    private final ClientPerceivedNoiseOption clientPerceivedNoiseOption = new ClientPerceivedNoiseOption();
    private final UpdateSupport noiseOptionsUpdateSupport = new UpdateSupport();

    public NoiseOptionsModel() {
        // Options are set on the base's selection after the no-argument super constructor has run,
        // because instance fields cannot be passed into a super(...) call.
        getSelection().setOptions(Arrays.asList(maxNoiseOption, selectedChannelNoiseOptionModel, clientPerceivedNoiseOption));
        selectMaxNoiseOption();
        super.addUpdateListener(() -> noiseOptionsUpdateSupport.stateUpdated());
        // The nested model is a combo model of its own, so its channel changes must be relayed
        // too, or a new channel picked under the selected-channel option would reach no listener.
        selectedChannelNoiseOptionModel.addUpdateListener(() -> noiseOptionsUpdateSupport.stateUpdated());
    }

    private void selectMaxNoiseOption() {
        select(maxNoiseOption);
    }

    public MaxNoiseOption getMaxNoiseOption() {
        return maxNoiseOption;
    }

    public SelectedChannelNoiseOptionModel getSelectedChannelNoiseOptionModel() {
        return selectedChannelNoiseOptionModel;
    }

    public ClientPerceivedNoiseOption getClientPerceivedNoiseOption() {
        return clientPerceivedNoiseOption;
    }

    public void addNoiseOptionsUpdateListener(UpdateListener listener) {
        noiseOptionsUpdateSupport.addUpdateListener(listener);
    }

    public boolean isSelectedChannelNoiseOptionSelected() {
        // Compared against the single nested model instance held here.
        return selectedChannelNoiseOptionModel.equals(getSelectedItem());
    }

    public boolean isClientPerceivedNoiseOptionSelected() {
        return clientPerceivedNoiseOption.equals(getSelectedItem());
    }
}
