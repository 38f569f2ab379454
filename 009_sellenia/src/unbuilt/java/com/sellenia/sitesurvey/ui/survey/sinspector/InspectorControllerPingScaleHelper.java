/*
 * Keeps an ObjectProperty of RoundTripTime set to the goal value of the active requirement's
 * ping_rtt criterion, or to 500 ms when there is none. It listens for the service switching the
 * active requirement and for criterion updates on the current one. On each switch it moves the
 * criterion listener from the old requirement to the new one. dispose removes both listeners.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;

import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;

public class InspectorControllerPingScaleHelper {

  private final RequirementsService requirementsService;
  private final ObjectProperty<RoundTripTime> property;
  private final UpdateListener activeRequirementCriterionChangedListener;
  /**
   * Kept so that dispose can remove the same listener instance that was registered.
   */
  private UpdateListener reqChangeListener;
  /**
   * Remembered so that the criterion listener can be removed from it when another requirement
   * becomes active.
   */
  private Requirement activeRequirement = null;

  public InspectorControllerPingScaleHelper(RequirementsService requirementsService,
      ObjectProperty<RoundTripTime> property) {
    super();
    this.requirementsService = requirementsService;
    this.property = property;

    activeRequirementCriterionChangedListener = () -> activeRequirementCriterionChanged();
    activeRequirementCriterionChanged();

    reqChangeListener = () -> activeRequirementChanged();
    requirementsService.addActiveRequirementChangeListener(reqChangeListener);
    activeRequirementChanged();
  }

  /**
   * Expects the service to return a non-null active requirement; after reattaching the listener,
   * it recomputes the value.
   */
  private void activeRequirementChanged() {
    if (activeRequirement != null) {
      activeRequirement.getCriterionUpdatedEvent()
          .removeUpdateListener(activeRequirementCriterionChangedListener);
    }
    activeRequirement = requirementsService.getActiveRequirement();
    activeRequirement.getCriterionUpdatedEvent()
        .addUpdateListener(activeRequirementCriterionChangedListener);
    activeRequirementCriterionChanged();
  }

  /**
   * Reads the requirement from the service, not from the field. The first criterion of type
   * ping_rtt wins and the search stops there. Its specification is cast to
   * RoundTripTimeSpecification and read as milliseconds, so a value of 80 sets 80 ms. Each write
   * to the property is posted with Platform.runLater and so happens on the JavaFX thread.
   */
  private void activeRequirementCriterionChanged() {
    Iterator<RequirementCriterion> criteria = requirementsService.getActiveRequirement().allCriteria();
    final RoundTripTime defaultValue = DefaultRoundTripTime.fromMillis(500.0d);
    while (criteria.hasNext()) {
      RequirementCriterion crit = criteria.next();
      if ("ping_rtt".equals(crit.getMeasurementListFunction().getType())) {
        RoundTripTimeSpecification specification = (RoundTripTimeSpecification) crit.getCriterionSpecification();
        final RoundTripTime goalValue = DefaultRoundTripTime.fromMillis(specification.valueAsDouble());
        Platform.runLater(() -> property.set(goalValue));
        return;
      }
    }
    Platform.runLater(() -> property.set(defaultValue));
  }

  /**
   * Also removes the criterion listener from the last active requirement.
   */
  public void dispose() {
    if (activeRequirement != null) {
      activeRequirement.getCriterionUpdatedEvent()
          .removeUpdateListener(activeRequirementCriterionChangedListener);
    }
    requirementsService.removeActiveRequirementChangeListener(reqChangeListener);
  }
}
