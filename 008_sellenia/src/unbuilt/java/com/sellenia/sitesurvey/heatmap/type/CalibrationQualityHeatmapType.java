/*
 * Defines the calibration quality heatmap, a three-step scale of low, moderate and high drawn from
 * the propagated survey data. Its default levels come from createLevels and are published to
 * VisualizationLevels in the data-level slot. The HTML and report texts share the same localized
 * body.
 */
package com.sellenia.sitesurvey.heatmap.type;

import static com.sellenia.sitesurvey.heatmap.type.Messages.getString;

import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.SurveyQualityDataFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;

import java.awt.Color;
import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
public class CalibrationQualityHeatmapType extends BaseHeatmapType {

    public static final String NAME = getString("ConstantLevelsHeatmapType.CalibrationQualityName");

    public CalibrationQualityHeatmapType(VisualizationMode visualizationMode,
                                         VisualizationOptionsModel visualizationOptionsModel) {
        super(NAME, createLevels(), "propagatedSurveyData", visualizationMode,
              visualizationOptionsModel);
    }

    private static Levels createLevels() {
        // The three labels and the three colors below must match the number of levels these limits
        // produce, and they are listed in the same order, lowest quality first.
        Limits levelLimits = new ConstantSpacingLimits(0, 2, 1, false, true);
        UnitFormat unitFormat = new SurveyQualityDataFormat(levelLimits, new String[]{
                getString("CalibrationQualityHeatmapType.Low"),
                getString("CalibrationQualityHeatmapType.Moderate"),
                getString("CalibrationQualityHeatmapType.High")});
        // The three colors are listed in the same order as the three labels, from red to green.
        ColorRange colorRange = ColorRange.createTranslucent(Color.RED, Color.YELLOW, Color.GREEN);
        return new Levels(levelLimits, colorRange, unitFormat);
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // Uses getLevels, so a user override replaces the default scale in the data-level slot.
        visualizationLevels.setDataLevelLevels(getLevels());
    }

    @Override
    public String getHTMLDescription() {
        // The body text is substituted into the tooltip pattern, so the tooltip and report texts
        // stay in step.
        return MessageFormat
                .format(getString("CalibrationQualityHeatmapType.ToolTipText"),
                        getString("CalibrationQualityHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return getString("CalibrationQualityHeatmapType.MainDescriptionBody");
    }
}
