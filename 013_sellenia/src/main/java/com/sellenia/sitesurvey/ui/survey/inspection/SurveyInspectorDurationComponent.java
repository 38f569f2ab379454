/*
 * A combo box offering fixed focus durations from 1 to 120 seconds, kept in two-way sync with the
 * model's configured focus duration. Model changes select the matching item. User selections are
 * written to the model only when they differ from its current value, which stops the two listeners
 * from bouncing a value back and forth. The list items and the button cell both get their labels
 * from getDurationText, so closed and open views read the same.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

public class SurveyInspectorDurationComponent {

    private final ComboBox<Duration> comboBox = new ComboBox<>();

    public SurveyInspectorDurationComponent(SInspectorModel model) {

        comboBox.getStyleClass().add("header-combo-box");

        comboBox.getItems().add(Duration.seconds(1));
        comboBox.getItems().add(Duration.seconds(5));
        comboBox.getItems().add(Duration.seconds(10));
        comboBox.getItems().add(Duration.seconds(20));
        comboBox.getItems().add(Duration.seconds(30));
        comboBox.getItems().add(Duration.seconds(60));
        comboBox.getItems().add(Duration.seconds(120));

        // Shows the model's current value before the listeners are attached.
        comboBox.getSelectionModel().select(model.configuredFocusDurationProperty().get());
        comboBox.setConverter(new StringConverter<Duration>() {

            @Override
            public String toString(Duration configuredFocusDuration) {
                return getDurationText(configuredFocusDuration);
            }

            @Override
            public Duration fromString(String value) {
                // Items are only picked from the list, never typed, so text is not parsed back.
                return null;
            }

        });

        model.configuredFocusDurationProperty().addListener((observable, oldValue, newValue) -> comboBox.getSelectionModel().select(newValue));

        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The model value must not be null, because equals is called on it; the check stops
            // the write triggered by the listener above from setting the value again.
            if (!model.configuredFocusDurationProperty().get().equals(newValue)) {
                model.configuredFocusDurationProperty().set(newValue);
            }
        });

        comboBox.setButtonCell(new ListCell<Duration>() {
            @Override
            public void updateItem(Duration item, boolean empty) {
                super.updateItem(item, empty);

                // A null or empty item leaves the cell's earlier text as it was.
                if (item != null) {
                    setText(getDurationText(item));
                    setAlignment(Pos.CENTER_LEFT);
                    setPadding(new Insets(0, 0, 0, 0));
                }
            }
        });

    }

    String getDurationText(Duration configuredFocusDuration) {
        String name;

        // Picks the singular message only for exactly one second; e.g. 1 s gives "1 " plus the
        // Second text and 30 s gives "30 " plus the Seconds text.
        if (TimeUtil.secondsFrom(configuredFocusDuration) == 1) {
            name = TimeUtil.secondsFrom(configuredFocusDuration) + " " + Messages.getString("SurveyInspectorDurationComponent.Second");
        } else {
            name = TimeUtil.secondsFrom(configuredFocusDuration) + " " + Messages.getString("SurveyInspectorDurationComponent.Seconds");
        }

        return name;
    }

    public void setEnabled(boolean enabled) {
        comboBox.setDisable(!enabled);
    }

    /**
     * Returns the combo box itself as a Region, to be placed in a layout.
     */
    public Region getContent() {
        return comboBox;
    }

}
