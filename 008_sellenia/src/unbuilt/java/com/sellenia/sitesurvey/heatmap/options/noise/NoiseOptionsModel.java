/*
 * Combo box model holding three noise options in the order max, selected channel, client
 * perceived. DefaultComboBoxModel selects the first element added, so max starts selected. Two
 * listeners turn changes into a stateUpdated broadcast to the registered update listeners: one
 * listens on this list and one on the selected-channel option's own channel list.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import javax.swing.DefaultComboBoxModel;

public class NoiseOptionsModel extends DefaultComboBoxModel {

    private static final long serialVersionUID = 1L;

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final SelectedChannelNoiseOption selectedChannelNoiseOption;
    private final ClientPerceivedNoiseOption clientPerceivedNoiseOption;

    public NoiseOptionsModel() {
        addElement(new MaxNoiseOption());
        selectedChannelNoiseOption = new SelectedChannelNoiseOption();
        addElement(selectedChannelNoiseOption);
        clientPerceivedNoiseOption = new ClientPerceivedNoiseOption();
        addElement(clientPerceivedNoiseOption);

        addListDataListener(new SelectionListDataListener() {
            @Override
            public void selectionChanged() {
                updateSupport.stateUpdated();
            }
        });
        
        // A channel change alters the selected-channel option's value without changing this
        // model's selection, so it is forwarded as well, even while another option is selected.
        selectedChannelNoiseOption.getComboBoxModel().addListDataListener(new SelectionListDataListener() {
            @Override
            public void selectionChanged() {
                updateSupport.stateUpdated();
            }
        });
    }

    public SelectedChannelNoiseOption getSelectedChannelNoiseOption() {
        return selectedChannelNoiseOption;
    }

    public NoiseOption getSelectedOption() {
        return (NoiseOption) getSelectedItem();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    /**
     * The shown options don't override equals, so this compares against the single instance
     * created here; a null selection yields false.
     */
    public boolean isSelectedChannelNoiseOptionSelected() {
        return selectedChannelNoiseOption.equals(getSelectedItem());
    }
    
    public boolean isClientPerceivedNoiseOptionSelected() {
        return clientPerceivedNoiseOption.equals(getSelectedItem());
    }
}
