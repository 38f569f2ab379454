/*
 * Builds a form asking for a proxy username, a password and whether to store them, and shows it as
 * a context dialog on the focused window. The caller shows the dialog, waits for its close
 * callback, and then reads isConfirmed and the getters. The controls are created once in the
 * constructor and read live, so the getters return whatever is in them at call time.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class ProxyAuthDialog {
    private final GridPane pane;
    private ContextDialog<ContextDialogController> dialog;

    /**
     * Set only by the OK action or by Enter; it stays false on cancel or any other close.
     */
    private boolean confirmed = false;
    
    private final TextField usernameField;
    private final PasswordField passwordField;
    private final CheckBox storeCredentialsBox;
    
    /**
     * Lays out three label and control rows in a two-column grid, with labels right-aligned in
     * column 0 and controls in column 1 of rows 0, 1 and 2. The checkbox starts in the state
     * passed in, which lets the caller carry over the user's last choice.
     */
    public ProxyAuthDialog(boolean storeCredentialsDefault) {
        pane = new GridPane();
        pane.setPadding(new Insets(20));
        pane.setVgap(10);
        pane.setHgap(10);
        int row = 0;
        
        Label usernameLabel = new Label(Messages.getString("ProxyAuthenticationPane.Username"));
        usernameLabel.setAlignment(Pos.CENTER_RIGHT);
        pane.add(usernameLabel, 0, row);
        
        usernameField = new TextField();
        usernameField.setAlignment(Pos.CENTER_LEFT);
        usernameField.setPrefWidth(200);
        pane.add(usernameField, 1, row);
        row++;
        
        Label passwordLabel = new Label(Messages.getString("ProxyAuthenticationPane.Password"));
        passwordLabel.setAlignment(Pos.CENTER_RIGHT);
        pane.add(passwordLabel, 0, row);
        
        passwordField = new PasswordField();
        passwordField.setAlignment(Pos.CENTER_LEFT);
        passwordField.setPrefWidth(200);
        pane.add(passwordField, 1, row);
        row++;
        
        Label storeCredentialsLabel = new Label(Messages.getString("ProxyAuthenticationPane.StoreCredentials"));
        storeCredentialsLabel.setAlignment(Pos.CENTER_RIGHT);
        pane.add(storeCredentialsLabel, 0, row);
        
        storeCredentialsBox = new CheckBox();
        storeCredentialsBox.setAlignment(Pos.CENTER_LEFT);
        storeCredentialsBox.setSelected(storeCredentialsDefault);
        pane.add(storeCredentialsBox, 1, row);
    }

    /**
     * The builder function assigns the dialog field when the dialog is created. The button actions
     * read that field only when pressed, so they dispose the instance just built. The close
     * runnable is passed to UIUtil unchanged.
     */
    public void show(Runnable close) {
        UIUtil.showContextDialogFocusedWindow(w -> {
            final ContextDialog.ContextDialogBuilder builder = new ContextDialog.ContextDialogBuilder(w);
            
            builder.setDialogTitle(Messages.getString("ProxyAuthenticationPane.Title"));
            
            builder.setLeftButtonText(Messages.getString("OkAction.Name"));
            // Enter is bound to this same action, so pressing Enter counts as confirming.
            Runnable ok = () -> {
                confirmed = true;
                dialog.dispose();
            };
            // Cancel only disposes the dialog; confirmed keeps its false value.
            Runnable cancel = () -> dialog.dispose();
            builder.setLeftButtonAction(ok);
            
            builder.setRightButtonText(Messages.getString("CancelAction.Name"));
            builder.setRightButtonAction(cancel);
            
            builder.setContentNode(pane);
            builder.setEnterPressAction(ok);
            
            dialog = builder.build();
            dialog.centerDialog();
            
            return dialog;
        }, 
        close);
    }
    
    public boolean isConfirmed() {
        return confirmed;
    }
    
    /**
     * Reflects the checkbox at call time, so read it after the dialog has closed.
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
