/*
 * Formats values that a requirement can gray out. The tooltip is the formatted level, followed for
 * a grayed-out level by a red block naming the requirement and its limit. The name and limit come
 * from the level when it knows a requirement display name for the color-by criterion. Otherwise
 * they come from the global requirement's criterion whose type matches the given criterion
 * function name. ChannelOverlapUnitFormat also calls the static helpers, with its own criterion
 * type.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.UnitFormat;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;

import java.util.UUID;
import java.util.function.Function;

public class DefaultRequirementSupportingUnitFormat extends DefaultUnitFormat {

    private final String criterionFunctionName;
    /**
     * Shared data-rate instance; its grayout looks for a "data_rate" criterion.
     */
    public static final UnitFormat DATA_RATE =
            new DefaultRequirementSupportingUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec"), "data_rate");

    public DefaultRequirementSupportingUnitFormat(String unitName, String criterionFunctionName) {
        super(unitName);
        this.criterionFunctionName = criterionFunctionName;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> location,
            UUID colorByCriterionId) {
        // Levels starting at zero, within 0.001, skip the grayout check and show only the
        // formatted value.
        if (Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }

        StringBuilder result = new StringBuilder();
        result.append(super.describeForTooltipWithFormat(level));
        appendRequirementGrayout(result, level, colorByCriterionId);

        return result.toString();
    }

    protected void appendRequirementGrayout(StringBuilder result, Level level, UUID colorByCriterionId) {
        if (level.isLevelGrayedOut()) {
            result.append(formatGrayoutFor(level, colorByCriterionId, criterionFunctionName,
                    d -> describe(d), getGlobalRequirement()));
        }
    }

    protected static String formatGrayoutFor(Level level, UUID colorByCriterionId,
            String criterionType, Function<Double, String> formatter, Requirement requirement) {
        String requirementDisplayName = level.getRequirementDisplayName(colorByCriterionId);
        // Prefers the level's own requirement name and limit for the criterion, and falls back to
        // the given requirement only when the level has no name.
        if (requirementDisplayName != null) {
            return formatGrayout(requirementDisplayName, formatter.apply(level.getRequirementLimit()));
        } else {
            String requirementLimit = formatter.apply(getRequirementLimitFromRequirement(requirement, criterionType));
            // On this path the display name is read from the requirement, or left empty without one.
            return formatGrayout(requirement != null ? requirement.getDisplayName() : "", requirementLimit);
        }
    }

    protected static double getRequirementLimitFromRequirement(Requirement requirement,
            String criterionType) {
        
        // A missing requirement, or no criterion of the matching type, gives NaN, which is passed
        // to the formatter as the limit.
        if (requirement == null) {
            return Double.NaN;
        }

        for (RequirementCriterion criterion : requirement.listCriteria()) {
            // The first criterion whose type equals the given type is used; any later criteria of
            // the same type are ignored.
            if (criterionType.equals(criterion.getType())) {
                return criterion.getCriterionSpecification().valueAsDouble();
            }
        }
        return Double.NaN;
    }

    public static String formatGrayout(String requirementDisplayName, String requirementLimit) {
        StringBuilder grayout = new StringBuilder();
        // Builds tooltip HTML in red: a bold first message line, a break, then the second message
        // line followed by " name: limit".
        grayout.append("<font color='red'>");
        grayout.append("<b>").append(Messages.getString("DefaultRequirementSupportingUnitFormat.RequirementGrayoutLine1")).append("</b>");
        grayout.append("<br/>");
        grayout.append(Messages.getString("DefaultRequirementSupportingUnitFormat.RequirementGrayoutLine2")).append(" ").append(requirementDisplayName).append(": ").append(requirementLimit);
        grayout.append("</font>");
        return grayout.toString();
    }

}
