/*
 * Login dialog and its progress and message popups for the import: the constructor builds the
 * dialog from FXML when a window context is given, and always builds one reusable progress popup.
 * The login button stays disabled while the host field is empty, and it is re-checked each time
 * the content controller reports a change. Callers attach behaviour through onLogin, onCancel and
 * onInterrupt, then call show. showProgress and hideProgress run their work on the JavaFX thread
 * so background callbacks can call them, and setStatusText opens a new dismissable popup for each
 * non-empty message.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.LightweightPopup;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;

public class DefaultLoginView implements LoginView {

    /**
     * Progress bar width in pixels, inside a popup that is POPUP_WIDTH by POPUP_HEIGHT pixels.
     */
    private static final int PROGRESSBAR_PREF_WIDTH = 200;
    private static final int POPUP_HEIGHT = 100;
    private static final int POPUP_WIDTH = 250;
    /**
     * Stays null when the constructor gets a null window context, and every other method reads it.
     */
    private ContextDialog<LoginViewController> contextDialog;
    private LightweightPopup popup;
    /**
     * Built at field initialisation so onInterrupt can bind its action whether or not the dialog
     * exists. It sits at the bottom of the progress popup.
     */
    private Button cancelButton = new Button();
    private BorderPane borderPane;

    /**
     * The cancel text is set before initProgressPopup places the button in the popup.
     */
    public DefaultLoginView(WindowContext dialog) {
        cancelButton.setText(Messages.getString("CancelAction.Name"));
        if (dialog != null) {
            createDialog(dialog);
        }
        initProgressPopup();
    }

    private void createDialog(WindowContext dialog) {
        contextDialog = new ContextDialog.ContextDialogBuilder<LoginViewController>(dialog)
                .setFxmlName(getClass().getResource("LoginView.fxml"))
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setLeftButtonAction(() -> contextDialog.dispose())
                .setRightButtonText(Messages.getString("DefaultLoginView.LoginButtonText"))
                .setRightButtonAction(() -> { })
                .setDialogTitle(Messages.getString("DefaultLoginView.LoginDialogTitle")).build();
        // Run once at build time so the button starts disabled when the host is empty, then again
        // on each login-enabled event.
        checkLoginEnabledStatus();
        contextDialog.getContentController().addLoginEnabledListener(() -> checkLoginEnabledStatus());
    }

    private void checkLoginEnabledStatus() {
        contextDialog.getParentController().disableRightButton(getHost().isEmpty());
    }

    @Override
    public void show() {
        contextDialog.show();
    }

    @Override
    public void onCancel(UpdateListener update) {
        contextDialog.getParentController().addLeftButtonListener(update);
    }

    /**
     * The same listener fires from the login button and from the Enter key, so both paths run the
     * same validation.
     */
    @Override
    public void onLogin(UpdateListener update) {
        contextDialog.getParentController().addRightButtonListener(update);
        contextDialog.getContentController().addEnterListener(update);
    }

    @Override
    public void onInterrupt(UpdateListener update) {
        // setOnAction replaces any earlier handler, so only the last listener passed in stays
        // bound to the cancel button.
        cancelButton.setOnAction(event -> update.stateUpdated());
    }

    @Override
    public void showProgress(String status) {
        // Each call puts a new status label in the top slot, replacing the previous one. Example:
        // a 800x600 scene at (0,0) gives x = 0 + 400 - 125 = 275 and y = 0 + 300 - 50 = 250, so
        // the 250x100 popup is centred.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Label statusLabel = new Label(status);
            borderPane.setTop(statusLabel);
            BorderPane.setMargin(statusLabel, new Insets(5));
            BorderPane.setAlignment(statusLabel, Pos.CENTER);
            WindowContext dialog = contextDialog.getDialog();
            popup.setBounds(new Rectangle2D(dialog.getScene().getX() + (dialog.getScene().getWidth() / 2) -
                    (POPUP_WIDTH / 2), dialog.getScene().getY() + (dialog.getScene().getHeight() / 2) - 50,
                    POPUP_WIDTH, POPUP_HEIGHT));
            // The popup opens only if it is hidden, so a second status update during a running
            // task only changes the label.
            if (!popup.visibleProperty().get()) {
                dialog.showPopup(popup, true);
            }
        });
    }

    /**
     * Built once and reused by every showProgress call. Only the top label changes between calls.
     */
    private void initProgressPopup() {
        borderPane = new BorderPane();
        ProgressBar progressBar = new ProgressBar();
        progressBar.setPrefWidth(PROGRESSBAR_PREF_WIDTH);

        borderPane.setCenter(progressBar);
        borderPane.setBottom(cancelButton);
        BorderPane.setMargin(progressBar, new Insets(5));
        BorderPane.setMargin(cancelButton, new Insets(5));
        BorderPane.setAlignment(cancelButton, Pos.CENTER_RIGHT);
        borderPane.getStyleClass().add("popup-background");
        borderPane.setPrefSize(POPUP_WIDTH, POPUP_HEIGHT);
        popup = new LightweightPopup(borderPane);
    }

    @Override
    public void hideProgress() {
        JavaFXUtil.runLaterInJfxThread(() -> popup.hide());
    }

    @Override
    public String getHost() {
        return contextDialog.getContentController().getHost();
    }

    @Override
    public String getUserName() {
        return contextDialog.getContentController().getUserName();
    }

    @Override
    public String getPassword() {
        return contextDialog.getContentController().getPassword();
    }

    @Override
    public void setStatusText(String statusText) {
        // An empty string shows nothing, which lets the controller clear the status without
        // opening a popup. The popup nodes are built on the calling thread, and only the showing
        // is posted to the JavaFX thread.
        if (!statusText.isEmpty()) {
            BorderPane content = new BorderPane();
            // A new popup is made for each message. Its dismiss button hides only that popup.
            LightweightPopup errorPopup = new LightweightPopup(content);
            Label label = new Label(statusText);
            label.setAlignment(Pos.CENTER);
            BorderPane.setAlignment(label, Pos.CENTER);
            label.setWrapText(true);
            content.setCenter(label);
            Button closePopupButton = new Button(Messages.getString("DefaultLoginView.DismissButtonText"));
            content.setBottom(closePopupButton);
            closePopupButton.setOnAction(event -> {
                errorPopup.hide();
            });
            BorderPane.setMargin(closePopupButton, new Insets(5));
            BorderPane.setAlignment(closePopupButton, Pos.CENTER_RIGHT);
            content.getStyleClass().add("popup-background");
            WindowContext dialog = contextDialog.getDialog();
            // Centred over the dialog scene with the same arithmetic as the progress popup, so a
            // message and the progress popup appear in the same place.
            errorPopup.setBounds(new Rectangle2D(dialog.getScene().getX() + (dialog.getScene().getWidth() / 2) -
                    (POPUP_WIDTH / 2), dialog.getScene().getY() + (dialog.getScene().getHeight() / 2) - 50, POPUP_WIDTH,
                    POPUP_HEIGHT));
            JavaFXUtil.runLaterInJfxThread(() -> contextDialog.getDialog().showPopup(errorPopup, true));
        }
    }

    @Override
    public void disposeDialog() {
        // Disposes only while the dialog is visible, so calling this again after the dialog has
        // closed does nothing.
        if (isVisible()) {
            contextDialog.dispose();
        }
    }

    boolean isVisible() {
        return contextDialog.isVisible();
    }

}
