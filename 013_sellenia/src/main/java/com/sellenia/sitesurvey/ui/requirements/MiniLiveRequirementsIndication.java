/*
 * Shows a compact live-requirements indication, with one pane per applicable criterion result,
 * styled as passed, failed or generic and carrying a tooltip built by PopupFormatter.
 * setCriterionResults turns results into presentations on the caller's thread. It then posts
 * updateOrMakePresentations to the JavaFX thread, which creates or updates panes through
 * getOrMake, restyles them, refreshes tooltips and removes panes whose criteria are no longer
 * presented. Two maps keyed by exposed name carry state between calls: a fail-flag property per
 * criterion, and a tooltip-ok flag that is cleared when the requirement name or a fail flag
 * changes.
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

public class MiniLiveRequirementsIndication extends IndicationBase {

    /**
     * Sort order per criterion type, assigned 0 to 8 in the order of the static block
     * (signal_strength 0, ping_rtt 7, relative_ping_packet_loss 8); types missing here get -1 in
     * createPresentations. Shared by all instances and written only during class initialization.
     */
    private static final Map<String, Integer> criterionIndexByTypeMap = new HashMap<>();
    private final PopupFormatter formatter;
    private final LiveRequirementsController liveRequirementsController;
    private final ViewOffsetManager viewOffsetManager;
    /**
     * Latest list built by setCriterionResults; the deferred JavaFX task reads this field when it
     * runs, so two quick calls both render the newer list.
     */
    private List<CriterionPresentation> presentations;
    /**
     * Requirement name passed into every tooltip's text; a change clears every tooltip-ok flag.
     */
    private StringProperty requirementName;
    /**
     * Per exposed name, a property holding whether the last updated result failed; its listener
     * clears that name's tooltip-ok flag on each change.
     */
    private Map<String, BooleanProperty> exposedNameToStatus;
    /**
     * Per exposed name, whether the installed tooltip is current; an absent or false entry lets
     * updateTooltipIf rebuild it.
     */
    private Map<String, Boolean> exposedNameToTooltipOk;

    static {
        // Post-increment gives each put the next index, starting at 0.
        int i = 0;
        criterionIndexByTypeMap.put("signal_strength", i++);
        criterionIndexByTypeMap.put("secondary_signal_strength", i++);
        criterionIndexByTypeMap.put("tertiary_signal_strength", i++);
        criterionIndexByTypeMap.put("signal_to_noise_ratio", i++);
        criterionIndexByTypeMap.put("data_rate", i++);
        criterionIndexByTypeMap.put("channel_overlap", i++);
        criterionIndexByTypeMap.put("number_of_access_points", i++);
        criterionIndexByTypeMap.put("ping_rtt", i++);
        criterionIndexByTypeMap.put("relative_ping_packet_loss", i++);
    }

    public MiniLiveRequirementsIndication(LiveRequirementsController liveRequirementsController, ViewOffsetManager viewOffsetManager) {
        super(IndicationBase.Indication.REQUIREMENT);
        setContentSpacing(2);
        this.formatter = new PopupFormatter();

        exposedNameToStatus = new HashMap<>();
        exposedNameToTooltipOk = new HashMap<>();
        requirementName = new SimpleStringProperty("");

        // Marking every known tooltip stale on a new name makes the next update reinstall
        // tooltips, since the popup text embeds the requirement name.
        requirementName.addListener((observable, oldValue, newValue) -> {
            exposedNameToTooltipOk.keySet().forEach(exposedName -> exposedNameToTooltipOk.put(exposedName, false));
        });

        this.liveRequirementsController = liveRequirementsController;
        this.viewOffsetManager = viewOffsetManager;
    }

    void setCriterionResults(List<RequirementCriterionResult<?>> criterionResults, String name) {
        requirementName.setValue(name);
        presentations = createPresentations(criterionResults);
        // The lambda reads the presentations field when it runs on the JavaFX thread, not when it
        // is posted.
        JavaFXUtil.runLaterInJfxThread(() -> updateOrMakePresentations(presentations));
    }

    /**
     * Returns an empty list when the SSID filter type is DISABLED or there are no results, which
     * makes updateOrMakePresentations remove every pane in its snapshot. Otherwise NotApplicable
     * results are dropped, and each remaining result gets its short display name and a sort order
     * from the static map, or -1 for an unknown type.
     */
    private List<CriterionPresentation> createPresentations(List<RequirementCriterionResult<?>> criterionResults) {
        if (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType().equals(LiveRequirementSsidFilterType.DISABLED) || criterionResults.isEmpty()) {
            return Collections.emptyList();
        }
        return criterionResults.stream()
                .filter(criterionResult -> !RequirementCriterionResult.Status.NotApplicable.equals(criterionResult.getStatus()))
                .map(criterionResult -> new CriterionPresentation(criterionResult,
                        criterionResult.getCriterion().getMeasurementListFunction().getShortDisplayName(),
                        criterionIndexByTypeMap.getOrDefault(criterionResult.getCriterion().getType(), -1)))
                .collect(Collectors.toList());
    }

    /**
     * Snapshots the names currently shown, updates or makes one pane per presentation, and
     * collects the names just presented; names in the snapshot that were not presented this time
     * are removed. Example: shown {A, B}, presented {B, C} gives C made, B updated, A removed.
     */
    private void updateOrMakePresentations(List<CriterionPresentation> presentations) {
        final Set<String> currentExposedNames = copyKeySet();

        Set<String> obsoleteExposedNames = presentations.stream()
                .map(presentation -> {
                    // Value and tooltip are updated first, so the returned pane exists before its
                    // style class is set.
                    setStyleByStatus(presentation, updateValueAndUnit(presentation));
                    return presentation.getExposedName();
                })
                .collect(Collectors.toSet());

        currentExposedNames.removeAll(obsoleteExposedNames);
        currentExposedNames.forEach(this::removePane);
    }

    /**
     * An "N/A" value string overrides the result status, so the pane gets the generic style even
     * when the result itself passed or failed.
     */
    private void setStyleByStatus(CriterionPresentation presentation, IndicationShow indicationShow) {
        RequirementCriterionResult.Status status = "N/A".equals(presentation.getValueString()) ?
                RequirementCriterionResult.Status.NotApplicable :
                presentation.getCriterionResult().getStatus();
        indicationShow.setStyleClassByName(getStyleName(status));
    }

    /**
     * Fetches or makes the pane for this exposed name with the current value, unit and sort order,
     * passing a fixed sample string chosen by value type, then refreshes its tooltip.
     */
    private IndicationShow updateValueAndUnit(CriterionPresentation model) {
        final RequirementCriterionResult<?> criterionResult = model.getCriterionResult();
        final String exposedName = model.getExposedName();

        IndicationShow ret = getOrMake(exposedName, model.getValueString(), model.getUnitString(), model.getSortOrder(), Optional.of(getSampleValue(criterionResult)));
        updateTooltipIf(ret, exposedName, criterionResult);

        return ret;
    }

    /**
     * When the value changed, storing the fail flag first lets its listener clear the tooltip-ok
     * flag, and the tooltip is then rebuilt only if that flag is absent or false. When the value
     * did not change, the tooltip is rebuilt unconditionally.
     */
    private void updateTooltipIf(IndicationShow ret, String exposedName, RequirementCriterionResult<?> criterionResult) {

        if (ret.isValueUpdated()) {
            boolean status = criterionResult.getStatus().isFail();
            getOrMakeStatusProperty(exposedName).setValue(status);

            if (isEligibleForRecreation(exposedName)) {
                updateTooltip(ret, exposedName, criterionResult);
            }

        } else {
            updateTooltip(ret, exposedName, criterionResult);
        }
    }

    private void updateTooltip(IndicationShow ret, String exposedName, RequirementCriterionResult<?> criterionResult) {
        installTooltip(criterionResult, ret);
        exposedNameToTooltipOk.put(exposedName, false);
    }

    private boolean isEligibleForRecreation(String exposedName) {
        Boolean isOk = exposedNameToTooltipOk.get(exposedName);
        return isOk == null || !isOk;
    }

    /**
     * Lazily creates one property per exposed name. Its listener fires only when the stored flag
     * actually changes value, for example false to true, and then clears that name's tooltip-ok
     * flag.
     */
    private BooleanProperty getOrMakeStatusProperty(String exposedName) {
        BooleanProperty property = exposedNameToStatus.get(exposedName);
        if (null == property) {
            property = new SimpleBooleanProperty();
            property.addListener((observable, oldValue, newValue) -> {
                exposedNameToTooltipOk.put(exposedName, false);
            });
            exposedNameToStatus.put(exposedName, property);
        }
        return property;
    }

    /**
     * Builds the popup text from the result, the current requirement name and the adapter offset
     * state, and attaches it to the pane through the base class.
     */
    private void installTooltip(RequirementCriterionResult<?> criterionResult, IndicationShow ret) {
        Pane pane = ret.getIndicationPane();
        String popupText = formatter.format(criterionResult, requirementName.get(), viewOffsetManager);
        super.installTooltip(popupText, pane);
    }

    /**
     * Pass and Fail map to their own style classes; NotApplicable and any other status fall
     * through to generic-indication.
     */
    private String getStyleName(RequirementCriterionResult.Status status) {
        if (RequirementCriterionResult.Status.Pass.equals(status)) {
            return "requirement-indication-passed";
        } else if (RequirementCriterionResult.Status.Fail.equals(status)) {
            return "requirement-indication-failed";
        }
        return "generic-indication";
    }

    /**
     * Picks a fixed string by the runtime type of the result's value. A Power value gives "-400",
     * a RoundTripTime gives "500.0", and a null value or any unlisted type gives "100.0".
     */
    private String getSampleValue(RequirementCriterionResult<?> criterionResult) {
        Object value = criterionResult.getValue();
        if (value instanceof Power)
            return String.valueOf(-400);
        if (value instanceof Decibel)
            return String.valueOf(240);
        if (value instanceof DataRate)
            return String.valueOf(6000);
        if (value instanceof RoundTripTime)
            return String.valueOf(500.0);
        if (value instanceof RelativePacketLoss)
            return String.valueOf(100.1);
        if (value instanceof AbsolutePacketLoss)
            return String.valueOf(100.1);

        return String.valueOf(100.0);
    }
}
