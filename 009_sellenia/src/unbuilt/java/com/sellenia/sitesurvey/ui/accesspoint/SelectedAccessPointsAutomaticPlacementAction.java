/*
 * Action that estimates positions for the selected access points and records the placement in the
 * command history as one command. It listens to the access point repository and recomputes its
 * enabled state when positions change or a selected access point is removed. It is enabled only
 * when the selection is non-empty and every radio in it is measured and has an unknown position.
 * When run, it skips placement entirely if any selected access point has simulated radios;
 * otherwise it hands those with only measured radios to the position estimator without a
 * threshold.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.command.CommandException;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.util.ErrorReporter;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class SelectedAccessPointsAutomaticPlacementAction extends AccessPointAction {

    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final CommandHistory commandExecutor;

    public SelectedAccessPointsAutomaticPlacementAction(AccessPointPositionEstimator accessPointPositionEstimator, CommandHistory commandExecutor, AccessPointRepository repository) {
        super(Messages.getString("SelectedAccessPointsAutomaticPlacementAction.name"));
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.commandExecutor = commandExecutor;
        // The listener ignores additions, and the single-element update and removal callbacks
        // forward to their list forms, so each check lives in one place.
        repository.addListener(new RepositoryListener<>() {
            @Override
            public void elementAdded(AccessPoint element) {
            }

            @Override
            public void elementUpdated(AccessPoint element, String property) {
                elementsUpdated(List.of(element), property);
            }

            public void elementsAdded(List<AccessPoint> elements) {
            }

            @Override
            public void elementsUpdated(List<AccessPoint> elements, String property) {
                // Only the position property triggers a recheck, and it does so for a position
                // change on any access point, selected or not.
                if ("position".equals(property)) {
                    updateState();
                }
            }

            @Override
            public void elementRemoved(AccessPoint element) {
                elementsRemoved(List.of(element));
            }

            public void elementsRemoved(List<AccessPoint> elements) {
                // Rechecks only when a removed access point belongs to the current selection.
                if (elements.stream().anyMatch(ap -> accessPoints.contains(ap))) {
                    updateState();
                }
            }
        });
    }

    @Override
    public void updateState() {
        setDisabled(!isValidForAutomaticPlacement());
    }

    private boolean isValidForAutomaticPlacement() {
        // An empty selection disables the action.
        if (accessPoints.isEmpty()) {
            return false;
        }

        // Every radio must be measured and have no known position
        Set<Radio> allRadios = accessPoints.stream()
                .flatMap(AccessPoint::radios)
                .collect(Collectors.toSet());

        // Collecting into a set means a radio reached through two access points is tested only
        // once. Example: two selected access points with three measured radios, one of which has a
        // known position, fail on that radio, so the action is disabled.
        for (Radio radio : allRadios) {
            if (!isMeasuredRadioFromAccessPointWithoutPosition(radio)) {
                return false;
            }
        }
        return true;
    }

    private boolean isMeasuredRadioFromAccessPointWithoutPosition(Radio radio) {
        return !radio.isSimulated() && radio.getPosition().isUnknown();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent event) -> {
            autoPlaceAps();
        };
    }

    public void autoPlaceAps() {
        try {
            // The placement runs inside an AtomicOperationCommand given to executeAndRecord, so
            // all position changes go through the command history as one command; a
            // CommandException is reported rather than rethrown.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {

                // Skip placement when any selected access point has simulated radios
                if (accessPoints.stream().anyMatch(accessPoint -> accessPoint.getSimulatedRadios().size() > 0)) {
                    return;
                }

                // After the check above, no selected access point has simulated radios here, and
                // the filter passes on only those for which hasOnlyMeasuredRadios holds.
                accessPointPositionEstimator.placeAccessPointsWithoutThreshold(
                        accessPoints.stream()
                            .filter(AccessPoint::hasOnlyMeasuredRadios)
                            .collect(Collectors.toSet()));
            }));
        } catch (CommandException exc) {
            ErrorReporter.INSTANCE.report(exc);
        }
    }
}
