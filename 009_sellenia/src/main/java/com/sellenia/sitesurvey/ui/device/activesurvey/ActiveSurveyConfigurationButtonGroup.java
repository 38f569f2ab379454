/*
 * Binds one setting to a row of mutually exclusive buttons, one per value in the given array, each
 * labelled with the value's toString. A ToggleGroup listener writes the picked value into the
 * shared property, and a property listener moves the selection back, so either side can drive the
 * other. An ActiveSurveyErrorNode for the setting's error key is built alongside it, and callers
 * place getButtonsPane and getErrorNode themselves.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableMap;
import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class ActiveSurveyConfigurationButtonGroup<E> {

    private final Property<E> property;

    private final ToggleGroup group;

    /**
     * Maps each value to its button; both directions go through it, and buttons are compared by
     * reference.
     */
    final Map<E, RadioButton> buttonsMap = new HashMap<>();

    private final HBox buttonsPane;

    private final ActiveSurveyErrorNode errorNode;

    public ActiveSurveyConfigurationButtonGroup(E[] values, Property<E> property, ObservableMap<String, ActiveSurveyConfigurationError> errors, String errorKey) {
        this.property = property;
        group = new ToggleGroup();
        buttonsPane = new HBox(10);
        buttonsPane.setAlignment(Pos.CENTER_LEFT);

        for (E value : values) {
            RadioButton rb = new RadioButton(value.toString());
            // Removing the default radio-button style class leaves only the toggle-button look
            // that is added next.
            rb.getStyleClass().remove("radio-button");
            JavaFXStyle.styleButton(rb, false, "toggle-button");
            rb.setToggleGroup(group);
            buttonsMap.put(value, rb);
            buttonsPane.getChildren().add(rb);
        }

        // A cleared selection (newValue null) matches no button, so the property keeps its value.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                for (E value : buttonsMap.keySet()) {
                    if (buttonsMap.get(value) == newValue) {
                        property.setValue(value);
                        break;
                    }
                }
            }
        });

        property.addListener(new ChangeListener<E>() {
            @Override
            public void changed(ObservableValue<? extends E> observable, E oldValue, E newValue) {
                ActiveSurveyConfigurationButtonGroup.this.changed();
            }
        });

        // The error key is the one the model uses for this setting.
        errorNode = new ActiveSurveyErrorNode(errors, errorKey);

        // Copies the initial property value into the buttons; a value with no button gives
        // selectToggle(null), which leaves nothing selected.
        changed();
    }

    void changed() {
        RadioButton rb = buttonsMap.get(property.getValue());
        // This guard ends the round trip: a click sets the property, whose listener lands here
        // with that toggle already selected, so nothing is selected again.
        if (group.getSelectedToggle() != rb) {
            group.selectToggle(rb);
        }
    }

    public HBox getButtonsPane() {
        return buttonsPane;
    }

    public ActiveSurveyErrorNode getErrorNode() {
        return errorNode;
    }
}
