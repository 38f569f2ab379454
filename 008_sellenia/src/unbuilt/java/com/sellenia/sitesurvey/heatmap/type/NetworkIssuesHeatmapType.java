/*
 * Heatmap type that shows which requirement criterion fails at each spot. Its levels are not
 * fixed: the base class gets Levels.EMPTY, and getLevels and updateLevels rebuild the levels from
 * the active requirement's criteria on every call. Each fail reason used by a criterion becomes
 * one level, with the reason's ordinal as its limit and a color taken from FAIL_REASON_COLORS.
 * Every level is given an equal share of the legend.
 */
package com.sellenia.sitesurvey.heatmap.type;

import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.heatmap.NetworkRequirementDependent;
import com.sellenia.sitesurvey.heatmap.PosSysInitializationState;
import com.sellenia.sitesurvey.heatmap.PositioningSystemRequirement;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.FreeLimits;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsModel;
import com.sellenia.sitesurvey.heatmap.unitformat.NetworkIssuesUnitFormat;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationLevels;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.visualization.VisualizationVariables;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PositioningSystemRequirement(modelServiceType = PosSysInitializationState.ModelServiceType.PER_MAP, fastInitAllowed = true)
@NetworkRequirementDependent
public class NetworkIssuesHeatmapType extends RequirementBasedHeatmapType {
    /**
     * This is filled during class initialisation with one translucent color (alpha 180) per fail
     * reason, and createLevels looks up the color of each level here.
     */
    public static final Map<VisualizationVariables.FailReason, Color> FAIL_REASON_COLORS = create();

    private static Map<VisualizationVariables.FailReason, Color> create() {
        Map<VisualizationVariables.FailReason, Color> map = new HashMap<>();
        map.put(VisualizationVariables.FailReason.SIGNAL_STRENGTH, Palette.translucent(Color.RED, 180));
        map.put(VisualizationVariables.FailReason.NUMBER_OF_ACCESSPOINTS, Palette.translucent(Color.YELLOW, 180));
        map.put(VisualizationVariables.FailReason.INTERFERENCE, Palette.translucent(Color.GREEN, 180));
        map.put(VisualizationVariables.FailReason.DATA_RATE, Palette.translucent(Color.CYAN, 180));
        map.put(VisualizationVariables.FailReason.SIGNAL_TO_NOISE_RATIO, Palette.translucent(Color.BLUE, 180));
        map.put(VisualizationVariables.FailReason.RTT, Palette.translucent(Color.MAGENTA, 180));
        map.put(VisualizationVariables.FailReason.PACKET_LOSS, Palette.translucent(Color.BLACK, 180));
        return map;
    }

    public static final String NAME = Messages.getString("ConstantLevelsHeatmapType.NetworkIssuesHeatmapTypeName");

    public NetworkIssuesHeatmapType(VisualizationMode defaultMode, VisualizationOptionsModel visualizationOptionsModel,
            RequirementsService requirementsService) {
        // Levels.EMPTY only fills the constructor argument; the getLevels override below computes
        // the real levels from the current criteria.
        super(NAME, Levels.EMPTY, "failReason", defaultMode, visualizationOptionsModel, requirementsService);
    }

    public static Levels createLevels(List<RequirementCriterion<?>> criteria) {
        // An empty criteria list returns early. This also keeps Collections.max below from being
        // called on an empty list, which would throw NoSuchElementException.
        if (criteria.isEmpty()) {
            return Levels.EMPTY;
        }
        List<VisualizationVariables.FailReason> criteriaReasons = new ArrayList<>();
        for (RequirementCriterion<?> requirementCriterion : criteria) {
            // Several criteria may share a fail reason, so this list can contain duplicates; the
            // loop below collapses them.
            criteriaReasons.add(requirementCriterion.getMeasurementListFunction().getFailReason());
        }

        List<Double> values = new ArrayList<>();
        List<Color> colors = new ArrayList<>();
        // Walking the enum in declaration order makes the limits ascend by ordinal whatever order
        // the criteria are in, and adds each reason at most once.
        for (VisualizationVariables.FailReason reason : VisualizationVariables.FailReason.values()) {
            if (criteriaReasons.contains(reason)) {
                // For example, criteria whose reasons have ordinals 4 and 1 give values [1.0,
                // 4.0], with the colors in the same order.
                values.add(Double.valueOf(reason.ordinal()));
                colors.add(FAIL_REASON_COLORS.get(reason));
            }
        }

        // The extra top limit closes the last level. [1.0, 4.0] becomes [1.0, 4.0, 5.0], which
        // gives two levels.
        values.add(Collections.max(values) + 1.0);

        Levels levels = new Levels(new FreeLimits(values), new ColorRange(colors), new NetworkIssuesUnitFormat(),
                false) {

            @Override
            public double getRelativeLevelSize(int levelIndex) {
                // Gaps between ordinals are ignored. With two levels, each gets 0.5.
                return 1.0 / getLevelCount();
            }
        };

        return levels;
    }

    @Override
    public void updateLevels(VisualizationLevels visualizationLevels) {
        // The active requirement is read on each call, so a change of requirement shows in the
        // next update.
        List<RequirementCriterion<?>> criteria = requirementsService.getActiveRequirement().listCriteria();
        visualizationLevels.setFailReasonLevels(createLevels(criteria));
    }

    @Override
    public Levels getLevels() {
        // A new Levels object is built on every call, except that an empty criteria list returns
        // Levels.EMPTY.
        List<RequirementCriterion<?>> criteria = requirementsService.getActiveRequirement().listCriteria();
        return createLevels(criteria);
    }

    @Override
    public String getHTMLDescription() {
        return MessageFormat.format(Messages.getString("NetworkIssuesHeatmapType.ToolTipText"),
                Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody"));
    }

    @Override
    public String getReportDescription() {
        return Messages.getString("NetworkIssuesHeatmapType.MainDescriptionBody");
    }
}
