/*
 * Builds the tooltip text for one requirement criterion result by filling a localized template
 * with the criterion name, requirement name, limit description and pass/fail text. Both templates
 * are read once at construction. format picks the offset variant, which also names a WLAN adapter,
 * when the criterion's measurement function is offset related.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class PopupFormatter {

    private final String template;
    private final String templateWithOffset;

    public PopupFormatter() {
        this.template = Messages.getString("MiniLiveRequirements.PopupHtml");
        this.templateWithOffset = Messages.getString("MiniLiveRequirements.PopupHtmlWithOffset");
    }

    /**
     * Arguments are positional, so their order must match the placeholders of the chosen template;
     * the offset template receives five values and the plain one four.
     */
    public String format(RequirementCriterionResult<?> result, String requirementName, ViewOffsetManager viewOffsetManager) {
        String criterion = StringUtils.capitalizeFirstLetter(result.getCriterion().getMeasurementListFunction().toString());
        String limit = describeLimit(result);
        String status = getStatusText(result.getStatus());

        MeasurementListFunction measurementListFunction = result.getCriterion().getMeasurementListFunction();

        if (measurementListFunction.isOffsetRelated()) {

            WlanAdapter wlanAdapter;
            // With a sidekick connected, the adapter selected in the view offset manager is named;
            // otherwise the raw adapter is named.
            if (viewOffsetManager.isSidekickConnected()) {
                wlanAdapter = viewOffsetManager.getSelectedAdapterProperty().get();
            } else {
                wlanAdapter = WlanAdapter.RAW_ADAPTER;
            }

            return MessageFormatter.format(templateWithOffset, criterion, requirementName, limit, wlanAdapter.getName(), status);
        }

        return MessageFormatter.format(template, criterion, requirementName, limit, status);
    }

    /**
     * Only Pass yields the passes text; Fail, NotApplicable and any other status yield the fails
     * text.
     */
    private String getStatusText(RequirementCriterionResult.Status status) {
        if (status.equals(RequirementCriterionResult.Status.Pass)) {
            return Messages.getString("PopupFormatter.CriterionPassesText");
        }
        return Messages.getString("PopupFormatter.CriterionFailsText");
    }

    /**
     * Starts from the criterion specification's own description. For an access-point count
     * function it appends the function's parameter prefix and power limit, giving "<description>
     * <prefix> <limit>dBm" with no space before dBm.
     */
    private String describeLimit(RequirementCriterionResult<?> result) {
        StringBuilder sb = new StringBuilder();
        sb.append(result.getCriterion().getCriterionSpecification().describeValue());

        MeasurementListFunction function = result.getCriterion().getMeasurementListFunction();
        if (function instanceof NumberOfAccessPointsFunction) {
            sb.append(" ");
            sb.append(function.parameterPrefix());
            sb.append(" ");
            sb.append(((NumberOfAccessPointsFunction) function).getPowerLimitDBm());
            sb.append("dBm");
        }

        return sb.toString();
    }
}
