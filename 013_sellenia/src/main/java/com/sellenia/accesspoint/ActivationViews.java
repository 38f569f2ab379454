/*
 * Runs the activation dialog. On the JavaFX thread it builds a ContextDialog from
 * ActivationView.fxml, with a new instance of this class as its controller. The right button sends
 * the entered e-mail and key to ActivationManager.activate on a background thread, and the left
 * button opens offline activation. The result comes back on the JavaFX thread: success closes the
 * dialog and runs onActivated, and any other status is shown in the status label. A shared flag
 * lets at most one of onActivated and onClosed run, and each of them at most once.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * The activation screen: the user enters the e-mail address and the activation key, and the
 * licence server activates this device. Offline activation and the confirmation of a key's use
 * are reached from here.
 */
public class ActivationViews {

    @FXML private Label messageLabel;
    @FXML private Label emailLabel;
    @FXML private TextField emailField;
    @FXML private Label activationKeyLabel;
    @FXML private TextField activationKeyField;
    @FXML private Label statusLabel;

    /**
     * Called by the FXML loader once the fields are injected; it fills the localized texts and
     * places the application name into the message pattern.
     */
    @FXML
    private void initialize() {
        messageLabel.setText(MessageFormat.format(Messages.getString("ActivationView.Message"),
                ProductInformationUtil.INSTANCE.getApplicationName()));
        messageLabel.setWrapText(true);
        emailLabel.setText(Messages.getString("ActivationView.EmailLabel") + ":");
        activationKeyLabel.setText(Messages.getString("ActivationView.ActivationKeyLabel") + ":");
        statusLabel.setWrapText(true);
    }

    /**
     * Sets a JavaFX label, so every caller runs it on the JavaFX thread.
     */
    void showStatus(String text) {
        statusLabel.setText(text);
    }

    /**
     * Shows the activation screen on the JavaFX thread. onActivated runs once this device is
     * activated, onClosed when the screen is closed without that.
     */
    public static void showActivationDialog(WindowContext context, ActivationManager activationManager,
            SystemSettings systemSettings, UserSettings userSettings, Runnable onActivated, Runnable onClosed) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Set by whichever of success or closing happens first, and the later path then does
            // nothing. A late success after closing, or a second success from pressing the button
            // again, neither disposes the dialog again nor runs a callback.
            AtomicBoolean activated = new AtomicBoolean(false);
            // Holds the dialog for the lambdas below, which are created before the dialog is built
            // and read it only when they run.
            AtomicReference<ContextDialog<ActivationViews>> dialog = new AtomicReference<>(null);
            Runnable activatedAndClose = () -> {
                if (!activated.getAndSet(true)) {
                    dialog.get().dispose();
                    onActivated.run();
                }
            };
            Runnable activate = () -> {
                // The fields are read here on the JavaFX thread, before the work moves to the
                // background thread.
                ActivationViews view = dialog.get().getContentController();
                String email = view.emailField.getText();
                String key = view.activationKeyField.getText();
                view.showStatus(Messages.getString("ActivationView.Activating"));
                // Lets the manager ask the user to confirm use of the key; the confirmation dialog
                // is owned by this activation dialog.
                ActivationPermission permission = callback -> ConsumeActivationController.showConsumeActivationDialog(
                        new SimpleObjectProperty<>(dialog.get().getDialog()), activationManager, userSettings,
                        systemSettings, callback);
                // The activate call runs off the JavaFX thread so the dialog stays responsive, and
                // its result is posted back with runLaterInJfxThread.
                new BackgroundExecutor().execute(() -> {
                    ActivationStatus status = activationManager.activate(email, key, permission);
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        if (status == ActivationStatus.SUCCESS) {
                            activatedAndClose.run();
                        } else if (status == ActivationStatus.REJECTED) {
                            view.showStatus(Messages.getString("ActivationView.Rejected"));
                        } else {
                            view.showStatus(Messages.getString("ActivationView.ConnectionFailed"));
                        }
                    });
                });
            };
            // Built with the callbacks above. On success, offline activation is posted to the
            // JavaFX thread and then goes through activatedAndClose, the same path as online
            // success.
            dialog.set(new ContextDialogBuilder(context)
                    .setFxmlName(ActivationViews.class.getResource("ActivationView.fxml"))
                    .setDialogTitle(MessageFormat.format(Messages.getString("ActivationView.Title"),
                            ProductInformationUtil.INSTANCE.getApplicationName()))
                    .setLeftButtonText(Messages.getString("Activation.OfflineActivationTitle"))
                    .setLeftButtonAction(() -> OfflineActivationController.showOfflineActivationDialog(
                            dialog.get().getDialog(), activationManager, systemSettings,
                            () -> JavaFXUtil.runLaterInJfxThread(activatedAndClose)))
                    .setRightButtonText(Messages.getString("ActivationView.ActivateButtonText"))
                    .setRightButtonAction(activate)
                    .setCloseDialogAction(() -> {
                        if (!activated.getAndSet(true)) {
                            dialog.get().dispose();
                            onClosed.run();
                        }
                    })
                    .dontAssignDefaultCloseAction()
                    .setControllerFactory(clazz -> new ActivationViews())
                    .build());
            dialog.get().show();
        });
    }
}
