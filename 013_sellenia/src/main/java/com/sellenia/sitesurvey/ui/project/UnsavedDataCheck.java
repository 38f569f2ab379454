/*
 * Implements a check that decides whether work may continue when the survey domain has unsaved
 * changes. With no changes it answers true at once. Otherwise it shows a Yes/No/Cancel warning on
 * the JavaFX thread and answers according to the button chosen. The answer arrives through the
 * continuation rather than as a return value, so callers must not assume it has been given when
 * allowsToProceed returns.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import javax.swing.SwingUtilities;

import org.controlsfx.control.action.Action;

public class UnsavedDataCheck implements Check {

    private final WindowContext parent;
    private final ProjectService projectService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final Action fileSaveAction;

    public UnsavedDataCheck(final WindowContext parent,
            final ProjectService projectService, final SiteSurveyDomain siteSurveyDomain,
            final Action fileSaveAction) {
        this.parent = parent;
        this.siteSurveyDomain = siteSurveyDomain;
        this.fileSaveAction = fileSaveAction;
        this.projectService = projectService;
    }

    @Override
    public void allowsToProceed(final Consumer<Boolean> continuation) {
        if (siteSurveyDomain.isDirty()) {
            // The localized prefix is joined directly to the file name and a question mark, so the
            // prefix must carry any space it needs.
            String message = Messages.getString(
                    "UnsavedDataCheck.Message") + projectService.getCurrentFile().getName() + "?";
            // Starts as null and is set from showAlert inside the lambda before it is read, so it
            // is only a holder for the chosen button.
            AtomicReference<Optional<ButtonType>> buttonTypeReference = new AtomicReference<>(null);
            Platform.runLater(() -> {
                Alert alert = UIUtil.createAlert(AlertType.WARNING, Optional.empty(), message,
                        ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                buttonTypeReference.set(parent.showAlert(alert));
                if (buttonTypeReference.get().isPresent() && ButtonType.YES
                        .equals(buttonTypeReference.get().get())) {
                    // The injected action must really be a FileSaveAction. Otherwise this cast
                    // throws on the JavaFX thread.
                    FileSaveAction saveAction = (FileSaveAction) fileSaveAction;
                    // The save runs on the Swing event thread and receives the continuation, so
                    // for Yes the answer comes from the save and not from this check.
                    SwingUtilities.invokeLater(
                            () -> saveAction.saveImmediately(Optional.of(continuation)));
                } else if (buttonTypeReference.get().isPresent() && ButtonType.NO
                        .equals(buttonTypeReference.get().get())) {
                    // No means continue without saving, so the answer is true.
                    continuation.accept(Boolean.TRUE);
                } else {
                    // Cancel, or closing the alert without a button, stops the operation.
                    continuation.accept(Boolean.FALSE);
                }
            });
        } else {
            continuation.accept(Boolean.TRUE);
        }
    }

}
