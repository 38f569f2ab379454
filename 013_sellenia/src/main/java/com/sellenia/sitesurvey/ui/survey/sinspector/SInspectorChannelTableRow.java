/*
 * A table row that adds the "row-associated" style class while the model's current association is
 * on the same primary channel as the row. It rechecks when the association changes and whenever
 * the row is given an item, because the table reuses row objects for different channels.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import javafx.scene.control.TableRow;

public class SInspectorChannelTableRow extends TableRow<SInspectorChannel> {

    private final SInspectorModel model;
    private SInspectorChannel channel = null;

    public SInspectorChannelTableRow(SInspectorModel model) {
        this.model = model;
        this.model.currentAssociationProperty().addListener((o, old, niu) -> {
            updateRowAssociationState();
        });
    }

    /**
     * A null association is treated as UnknownChannel. removeAll strips every copy of the class,
     * including duplicates left by repeated adds.
     */
    private void updateRowAssociationState() {
        boolean stateSet = false;
        if (this.channel != null) {
            Association association = model.currentAssociationProperty().get();
            Channel connected = association == null ? UnknownChannel.getInstance()
                    : association.getChannel();
            if (connected.getPrimaryNumber() == this.channel.getChannel()
                    .getPrimaryNumber()) {
                getStyleClass().add("row-associated");
                stateSet = true;
            }
        }
        if (!stateSet) {
            getStyleClass().removeAll("row-associated");
        }

    }

    @Override
    protected void updateItem(SInspectorChannel item, boolean empty) {
        // The item is stored before the state is recomputed, so the style matches the channel now
        // shown rather than the row's previous one.
        this.channel = item;
        updateRowAssociationState();
       
        super.updateItem(item, empty);
    }

    public SInspectorChannel getChannel() {
        return channel;
    }
}
