/*
 * Declares the channel-planning controller. It plans and deploys from a PlannerCalculationModel
 * and reports the outcome as a boolean. It shows and wires a ChannelPlanningView, exposes the task
 * service, planning maps and band-mode selection, and lets callers register listeners for
 * plan-ready, plan-deployed and create-plan events.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.PlannerCalculationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;

import java.util.List;

public interface ChannelPlanningController {

    boolean planAndDeploy(PlannerCalculationModel calculationModel);

    void showView(WindowContext windowContext);

    ChannelPlanningView getView();

    void connectToView(ChannelPlanningView view);

    boolean isPlanningPossible();

    TaskService getTaskService();

    void addPlanReadyUpdateListener(UpdateListener updateListener);

    void addPlanDeployedUpdateListener(UpdateListener updateListener);

    void addCreatePlanUpdateListener(UpdateListener updateListener);

    List<Map> getPlanningMaps();

    ObjectSelection<ChannelPlanningMode> getChannelPlanningModeSelection();

}
