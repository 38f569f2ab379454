/*
 * Both constructors style the dialog pane right after the superclass has built it.
 * styleAlertButtons is public so callers can run it again after changing the button types, since
 * the new buttons are unstyled.
 */
package com.sellenia.ui.javafx;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;

/**
 * This class is meant to extend the initial Alert classes contained in JavaFX and apply the application's styling.
 */
public class ContextAlert extends Alert {

  public ContextAlert(AlertType alertType) {
    super(alertType);
    styleAlert();
  }

  public ContextAlert(AlertType alertType, String contentText, ButtonType... buttons) {
    super(alertType, contentText, buttons);
    styleAlert();
  }

  private void styleAlert() {
    JavaFXStyle.applyThemesTo(getDialogPane());
    styleAlertButtons();
  }

  public void styleAlertButtons() {
    DialogPane dialogPane = getDialogPane();
    // Buttons live in the pane's ButtonBar child, so only ButtonBar children are searched; each
    // button is cast to Labeled for styling.
    for (Node node : dialogPane.getChildren()) {
      if (node instanceof ButtonBar) {
        ButtonBar buttonBar = (ButtonBar) node;
        buttonBar.getButtons().forEach(button -> {
          JavaFXStyle.styleButton((Labeled) button);
        });
      }
    }
  }
}
