/*
 * Performs the same unsaved changes prompt as UnsavedDataCheck, but before an export. It uses the
 * application name as the alert title and a formatted message with the project file name. Yes
 * hands the continuation to the save action, and No and Cancel both answer false. The only path
 * that answers true directly is a survey domain with no unsaved changes.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.productInformation.ProductInformationUtil;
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

import org.apache.commons.lang.StringEscapeUtils;
import org.controlsfx.control.action.Action;

public class UnsavedDataCheckForExport  implements Check {

    private final WindowContext parent;
    private final ProjectService projectService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final Action fileSaveAction;

    public UnsavedDataCheckForExport(final WindowContext parent,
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
            String template = Messages.getString("UnsavedDataCheck.EkaConnect.Export.Message");
            // The template needs a placeholder for the file name. After formatting, unescapeJava
            // turns escape sequences written in the localized text, such as a literal backslash
            // followed by n, into real characters like a line break.
            String message = StringEscapeUtils.unescapeJava(String.format(template, projectService.getCurrentFile().getName()));
            // Titles the alert with the application name, whereas UnsavedDataCheck leaves the
            // title empty.
            String title = ProductInformationUtil.INSTANCE.getApplicationName();
            // Only holds the chosen button between showAlert and the checks below, and it is
            // always set before it is read.
            AtomicReference<Optional<ButtonType>> buttonTypeReference = new AtomicReference<>(null);
            Platform.runLater(() -> {
                Alert alert = UIUtil.createAlert(AlertType.WARNING, Optional.of(title), message,
                        ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                buttonTypeReference.set(parent.showAlert(alert));
                if (buttonTypeReference.get().isPresent() && ButtonType.YES
                        .equals(buttonTypeReference.get().get())) {
                    // Fails with a ClassCastException on the JavaFX thread if the injected action
                    // is not a FileSaveAction.
                    FileSaveAction saveAction = (FileSaveAction) fileSaveAction;
                    SwingUtilities.invokeLater(
                            () -> saveAction.saveImmediately(Optional.of(continuation)));
                } else if (buttonTypeReference.get().isPresent() && ButtonType.NO
                        .equals(buttonTypeReference.get().get())) {
                    // Unlike UnsavedDataCheck, No also answers false, so this check never lets the
                    // export go ahead with the changes left unsaved.
                    continuation.accept(Boolean.FALSE);
                } else {
                    continuation.accept(Boolean.FALSE);
                }
            });
        } else {
            // When nothing is unsaved, the answer is given at once on the calling thread and no
            // alert is shown.
            continuation.accept(Boolean.TRUE);
        }
    }

}
