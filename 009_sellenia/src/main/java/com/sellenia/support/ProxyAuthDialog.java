/*
 * Modal proxy credential prompt. The constructor builds a three-row form with a username field, a
 * password field and a "store credentials" checkbox. showDialog wraps the form in a ContextDialog
 * with OK and Cancel buttons and passes the caller's callback on to UIUtil. Once the dialog
 * closes, the caller reads isConfirmed and the field values. OK and the Enter key are the only
 * actions that mark the dialog as confirmed.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class ProxyAuthDialog {

    private final GridPane form;
    /**
     * Assigned inside the builder lambda before it returns, because both button actions call
     * dispose on it.
     */
    private ContextDialog<ContextDialogController> dialog;
    /**
     * Set only by the OK/Enter action and never reset, so Cancel or any other close leaves it
     * false.
     */
    private boolean confirmed = false;

    private final TextField usernameField;
    private final PasswordField passwordField;
    private final CheckBox storeCredentialsBox;

    public ProxyAuthDialog(boolean storeCredentials) {
        form = new GridPane();
        form.setPadding(new Insets(20));
        form.setVgap(10);
        form.setHgap(10);

        Label label1 = new Label(Messages.getString("ProxyAuthenticationPane.Username"));
        label1.setAlignment(Pos.CENTER_RIGHT);
        form.add(label1, 0, 0);
        usernameField = new TextField();
        usernameField.setAlignment(Pos.CENTER_LEFT);
        usernameField.setPrefWidth(200.);
        form.add(usernameField, 1, 0);

        Label label2 = new Label(Messages.getString("ProxyAuthenticationPane.Password"));
        label2.setAlignment(Pos.CENTER_RIGHT);
        form.add(label2, 0, 1);
        passwordField = new PasswordField();
        passwordField.setAlignment(Pos.CENTER_LEFT);
        passwordField.setPrefWidth(200.);
        form.add(passwordField, 1, 1);

        Label label3 = new Label(Messages.getString("ProxyAuthenticationPane.StoreCredentials"));
        label3.setAlignment(Pos.CENTER_RIGHT);
        form.add(label3, 0, 2);
        storeCredentialsBox = new CheckBox();
        storeCredentialsBox.setAlignment(Pos.CENTER_LEFT);
        // Starts from the caller's choice; ProxyAuthenticator passes the choice the user made in
        // the previous prompt.
        storeCredentialsBox.setSelected(storeCredentials);
        form.add(storeCredentialsBox, 1, 2);
    }

    public void showDialog(Runnable callback) {
        UIUtil.showContextDialogFocusedWindow(context -> {
            ContextDialogBuilder builder = new ContextDialogBuilder(context);
            builder.setDialogTitle(Messages.getString("ProxyAuthenticationPane.Title"));

            builder.setLeftButtonText(Messages.getString("OkAction.Name"));
            // Shared by the OK button and the Enter key, so both confirm in the same way.
            Runnable leftAction = () -> {
                confirmed = true;
                dialog.dispose();
            };
            // Cancel closes the dialog without marking it confirmed, so callers must ignore the
            // field values.
            Runnable rightAction = () -> dialog.dispose();

            builder.setLeftButtonAction(leftAction);
            builder.setRightButtonText(Messages.getString("CancelAction.Name"));
            builder.setRightButtonAction(rightAction);
            builder.setContentNode(form);
            builder.setEnterPressAction(leftAction);
            dialog = builder.build();
            dialog.centerDialog();
            return dialog;
        }, callback);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Reads the live control states; these are meaningful only after the dialog has closed with
     * isConfirmed true.
     */
    public boolean isStoreCredentials() {
        return storeCredentialsBox.isSelected();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        return passwordField.getText();
    }
}
