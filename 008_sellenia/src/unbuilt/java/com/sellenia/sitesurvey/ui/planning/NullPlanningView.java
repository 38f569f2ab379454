/*
 * A PlanningView that does nothing. Every method body is empty except isVisible, which always
 * returns false. It keeps no state, so the one shared NULL_VIEW instance serves all callers.
 * Arguments passed in are ignored and never stored.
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

public class NullPlanningView implements PlanningView {

  /**
   * The single shared instance; it holds no state, so sharing it across controllers has no effect
   * on behaviour.
   */
  public static final PlanningView NULL_VIEW = new NullPlanningView();

  @Override
  public void setVisible(final boolean show) {
  }

  @Override
  public boolean isVisible() {
    // Stays false even after setVisible(true), because setVisible ignores its argument.
    return false;
  }

  /**
   * The building, maps and evaluation specification are discarded, so nothing reflects the plan
   * target.
   */
  @Override
  public void setPlanTarget(final Building building, final List<com.sellenia.survey.model.map.Map> maps,
                            final Specification<com.sellenia.survey.model.map.Map> evaluationSpecification) {
  }

  /**
   * Planning errors reported here are dropped without being shown or rethrown.
   */
  @Override
  public void reportError(final PlanningException e) {
  }

  @Override
  public void set2point4GhzChannelAssignmentEnabled(boolean enabled) {
  }

  @Override
  public void set5GhzChannelAssignmentEnabled(boolean enabled) {
  }

  /**
   * None of the selections or observable values is read or listened to, so changes to them go
   * unnoticed by this view.
   */
  @Override
  public void initialize(
      final ObjectSelection<Requirement> requirementSelection,
      final ObjectSelection<AccessPointType> accessPointTypeSelection,
      final LengthUnitSelection lengthUnitSelection,
      final ObjectSelection<FrequencyBand> frequencyBandSelection,
      final ObjectSelection<NamedChannelSet> twoPoint4GhzChannelSetSelection,
      final GroupSelection<FrequencyBlock> fiveGhzFrequencyBlockSelection,
      final ObjectSelection<ChannelAssignment> channelAssignmentSelection,
      final ObservableValue<Power> transmitPowervalue,
      final ObservableValue<Length> antennaHeight,
      final ObservableValue<Boolean> channelBonding,
      final ObservableValue<Boolean> shortGuardInterval,
      final ObservableValue<RegulatoryDomain> regulatoryDomain,
      final ObjectSelection<Channel> single2point4GhzChannelSelection,
      final ObjectSelection<Channel> single5GhzChannelSelection
  ) {
  }

  /**
   * The listener is not stored, so this view never triggers a planning run.
   */
  @Override
  public void addPlanListener(final ActionListener actionListener) {
  }

  /**
   * The listener is not stored, so this view never requests requirement editing.
   */
  @Override
  public void addEditRequirementListener(final ActionListener actionListener) {
  }

  @Override
  public void set802dot11nFeaturesEnabled(final boolean enabled) {
  }

  /**
   * Both the per-map problem lists and their per-map actions are discarded.
   */
  @Override
  public void setPlanningProblems(final Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problems,
                                  final Map<com.sellenia.survey.model.map.Map, ActionListener> actions) {
  }
}
