/*
 * Defines the contract for a planning controller: run a plan with or without deploying it, connect
 * to and show a PlanningView, and report whether planning is possible. It exposes the planning
 * settings as observable values or selections, such as transmit powers, antenna height, bandwidth,
 * regulatory domain, channel sets and adapter. It also exposes result values such as the AP count
 * and density, plus registration points for plan-ready, plan-deployed and create-plan listeners.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.accesspoint.ObservableValue2;

import java.util.List;

public interface PlanningController
{

    /**
     * Start planning execution, without deploying.
     */
    PlanSummary planOnly(AutoPlannerCalculationModel autoPlannerCalculationModel);

    /**
     * Deploy the planned changes.
     */
    void deploy();

    /**
     * Takes the same calculation model as planOnly but returns a boolean instead of a PlanSummary.
     */
    boolean planAndDeploy(AutoPlannerCalculationModel autoPlannerCalculationModel);

    void showView(WindowContext dialogManager);

    PlanningView getView();

    /**
     * Binds an existing view to this controller; getView returns the view it works with.
     */
    void connectToView(PlanningView view);

    boolean isPlanningPossible();

    TaskService getTaskService();

    ObjectSelection<ChannelAssignment> getChannelAssignmentSelection();

    ObjectSelection<AccessPointType> getAccessPointTypeSelection();

    ObservableValue2<Integer> getNumberOfApsInPlan();

    ObservableValue2<Double> getApDensityApsPer1000m2InPlan();

    void addPlanReadyUpdateListener(UpdateListener planReadyUpdateListener);

    void addPlanDeployedUpdateListener(UpdateListener planDeployedUpdateListener);

    void addCreatePlanUpdateListener(UpdateListener createPlanUpdateListener);

    ObservableValue2<Boolean> getCapacityRequirementIncludedValue();

    List<Map> getPlanningMaps();

    ObservableValue2<PlanningAdjustFactor> getApDistanceAdjustmentFactor();

    /**
     * The transmit powers are kept as separate values for 2.4 GHz and 5 GHz.
     */
    ObservableValue2<Power> getTransmit2GHzPowervalue();

    ObservableValue2<Power> getTransmit5GHzPowervalue();

    ObservableValue2<Length> getAntennaHeight();
    
    ObservableValue2<Boolean> getShortGuardInterval();
    
    ObjectSelection<ChannelBandwidth> getChannelBandwidthSelection();

    ObservableValue2<RegulatoryDomain> getRegulatoryDomainSelection();

    /**
     * 2.4 GHz channels are chosen as one named channel set from an ObjectSelection, while 5 GHz
     * channels use a GroupSelection of individual channels.
     */
    ObjectSelection<NamedChannelSet> get2point4GhzChannelSetSelection();

    GroupSelection<Channel> get5GhzFrequencyBlockSelection();

    /**
     * Returns the calculation model that can be passed to planOnly or planAndDeploy.
     */
    AutoPlannerCalculationModel getAutoPlannerCalculationModel();

    ObservableValue2<WlanAdapter> getAdapterSelection();

}
