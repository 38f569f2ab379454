/*
 * Decides whether an operation may go ahead when the site survey holds unsaved changes, and
 * reports the answer through the callback instead of a return value. With no unsaved changes it
 * answers true at once on the caller's thread. Otherwise it asks on the JavaFX thread with Yes, No
 * and Cancel and answers later. No answers true, and Cancel or a closed alert answers false. Yes
 * passes the callback to the save action, which then gives the answer itself.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.controlsfx.control.action.Action;

public class UnsavedDataCheck implements Check {
    private final WindowContext parent;
    private final ProjectService projectService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final Action fileSaveAction;

    public UnsavedDataCheck(WindowContext parent, ProjectService projectService, SiteSurveyDomain siteSurveyDomain, Action fileSaveAction) {
        this.parent = parent;
        this.projectService = projectService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.fileSaveAction = fileSaveAction;
    }

    /**
     * Callers must not assume the answer is known when this method returns; in the dirty case the
     * callback fires later on the JavaFX thread.
     */
    @Override
    public void allowsToProceed(Consumer<Boolean> onProceed) {
        if (siteSurveyDomain.isDirty()) {
            // The prompt ends with the current file's name and a question mark.
            String message = Messages.getString("UnsavedDataCheck.Message") + projectService.getCurrentFile().getName() + "?";
            AtomicReference<Optional<ButtonType>> buttonTypeReference = new AtomicReference<>(null);
            // The alert is created and shown on the JavaFX thread, so this method can be called
            // from any thread.
            Platform.runLater(() -> {
                ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.empty(), message, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                buttonTypeReference.set(parent.showAlert(alert));
                // The cast needs fileSaveAction to be a FileSaveAction; passing onProceed on lets
                // the save decide whether to proceed.
                if (buttonTypeReference.get().isPresent() && ButtonType.YES.equals(buttonTypeReference.get().get())) {
                    ((FileSaveAction) fileSaveAction).save(Optional.of(onProceed));
                } else if (buttonTypeReference.get().isPresent() && ButtonType.NO.equals(buttonTypeReference.get().get())) {
                    onProceed.accept(Boolean.TRUE);
                } else {
                    onProceed.accept(Boolean.FALSE);
                }
            });
        } else {
            onProceed.accept(true);
        }
    }
}
