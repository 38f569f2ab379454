/*
 * Defines a heatmap type that colors each area by the access point it is associated with, using
 * the association mode chosen by the user. It starts with empty levels. getLevelsFor then builds
 * free limits from the ranges of the attached visualization, with a fixed translucent
 * blue/yellow/red color range and a unit format that resolves radio ids. The association mode
 * option is mapped into the internal roaming logic variable. The current mode is also read back
 * from the configuration for the report description.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.servicearea.AssociationMode;
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType.AssociationModeEnumTypeValue;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.AssociatedAccessPointUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.awt.Color;
import java.text.MessageFormat;

/**
 * No allowed value range annotation is present, so getAllowedValueRange returns Range.UNDEFINED
 * for this type.
 */
@PositioningSystemRequirement(
    fastInitAllowed = true,
    modelServiceType = ModelServiceType.PER_MAP)
public class AssociatedAccessPointHeatmapType extends BaseHeatmapType {

    /**
     * A fixed palette used for every level set, whatever ranges the visualization reports.
     */
    private static final ColorRange COLOR_RANGE = ColorRange.createTranslucent(
        Color.BLUE,
        Color.YELLOW,
        Color.RED);

    /**
     * Looked up from localized messages once, when the class is initialised.
     */
    public static final String NAME = Messages.getString("AssociatedAccessPointHeatmapType.Name");

    public AssociatedAccessPointHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration updaterConfiguration) {
        // Starts with empty levels. The real levels come from the visualization's ranges in
        // getLevelsFor.
        super(NAME, DefaultLevels.EMPTY, "serviceAreaVisualization", heatmapInputProvider, updaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // No range or color options are offered, because the levels come from the visualization
        // and not from user limits.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
            .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
            .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
            .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList levelAreaList) {
        return new AssociatedAccessPointUnitFormat(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList levelAreaList) {
        UnitFormat unitFormatFor = getUnitFormatFor(levelAreaList);
        // Reads the visualization field directly, so setVisualization must have been called before
        // levels are created.
        Range[] ranges = visualization.getRanges();
        return new DefaultLevels(FreeLimits.fromRanges(ranges), COLOR_RANGE, unitFormatFor);
    }

    @Override
    public String getHTMLDescription() {
        // The tooltip format is filled with the main body and the extra description.
        return MessageFormat.format(Messages.getString("AssociatedAccessPointHeatmapType.TooltipFormat"),
            Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody"),
            Messages.getString("AssociatedAccessPointHeatmapType.ExtraDescription"));
    }

    @Override
    public String getReportDescription() {
        // Reads the current mode from the configuration, so the report always reflects the mode
        // that is currently set.
        final String usedAssociationMode = String.format(Messages.getString("AssociatedAccessPointHeatmapType.CurrentModeFormat"),
            getCurrentAssociationMode().getDisplayName());
        // The report is the main body, a newline, and then the mode line.
        return String.format("%s\n%s",
            Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody"),
            usedAssociationMode);
    }

    @Override
    public String getPersistentName() {
        return "AssociatedAccessPoint";
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(
            VisualizationVariableDefinition variableDefinition,
            VisualizationVariableValue value) {
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE.equals(variableDefinition)) {
            // The cast assumes this definition always carries an AssociationModeEnumTypeValue. Any
            // other value type would throw ClassCastException.
            AssociationModeEnumTypeValue associationModeValue = (AssociationModeEnumTypeValue)value;
            AssociationMode associationMode = associationModeValue.get();
            // AssociationModeMapper converts the mode before it is stored in the internal roaming
            // logic variable.
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL, AssociationModeMapper.map(associationMode));
            return true;
        }
        return false;
    }

    public AssociationMode getCurrentAssociationMode() {
        // Uses the same cast as above on the stored configuration value for ASSOCIATION_MODE.
        AssociationModeEnumTypeValue associationModeOptionValue = (AssociationModeEnumTypeValue)getConfiguration(ApplicationVisualizationVariables.ASSOCIATION_MODE);
        return associationModeOptionValue.get();
    }
}
