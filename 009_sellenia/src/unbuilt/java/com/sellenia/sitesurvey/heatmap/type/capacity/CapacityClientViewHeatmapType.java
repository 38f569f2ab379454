/*
 * Debug capacity heatmap that colours each area by a CapacityClientState instead of a numeric
 * value. A static map gives each state a colour at alpha 180. The constructor uses static levels
 * that list every state with no unit format. Once the inherited visualization has ranges,
 * getLevelsFor rebuilds the levels from those ranges, with a unit format bound to the level areas,
 * access points and radio ids. It returns empty levels when there are no ranges. Creation is gated
 * by the capacity checks of the parent type.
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
import com.sellenia.sitesurvey.heatmap.unitformat.capacity.CapacityClientViewUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdaterConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.CapacityClientState;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.SupportedVisualizationOptionsSet;
import com.sellenia.support.HsbColorConverter;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CapacityVisualization
@NetworkCapacitySettingDependent
@PositioningSystemRequirement(modelServiceType = ModelServiceType.PROPAGATION_MODE)
@VisualizationStatisticsDefaultChartTypePie
public class CapacityClientViewHeatmapType extends AbstractCapacityHeatmapType {
    
    public static final String NAME = "Capacity: Client View (debug)";
    
    /**
     * This is initialised before any constructor runs, because static initialisers finish when the
     * class loads. That is why createLevels can safely read it during construction.
     */
    private static final Map<CapacityClientState, Color> CLIENT_STATE_COLORS = createColorsForClientState();
    
    private static Map<CapacityClientState, Color> createColorsForClientState() {
        Map<CapacityClientState, Color> clientStateColors = new HashMap<>();
        // Every state uses the same alpha of 180 out of 255, so the colours are partly
        // transparent.
        clientStateColors.put(CapacityClientState.OK, HsbColorConverter.withAlpha(Color.GREEN, 180));
        clientStateColors.put(CapacityClientState.CAPACITY_EXCEEDED, HsbColorConverter.withAlpha(Color.RED, 180));
        clientStateColors.put(CapacityClientState.NO_ASSOCIATION, HsbColorConverter.withAlpha(Color.BLACK, 180));
        clientStateColors.put(CapacityClientState.ASSOCIATIONS_EXCEEDED, HsbColorConverter.withAlpha(HsbColorConverter.ASSOCIATIONS_EXCEEDED_BASE, 180));
        return clientStateColors;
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

    public CapacityClientViewHeatmapType(HeatmapInputProvider heatmapInputProvider, VisualizationUpdaterConfiguration configuration) {
        super(NAME, NAME, createLevels(), "capacityClientView", heatmapInputProvider, configuration);
    }
    
    /**
     * Linear search over the enum constants. An ordinal with no matching constant, such as a
     * negative one, yields null instead of throwing.
     */
    private static CapacityClientState getByOrdinal(int ordinal) {
        for (CapacityClientState capacityClientState : CapacityClientState.values()) {
            if (capacityClientState.ordinal() == ordinal) {
                return capacityClientState;
            }
        }
        return null;
    }

    private static Levels createLevels() {
        // This passes every state in declaration order, and null takes the place of a unit format.
        return LevelsUtil.levelsForEnumeration(Arrays.asList(CapacityClientState.values()), CapacityClientState.class, CLIENT_STATE_COLORS, null);
    }
    
    public static Levels createLevels(Range[] ranges, LevelAreaList levelAreaList, 
            AccessPointRepository accessPointRepository, UUIDProvider<Radio> radioIdProvider) {
        List<CapacityClientState> values = new ArrayList<>();
        for (Range range : ranges) {
            // Each range's lower bound is truncated to an int and treated as an ordinal. For
            // example, a lower bound of 1.0 maps to the second declared state. An unmatched value
            // adds null to the list.
            int rangeValue = (int) range.getLowerBound();
            CapacityClientState clientState = getByOrdinal(rangeValue);
            values.add(clientState);
        }
        return LevelsUtil.levelsForEnumeration(
                values, 
                CapacityClientState.class, 
                CLIENT_STATE_COLORS,
                new CapacityClientViewUnitFormat(levelAreaList, accessPointRepository, radioIdProvider));
    }
    
    @Override
    public Levels getLevelsFor(LevelAreaList levelAreaList) {
        // The ranges come from the inherited visualization. Both a null array and an empty array
        // fall through to DefaultLevels.EMPTY.
        Range[] ranges = visualization.getRanges();
        if (ranges != null && ranges.length != 0) {
            return createLevels(
                    ranges,
                    levelAreaList,
                    getHeatmapInputProvider().getDomain().getAccessPointRepository(),
                    getHeatmapInputProvider().getRadioIdManager());
        }
        
        return DefaultLevels.EMPTY;
    }

    @Override
    public String getHTMLDescription() {
        // Both descriptions reuse the message keys of the capacity health type, and MessageFormat
        // fills the tooltip pattern with that body.
        return MessageFormat.format(Messages.getString("CapacityHealthHeatmapType.ToolTipFormat"), Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("CapacityHealthHeatmapType.MainDescriptionBody");
    }

    @Override
    public String getPersistentName() {
        return "CapacityClientView";
    }

}
