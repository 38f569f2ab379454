/*
 * Holds the packet-loss display choice, which starts at PERCENT, and notifies update listeners
 * only when the choice actually changes.
 */
package com.sellenia.sitesurvey.heatmap.options.ping;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType.PacketLossDisplayType;

public class PingPacketLossDisplayTypeModel {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private PacketLossDisplayType selectedOption = PacketLossDisplayType.PERCENT;

    public PacketLossDisplayType getSelectedOption() {
        return selectedOption;
    }

    public void select(PacketLossDisplayType option) {
        // Reselecting the current option returns early, so listeners hear of no non-change; a null
        // option throws NullPointerException here.
        if (option.equals(selectedOption)) {
            return;
        }
        this.selectedOption = option;
        this.updateSupport.stateUpdated();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

}
