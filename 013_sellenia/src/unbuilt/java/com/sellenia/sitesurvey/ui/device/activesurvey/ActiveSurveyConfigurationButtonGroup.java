/*
 * Keeps a row of radio buttons, one per value and labeled by its toString, in two-way sync with a
 * property, and supplies an error icon for the given key. Selecting a button pushes its value into
 * the property; a property change reselects the matching button through changed.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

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
    final Map<E, RadioButton> buttonsMap = new HashMap<>();
    private final HBox buttonsPane;
    private final ActiveSurveyErrorNode errorNode;

    public ActiveSurveyConfigurationButtonGroup(E[] values, Property<E> property, ObservableMap<String, ActiveSurveyConfigurationError> errors, String errorKey) {
        this.property = property;
        group = new ToggleGroup();
        buttonsPane = new HBox(8);
        buttonsPane.setAlignment(Pos.CENTER_LEFT);
        for (E value : values) {
            RadioButton button = new RadioButton(value.toString());
            button.setToggleGroup(group);
            buttonsMap.put(value, button);
            buttonsPane.getChildren().add(button);
        }

        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // push the value belonging to the selected button into the property
                for (Map.Entry<E, RadioButton> entry : buttonsMap.entrySet()) {
                    if (entry.getValue() == newValue) {
                        property.setValue(entry.getKey());
                        return;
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


        // Only created here; the caller places getErrorNode in its own layout.
        errorNode = new ActiveSurveyErrorNode(errors, errorKey);

        // Aligns the buttons with the property's initial value, since no change event has fired
        // yet.
        changed();
    }

    void changed() {
        // A value with no button, such as null, yields null here, and selectToggle(null) clears
        // the selection; the toggle listener then finds no match and leaves the property
        // unchanged.
        RadioButton newSelected = buttonsMap.get(property.getValue());
        // The identity check stops a selection that came from a click from being reapplied when
        // the property echoes it back.
        if (group.getSelectedToggle() != newSelected) {
            group.selectToggle(newSelected);
        }
    }

    public HBox getButtonsPane() {
        return buttonsPane;
    }

    public ActiveSurveyErrorNode getErrorNode() {
        return errorNode;
    }
}
