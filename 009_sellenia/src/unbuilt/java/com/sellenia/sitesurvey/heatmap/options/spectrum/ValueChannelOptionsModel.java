/*
 * Models the choice between the maximum over all channels and one selected channel, whose entry is
 * itself a nested channel combo model. Updates from either combo are funnelled into one
 * UpdateSupport, so outside listeners hear both, and the nested combo is enabled only while its
 * entry is chosen.
 */
package com.sellenia.sitesurvey.heatmap.options.spectrum;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.Arrays;

public class ValueChannelOptionsModel extends SelectableComboBoxBase<ValueChannelOption> {

    private final UpdateSupport valueChannelUpdateSupport = new UpdateSupport();
    private final MaxOverAllChannelsValueOption maxOverAllChannelsValueOption = new MaxOverAllChannelsValueOption();
    private final SelectedChannelOptionModel selectedChannelValueOptionAndModel = new SelectedChannelOptionModel();

    public ValueChannelOptionsModel() {
        setOptions(Arrays.asList(maxOverAllChannelsValueOption, selectedChannelValueOptionAndModel));
        select(maxOverAllChannelsValueOption);
        disableSelectedChannelOptionComboBoxIfNeeded();
        // Goes through the override below, so this handler sits on valueChannelUpdateSupport and
        // reruns whenever the base or nested model forwards an update.
        addUpdateListener(()-> disableSelectedChannelOptionComboBoxIfNeeded());
        super.addUpdateListener(()-> valueChannelUpdateSupport.stateUpdated());
        selectedChannelValueOptionAndModel.addUpdateListener(()-> valueChannelUpdateSupport.stateUpdated());
    }

    private void disableSelectedChannelOptionComboBoxIfNeeded() {
        selectedChannelValueOptionAndModel.disable(!isSelectedChannelOptionSelected());
    }

    public SelectedChannelOptionModel getSelectedChannelOptionModel() {
        return selectedChannelValueOptionAndModel;
    }

    public MaxOverAllChannelsValueOption getMaxOverAllChannelsOption() {
        return maxOverAllChannelsValueOption;
    }

    public ValueChannelOption getSelectedOption() {
        return getSelectedItem();
    }

    /**
     * Registers on the shared support rather than on the base, which is why the constructor uses
     * super.addUpdateListener for its forwarder.
     */
    @Override
    public void addUpdateListener(UpdateListener listener) {
        valueChannelUpdateSupport.addUpdateListener(listener);
    }

    public boolean isSelectedChannelOptionSelected() {
        return selectedChannelValueOptionAndModel.equals(getSelectedItem());
    }
}
