/*
 * Shows an information dialog after a cloud or sidekick save, at most once per kind for each
 * opened project, unless the user has chosen not to see that kind again. A project-opened listener
 * re-arms both kinds. When ticked, the dialog's checkbox sets the matching system flag so that
 * kind is not shown again.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.apache.commons.lang.StringEscapeUtils;

public class RemoteSaveInformationHandler {

    /**
     * Starts true so nothing is shown before the first project-opened event; it is set back to
     * true once the dialog has been shown.
     */
    private boolean projectOpenedSinceLastCloudInfo = true;
    private boolean projectOpenedSinceLastSidekickInfo = true;
    private final SystemFlags systemFlags;

    public RemoteSaveInformationHandler(SystemFlags systemFlags, ProjectService projectService) {
        this.systemFlags = systemFlags;
        projectService.addProjectOpenedListener(() -> {
            projectOpenedSinceLastCloudInfo = false;
            projectOpenedSinceLastSidekickInfo = false;
        });
    }

    public void showInformationIfApplicable(WindowContext context, String cloudSaveinfo, boolean cloudUpload) {
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            // The permanent opt-out is checked first, so it wins over a fresh project open.
            if (cloudUpload ? systemFlags.isDontShowCloudSaveinfo() : systemFlags.isDontShowSidekickSaveinfo()) return;

            if (cloudUpload) {
                if (projectOpenedSinceLastCloudInfo) return;
                projectOpenedSinceLastCloudInfo = true;
            } else {
                if (projectOpenedSinceLastSidekickInfo) return;
                projectOpenedSinceLastSidekickInfo = true;
            }

            final Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle(Messages.getString("Cloud.UI.Alert.MessageTitle"));

            final VBox vBox = new VBox(20);

            // Java escapes in the text are turned into characters before wrapping at 400 pixels;
            // for example, a backslash followed by n becomes a line break.
            final Label content = new Label(StringEscapeUtils.unescapeJava(cloudSaveinfo));
            content.setMaxWidth(400);
            content.setWrapText(true);
            vBox.getChildren().add(content);

            CheckBox dontShowCheckBox = new CheckBox(Messages.getString("Cloud.UI.Alert.DontShowAgain"));
            vBox.getChildren().add(dontShowCheckBox);

            alert.getDialogPane().setContent(vBox);

            context.showAlert(alert);

            // The checkbox is read only after showAlert returns, and only the flag for the kind
            // being shown is set.
            if (dontShowCheckBox.isSelected()) {
                if (cloudUpload) systemFlags.setDontShowCloudSaveInfo(true);
                else systemFlags.setDontShowSidekickSaveInfo(true);
            }
        });
    }

}
