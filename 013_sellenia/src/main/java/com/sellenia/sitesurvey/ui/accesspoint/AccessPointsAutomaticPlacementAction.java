package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.CommandHistory;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * Menu action that places either only "my" access points or all of them automatically, recorded as
 * a single command.
 */
public final class
AccessPointsAutomaticPlacementAction extends DisableableAction {

    final AccessPointPositionEstimator accessPointPositionEstimator;
    final boolean onlyMyAps;
    final AccessPointsAutomaticPlacementAction.AccessPointLocalizationType method;
    private final CommandHistory commandExecutor;

    public
    AccessPointsAutomaticPlacementAction(AccessPointPositionEstimator accessPointPositionEstimator,
            boolean onlyMyAps,
            AccessPointsAutomaticPlacementAction.AccessPointLocalizationType method,
            CommandHistory commandExecutor,
            DisableableActionHelper viewContext) {
        // The menu label depends only on onlyMyAps. The action follows the application-locked
        // property from the helper.
        super(generatePlacementActionString(onlyMyAps, method), viewContext.applicationLockedProperty());
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.onlyMyAps = onlyMyAps;
        this.method = method;
        this.commandExecutor = commandExecutor;
    }

    private void
    doAction() {
        // Wrapping the placement in one atomic command makes every position change a single entry
        // in the command history.
        AtomicOperationCommand placeAtomicOperationWrapper = new AtomicOperationCommand(new Runnable() {
            @Override
            public void
            run() {
                if (onlyMyAps) {
                    accessPointPositionEstimator.placeMyAccessPoints(method);
                } else {
                    accessPointPositionEstimator.placeAccessPoints(method);
                }
            }
        });
        commandExecutor.executeAndRecordQuietly(placeAtomicOperationWrapper);
    }

    @Override
    public Consumer<ActionEvent>
    eventHandler() {
        // The handler fires on the JavaFX thread; the placement itself runs on the AWT thread.
        return (e) -> SwingUtilitiesSellenia.runInAwtThread(() -> doAction());
    }

    private static String
    generatePlacementActionString(boolean onlyMyAps, AccessPointsAutomaticPlacementAction.AccessPointLocalizationType type) {
        if (onlyMyAps) {
            return Messages.getString("AutomaticMyAccessPointPlacementAction.Name");
        }
        return Messages.getString("AutomaticAllAccessPointPlacementAction.Name");
    }

  public enum AccessPointLocalizationType {

    MAXIMUM, WEIGHTED_AVERAGE;
  }
}
