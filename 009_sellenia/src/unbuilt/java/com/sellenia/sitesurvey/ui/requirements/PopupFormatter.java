/*
 * Turns a criterion result into tooltip HTML by filling one of two localized templates, both
 * loaded once per instance. The templates receive the capitalized function name, the requirement
 * name, a limit description and a pass or fail text. Offset-related functions use the second
 * template, which also takes an adapter name.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.MeasurementListFunction;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult.Status;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class PopupFormatter {

	private final String template;
	private final String templateWithOffset;

	public PopupFormatter() {
		template = Messages.getString("MiniLiveRequirements.PopupHtml");
		templateWithOffset = Messages.getString("MiniLiveRequirements.PopupHtmlWithOffset");
	}

	public String format(RequirementCriterionResult<?> criterionResult, String requirementName, ViewOffsetManager viewOffsetManager) {
		String peakFunctionName = StringUtils.capitalizeFirstLetter(criterionResult.getCriterion().getMeasurementListFunction().toString());
		String describedValue = describeLimit(criterionResult);
		String statusText = getStatusText(criterionResult.getStatus());

		if (criterionResult.getCriterion().getMeasurementListFunction().isOffsetRelated()) {
			// With a sidekick connected, the adapter currently selected in the view offset manager
			// is named; otherwise RAW_ADAPTER is named.
			WlanAdapter selectedAdapter = viewOffsetManager.isSidekickConnected() ? viewOffsetManager.getSelectedAdapterProperty().get() : WlanAdapter.RAW_ADAPTER;
			// The argument order is function, requirement, limit, adapter and status, and the
			// plain template takes the same order without the adapter.
			return MessageFormatter.format(templateWithOffset, new Object[]{peakFunctionName, requirementName, describedValue, selectedAdapter.getName(), statusText});
		} else {
			return MessageFormatter.format(template, new Object[]{peakFunctionName, requirementName, describedValue, statusText});
		}
	}

	private String getStatusText(Status status) {
		// Only Pass gives the pass text; every other status, NotApplicable included, gives the
		// fail text.
		return status.equals(Status.Pass)
				? Messages.getString("PopupFormatter.CriterionPassesText")
				: Messages.getString("PopupFormatter.CriterionFailsText");
	}

	private String describeLimit(RequirementCriterionResult<?> criterionResult) {
		StringBuilder sb = new StringBuilder();

		sb.append(criterionResult.getCriterion().getCriterionSpecification().describeValue());

		MeasurementListFunction function = criterionResult.getCriterion().getMeasurementListFunction();
		// Number-of-access-points criteria also state their power limit, so a limit of -70 appends
		// a space, the function's parameter prefix, a space and "-70dBm".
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
