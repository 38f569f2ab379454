/*
 * Finds selected access points whose radios can be split apart and, when triggered, splits them as
 * one recorded atomic command. updateState enables the action only while getSeparatableAps finds a
 * candidate. The event handler calls separateRadios, which rebuilds the same set when the command
 * runs.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;

import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class SeparateRadioAccessPointAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;

    public SeparateRadioAccessPointAction(AccessPointEditor accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("SeparateDualRadioAccessPointActionOnMap.name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        setDisabled(!whenSelectionIsGoodForSeparatingRadios());
    }

    private boolean whenSelectionIsGoodForSeparatingRadios() {
        return !getSeparatableAps().isEmpty();
    }

    /**
     * Keeps an access point only if it has more than one radio and all of its radios are measured.
     * For example, a two-radio AP with one unmeasured radio is dropped, and a single-radio AP
     * never qualifies.
     */
    private Set<AccessPoint> getSeparatableAps() {
        return accessPoints.stream()
                .filter(ap -> ap.getNumberOfRadios() > 1)
                .filter(AccessPoint::hasOnlyMeasuredRadios)
                .collect(Collectors.toSet());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> separateRadios();
    }

    public void separateRadios() {
        try {
            // The set is built inside the lambda, so it reflects the selection when the operation
            // runs. Any exception goes to the error reporter instead of escaping into the JavaFX
            // event handler.
            commandExecutor.executeAndRecord(
                    new AtomicOperationCommand(() -> accessPointService.separateAccessPoints(getSeparatableAps())));
        }
        catch (Exception e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }

}
