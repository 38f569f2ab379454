/*
 * Keeps an RTT property in step with the ping round-trip-time target of the service's active
 * requirement. It listens both for a different requirement becoming active and for criterion
 * changes on the current one, and moves the criterion listener over whenever the active
 * requirement changes. Each recomputation takes the first criterion of type "ping_rtt", falls back
 * to 500 ms when there is none, and sets the property through Platform.runLater. dispose detaches
 * both listeners.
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

public class SInspectorControllerPingScaleHelper {

    private final RequirementsService requirementsService;
    private final UpdateListener activeRequirementCriterionChangedListener;
    private Requirement activeRequirement = null;
    private UpdateListener reqChangeListener;
    private final ObjectProperty<RoundTripTime> property;

    public SInspectorControllerPingScaleHelper(RequirementsService requirementsService,
            ObjectProperty<RoundTripTime> property) {
        this.requirementsService = requirementsService;
        this.property = property;
        // The criterion listener has to exist before activeRequirementChanged runs, because that
        // method registers it on the newly active requirement.
        this.activeRequirementCriterionChangedListener = new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                activeRequirementCriterionChanged();
            }
        };
        activeRequirementCriterionChanged();

        this.reqChangeListener = new UpdateListener() {

            @Override
            public void stateUpdated() {
                activeRequirementChanged();
            }
        };
        this.requirementsService.addActiveRequirementChangeListener(this.reqChangeListener );
        activeRequirementChanged();
    }
    
    void activeRequirementChanged() {
        // Detaching from the previous requirement first stops criterion edits on it from reaching
        // this helper.
        if (this.activeRequirement != null)
            this.activeRequirement.getCriterionUpdatedEvent().removeUpdateListener(this.activeRequirementCriterionChangedListener);
        this.activeRequirement = this.requirementsService.getActiveRequirement();
        this.activeRequirement.getCriterionUpdatedEvent().addUpdateListener(this.activeRequirementCriterionChangedListener);
        activeRequirementCriterionChanged();
    }

    
    void activeRequirementCriterionChanged() {
        // Reads the service's active requirement directly. The first ping_rtt criterion wins and
        // any later ones are ignored.
        Iterator<RequirementCriterion<?>> crit = this.requirementsService.getActiveRequirement().allCriteria();
        DefaultRoundTripTime rtt = DefaultRoundTripTime.fromMillis(500.0);
        while(crit.hasNext()) {
            RequirementCriterion c =  crit.next();
            if("ping_rtt".equals( c.getMeasurementListFunction().getType() ) ) {
                RoundTripTimeSpecification rttSpec = (RoundTripTimeSpecification) c.getCriterionSpecification();
                rtt = DefaultRoundTripTime.fromMillis( rttSpec.valueAsDouble() );
                break;
            }
        }
        final RoundTripTime finalRtt = rtt;
        // Do update on the UI thread
        Platform.runLater(() -> {
            property.set(finalRtt);
        });
    }
    
    public void dispose() {
        if(this.activeRequirement != null)
            this.activeRequirement.getCriterionUpdatedEvent().removeUpdateListener(activeRequirementCriterionChangedListener);
        this.requirementsService.removeActiveRequirementChangeListener(this.reqChangeListener);
        
    }
}
