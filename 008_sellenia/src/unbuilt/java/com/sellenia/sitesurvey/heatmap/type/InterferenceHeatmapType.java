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
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.ui.html.HtmlResourceHelper;

/**
 * Heatmap type for interference with fixed decibel levels, built from constant-spacing limits
 * between -100 and -60 in steps of 5 and a green-to-red color range. updateLevels registers these
 * levels with VisualizationLevels as extended signal-strength levels. The report text depends on
 * the effective noise type read from the options model on each call. The annotation declares a
 * per-map positioning model service and allows fast initialisation.
 */
@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class InterferenceHeatmapType extends BaseHeatmapType {
    public static final String NAME = Messages.getString("InterferenceHeatmapType.Name");

    public InterferenceHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "interference", defaultMode, visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // A span of 40 dB divided into steps of 5 gives eight equal steps between the two end
        // values.
        ConstantSpacingLimits limits = new ConstantSpacingLimits(-100.0, -60.0, 5.0, false, true);
        return new Levels(limits, ColorRange.GREEN_RED, DefaultUnitFormat.DECIBEL);
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        visualizationLevels.setExtendedSignalStrengthLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        return HtmlResourceHelper.getHtmlResource("InterferenceHeatmapType_tooltip", getClass());
    }

    @Override
    public String getReportDescription() {
        // Calling equals on the constant means a null noise type selects the simulated co-channel
        // text and does not throw.
        if (NoiseType.MEASURED.equals(getVisualizationOptionsModel().getEffectiveNoiseType().getNoiseType())) {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForMeasuredNoise");
        } else {
            return Messages.getString("InterferenceHeatmapType.ReportDescriptionForSimulatedCoChannelInterference");
        }
    }

}
