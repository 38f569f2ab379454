/*
 * Builds two toggle buttons that sit side by side as one control for a two-option model. Each
 * button's selection is bound both ways to its own option property on the model. Because the
 * buttons share a toggle group, selecting one clears the other. Both buttons are disabled while
 * the model's enabled property is false.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class SurveyInspectorToggleButtonPairView {
    
    private final double MIN_WIDTH = 50.0;
    private final SurveyInspectorToggleButtonPairModel model;
    private final HBox content;

    public SurveyInspectorToggleButtonPairView(
            SurveyInspectorToggleButtonPairModel model) {
        
        this.model = model;
        
        ToggleGroup group = new ToggleGroup();

        ToggleButton firstButton = createToggleButton(
                model.getFirstOptionName(), group, SIDE.LEFT);
        firstButton.selectedProperty().bindBidirectional(
                model.firstOptionSelectedProperty());
        firstButton.setSelected(model.firstOptionSelectedProperty().get());
        ToggleButton secondButton = createToggleButton(
                model.getSecondOptionName(), group, SIDE.RIGHT);
        secondButton.selectedProperty().bindBidirectional(
                model.secondOptionSelectedProperty());
        secondButton.setSelected(model.secondOptionSelectedProperty().get());

        content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.getChildren().addAll(firstButton, secondButton);
    }

    /**
     * CSS radii run top-left, top-right, bottom-right, bottom-left, so the left button rounds its
     * outer left corners and the right button its outer right ones, making the pair look joined.
     */
    private String getStyle(SIDE side) {
        String style = "-fx-padding: 0.2em; ";
        if (side == SIDE.LEFT) {
            style += "-fx-background-radius: 3 0 0 3;";
        } else {
            style += "-fx-background-radius: 0 3 3 0;";
        }
        return style;
    }

    private ToggleButton createToggleButton(String name, ToggleGroup group,
            SIDE side) {

        ToggleButton button = new ToggleButton(name);
        button.setFont(new Font(13));
        button.setToggleGroup(group);
        button.setMinWidth(MIN_WIDTH);
        button.setCursor(Cursor.DEFAULT);
        // The disable property is bound, so it follows the model and cannot be set directly
        // afterwards.
        button.disableProperty().bind(model.enabledProperty().not());
        button.setStyle(getStyle(side));

        return button;
    }

    public HBox getContent() {
        return content;
    }
}
