/*
 * Keeps a placement action enabled only while the radio selection is non-empty and every selected
 * radio is a measured (not simulated) radio whose position is unknown. It rechecks this whenever
 * the selection group or the access point repository reports a change. When triggered, it queues
 * work on the Swing event thread that collects the owning access points of the selected radios. It
 * then hands them to the position estimator inside one atomic command recorded in the command
 * history. A CommandException is sent to the error reporter rather than thrown.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.util.ErrorReporter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class SelectedAccessPointsAutomaticPlacementAction extends Action {

    /**
     * Receives the whole set of access points to place in one call from actionPerformed.
     */
    final AccessPointPositionEstimator accessPointPositionEstimator;
    /**
     * Group taken from the service once in the constructor; both the enable check and the action
     * read its current members from this same object.
     */
    final RadioGroup selectedRadiosGroup;
    
    private final CommandHistory commandExecutor;
    private final AccessPointRepository accessPointRepository;
    
    public SelectedAccessPointsAutomaticPlacementAction(
            final AccessPointPositionEstimator accessPointPositionEstimator,
            final AccessPointService accessPointService,
            final CommandHistory commandExecutor) {
        super(Messages.getString("SelectedAccessPointsAutomaticPlacementAction.name")); //$NON-NLS-1$
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.selectedRadiosGroup = accessPointService.getSelectedRadios();
        this.accessPointRepository = accessPointService.getAccessPointRepository();
        this.commandExecutor = commandExecutor;
        // Computed before any listener is attached, so the action starts with the right enabled
        // state even if no event ever arrives.
        updateEnabledState();
        setEventHandler(x -> actionPerformed());
        selectedRadiosGroup.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateEnabledState();
            }
        });
        // Every add, update or remove event in the repository reruns the check, so the enabled
        // state follows changes to access points as well as changes to the selection.
        accessPointRepository.addListener(new RepositoryListener<AccessPoint>() {
            @Override
            public void elementAdded(AccessPoint element) {
                updateEnabledState();
            }

            @Override
            public void elementsAdded(List<AccessPoint> elements) {
                updateEnabledState();
            }

            @Override
            public void elementUpdated(AccessPoint element, String property) {
                updateEnabledState();
            }

            @Override
            public void elementsUpdated(List<AccessPoint> elements, String property) {
                updateEnabledState();
            }

            @Override
            public void elementRemoved(AccessPoint element) {
                updateEnabledState();
            }

            @Override
            public void elementsRemoved(List<AccessPoint> elements) {
                updateEnabledState();
            }
        });
    }

    void updateEnabledState() {
        List<Radio> selectedRadios = selectedRadiosGroup.listMembers();
        boolean isValidForAutomaticPlacement = isValidForAutomaticPlacement(selectedRadios);
        setDisabled(!isValidForAutomaticPlacement);
    }
    
    /**
     * An empty selection gives false, and a single simulated or already positioned radio is enough
     * to disable the action. Example: two measured radios without position give true, but adding
     * one simulated radio gives false.
     */
    private boolean isValidForAutomaticPlacement(List<Radio> selectedRadios) {
        if (selectedRadios.isEmpty()) {
            return false;
        }
        
        for (Radio radio : selectedRadios) {
            if (!isMeasuredRadioFromAccessPointWithoutPosition(radio)) {
                return false;
            }
        }
        return true;
    }

    private boolean isMeasuredRadioFromAccessPointWithoutPosition(Radio radio) {
        return !radio.isSimulated() && radio.getPosition().isUnknown();
    }

    public void actionPerformed() {
        // Deferred with invokeLater, so the selection is read when the task runs on the event
        // thread, not when the event fires.
        SwingUtilities.invokeLater( () -> {
            try {
                commandExecutor.executeAndRecord(new AtomicOperationCommand(new Runnable() {
                    @Override
                    public void run() {
                        // LinkedHashSet collapses several selected radios of the same access point
                        // into one entry and keeps the order of first appearance.
                        Set<AccessPoint> selectedAccessPoints = new LinkedHashSet<>();
                        for (Radio radio : selectedRadiosGroup.listMembers()) {
                            if (!radio.isSimulated()) {
                                selectedAccessPoints.add(radio.getOwner());
                            } else {
                                // The selection is checked again at run time, because it may have
                                // changed since the enabled state was computed; one simulated
                                // radio abandons the whole placement and nothing is passed to the
                                // estimator.
                                return;
                            }
                        }
                        accessPointPositionEstimator.placeAccessPoints(selectedAccessPoints);
                    }
                }));
            } catch (CommandException e) {
                // The failure is reported here, so it never reaches the event thread.
                ErrorReporter.INSTANCE.report(e);
            }
        });
    }

}
