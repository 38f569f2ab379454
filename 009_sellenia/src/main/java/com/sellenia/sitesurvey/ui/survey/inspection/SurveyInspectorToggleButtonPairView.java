/*
 * Builds a horizontal pair of toggle buttons, each bidirectionally bound to one selection property
 * of the model, so clicks and model rules update each other. Both buttons share a ToggleGroup, so
 * selecting one deselects the other at the control level. Each button's disabled state is bound to
 * the inverse of the model's enabled property, and a side-specific style class is added to each
 * button.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class SurveyInspectorToggleButtonPairView {

    /**
     * Chooses which of the two rounded style classes a button receives.
     */
    enum SIDE {
        LEFT, RIGHT
    }

    private final SurveyInspectorToggleButtonPairModel model;

    private final HBox content;

    private final double MIN_WIDTH = 50;

    public SurveyInspectorToggleButtonPairView(SurveyInspectorToggleButtonPairModel model) {
        // The model must be assigned before the buttons are created, because createToggleButton
        // binds each button's disable state to this field.
        this.model = model;

        ToggleGroup toggleGroup = new ToggleGroup();

        ToggleButton button1 = createToggleButton(model.getFirstOptionName(), toggleGroup, SIDE.LEFT);
        button1.selectedProperty().bindBidirectional(model.firstOptionSelectedProperty());
        button1.setSelected(model.firstOptionSelectedProperty().get());

        ToggleButton button2 = createToggleButton(model.getSecondOptionName(), toggleGroup, SIDE.RIGHT);
        button2.selectedProperty().bindBidirectional(model.secondOptionSelectedProperty());
        button2.setSelected(model.secondOptionSelectedProperty().get());

        content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.getChildren().addAll(
                button1,
                button2
        );
    }

    private ToggleButton createToggleButton(String text, ToggleGroup toggleGroup, SIDE side) {
        ToggleButton button = new ToggleButton(text);
        JavaFXStyle.styleButton(button, false);
        button.setFont(new Font(13));
        button.setToggleGroup(toggleGroup);
        button.setMinWidth(MIN_WIDTH);
        button.setCursor(Cursor.DEFAULT);
        // Bound rather than set, so later changes to the model's enabled flag reach both buttons.
        button.disableProperty().bind(model.enabledProperty().not());

        String class1 = side == SIDE.LEFT ? "button-rounded-left" : "button-rounded-right";
        button.getStyleClass().add(class1);

        return button;
    }

    public HBox getContent() {
        return content;
    }

}
