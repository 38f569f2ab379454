/*
 * Adds a red requirement grayout notice to tooltips for levels that are grayed out. The limit
 * shown comes from the requirement tied to the level for the given usage id or, if there is none,
 * from the global requirement's criterion whose type matches the criterion name. formatGrayoutFor
 * and formatGrayout are static, so other formats, such as the channel-overlap one, reuse them with
 * their own number formatter.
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
    /**
     * Shared instance for data rates: the Mbit/s unit with the "data_rate" criterion type.
     */
    public static final UnitFormat DATA_RATE =
        new DefaultRequirementSupportingUnitFormat(Messages.getString("DefaultUnitFormat.MbitsPerSec"), "data_rate");

    private final String criterionFunctionName;

    public DefaultRequirementSupportingUnitFormat(String unitName, String criterionFunctionName) {
        super(unitName);
        this.criterionFunctionName = criterionFunctionName;
    }

    @Override
    public String describeDetailedByArea(Level level, Point<Double> pos, UUID usageId, boolean showUpTo8SurroundingRadios) {
        // A level whose low bound is about zero gets only the value line, with no grayout check.
        if (Math.abs(level.lowBound()) < 0.001) {
            return super.describeForTooltipWithFormat(level);
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.describeForTooltipWithFormat(level));
        appendRequirementGrayout(buffer, level, usageId);
        return buffer.toString();
    }

    protected void appendRequirementGrayout(StringBuilder buffer, Level level, UUID usageId) {
        if (level.isLevelGrayedOut()) {
            buffer.append(formatGrayoutFor(
                level, usageId, criterionFunctionName, d -> describe(d.doubleValue()), getGlobalRequirement()));
        }
    }

    protected static String formatGrayoutFor(
            Level level, UUID usageId, String criterionType, Function<Double,String> limitFormatter, Requirement requirement) {
        // A requirement attached to the level for this usage id takes precedence over the global
        // requirement.
        final String requirementUsageDisplayName = level.getRequirementDisplayName(usageId);
        if (requirementUsageDisplayName != null) {
            return formatGrayout(requirementUsageDisplayName,
                limitFormatter.apply(level.getRequirementLimit()));
        }
        // The limit may be NaN here, and limitFormatter is what turns it into text.
        final String globalRequirementLimitText = limitFormatter.apply(
                getRequirementLimitFromRequirement(requirement, criterionType));
        // Without a requirement the display name is left empty.
        return formatGrayout(requirement != null ? requirement.getDisplayName() : "", globalRequirementLimitText);
    }

    /**
     * Returns the value of the first criterion whose type matches, or NaN when there is no
     * requirement or no matching criterion.
     */
    protected static double getRequirementLimitFromRequirement(Requirement requirement, String criterionType) {
        if (requirement == null) {
            return Double.NaN;
        }
        for (RequirementCriterion criterion : requirement.listCriteria()) {
            if (criterionType.equals(criterion.getType())) {
                return criterion.getCriterionSpecification().valueAsDouble();
            }
        }
        return Double.NaN;
    }

    /**
     * Builds red HTML: the bold localized first line, a line break, then the second line, the
     * requirement name, a colon and the limit text.
     */
    public static String formatGrayout(String requirementDisplayName, String limitText) {
        StringBuilder b = new StringBuilder();
        b.append("<font color='red'>");
        b.append("<b>");
        b.append(Messages.getString("DefaultRequirementSupportingUnitFormat.RequirementGreyOutLine1"));
        b.append("</b>");
        b.append("<br/>");
        b.append(Messages.getString("DefaultRequirementSupportingUnitFormat.RequirementGreyOutLine2"));
        b.append(" ");
        b.append(requirementDisplayName);
        b.append(": ");
        b.append(limitText);
        b.append("</font>");
        return b.toString();
    }
}
