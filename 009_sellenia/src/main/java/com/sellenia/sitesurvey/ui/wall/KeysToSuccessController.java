/*
 * Fills in a static list of six wall-calibration tips when the FXML view loads. It sets the
 * localized, uppercased heading, gives every bullet circle an accent outline with a transparent
 * fill, and renders each tip's localized text into its TextFlow. Within a tip, asterisks mark runs
 * of text to highlight in the secondary accent colour, and formatText splits these runs into
 * separately styled Text nodes.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;

import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class KeysToSuccessController {

    @FXML
    private StackPane rootPane;
    @FXML
    private Label keysToSuccess;
    @FXML
    private Circle key1Circle;
    @FXML
    private TextFlow key1;
    @FXML
    private Circle key2Circle;
    @FXML
    private TextFlow key2;
    @FXML
    private Circle key3Circle;
    @FXML
    private TextFlow key3;
    @FXML
    private Circle key4Circle;
    @FXML
    private TextFlow key4;
    @FXML
    private Circle key5Circle;
    @FXML
    private TextFlow key5;
    @FXML
    private Circle key6Circle;
    @FXML
    private TextFlow key6;

    @FXML
    private void initialize() {
        rootPane.getStyleClass().add("color-default");
        keysToSuccess.setText(Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess").toUpperCase());
        // The existing style classes are dropped so that only the accent class added next colours
        // the heading.
        keysToSuccess.getStyleClass().clear();
        keysToSuccess.getStyleClass().add("font-color-primary-accent");

        Circle[] circles = {key1Circle, key2Circle, key3Circle, key4Circle, key5Circle, key6Circle};
        Stream.of(circles).forEach(c -> c.setStyle("-fx-stroke: -text-color-secondary-accent; -fx-fill: transparent"));

        formatText(key1, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.1"));
        formatText(key2, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.2"));
        formatText(key3, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.3"));
        formatText(key4, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.4"));
        formatText(key5, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.5"));
        formatText(key6, Messages.getString("CalibrateWallAttenuationUI.KeysToSuccess.6"));
    }

    /**
     * Splits on '*' and flips the colour after each run, so runs 0, 2, 4 use -text-color and runs
     * 1, 3, 5 the secondary accent; for example "Keep *doors* shut" gives "Keep " plain, "doors"
     * accent and " shut" plain. Nodes are appended and existing children are kept, so each flow
     * should be formatted only once.
     */
    private void formatText(TextFlow textFlow, String messageText) {
        int start = 0;
        boolean secondary = false;
        while (true) {
            int i = messageText.indexOf('*', start);

            textFlow.getStyleClass().clear();
            // An empty run, such as two adjacent asterisks or one at the very start, adds no node
            // but still flips the colour below.
            if (i != start) {
                Text t = new Text(messageText.substring(start, i == -1 ? messageText.length() : i));
                t.setStyle("-fx-fill: " + (secondary ? "-text-color-secondary-accent" : "-text-color"));
                textFlow.getChildren().add(t);
            }

            secondary = !secondary;

            if (i == -1) {
                break;
            }

            start = i + 1;
        }
    }

}
