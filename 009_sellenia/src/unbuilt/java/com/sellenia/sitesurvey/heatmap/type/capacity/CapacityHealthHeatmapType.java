/*
 * Shows each area as one of the CapacityHealthState values rather than on a numeric scale. The
 * constructor picks the visualization name from the access point selection mode and starts with
 * empty levels. getLevelsFor rebuilds levels from the visualization's current ranges: each range's
 * lower bound is read as a state ordinal, and each state is coloured from a fixed map of
 * semi-transparent colours. Only noise type and target radios are added as options.
 */
package com.sellenia.sitesurvey.heatmap.type.capacity;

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
import com.sellenia.support.HsbColorConverter;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PROPAGATION_MODE)
@VisualizationStatisticsDefaultChartTypePie()
public class CapacityHealthHeatmapType extends AbstractCapacityHeatmapType {

    public static final String LOCALIZATION_KEY = "CapacityHealthHeatmapType.Name";
    public static final String NAME = Messages.getString(LOCALIZATION_KEY);
    public static final String UNTRANSLATED_NAME = Messages.getUntranslatedString(LOCALIZATION_KEY);

    /**
     * Built once when the class loads and shared by every call to createLevels; it holds entries
     * for three states only.
     */
    private final static Map<CapacityHealthState,Color> HEALTH_COLORS = createColorsForHealtState();
    
    private static Map<CapacityHealthState, Color> createColorsForHealtState() {
        // An alpha of 180 on the 0 to 255 scale of java.awt.Color makes each colour partly
        // transparent.
        final int alpha = 180;
        final Map<CapacityHealthState,Color> result = new HashMap<CapacityHealthState, Color>(); 
        result.put(CapacityHealthState.OK, HsbColorConverter.withAlpha(Color.GREEN, alpha));
        result.put(CapacityHealthState.CAPACITY_EXCEEDED, HsbColorConverter.withAlpha(Color.RED, alpha));
        result.put(CapacityHealthState.ASSOCIATIONS_EXCEEDED, HsbColorConverter.withAlpha(HsbColorConverter.ASSOCIATIONS_BASE_COLOR, alpha));
        return result;
    }

    @Override    
    public SupportedVisualizationOptions getSupportedVisualizationOptions() {
        return new SupportedVisualizationOptionsSet(getVisualizationVariables())
        .add(ApplicationVisualizationVariables.NOISE_TYPE)
        .add(ApplicationVisualizationVariables.TARGET_RADIOS);
    }

    @Override
    public boolean hasStaticLevels() {
        return true;
    }

    public CapacityHealthHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration visualizationUpdaterConfiguration, CapacityVisualizationAPSelectionMode apSelectionMode) {
        // getVisualization is static so it can run inside the super call; levels start empty and
        // are replaced by getLevelsFor once ranges exist.
        super(NAME, UNTRANSLATED_NAME, DefaultLevels.EMPTY, getVisualization(apSelectionMode), heatmapInputProvider, visualizationUpdaterConfiguration);
    }
    
    private static String getVisualization(CapacityVisualizationAPSelectionMode apSelectionMode) {
        // Calling equals on the constant means a null mode gives no exception and falls through to
        // the null return.
        if (CapacityVisualizationAPSelectionMode.CLIENT_VIEW.equals(apSelectionMode)) {
            return "capacityHealthClientView";
        }
        if (CapacityVisualizationAPSelectionMode.GEOMETRIC_AP_VIEW.equals(apSelectionMode)) {
            return "capacityHealthGeometricAPView";
        }
        // Any other mode, null included, passes a null visualization name to the base.
        return null;
    }
    
    /**
     * Scans values() for a matching ordinal instead of indexing the array. For example, 1 returns
     * the second constant, while -1, or any ordinal past the last constant, returns null rather
     * than throwing.
     */
    private static CapacityHealthState getByOrdinal(final int ordinal) {
        for(CapacityHealthState state: CapacityHealthState.values()) {
            if (state.ordinal() == ordinal) {
                return state;
            }
        }
        return null;
    }

    /**
     * Produces one state per range, in range order; the lower bound is truncated by the int cast,
     * so 1.0 and 1.9 both map to ordinal 1. An unmatched ordinal adds a null entry to the list.
     */
    public static Levels createLevels(Range[] ranges, LevelAreaList levelAreas, AccessPointRepository accessPointRepository, UUIDProvider<Radio> radioIdManager) {
        final List<CapacityHealthState> modes = new ArrayList<CapacityHealthState>();
        for(Range range: ranges) {
            modes.add(getByOrdinal((int) range.getLowerBound()));
        }
        return LevelsUtil.levelsForEnumeration(modes, CapacityHealthState.class, HEALTH_COLORS, new CapacityHealthUnitFormat(levelAreas, accessPointRepository, radioIdManager));
    }

    @Override
    public Levels getLevelsFor(LevelAreaList levelAreas) {
        // visualization comes from the base; when it has no ranges, or an empty array, the levels
        // stay empty.
        final Range[] ranges = visualization.getRanges();
        if (ranges != null && ranges.length != 0) {
            // The repository and radio id provider are fetched from the input provider on each
            // call rather than kept in fields.
            return createLevels(ranges, levelAreas, getHeatmapInputProvider().getDomain().getAccessPointRepository(), getHeatmapInputProvider().getRadioIdManager());
        }
        return DefaultLevels.EMPTY;
    }

    @Override
    public String getHTMLDescription() {
        // The main body text is placed into the tooltip pattern as its first argument.
        return MessageFormat.format(Messages.getString("CapacityHealthHeatmapType.ToolTipFormat"), Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        // Uses the same body text as the tooltip, without the tooltip pattern.
        return Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        // Stays the same in every locale, unlike NAME.
        return "CapacityHealth"; 
    }

    @Override
    public boolean isRelevantAPsDefinedForGivenSlot() {
        return true;
    }

}
