/*
 * Configures the generic difference heatmap for signal strength differences by handing fixed range
 * defaults and a signal strength unit format to the base constructor. The base class builds its
 * initial levels from those defaults. Rendering for a given level area list uses a unit format
 * that also consults the radio id manager, and a target radio option is offered on top of the
 * inherited range options.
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

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@VisualizationStatisticsShowClassOtherInChart(overrideForClassOtherStringKey="")
@VisualizationAllowedValueRange(minValue=-40, maxValue=40)
public class DiffSignalStrengthHeatmapType extends DifferenceHeatmapType {

    public static final String NAME = Messages.getString("DifferenceHeatmapType.DiffSignalStrengthName");
    
    public DiffSignalStrengthHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // The defaults read in order: absolute min -40, min -40, cut-outs -25 and 25, max 40,
        // absolute max 40, spacing 10, and open at both ends. The ±40 absolute bounds match the
        // allowed value range annotation and become the validator limits for every range option.
        super(NAME, "DiffPropagatedSignalStrength", heatmapInputProvider, visualizationUpdaterConfiguration, new DiffSignalStrengthUnitFormat(), DifferenceHeatmapType.DefaultConfiguration.from(-40, -40, -25, 25, 40, 40, 10, true, true));
    }
    
    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public UnitFormat getUnitFormatFor(LevelAreaList list) {
        // A new format is built on each call so it reflects this list and the current radio ids,
        // rather than the parameterless one given to the constructor.
        return new DiffSignalStrengthUnitFormat(list, getHeatmapInputProvider().getRadioIdManager());
    }
    
    @Override
    public String getReportDescription() {
        return "Signal strength difference";
    }

    @Override
    public String getHTMLDescription() {
        // The localized main body text is inserted as argument {0} of the localized tooltip
        // pattern.
        return MessageFormat.format(Messages.getString("DiffSignalStrengthHeatmapType.ToolTipFormat"), Messages.getString("DiffSignalStrengthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getPersistentName() {
        return "DiffSignalStrength";
    }

}
