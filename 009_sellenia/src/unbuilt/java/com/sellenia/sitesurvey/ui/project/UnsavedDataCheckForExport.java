/*
 * Decides whether an export may go ahead when the project has unsaved changes. With no changes the
 * callback gets true at once. Otherwise a yes/no/cancel warning naming the current file is shown
 * on the JavaFX thread. Yes hands the callback to the save action; any other answer reports false.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.support.ProductConfig;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.commons.lang.StringEscapeUtils;
import org.controlsfx.control.action.Action;

public class UnsavedDataCheckForExport implements Check {
    private final WindowContext parent;
    private final ProjectService projectService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final Action fileSaveAction;

    public UnsavedDataCheckForExport(WindowContext parent,
                                     ProjectService projectService,
                                     SiteSurveyDomain siteSurveyDomain,
                                     Action fileSaveAction) {
        this.parent = parent;
        this.projectService = projectService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.fileSaveAction = fileSaveAction;
    }

    @Override
    public void allowsToProceed(Consumer<Boolean> callback) {
        if (siteSurveyDomain.isDirty()) {
            // The localized text is formatted with the current file's name and then
            // Java-unescaped, so escape sequences in the resource text such as \n become real
            // characters.
            String message = StringEscapeUtils.unescapeJava(
                    String.format(Messages.getString("UnsavedDataCheck.EkaConnect.Export.Message"), projectService.getCurrentFile().getName()));
            String title = ProductConfig.INSTANCE.getApplicationName();
            // Holds the dialog answer set inside the runLater lambda, where a plain local variable
            // could not be assigned.
            AtomicReference<Optional<ButtonType>> result = new AtomicReference<>(null);
            // The alert is built and shown on the JavaFX application thread, so this method
            // returns before the user answers.
            Platform.runLater(() -> {
                ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(title), message, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                result.set(parent.showAlert(alert));
                // On Yes, the save action's save method decides when and with what value the
                // callback is called; the cast requires fileSaveAction to be a FileSaveAction.
                if (result.get().isPresent() && ButtonType.YES.equals(result.get().get())) {
                    ((FileSaveAction) this.fileSaveAction).save(Optional.of(callback));
                } else if (result.get().isPresent() && ButtonType.NO.equals(result.get().get())) {
                    // No reports false, so the export does not proceed.
                    callback.accept(false);
                }  else {
                    // Cancel, or a dialog closed with no button, also reports false.
                    callback.accept(false);
                }
            });
        } else {
            callback.accept(true);
        }
    }
}
