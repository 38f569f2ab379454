/*
 * Defines the network health heatmap as a binary pass/fail scale whose labels are localized Fail
 * and Pass texts. Construction uses a binary level set built without data. For each visualization,
 * getLevelsFor replaces it with one whose unit format also carries the current level areas and the
 * radio id manager from the heatmap input provider. Options cover the global coverage requirement,
 * noise type, adapter selection and target radios.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType;
import com.sellenia.sitesurvey.heatmap.unitformat.NetworkHealthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP)
@NetworkRequirementDependent
@VisualizationStatisticsDefaultChartTypePie
public class NetworkHealthHeatmapType extends RequirementBasedHeatmapType {

    public static final String LOCALIZATION_KEY =
            "ConstantLevelsHeatmapType.NetworkHealthHeatmapTypeName";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME =
            Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Private and assigned only here, so hasStaticLevels in this class returns true.
     */
    private boolean bStaticLevels = true;

    public NetworkHealthHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration) {
        // "networkRequirements" is the key passed to the base class, distinct from the persistent
        // name NetworkHealth.
        super(NAME, UNTRANSLATED_NAME, createLevels(), "networkRequirements", heatmapInputProvider,
                visualizationUpdaterConfiguration);
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER,
                        new SelectedWlanAdapterType.Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    private static Levels createLevels() {
        // Fail is passed before Pass, the same order as in the overload below; this format gets no
        // level areas or radio ids because none exist at construction.
        return DefaultLevels.createBinary(new NetworkHealthUnitFormat(
                        Messages.getString("NetworkHealthHeatmapType.Fail"),
                        Messages.getString("NetworkHealthHeatmapType.Pass")));
    }

    private static Levels createLevels(LevelAreaList availableLevelAreas,
            UUIDProvider<Radio> radioIdProvider) {

        // Both strings are looked up again on each call rather than cached, so they follow the
        // current Messages lookup.
        return DefaultLevels.createBinary(new NetworkHealthUnitFormat(
                Messages.getString("NetworkHealthHeatmapType.Fail"),
                Messages.getString("NetworkHealthHeatmapType.Pass"),
                availableLevelAreas, radioIdProvider));
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList visualizationLevelAreas) {
        // The radio id manager is fetched from the input provider on every call, so the levels use
        // whatever instance the provider returns at that time.
        return createLevels(visualizationLevelAreas,
                getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public boolean hasStaticLevels() {

        return bStaticLevels;
    }

    @Override
    public String getHTMLDescription() {
        // The description body fills the single argument of the tooltip text.
        return MessageFormat.format(Messages.getString("NetworkHealthHeatmapType.ToolTipText"),
                Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "NetworkHealth";
    }

}
