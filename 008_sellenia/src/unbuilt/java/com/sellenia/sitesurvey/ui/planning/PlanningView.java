/*
 * Contract for the planning screen. Callers register listeners for planning and requirement-edit
 * actions, bind the screen once to the shared selections and observable values through initialize,
 * and then push state into it: enabled features, errors, problems per map and the plan target.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.specification.Specification;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.selection.ObservableValue;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

public interface PlanningView {

    // PUBLIC INSTANCE METHODS

    public abstract void addPlanListener(ActionListener l);

    public abstract void addEditRequirementListener(ActionListener l);

    public abstract void set2point4GhzChannelAssignmentEnabled(boolean enabled);

    public abstract void set5GhzChannelAssignmentEnabled(boolean enabled);

    /**
     * setVisible and isVisible match the java.awt.Component signatures, so a Component subclass
     * meets them with no extra code.
     */
    public abstract void setVisible(boolean b);

    /**
     * Several parameters share a type, such as the two Channel selections and the two Boolean
     * observables, so only argument order tells them apart.
     */
    public abstract void initialize(ObjectSelection<Requirement> requirementSelection,
            ObjectSelection<AccessPointType> accessPointTypeSelection, LengthUnitSelection lengthUnitSelection,
            ObjectSelection<FrequencyBand> frequencyBandSelection,
            ObjectSelection<NamedChannelSet> channelPlanSelection, GroupSelection<FrequencyBlock> frequencyBlockSelection,
            ObjectSelection<ChannelAssignment> channelAssignmentModeSelection, ObservableValue<Power> powerRange,
            ObservableValue<Length> areaSize, ObservableValue<Boolean> channelAssignment2point4GhzEnabled,
            ObservableValue<Boolean> channelAssignment5GhzEnabled, ObservableValue<RegulatoryDomain> regulatoryDomain,
                         ObjectSelection<Channel> nonGlobalChannel2point4Selection,
            ObjectSelection<Channel> nonGlobalChannel5Selection);

    public abstract void reportError(PlanningException e);

    public abstract void set802dot11nFeaturesEnabled(boolean enabled);

    /**
     * Both maps are keyed by map: each map's list of problems, and the listener to run for that
     * map. PlanningProblemGlassPane.setPlanningProblems takes the same pair.
     */
    public abstract void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problems,
            Map<com.sellenia.survey.model.map.Map, ActionListener> actions);

    public abstract boolean isVisible();

    /**
     * Names the building and the maps to plan, plus a Specification that a map can be tested
     * against.
     */
    public abstract void setPlanTarget(Building targetBuilding, List<com.sellenia.survey.model.map.Map> targetMaps,
            Specification<com.sellenia.survey.model.map.Map> mapSpec);
}
