/*
 * Defines the ping packet loss heatmap type and two predefined level sets, both colored from green
 * to red. One is a percentage scale from 0 to 30 in steps of 3; the other is an absolute packet
 * count from 0 to 10 in steps of 1. The constructor always starts with the percentage set, and
 * PacketLossDisplayType names the two display choices. updateLevels registers whatever levels the
 * base class currently holds, and the descriptions come straight from localized messages.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.DefaultUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.text.DecimalFormat;

@PositioningSystemRequirement(modelServiceType=PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed=true)
public class PingPacketLossHeatmapType extends BaseHeatmapType {

    public static final String NAME = Messages.getString("PingPacketLossHeatmapType.Name");
    
    public enum PacketLossDisplayType
    {
        PERCENT,
        ABSOLUTE
    }

    /**
     * Limits here are on a 0 to 100 scale. ZeroToHundredPercentUnitFormat divides by 100 before
     * the percent format multiplies by 100, so the top limit of 30 prints as 30% rather than
     * 3000%.
     */
    public static final Levels PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS = new Levels(
            new ConstantSpacingLimits(0D, 30D, 3D, false, true),
            ColorRange.GREEN_RED, new ZeroToHundredPercentUnitFormat()
        );

	/**
	 * The decimal pattern prints whole numbers followed by a space and the localized postfix, so a
	 * value of 3 prints as 3 and then the postfix text.
	 */
	public static final Levels ABSOLUTE_PACKET_LOSS_DEFAULT_LEVELS = new Levels(
	        new ConstantSpacingLimits(0D, 10D, 1D, false, true),
	        ColorRange.GREEN_RED,
	        new DefaultUnitFormat(new DecimalFormat("0 " + Messages.getString("PingPacketLossHeatmapType.AbsolutePacketsUnitFormatPostfix")))
    	);

    public PingPacketLossHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, PERCENTAGE_PACKET_LOSS_DEFAULT_LEVELS, "packetLoss", defaultMode, visualizationOptionsModel);
    }
    
    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // The levels published are the ones held by the base class at call time. Since the
        // constructor passes the percentage set, that is what gets published unless the base
        // levels are replaced.
        visualizationLevels.setPingPacketLossLevels(getLevels());
    }
    
    @Override
    public String getHTMLDescription() {
        return Messages.getString("PingPacketLossHeatmapType.Tooltip");
    }
    
    @Override
    public String getReportDescription() {
        return Messages.getString("PingPacketLossHeatmapType.ReportDescription");
    }
}
