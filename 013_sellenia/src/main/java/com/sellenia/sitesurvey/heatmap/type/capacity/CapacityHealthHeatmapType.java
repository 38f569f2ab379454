/*
 * Colours each heatmap area by a discrete capacity health state instead of a continuous value. The
 * constructor chooses a visualization name from the AP selection mode and starts with empty
 * levels. Real levels are built in getLevelsFor from the visualization's current ranges. There,
 * each range's lower bound is read as a CapacityHealthState ordinal, looked up in a fixed colour
 * table, and passed to LevelsUtil with a unit format built from the level area list, AP repository
 * and radio ids.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

import com.sellenia.accesspoint.ColorPalette;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.sitesurvey.heatmap.ModelServiceType;
import com.sellenia.sitesurvey.heatmap.annotation.CapacityVisualization;
import com.sellenia.sitesurvey.heatmap.annotation.NetworkCapacitySettingDependent;
import com.sellenia.sitesurvey.heatmap.annotation.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.DefaultLevels;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.type.LevelsUtil;
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.CapacityHealthUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.CapacityHealthState;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.detailed.capacity.CapacityVisualizationAPSelectionMode;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(
	modelServiceType = ModelServiceType.PER_MAP,
	fastInitAllowed = true
)
@VisualizationStatisticsDefaultChartTypePie
public class CapacityHealthHeatmapType extends AbstractCapacityHeatmapType {

    public static final String NAME;
    /**
     * Built once at class load and shared by every Levels object that createLevels returns.
     */
    private static final Map<CapacityHealthState, Color> HEALTH_COLORS = createColorsForHealtState();

    /**
     * Only OK, CAPACITY_EXCEEDED and ASSOCIATIONS_EXCEEDED get an entry, each with alpha value
     * 180; any other state has no colour in this table.
     */
    private static Map<CapacityHealthState, Color> createColorsForHealtState() {
        Map<CapacityHealthState, Color> result = new HashMap<CapacityHealthState, Color>();

        result.put(CapacityHealthState.OK, ColorPalette.withAlpha(Color.GREEN, 180));
        result.put(CapacityHealthState.CAPACITY_EXCEEDED, ColorPalette.withAlpha(Color.RED, 180));
        result.put(CapacityHealthState.ASSOCIATIONS_EXCEEDED, ColorPalette.withAlpha(ColorPalette.RED_DEEP, 180));

        return result;
    }

    static {
        // Read from the message bundle at class load, so the display name follows the locale
        // active at that moment.
        NAME = Messages.getString("CapacityHealthHeatmapType.Name");
    }

    @Override
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        SupportedVisualizationOptions result = new SupportedVisualizationOptionsSet(getVisualizationVariables())
                .add(ApplicationVisualizationVariables.NOISE_TYPE)
                .add(ApplicationVisualizationVariables.TARGET_RADIOS);

        return result;
    }

    @Override
    public boolean hasStaticLevels() {
        return true;
    }

    public CapacityHealthHeatmapType(HeatmapInputProvider inputProvider,
            VisualizationUpdaterConfiguration visualizationUpdaterConfiguration,
            CapacityVisualizationAPSelectionMode capacityVisualizationsFor) {
        // The levels passed here are only a placeholder until getLevelsFor runs; the visualization
        // name is null for any mode other than client view or geometric AP view.
        super(
                NAME,
                DefaultLevels.EMPTY,
                CapacityHealthHeatmapType.getVisualization(capacityVisualizationsFor),
                inputProvider,
                visualizationUpdaterConfiguration
        );
    }

    /**
     * Comparing from the constant side means a null mode falls through to null instead of
     * throwing.
     */
    private static String getVisualization(CapacityVisualizationAPSelectionMode capacityVisualizationsFor) {
        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(capacityVisualizationsFor))
            return "capacityHealthClientView";
        if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(capacityVisualizationsFor))
            return "capacityHealthGeometricAPView";
        return null;
    }

    /**
     * Linear scan over all constants; returns null when no constant has the given ordinal, and
     * that null is then added to the state list by createLevels.
     */
    private static CapacityHealthState getByOrdinal(int ordinal) {
        for (CapacityHealthState state : CapacityHealthState.values()) {
            if (state.ordinal() == ordinal)
                return state;
        }
        return null;
    }

    public static Levels createLevels(Range[] ranges, LevelAreaList list, AccessPointRepository apRepo, UUIDProvider<Radio> uuidProvider) {
        List<CapacityHealthState> states = new ArrayList<CapacityHealthState>();
        for (Range r : ranges) {
            // The cast truncates the double bound toward zero, so a range starting at 1.0 or 1.7
            // both select the constant with ordinal 1.
            states.add(getByOrdinal((int) r.getLowerBound()));
        }

        // States keep the order of the ranges, and duplicates are passed on as they are.
        Levels result = LevelsUtil.levelsForEnumeration(
                states,
                CapacityHealthState.class,
                HEALTH_COLORS,
                new CapacityHealthUnitFormat(list, apRepo, uuidProvider)
        );
        return result;
    }

    @Override
    public Levels getLevelsFor(LevelAreaList list) {
        Range[] ranges = visualization.getRanges();
        // Without ranges there are no states to list, so empty levels are returned instead of
        // calling createLevels.
        if (ranges == null || ranges.length == 0) {
            return DefaultLevels.EMPTY;
        }
        // The AP repository and radio id manager come from the input provider and are only used by
        // the unit format.
        return createLevels(ranges, list, getHeatmapInputProvider().getDomain().getAccessPointRepository(), getHeatmapInputProvider().getRadioIdManager());
    }

    @Override
    public String getHTMLDescription() {
        String mainDescription = Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody");
        // The description body fills the first argument of the localized tooltip pattern.
        return MessageFormat.format(Messages.getString("CapacityHealthHeatmapType.ToolTipFormat"), mainDescription);
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Unlike NAME, this key does not come from the message bundle, so it stays the same in
        // every locale.
        return "CapacityHealth";
    }

}
