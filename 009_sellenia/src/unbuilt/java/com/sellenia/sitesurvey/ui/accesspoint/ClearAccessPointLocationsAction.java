/*
 * Action, disabled while the application is locked, that resets the positions of every access
 * point holding a measurement that matches a target specification. The reset runs as one atomic
 * command passed to the command history's executeQuietly. The specification is either fixed at
 * construction or taken from an overridable predicates delegate, in which case it is replaced each
 * time that source reports an update. Clicking schedules the work on the AWT thread.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.OverridableDataSourcePredicates;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public final class ClearAccessPointLocationsAction extends DisableableAction {

    private final CommandHistory commandExecutor;
    private final AccessPointEditor accessPointService;
    /**
     * Not final because the second constructor's update listener replaces it. doAction reads
     * whichever value is current when it runs.
     */
    private Specification<AccessPointMeasurement> targetSpecification;

    public ClearAccessPointLocationsAction(AccessPointEditor accessPointService,
            CommandHistory commandExecutor,
            DisableableActionHelper applicationLockedHelper,
            Specification<AccessPointMeasurement> apmSpecification,
            String actionName) {
        super(actionName, applicationLockedHelper.applicationLockedProperty());

        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.targetSpecification = apmSpecification;
    }

    public ClearAccessPointLocationsAction(AccessPointEditor accessPointService,
            CommandHistory commandExecutor,
            DisableableActionHelper applicationLockedHelper,
            OverridableDataSourcePredicates overridableDataSourcePredicates,
            String actionName) {
        super(actionName, applicationLockedHelper.applicationLockedProperty());

        // Read once here so the field holds a value before the first update; the listener keeps it
        // current afterwards.
        this.targetSpecification = overridableDataSourcePredicates.getDelegate().getApmSpecification();
        overridableDataSourcePredicates.addUpdateListener(() -> {
            this.targetSpecification = overridableDataSourcePredicates.getDelegate().getApmSpecification();
        });
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    private void doAction() {
        AtomicOperationCommand command = new AtomicOperationCommand(() -> {
            // The predicate reads targetSpecification at execution time, so a specification
            // updated after construction is the one applied.
            accessPointService.resetPositions(ap -> ap.containsMatchingMeasurements(targetSpecification));
        });
        commandExecutor.executeQuietly(command);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The handler does no work itself; it only schedules doAction on the AWT thread.
        return a -> SwingUtilitiesSellenia.runInAwtThread(this::doAction);
    }

}
