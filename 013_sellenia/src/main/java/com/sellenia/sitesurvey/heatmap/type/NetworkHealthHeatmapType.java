/*
 * Describes a pass/fail heatmap built on RequirementBasedHeatmapType, with two levels labelled
 * with localized "Fail" and "Pass" texts. The constructor gets binary levels whose formatter knows
 * only the two labels. Each call to getLevelsFor builds a new binary level set whose formatter
 * also receives the level area list and the input provider's radio id manager.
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
import com.sellenia.sitesurvey.heatmap.options.type.SelectedWlanAdapterType.Validator;
import com.sellenia.sitesurvey.heatmap.unitformat.NetworkHealthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.text.MessageFormat;

@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PER_MAP, fastInitAllowed = true)
@NetworkRequirementDependent
@VisualizationStatisticsDefaultChartTypePie
public class NetworkHealthHeatmapType extends RequirementBasedHeatmapType {

    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NetworkHealthHeatmapTypeName"); //$NON-NLS-1$
    
    /**
     * Starts as true and is not reassigned in this class, so hasStaticLevels reports true.
     */
    private boolean staticLevels = true;

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        // Offers the global coverage requirement, the noise type, the adapter choice (checked
        // against this type's input provider) and the target radios. There is no signal strength
        // lower bound option here.
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.SELECTED_ADAPTER, new Validator(getHeatmapInputProvider()))
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    public NetworkHealthHeatmapType(HeatmapInputProvider heatmapInputProvider,
            VisualizationUpdaterConfiguration configuration) {
        // Uses the parameterless createLevels, because no level area list exists yet during
        // construction. getLevelsFor supplies the per-area variant later.
        super(NAME, createLevels(), "networkRequirements", heatmapInputProvider, configuration); //$NON-NLS-1$
    }

    private static Levels createLevels() {
        // The Fail text is passed before the Pass text, and the per-area overload uses the same
        // order. Keep the two overloads consistent if the labels change.
        var unitFormat = new NetworkHealthUnitFormat(Messages.getString("NetworkHealthHeatmapType.Fail"), //$NON-NLS-1$
                Messages.getString("NetworkHealthHeatmapType.Pass")); //$NON-NLS-1$
        // Both overloads wrap their formatter in DefaultLevels.createBinary, so the initial and
        // the per-area level sets have the same shape.
        return DefaultLevels.createBinary(unitFormat);
    }

    /**
     * Differs from the parameterless overload only in handing the level area list and the radio id
     * manager to the formatter, so the labels can draw on area data.
     */
    private static Levels createLevels(LevelAreaList levelAreaList, UUIDProvider<Radio> radioIdManager) {
        var unitFormat = new NetworkHealthUnitFormat(Messages.getString("NetworkHealthHeatmapType.Fail"), //$NON-NLS-1$
                Messages.getString("NetworkHealthHeatmapType.Pass"), levelAreaList, radioIdManager); //$NON-NLS-1$
        return DefaultLevels.createBinary(unitFormat);
    }

    @Override
    public boolean hasStaticLevels() {
        return this.staticLevels;
    }

    @Override
    protected Levels getLevelsFor(LevelAreaList levelAreaList) {
        // Fetches the radio id manager from the input provider on every call rather than caching
        // it, and returns a fresh Levels object each time.
        return createLevels(levelAreaList, getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getHTMLDescription() {
        // The description body fills {0} of the tooltip pattern. Unlike the bandwidth type, no
        // name argument is passed.
        return MessageFormat.format(Messages.getString("NetworkHealthHeatmapType.ToolTipText"), //$NON-NLS-1$
                Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody")); //$NON-NLS-1$
    }

    @Override
    public String getReportDescription() {
        // Returns only the body text, without the tooltip pattern.
        return Messages.getString("NetworkHealthHeatmapType.MainDescriptionBody"); //$NON-NLS-1$
    }

    @Override
    public String getPersistentName() {
        // A fixed, non-localized key that stays the same in every language.
        return "NetworkHealth"; //$NON-NLS-1$
    }

}
