/*
 * Shows an information alert about saving to the cloud or to Sidekick, at most once per kind after
 * each project open, unless the user chose never to see it. A project-opened listener clears both
 * shown flags, and showing an alert sets the matching flag again. A ticked checkbox in the alert
 * stores the never-show choice in the system flags. All checks and the dialog run on the JavaFX
 * thread while the caller waits.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.apache.commons.lang.StringEscapeUtils;

public class RemoteSaveInformationHandler {

    private final SystemFlags systemFlags;
    /**
     * Both flags start true, so no alert appears until a project has been opened. True means the
     * info has already been shown since the last open.
     */
    private boolean projectOpenedSinceLastCloudInfo = true;
    private boolean projectOpenedSinceLastSidekickInfo = true;

    public RemoteSaveInformationHandler(SystemFlags systemFlags, ProjectService projectService) {
        this.systemFlags = systemFlags;
        projectService.addProjectOpenedListener(() -> {
            projectOpenedSinceLastCloudInfo = false;
            projectOpenedSinceLastSidekickInfo = false;
        });
    }

    public void showInformationIfApplicable(WindowContext windowContext, String message, boolean isCloud) {
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            // && binds tighter than ||, so each side checks only the flag for its own kind.
            if (isCloud && systemFlags.isDontShowCloudSaveinfo() || !isCloud && systemFlags.isDontShowSidekickSaveinfo()) {
                return;
            }
            if (isCloud && projectOpenedSinceLastCloudInfo || !isCloud && projectOpenedSinceLastSidekickInfo) {
                return;
            }

            if (isCloud) {
                projectOpenedSinceLastCloudInfo = true;
            } else {
                projectOpenedSinceLastSidekickInfo = true;
            }

            double width = 400;

            VBox vbox = new VBox(20);

            // Java escape sequences in the message, such as a backslash-n, become real characters
            // before display.
            Label msgLabel = new Label(StringEscapeUtils.unescapeJava(message));

            msgLabel.setMaxWidth(width);
            msgLabel.setWrapText(true);
            vbox.getChildren().add(msgLabel);

            CheckBox dontCheckBox = new CheckBox(Messages.getString("Cloud.UI.Alert.DontShowAgain"));
            vbox.getChildren().add(dontCheckBox);

            windowContext.showAlert(AlertUtil.createAlertWithNode(Alert.AlertType.INFORMATION, Optional.of(Messages.getString("Cloud.UI.Alert.MessageTitle")), vbox, width, 200));

            // The checkbox is read after showAlert returns, and only a ticked box changes the
            // stored flag.
            if (dontCheckBox.isSelected()) {
                if (isCloud) {
                    systemFlags.setDontShowCloudSaveInfo(true);
                } else {
                    systemFlags.setDontShowSidekickSaveInfo(true);
                }
            }
        });
    }
};
