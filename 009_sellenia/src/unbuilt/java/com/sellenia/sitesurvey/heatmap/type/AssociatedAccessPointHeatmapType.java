/*
 * Heatmap type that runs on the "serviceAreaVisualization" visualization type and is driven by an
 * association mode. It adds three options to the base options: association mode, selected adapter
 * and target radios. When the association mode is configured, it converts the mode with
 * AssociationModeMapper and writes the result to the updater's internal roaming-logic variable.
 * Levels are built from the ranges the visualization reports, with a fixed translucent
 * blue-yellow-red color range. The report description reads the mode back through
 * getConfiguration.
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
import com.sellenia.sitesurvey.heatmap.options.type.AssociationModeEnumType;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.AssociatedAccessPointUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.visualization.options.VisualizationVariableDefinition;
import com.sellenia.visualization.options.VisualizationVariableValue;

import java.awt.Color;
import java.text.MessageFormat;

@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
public class AssociatedAccessPointHeatmapType extends BaseHeatmapType {

	public static final String LOCALIZATION_KEY = "AssociatedAccessPointHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * This color range is shared by every instance and used only by getLevelsFor. Colors run from
     * blue through yellow to red.
     */
    private static final ColorRange COLOR_RANGE = ColorRange
            .createTranslucent(Color.BLUE, Color.YELLOW, Color.RED);

    public AssociatedAccessPointHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // DefaultLevels.EMPTY is the fallback for getLevels until setLevels installs others. The
        // real levels come from getLevelsFor.
        super(NAME, UNTRANSLATED_NAME, DefaultLevels.EMPTY, "serviceAreaVisualization", heatmapInputProvider, visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Starts from the base option set, which holds the updater's options for this type plus
        // NOISE_TYPE when supported. The adapter option gets a validator bound to this type's
        // input provider.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.ASSOCIATION_MODE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    protected UnitFormat getUnitFormatFor(LevelAreaList currentLevels) {
        // Asks the input provider for its radio id manager on every call instead of storing it.
        return new AssociatedAccessPointUnitFormat(currentLevels, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList currentLevels) {
        UnitFormat unitFormat = getUnitFormatFor(currentLevels);
        // The limits come from the ranges the visualization holds when this is called, not from
        // fixed bounds, so the legend follows those ranges.
        return new DefaultLevels(FreeLimits.fromRanges(visualization.getRanges()), COLOR_RANGE, unitFormat);
    }

    @Override
    public String getHTMLDescription() {
        String mainBody = Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody");
        String extraInfo = Messages.getString("AssociatedAccessPointHeatmapType.ExtraDescription");
        // The TooltipFormat pattern receives the main body as {0} and the extra information as
        // {1}.
        return MessageFormat.format(Messages.getString("AssociatedAccessPointHeatmapType.TooltipFormat"), mainBody, extraInfo);
    }

    @Override
    public String getReportDescription() {
        final String mode =  Messages.getString("AssociatedAccessPointHeatmapType.MainDescriptionBody");
        // Unlike getHTMLDescription, this uses String.format, so the CurrentModeFormat text must
        // use %-style placeholders. An association mode must be configured first, because
        // getDisplayName is called on the result.
        final String current = String.format(Messages.getString("AssociatedAccessPointHeatmapType.CurrentModeFormat"), getCurrentAssociationMode().getDisplayName());
        return String.format("%s\n%s", mode, current);
    }

    @Override
    public String getPersistentName() {
        // A fixed key that does not depend on the locale, unlike NAME.
        return "AssociatedAccessPoint";
    }
    
    @Override
	public boolean isRelevantAPsDefinedForGivenSlot() {
    	return true;
    }

    @Override
    public boolean applyHeatmapSpecificConfigurationForApplicationLevelVisualizationVariable(VisualizationVariableDefinition vc, VisualizationVariableValue value) {
        // Only the association mode is handled here. Returning true tells doConfigure to skip the
        // variable's generic handler. False lets the base class handle every other variable.
        if (ApplicationVisualizationVariables.ASSOCIATION_MODE.equals(vc)) {
            // The cast assumes the value for this definition is an AssociationModeEnumTypeValue.
            // Any other type throws ClassCastException.
            AssociationModeEnumType.AssociationModeEnumTypeValue associationModeEnumTypeValue = (AssociationModeEnumType.AssociationModeEnumTypeValue) value;
            AssociationMode associationMode = associationModeEnumTypeValue.get();
            RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue cfgValue = AssociationModeMapper.map(associationMode);
            // doConfigure has already stored the raw mode in the local map. Here the mapped
            // roaming value goes to the updater under the internal variable instead.
            getVisualizationUpdaterConfiguration().configure(VisualizationVariables.ROAMING_LOGIC_CONFIGURATION_INTERNAL, cfgValue);
            return true;
        }
        return false;
    }

    public AssociationMode getCurrentAssociationMode() {
        // getConfiguration prefers the updater's value over the local map. If neither holds a
        // value, the null result makes get() throw.
        return ((AssociationModeEnumType.AssociationModeEnumTypeValue) getConfiguration(ApplicationVisualizationVariables.ASSOCIATION_MODE)).get();
    }

}
