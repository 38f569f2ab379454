/*
 * Wires up a login form whose fields are injected by FXML: labels are localized, fields get ids,
 * and two listener lists are fired from key and text events. Callers embed the pane from
 * getComponent, register listeners, and read host, user name and password through the getters when
 * notified. setStatusText swaps the form for a message with a dismiss button that puts the same
 * grid back.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;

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
	 * Fired with no payload when Enter is pressed in the password field; listeners read the
	 * getters to get the entered values.
	 */
	private final UpdateSupport enterSupport = new UpdateSupport();
	/**
	 * Fired on each change of the host text only, so edits to user name or password never notify
	 * these listeners.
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

	@FXML
	private void initialize() {
		
		userNameTextField.setFocusTraversable(true);
		hostLabel.setText(Messages.getString("DefaultLoginView.HostLabel"));
		userNameLabel.setText(Messages.getString("DefaultLoginView.UserNameLabel"));
		passwordLabel.setText(Messages.getString("DefaultLoginView.PasswordLabel"));
		// The ids let CSS selectors or node lookups find the three fields.
		hostTextField.setId("host");
		userNameTextField.setId("username");
		passwordTextField.setId("password");
		
		passwordTextField.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				enterSupport.stateUpdated();
			}
		});

		hostTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			loginEnabledUpdateSupport.stateUpdated();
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
	 * Empty text leaves the current view unchanged, and a null argument throws at isEmpty.
	 */
	public void setStatusText(String statusText) {
		if (!statusText.isEmpty()) {
			BorderPane statusTextBorder = new BorderPane();
			Label l = new Label(statusText);
			VBox vBox = new VBox();
			vBox.getChildren().add(l);
			Button dismiss = new Button(Messages.getString("DefaultLoginView.DismissButtonText"));
			vBox.getChildren().add(dismiss);
			dismiss.setOnAction(event -> {
				// Putting back the same gridPane instance keeps whatever the user had typed in the
				// fields.
				borderPane.getChildren().clear();
				borderPane.setCenter(gridPane);
			});
			statusTextBorder.setCenter(vBox);
			borderPane.setCenter(statusTextBorder);
		}
	}

	public BorderPane getComponent() {
		return borderPane;
	}

	public void addEnterListener(UpdateListener listener) {
		enterSupport.addUpdateListener(listener);
	}

	public void addLoginEnabledListener(UpdateListener listener) {
		loginEnabledUpdateSupport.addUpdateListener(listener);
	} 

}
