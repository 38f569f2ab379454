/*
 * Defines what the planning UI needs from the planning side: starting a run, showing and
 * connecting a view, and checking whether planning can run. It also exposes the task service and
 * the selections for channel assignment, single channels per band, access-point type and frequency
 * band. The access-point type selection is typed as BaseObjectSelection rather than
 * ObjectSelection.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.wifi.Channel;

public interface PlanningController {

  void plan();

  void showView();

  /**
   * Connects this controller to the given view.
   */
  void connectToView(PlanningView view);

  boolean isPlanningPossible();

  TaskService getTaskService();

  ObjectSelection<ChannelAssignment> getChannelAssignmentSelection();

  ObjectSelection<Channel> getSingle2point4GhzChannelSelection();

  ObjectSelection<Channel> getSingle5GhzChannelSelection();

  BaseObjectSelection<AccessPointType> getAccessPointTypeSelection();

  ObjectSelection<FrequencyBand> getFrequencyBandSelection();
}
