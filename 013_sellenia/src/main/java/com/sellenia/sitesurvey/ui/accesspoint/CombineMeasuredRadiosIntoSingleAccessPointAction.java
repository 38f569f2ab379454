/*
 * Provides an action that merges the selected access points whose radios are all measured into one
 * access point, through the access point service. A listener on the radio selection recomputes the
 * enabled state on every selection change. The constructor also computes it once, so the initial
 * state matches the current selection. Running the action hands an atomic command to the command
 * history on the AWT thread. That command reads the selection again when it runs and passes the
 * measured access points to mergeAccessPoints.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.FrozenRadioCombinationSpecification;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

public class CombineMeasuredRadiosIntoSingleAccessPointAction extends Action {

    final AccessPointService accessPointService;
    private final CommandHistory commandExecutor;

    public CombineMeasuredRadiosIntoSingleAccessPointAction(AccessPointService accessPointService,
            CommandHistory commandExecutor) {
        super(Messages.getString("CombineIntoDualRadioAccessPointAction.name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
        // Registered before the first updateEnabledState call, so every later selection change
        // keeps the disabled flag in step with the selection.
        this.accessPointService.getSelectedRadios().addUpdateListener(createUpdateListener());
        setEventHandler((ActionEvent e) -> {
            actionPerformed();
        });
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

    void updateEnabledState() {
        setDisabled(!selectionIsGoodForCombiningRadios());
    }

    /**
     * Access points with any non-measured radio are dropped. For example, a selection of one
     * measured and one simulated access point yields a list of size one, which disables the
     * action.
     */
    List<AccessPoint> getSelectedMeasuredAccessPoints() {
        return accessPointService.getSelectedRadios()
            .getAccessPoints()
            .stream()
            .filter(ap -> ap.hasOnlyMeasuredRadios())
            .collect(Collectors.toList());
    }

    private boolean selectionIsGoodForCombiningRadios() {
        return (getSelectedMeasuredAccessPoints().size() > 1
                && allAPsWithSameFrozenStatus(getSelectedMeasuredAccessPoints()));
    }

    /**
     * Frozen states must not be mixed. With two access points, one frozen and one not, both
     * allMatch results are false and so is the result. && binds tighter than ||, so the
     * freeze-time check applies only when every access point is frozen.
     */
    private static boolean allAPsWithSameFrozenStatus(List<AccessPoint> aps) {
        boolean allNotFrozen = aps.stream().allMatch(ap -> !ap.isFrozen());
        boolean allFrozen = aps.stream().allMatch(ap -> ap.isFrozen());
        return allNotFrozen || allFrozen && allAPsFrozenAtSameTime(aps);
    }

    /**
     * Each measured radio is compared only with the first one, not with every other radio. Zero or
     * one radio passes without any comparison.
     */
    private static boolean allAPsFrozenAtSameTime(List<AccessPoint> aps) {
        List<MeasuredRadio> radios = aps.stream().flatMap(
                ap -> ap.getAllMeasuredRadios().stream()).collect(Collectors.toList());

        if (radios.size() <= 1)
            return true;

        MeasuredRadio firstRadio = radios.get(0);
        for (int i = 1; i < radios.size(); i++)
            if (!FrozenRadioCombinationSpecification.areFrozenAtSameTime(
                    firstRadio, radios.get(i)))
                return false;

        return true;
    }

    public void actionPerformed() {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                // A CommandException from execution or recording goes to the error reporter
                // instead of leaving the event handler.
                commandExecutor.executeAndRecord(createAtomicCombineCommand());
            } catch (CommandException e) {
                ErrorReporter.INSTANCE.report(e);
            }
        });
    }

    private AtomicOperationCommand createAtomicCombineCommand() {
        return new AtomicOperationCommand(new Runnable() {
            @Override
            public void run() {
                // The selection is read when the command runs, not when the command object is
                // built.
                accessPointService.mergeAccessPoints(getSelectedMeasuredAccessPoints());
            }
        });
    }
}
