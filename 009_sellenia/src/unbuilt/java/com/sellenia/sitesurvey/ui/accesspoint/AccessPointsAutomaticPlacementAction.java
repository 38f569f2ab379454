/*
 * Action that places access points automatically, using a weighted average over the access point
 * measurements a specification selects. The specification is either fixed at construction or taken
 * from OverridableDataSourcePredicates and replaced each time that source reports an update.
 * Triggering the action wraps one placeAccessPoints call in an AtomicOperationCommand and runs it
 * through the command history.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.OverridableDataSourcePredicates;
import com.sellenia.support.CommandHistory;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public final class AccessPointsAutomaticPlacementAction extends DisableableAction {

  private final AccessPointPositionEstimator accessPointPositionEstimator;
  private final CommandHistory commandExecutor;
  /**
   * Not final, because the second constructor's listener reassigns it.
   */
  private Specification<AccessPointMeasurement> targetSpecification;
  
  public AccessPointsAutomaticPlacementAction(final AccessPointPositionEstimator accessPointPositionEstimator,
                                              final Specification<AccessPointMeasurement> targetSpecification,
                                              final CommandHistory commandExecutor,
                                              final DisableableActionHelper disableableActionHelper,
                                              final String text) {
    // The helper's application-locked property is passed to DisableableAction together with the
    // label.
    super(text, disableableActionHelper.applicationLockedProperty());
    this.targetSpecification = targetSpecification;
    this.accessPointPositionEstimator = accessPointPositionEstimator;
    this.commandExecutor = commandExecutor;
  }
  
  public AccessPointsAutomaticPlacementAction(final AccessPointPositionEstimator accessPointPositionEstimator,
                                              final OverridableDataSourcePredicates overridableDataSourcePredicates,
                                              final CommandHistory commandExecutor,
                                              final DisableableActionHelper disableableActionHelper,
                                              final String text) {
    super(text, disableableActionHelper.applicationLockedProperty());
    this.targetSpecification = overridableDataSourcePredicates.getDelegate().getApmSpecification();
    // Re-reads the delegate's specification on every update, so later runs use whichever one is
    // current.
    overridableDataSourcePredicates.addUpdateListener(() ->{
        this.targetSpecification = overridableDataSourcePredicates.getDelegate().getApmSpecification();
    });
    this.accessPointPositionEstimator = accessPointPositionEstimator;
    this.commandExecutor = commandExecutor;
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return event -> {

      // The specification field is read when the command runs, not when the handler is created.
      final AtomicOperationCommand autoplackapCommands = new AtomicOperationCommand(() -> accessPointPositionEstimator
          .placeAccessPoints(AccessPointLocalizationType.WEIGHTED_AVERAGE, targetSpecification));
      commandExecutor.executeQuietly(autoplackapCommands);
    };
  }

  /**
   * Localization strategies for placeAccessPoints; this action always passes WEIGHTED_AVERAGE.
   */
  public enum AccessPointLocalizationType {

    MAXIMUM, WEIGHTED_AVERAGE;
  }
}
