package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;

/**
 * A simple warning label that displays messages about selected map requiring
 * either the user to set the scale or add a new map.
 */
public class ScaleInfoController {
    private final Button warningLabel;
    private final ScaleInfo scaleInfo;

    public ScaleInfoController(ScaleInfo scaleInfo) {
        super();
        this.scaleInfo = scaleInfo;
        // A Button rather than a Label so that clicking it can trigger adding a map.
        this.warningLabel = new Button("");
        warningLabel.setAlignment(Pos.TOP_LEFT);
        warningLabel.setStyle("-fx-background-color: #d1ecf1;" + "-fx-text-fill: #0c5460;" + "-fx-border-color: #bee5eb");
        warningLabel.setOnAction(event -> {
            // Does nothing unless no real map is selected.
            scaleInfo.addMapIfRequired();
        });
    }

    public Node getNode() {
        return warningLabel;
    }

    public void updateInfo() {
        // Callers may run on any thread; visibility and text are changed together inside the
        // scheduled task.
        JavaFXUtil.runLaterInJfxThread(() -> {
            warningLabel.setVisible(scaleInfo.isEnabled());
            warningLabel.setText(scaleInfo.getText());
        });
    }
}
