/*
 * Listens for changes of the ping packet loss display type and swaps the heatmap levels between a
 * percent set and an absolute set. The levels in use are saved under the type being left, and the
 * saved levels of the newly selected type are applied. Both sets start from the heatmap type's
 * defaults, so the first switch applies a default set.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ping.PingPacketLossDisplayTypeModel;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType.PacketLossDisplayType;

public class PingPacketLossLevelsUpdater implements UpdateListener {

    private final PingPacketLossDisplayTypeModel pingPacketLossDisplayTypeModel;
    private final HeatmapSystem heatmapSystem;
    /**
     * Levels to apply when percent display is next selected; updated whenever the display switches
     * to absolute.
     */
    private Levels savedPercentLevels = 
        PingPacketLossHeatmapType.PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS;
    private Levels savedAbsoluteLevels =
        PingPacketLossHeatmapType.ABSOLUTE_PACKET_LOSS_DEFAULT_LEVELS;
    
    public PingPacketLossLevelsUpdater(PingPacketLossDisplayTypeModel pingPacketLossDisplayTypeModel,
                                       HeatmapSystem heatmapSystem) {
        this.pingPacketLossDisplayTypeModel = pingPacketLossDisplayTypeModel;
        this.heatmapSystem = heatmapSystem;
    }

    @Override
    public void stateUpdated() {
        PacketLossDisplayType selectedOption = 
            pingPacketLossDisplayTypeModel.getSelectedOption();
        // The levels active now belong to the display type being left. For example, switching from
        // absolute to percent stores them as absolute and applies the saved percent levels.
        Levels oldLevels = heatmapSystem.getTypeSelection()
            .getSelectedObject().getLevels();
        // Remember the levels of the previous display type and restore those of the selected one
        if (selectedOption.equals(PacketLossDisplayType.PERCENT)) {
            savedAbsoluteLevels = oldLevels;
            heatmapSystem.setCurrentLevels(savedPercentLevels);    
        } else if (selectedOption.equals(PacketLossDisplayType.ABSOLUTE)) {
            savedPercentLevels = oldLevels;
            heatmapSystem.setCurrentLevels(savedAbsoluteLevels);
        }
        // Notifies the heatmap system's level update listener after the swap, and also when
        // neither branch matched.
        heatmapSystem.getLevelUpdateListener().stateUpdated();
    }
}
