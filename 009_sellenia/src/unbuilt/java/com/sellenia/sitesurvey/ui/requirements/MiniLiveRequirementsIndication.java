/*
 * Shows one compact indication per requirement criterion result, styled by pass or fail and
 * carrying an HTML tooltip. Results arrive through setCriterionResults and are turned into
 * presentations on the caller's thread. They are then applied on the JavaFX thread, where panes
 * are fetched or made by exposed name and names absent from the latest batch are removed. Two maps
 * keyed by exposed name track each criterion's last fail status and whether its tooltip may be
 * rebuilt. A change of requirement name or of fail status marks tooltips for rebuilding.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementSsidFilterType;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Pane;

@SuppressWarnings("ClassWithTooManyMethods")
public class MiniLiveRequirementsIndication extends IndicationBase {

	/**
	 * Maps a criterion type key to its sort order, counting from 0 in insertion order, so
	 * "signal_strength" gets 0 and "relative_ping_packet_loss" gets 8. Types that are not listed
	 * get -1 in createPresentations.
	 */
	private final static Map<String, Integer> criterionIndexByTypeMap = new HashMap<>();
	static {
		int id = 0;
		criterionIndexByTypeMap.put("signal_strength", id++);
		criterionIndexByTypeMap.put("secondary_signal_strength", id++);
		criterionIndexByTypeMap.put("tertiary_signal_strength", id++);
		criterionIndexByTypeMap.put("signal_to_noise_ratio", id++);
		criterionIndexByTypeMap.put("data_rate", id++);
		criterionIndexByTypeMap.put("channel_overlap", id++);
		criterionIndexByTypeMap.put("number_of_access_points", id++);
		criterionIndexByTypeMap.put("ping_rtt", id++);
		criterionIndexByTypeMap.put("relative_ping_packet_loss", id++);
	}

	public static final String INDICATION_REQUIREMENT_PASSED_STYLECLASS = "indication-requirement-passed";

	public static final String INDICATION_REQUIREMENT_FAILED_STYLECLASS = "indication-requirement-failed";

	private final PopupFormatter formatter = new PopupFormatter();

	private final LiveRequirementsController liveRequirementsController;

	private final ViewOffsetManager viewOffsetManager;

	private List<CriterionPresentation> presentations;

	private StringProperty requirementName;

	/**
	 * Holds the last fail status per exposed name; each property's listener resets that name's
	 * tooltip flag whenever the status flips.
	 */
	private Map<String, BooleanProperty> exposedNameToStatus = new HashMap<>();

	/**
	 * Records per exposed name whether its tooltip is current; false or no entry means
	 * updateTooltipIf may rebuild it.
	 */
	private Map<String, Boolean> exposedNameToTooltipOk = new HashMap<>();

	public MiniLiveRequirementsIndication(LiveRequirementsController liveRequirementsController,
	                                      ViewOffsetManager viewOffsetManager) {
		super(Indication.REQUIREMENT);

		this.requirementName = new SimpleStringProperty("");
		// The listener fires only when the name actually changes, and then marks every known
		// tooltip for rebuilding so that the new name shows in it.
		this.requirementName.addListener((o, oldValue, newValue) -> {
			exposedNameToTooltipOk.keySet().forEach(key -> exposedNameToTooltipOk.put(key, false));
		});

		this.liveRequirementsController = liveRequirementsController;
		this.viewOffsetManager = viewOffsetManager;

		super.setContentSpacing(1);
	}

	void setCriterionResults(List<RequirementCriterionResult<?>> results, String name) {
		this.requirementName.setValue(name);
		this.presentations = createPresentations(results);
		// The lambda reads the presentations field when it runs on the JavaFX thread, so if a
		// later call has replaced the field by then, the newer list is applied.
		JavaFXUtil.runLaterInJfxThread(() -> updateOrMakePresentations(presentations));
	}

	private List<CriterionPresentation> createPresentations(List<RequirementCriterionResult<?>> results) {
		// Returning an empty list makes updateOrMakePresentations remove every key that copyKeySet
		// returns, which clears the display when the SSID filter is disabled or no results arrive.
		if (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType().equals(LiveRequirementSsidFilterType.DISABLED)
				|| results.isEmpty()) {
			return Collections.emptyList();
		}

		// Results with NotApplicable status get no pane. For example, a "data_rate" criterion gets
		// sort order 4, while an unmapped type gets -1.
		return results.stream()
			.filter(result -> !RequirementCriterionResult.Status.NotApplicable.equals(result.getStatus()))
			.map(result -> new CriterionPresentation(result,
			                                         result.getCriterion().getMeasurementListFunction().getShortDisplayName(),
			                                         criterionIndexByTypeMap.getOrDefault(result.getCriterion().getType(), -1)))
			.collect(Collectors.toList());
	}

	/**
	 * Keys in the copy that are absent from this batch are removed only after all presentations
	 * are updated; duplicate exposed names collapse into one set entry.
	 */
	private void updateOrMakePresentations(List<CriterionPresentation> presentations) {
		Set<String> keys = copyKeySet();
		Set<String> usedKeys = presentations.stream()
			.map(presentation -> {
				IndicationRepresentation indicationRepresentation = updateValueAndUnit(presentation);
				setStyleByStatus(presentation, indicationRepresentation);
				return presentation.getExposedName();
			}).collect(Collectors.toSet());
		keys.removeAll(usedKeys);
		keys.forEach(this::removePane);
	}

	private void setStyleByStatus(CriterionPresentation presentation, IndicationRepresentation indicationRepresentation) {
		final RequirementCriterionResult.Status status;
		// A value string of exactly "N/A" overrides the result's own status and gives the generic
		// style, even when the result passed or failed.
		if ("N/A".equals(presentation.getValueString())) {
			status = RequirementCriterionResult.Status.NotApplicable;
		} else {
			status = presentation.getCriterionResult().getStatus();
		}
		String styleName = getStyleName(status);
		Pane indicationPane = indicationRepresentation.getIndicationPane();
		// Both pass and fail classes are cleared first, so a pane that flips between them never
		// carries both.
		indicationPane.getStyleClass().removeAll(INDICATION_REQUIREMENT_PASSED_STYLECLASS, INDICATION_REQUIREMENT_FAILED_STYLECLASS);
		indicationRepresentation.setIndicationStyleClass(styleName);
	}

	private IndicationBase.IndicationRepresentation updateValueAndUnit(CriterionPresentation presentation) {
		RequirementCriterionResult<?> criterionResult = presentation.getCriterionResult();
		final String exposedName = presentation.getExposedName();
		IndicationRepresentation indicationRepresentation = getOrMake(exposedName
						, presentation.getValueString()
						, presentation.getUnitString()
						, presentation.getSortOrder()
						, Optional.of(getSampleValue(criterionResult)));
		updateTooltipIf(indicationRepresentation, exposedName, criterionResult);
		return indicationRepresentation;
	}

	private void updateTooltipIf(IndicationRepresentation indicationRepresentation, String exposedName, RequirementCriterionResult<?> criterionResult) {
		// When isValueUpdated is false, the tooltip is installed unconditionally. When it is true,
		// the fail status is recorded first, which may reset the flag through the property
		// listener, and the tooltip is rebuilt only if the flag allows it.
		boolean valueUpdated = indicationRepresentation.isValueUpdated();
		if (valueUpdated) {
			boolean status = criterionResult.getStatus().isFail();
			BooleanProperty statusProperty = getOrMakeStatusProperty(exposedName);
			statusProperty.setValue(status);

			if (isEligibleForRecreation(exposedName)) {
				updateTooltip(indicationRepresentation, exposedName, criterionResult);
			}
		} else {
			updateTooltip(indicationRepresentation, exposedName, criterionResult);
		}
	}

	private void updateTooltip(IndicationRepresentation indicationRepresentation, String exposedName, RequirementCriterionResult<?> criterionResult) {
		installTooltip(criterionResult, indicationRepresentation);
		exposedNameToTooltipOk.put(exposedName, false);
	}

	private boolean isEligibleForRecreation(String exposedName) {
		Boolean ok = exposedNameToTooltipOk.get(exposedName);
		return ok == null || !ok;
	}

	private BooleanProperty getOrMakeStatusProperty(String exposedName) {
		BooleanProperty statusProperty = exposedNameToStatus.get(exposedName);
		if (null == statusProperty) {
			statusProperty = new SimpleBooleanProperty();
			// The listener captures this exposed name, so a status flip resets only that
			// criterion's flag; the property is made once per name and reused afterwards.
			statusProperty.addListener((b, o, n) -> exposedNameToTooltipOk.put(exposedName, false));
			exposedNameToStatus.put(exposedName, statusProperty);
		}
		return statusProperty;
	}

	private void installTooltip(RequirementCriterionResult<?> criterionResult, IndicationRepresentation indicationRepresentation) {
		Pane indicationPane = indicationRepresentation.getIndicationPane();
		// The tooltip uses the requirement name and the offset manager's adapter state as they
		// stand at install time.
		final String html = formatter.format(criterionResult, requirementName.get(), viewOffsetManager);
		super.installTooltip(html, indicationPane);
	}

	private String getStyleName(RequirementCriterionResult.Status status) {
		if (RequirementCriterionResult.Status.Pass.equals(status)) {
			return INDICATION_REQUIREMENT_PASSED_STYLECLASS;
		}

		if (RequirementCriterionResult.Status.Fail.equals(status)) {
			return INDICATION_REQUIREMENT_FAILED_STYLECLASS;
		}

		return "indication-generic";
	}

	/*
		Placeholder sample value per value type, passed to getOrMake together with the real value
	 */
	private String getSampleValue(RequirementCriterionResult<?> criterionResult) {
		// The runtime type of the result's value decides the string: the checks run in order, the
		// first match wins, and any other type or a null value gives "100.0".
		Object result = criterionResult.getValue();

		if (result instanceof Power) {
			return "-400";
		}

		if (result instanceof Decibel) {
			return "240";
		}

		if (result instanceof DataRate) {
			return "6000";
		}

		if (result instanceof RoundTripTime) {
			return "500.0";
		}

		if (result instanceof RelativePacketLoss) {
			return "100.1";
		}

		if (result instanceof AbsolutePacketLoss) {
			return "100.1";
		}

		return "100.0";
	}
}
