/*
 * Owns a styled warning label and copies visibility and text from ScaleInfo into it each time
 * updateInfo is called.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;

public class ScaleInfoController {

  private final Label warningLabel;
  private final ScaleInfo scaleInfo;

  public ScaleInfoController(ScaleInfo scaleInfo) {
    this.scaleInfo = scaleInfo;
    warningLabel = new Label();
    // Removing JavaFX's default label style class leaves only the fail-colour and size-12 classes
    // to style the text.
    warningLabel.getStyleClass().remove("label");
    warningLabel.getStyleClass().addAll("font-color-fail", "font-size-12");
    warningLabel.setPadding(new Insets(0, 30, 0, 0));
  }

  public Node getNode() {
    return warningLabel;
  }

  public void updateInfo() {
    warningLabel.setVisible(scaleInfo.isEnabled());
    warningLabel.setText(scaleInfo.getText());
  }

}
