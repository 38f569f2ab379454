/*
 * Turns a cloud storage exception into feedback for the user. It hides the given cloud dialog if
 * there is one, logs the exception, then chooses a localized message by the exception's error code
 * and queues an alert on the JavaFX thread through parent. An expired refresh token is logged but
 * produces no alert. Cancellation and an expired subscription are shown as information, and every
 * other case is shown as an error.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Alert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorDisplayUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorDisplayUtil.class);

    /**
     * Synchronized on the class, so calls from several worker threads enter one at a time. The
     * alerts themselves appear later on the JavaFX thread.
     */
    public static synchronized void showAlert(CloudStorageException exc, WindowContext parent, Optional<CloudStorageView> dialog, CloudService cloudService) {
        if (dialog.isPresent()) {
            // The dialog is closed whether or not an alert follows.
            dialog.get().hide();
        }
        // Every exception is logged, including those that show no alert.
        LOGGER.error("Exception Occurred - ", exc);
        // The constant is the receiver of equals, so a null error code matches no branch and falls
        // through to the unknown-error alert.
        if (ErrorCode.REFRESH_TOKEN_EXPIRED.equals(exc.getErrorCode())) {
            // No alert for an expired refresh token
        } else if (ErrorCode.BLANK_ACCESS_TOKEN.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.AlreadyLoggedOut"))));
        } else if (ErrorCode.PRO_INTERNAL_ERROR.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.InternalError"))));
        } else if (ErrorCode.CLOUD_ERROR.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.CloudError"))));
        } else if (ErrorCode.NOT_FOUND.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.NotFound"))));
        } else if (ErrorCode.CLOUD_ROLLED_BACK.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.CloudRollback"))));
        } else if (ErrorCode.ORPHAN_TRANSACTION.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.OrphanTransaction"))));
        } else if (ErrorCode.SERVER_ERROR.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.ServerError"))));
        } else if (ErrorCode.INVALID_FORMAT.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.InvalidFormat"))));
        } else if (ErrorCode.AUTH_ERROR.equals(exc.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.IncorrectCredentials"))));
        } else if (ErrorCode.ACTION_CANCELLED.equals(exc.getErrorCode())) {
            // A cancelled action is reported as information rather than as an error.
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.INFORMATION,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.ActionCancelled"))));
        } else if (ErrorCode.CLOUD_SUBSCRIPTION_EXPIRED.equals(exc.getErrorCode())) {
            // An expired subscription is also shown as information.
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.INFORMATION,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.SubscriptionExpired"))));
        } else {
            // Any code not listed above, null included, gets the generic unknown-error message.
            JavaFXUtil.runLaterInJfxThread(() -> parent.showAlert(AlertUtil.createAlert(Alert.AlertType.ERROR,
                    Optional.empty(), Messages.getString("Cloud.UI.Alert.UnknownError"))));
        }
    }
}
