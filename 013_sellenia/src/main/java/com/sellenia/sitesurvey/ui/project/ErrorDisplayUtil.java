/*
 * Maps a cloud storage failure to a localized alert for the user. The exception's error code is
 * compared against a fixed list of codes, and each matching branch posts an alert to the JavaFX
 * thread through JavaFXUtil. Before any branch runs, the optional current cloud view is hidden and
 * the exception is logged. Codes with no branch of their own get a generic unknown-error alert. An
 * expired refresh token is the one case that shows nothing.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import javafx.scene.control.Alert.AlertType;

import org.apache.log4j.Logger;

public class ErrorDisplayUtil {
    private static final Logger LOGGER = Logger.getLogger(ErrorDisplayUtil.class);

    /**
     * The method is synchronized on the class, so concurrent callers pass through it one at a
     * time. That lock covers only hiding, logging and queueing the alert, not the alert's later
     * display on the JavaFX thread.
     */
    public static synchronized void showAlert(CloudStorageException cloudException,
            WindowContext parent, Optional<CloudStorageView> currentView, CloudService cloudService) {
        // The view is hidden before the error code is examined, so it is hidden even when no alert
        // follows, as with an expired refresh token.
        if (currentView.isPresent()) {
            currentView.get().hide();
        }
        // Every exception is logged here, including the ones that produce no alert.
        LOGGER.error("Exception Occurred - ", cloudException);
        // Each comparison calls equals on the constant, so a null error code matches no branch and
        // falls through to the UnknownError alert.
        if (ErrorCode.REFRESH_TOKEN_EXPIRED.equals(cloudException.getErrorCode())) {
            // no alert for an expired refresh token
        } else if (ErrorCode.BLANK_ACCESS_TOKEN.equals(cloudException.getErrorCode())) {
            // Alerts are queued with runLaterInJfxThread so that worker threads can call this
            // method while the dialog is still built and shown on the JavaFX thread.
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.AlreadyLoggedOut"))));
        } else if (ErrorCode.PRO_INTERNAL_ERROR.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.InternalError"))));
        } else if (ErrorCode.CLOUD_ERROR.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                Messages.getString("Cloud.UI.Alert.CloudError"))));
        } else if (ErrorCode.NOT_FOUND.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.NotFound"))));
        } else if (ErrorCode.CLOUD_ROLLED_BACK.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.CloudRollback"))));
        } else if (ErrorCode.ORPHAN_TRANSACTION.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.OrphanTransaction"))));
        } else if (ErrorCode.SERVER_ERROR.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.ServerError"))));
        }else if (ErrorCode.INVALID_FORMAT.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.InvalidFormat"))));
        } else if (ErrorCode.AUTH_ERROR.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.IncorrectCredentials"))));
        } else if (ErrorCode.ACTION_CANCELLED.equals(cloudException.getErrorCode())) {
            // Cancellation and an expired subscription are shown as INFORMATION alerts. Every
            // other code that shows an alert uses ERROR.
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.INFORMATION, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.ActionCancelled"))));
        } else if (ErrorCode.CLOUD_SUBSCRIPTION_EXPIRED.equals(cloudException.getErrorCode())) {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.INFORMATION, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.SubscriptionExpired"))));
        } else {
            JavaFXUtil.runLaterInJfxThread(() ->
                parent.showAlert(UIUtil.createAlert(AlertType.ERROR, Optional.empty(),
                        Messages.getString("Cloud.UI.Alert.UnknownError"))));
        }
    }

}
