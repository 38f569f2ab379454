/*
 * JavaFX controller for the FXML login form. initialize sets the localized labels, ids and styles,
 * and connects field events to two listener groups. setStatusText swaps the form for a message
 * panel whose dismiss button puts the form back. The getters return the current text of the
 * fields.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class LoginViewController {
    /**
     * Fired when Enter is pressed in the password field.
     */
    private final UpdateSupport enterSupport = new UpdateSupport();
    /**
     * Fired on every change to the host text only; the user name and password fields have no such
     * listener.
     */
    private final UpdateSupport loginEnabledUpdateSupport = new UpdateSupport();

    @FXML
    private BorderPane borderPane;

    @FXML
    private GridPane gridPane;

    @FXML
    private Label hostLabel;

    @FXML
    private Label userNameLabel;

    @FXML
    private Label passwordLabel;

    @FXML
    private TextField hostTextField;

    @FXML
    private TextField userNameTextField;

    @FXML
    private TextField passwordTextField;

    /**
     * Called by the FXML loader once the annotated fields are injected, so the labels and text
     * fields are set up by the time this runs.
     */
    @FXML
    private void initialize() {
        hostLabel.setText(Messages.getString("DefaultLoginView.HostLabel")); //$NON-NLS-1$
        userNameLabel.setText(Messages.getString("DefaultLoginView.UserNameLabel")); //$NON-NLS-1$
        passwordLabel.setText(Messages.getString("DefaultLoginView.PasswordLabel")); //$NON-NLS-1$
        hostTextField.setId("host");
        JavaFXStyle.styleTextField(hostTextField);
        hostTextField.textProperty().addListener((value, oldUserName, newPassword) -> {
            loginEnabledUpdateSupport.stateUpdated();
        });
        userNameTextField.setId("username");
        userNameTextField.setFocusTraversable(true);
        JavaFXStyle.styleTextField(userNameTextField);
        passwordTextField.setId("password");
        JavaFXStyle.styleTextField(passwordTextField);
        passwordTextField.setOnKeyPressed(event -> {
            // Enter in the host or user name field does not notify the enter listeners.
            if (event.getCode() == KeyCode.ENTER) {
                enterSupport.stateUpdated();
            }
        });
    }

    public String getHost() {
        return hostTextField.getText();
    }

    public String getUserName() {
        return userNameTextField.getText();
    }

    public String getPassword() {
        return passwordTextField.getText();
    }

    /**
     * An empty string leaves the form as it is, so clearing the status with "" shows nothing. A
     * null message throws NullPointerException at isEmpty. Otherwise the message and a dismiss
     * button are placed in a new local BorderPane, which becomes the center of the form's own
     * pane.
     */
    public void setStatusText(String s) {
        if (!s.isEmpty()) {
            BorderPane borderPane = new BorderPane();
            Label warningLabel = new Label(s);
            VBox labelHolder = new VBox();
            labelHolder.getChildren().add(warningLabel);
            Button button = new Button(Messages.getString("DefaultLoginView.DismissButtonText"));
            labelHolder.getChildren().add(button);
            button.setOnAction(event -> {
                // Clearing the outer pane's children removes the message panel; setting the grid
                // as its center brings the form back.
                this.borderPane.getChildren().clear();
                this.borderPane.setCenter(this.gridPane);
            });
            borderPane.setCenter(labelHolder);
            this.borderPane.setCenter(borderPane);
        }
    }

    public BorderPane getComponent() {
        return borderPane;
    }

    public void addEnterListener(UpdateListener updateListener) {
        enterSupport.addUpdateListener(updateListener);
    }

    public void addLoginEnabledListener(UpdateListener updateListener) {
        loginEnabledUpdateSupport.addUpdateListener(updateListener);
    }
}
