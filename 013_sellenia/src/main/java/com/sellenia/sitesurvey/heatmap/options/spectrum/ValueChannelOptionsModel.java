/*
 * Holds the two-way choice between a max-over-all-channels option and a single selected-channel
 * option, which has its own channel combo box. That box is disabled whenever the max option is
 * chosen. Listeners added through addUpdateListener go to a separate UpdateSupport that fires both
 * when this choice changes and when the nested channel changes, so one subscription covers both.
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
            getSelection().setOptions(Arrays.asList(maxOverAllChannelsValueOption, selectedChannelValueOptionAndModel));
            // Max over all channels is the starting choice, so the channel box starts disabled.
            select(maxOverAllChannelsValueOption);
            disableSelectedChannelOptionComboBoxIfNeeded();

            // Goes through the override below, so this listener sits in the shared support and
            // also runs after channel edits.
            addUpdateListener(() -> disableSelectedChannelOptionComboBoxIfNeeded());
            // Calls the base method directly so that the base class's own selection changes are
            // forwarded to the shared listeners.
            super.addUpdateListener(() -> valueChannelUpdateSupport.stateUpdated());
            selectedChannelValueOptionAndModel.addUpdateListener(() -> valueChannelUpdateSupport.stateUpdated());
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


        @Override
        public void addUpdateListener(UpdateListener listener) {
            valueChannelUpdateSupport.addUpdateListener(listener);
        }


        public boolean isSelectedChannelOptionSelected() {
            return selectedChannelValueOptionAndModel.equals(getSelectedItem());
        }

}
