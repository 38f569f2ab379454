/*
 * Enables a split action when the selected radios include every radio of at least one access point
 * that has more than one radio and only measured radios. Each selection update recomputes the
 * qualifying access points into the selectedAccessPoints field. When the action runs, it passes
 * exactly that list to the service's split operation. The split runs through the project's
 * AWT-thread helper as one atomic command recorded in the command history.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ErrorReporter;

import java.util.List;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

public class SeparateDualRadioAccessPointAction extends Action {

    private final CommandHistory commandExecutor;

    /**
     * Rewritten on every enabled-state check; the action splits whatever this held after the last
     * check, not a fresh reading of the selection.
     */
    List<AccessPoint> selectedAccessPoints;

    final AccessPointService accessPointService;

    public SeparateDualRadioAccessPointAction(final AccessPointService accessPointService,
                                              final CommandHistory commandExecutor) {
        super(Messages.getString("SeparateDualRadioAccessPointAction.name")); //$NON-NLS-1$
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        this.accessPointService.getSelectedRadios().addUpdateListener(createUpdateListener());
        setEventHandler(e -> actionPerformed(e));
        // Called after the listener and handler are set, so the field is filled before the action
        // can first fire.
        updateEnabledState();
    }

    private UpdateListener createUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateEnabledState();
            }
        };
    }

    private boolean whenSelectionIsGoodForSeparatingRadios() {
        final List<Radio> list = accessPointService.getSelectedRadios().listMembers();
        // An access point matches only if all its radios are selected. Example: an access point
        // with measured radios A and B does not match when only A is selected, but matches when
        // both A and B are.
        selectedAccessPoints = CollectionUtils.listAll(accessPointService.getSelectedRadios().getAccessPoints(), new Specification<AccessPoint>() {
            @Override
            public boolean matches(AccessPoint item) {
                return item != null && list != null && item.getNumberOfRadios() > 1 && list.containsAll(item.getRadios()) && item.hasOnlyMeasuredRadios();
            }
        });
        return !selectedAccessPoints.isEmpty();
    }

    void updateEnabledState() {
        setDisabled(!whenSelectionIsGoodForSeparatingRadios());
    }

    public void actionPerformed(final ActionEvent e) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                // Any Exception is caught and reported, not only CommandException, so a failing
                // split does not escape onto the AWT thread.
                commandExecutor.executeAndRecord(createAtomicCombineCommand());
            } catch (final Exception ex) {
                ErrorReporter.INSTANCE.report(ex);
            }
        });
    }

    private AtomicOperationCommand createAtomicCombineCommand() {
        return new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                // Uses the cached list from the last update rather than recomputing it.
                accessPointService.splitAccessPoints(selectedAccessPoints);
            }
        });
    }
}
