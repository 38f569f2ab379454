/*
 * Configures the signal-strength variant of the difference heatmap. The constructor passes the
 * shared difference base a localized name, an untranslated name, a persistent key, a
 * signal-strength difference unit format and a fixed set of range defaults. The overrides add the
 * target-radio option and supply a unit format bound to the current levels and radio ids.
 */
package com.sellenia.sitesurvey.heatmap.type.diff;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationAllowedValueRange;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.unitformat.diff.DiffSignalStrengthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey = "")
@VisualizationAllowedValueRange(minValue = -40, maxValue = 40)
public class DiffSignalStrengthHeatmapType extends DifferenceHeatmapType {
    public static final String LOCALIZATION_KEY = "DifferenceHeatmapType.DiffSignalStrengthName";
    /**
     * Resolved once when the class is initialized, so a later locale change does not alter this
     * constant.
     */
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    public DiffSignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
        // The defaults, in the order from takes them, are absolute bounds -40 and 40, colour
        // bounds -40 and 40, a range of -25 to 25, spacing 10 and both ends open, so the base sets
        // both cut-out defaults to NaN.
        super(NAME, UNTRANSLATED_NAME, "DiffPropagatedSignalStrength", heatmapInputProvider, configuration, new DiffSignalStrengthUnitFormat(), DefaultConfiguration.from(-40, -40, -25, 25, 40, 40, 10, true, true));
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables()).add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList levels) {
        // Unlike the argument-free format built in the constructor, this one is bound to the given
        // levels and to the input provider's radio id manager.
        return new DiffSignalStrengthUnitFormat(levels, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getReportDescription() {
        return "Signal strength difference";
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("DiffSignalStrengthHeatmapType.ToolTipFormat"),
                Messages.getString("DiffSignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getPersistentName() {
        return "DiffSignalStrength";
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }
}
