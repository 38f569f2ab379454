/*
 * Shows a combo box of fixed durations, from 1 to 120 seconds, and keeps it in two-way sync with
 * the inspector model's configured focus duration. Two listeners copy changes in each direction,
 * and each writes only when the values differ, so an update does not bounce back and forth. The
 * converter supplies the text of the list entries and a custom button cell supplies the text of
 * the closed box. Both show the number of seconds followed by a localized unit word.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

public class SurveyInspectorDurationComponent {

    private final ComboBox<Duration> comboBox = new ComboBox<>();

    public SurveyInspectorDurationComponent(InspectorModel inspectorModel) {
        JavaFXStyle.styleComboBox(comboBox);
        comboBox.setMinWidth(160);
        // Combobox items
        comboBox.getItems().add(Duration.seconds(1));
        comboBox.getItems().add(Duration.seconds(5));
        comboBox.getItems().add(Duration.seconds(10));
        comboBox.getItems().add(Duration.seconds(20));
        comboBox.getItems().add(Duration.seconds(30));
        comboBox.getItems().add(Duration.seconds(60));
        comboBox.getItems().add(Duration.seconds(120));
        comboBox.getSelectionModel().select(inspectorModel.configuredFocusDurationProperty().get());
        comboBox.setConverter(new StringConverter<Duration>() {

            @Override
            public String toString(Duration object) {
                return getDurationText(object);
            }

            @Override
            public Duration fromString(String string) {
                // The combo box is never made editable here, so typed text is not converted back
                // into a duration.
                return null;
            }

        });
        inspectorModel.configuredFocusDurationProperty().addListener((observable, oldValue, newValue) -> {
            // The equality check stops this write from re-triggering the selection listener below
            // with the same value.
            if (!comboBox.getValue().equals(newValue)) {
                comboBox.setValue(newValue);
            }
        });
        comboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Mirrors the guard above, so a value that came from the model is not written back to
            // it.
            if (!inspectorModel.configuredFocusDurationProperty().get().equals(newValue)) {
                inspectorModel.configuredFocusDurationProperty().set(newValue);
            }
        });
        comboBox.setButtonCell(new ListCell<Duration>() {

            @Override
            public void updateItem(Duration item, boolean empty) {
                super.updateItem(item, empty);
                // Only non-null items get text; the cell keeps the left alignment used for the
                // closed box.
                if (item != null) {
                    setText(getDurationText(item));
                    setAlignment(Pos.CENTER_LEFT);
                }
            }
        });
    }

    String getDurationText(Duration object) {
        // The singular unit is used exactly when the duration is one second, e.g. 1 gives "1 "
        // plus the singular text and 5 gives "5 " plus the plural text.
        if (TimeUtil.secondsFrom(object) == 1) {
            return TimeUtil.secondsFrom(object) + " " +
                   Messages.getString("SurveyInspectorDurationComponent.Second");
        }
        return TimeUtil.secondsFrom(object) + " " +
               Messages.getString("SurveyInspectorDurationComponent.Seconds");
    }

    public void setEnabled(boolean enabled) {
        comboBox.setDisable(!enabled);
    }

    public Region getContent() {
        return comboBox;
    }

}
