/*
 * Wraps a JavaFX double spinner so that every value change of its factory is pushed to registered
 * listeners. When editing is turned on, typed text is committed on Enter or on focus loss, and
 * text that is not a number is replaced by the previous value.
 */
package com.sellenia.sitesurvey.ui.spinner;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.SpinnerValueFactory.DoubleSpinnerValueFactory;
import javafx.scene.control.TextField;

public class DoubleSpinner extends Spinner<Double> {

    private final PushUpdateSupport<Double> pushSupport = new PushUpdateSupport<>();

    private final DoubleSpinnerValueFactory doubleFactory;

    public DoubleSpinner(double min, double max, double defaultValue, double amountToStepBy) {
        doubleFactory = new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, defaultValue, amountToStepBy);
        setValueFactory(doubleFactory);
        // The listener is attached before the default is applied, so later changes from arrows,
        // typing or setValue all reach pushSupport.
        doubleFactory.valueProperty().addListener((obs, oldValue, newValue) -> pushSupport.updated(newValue));
        setValue(defaultValue);
    }

    public void setIsSpinnertEditable(boolean isEditable) {
        setEditable(isEditable);

        // The value is read before parsing so that a NumberFormatException can put its text back
        // into the editor.
        Runnable parser = () -> {
            TextField tField = getEditor();
            double previousVal = getValueFactory().getValue().doubleValue();
            String text = getEditor().getText();
            try {
                setValue(Double.parseDouble(text));
            } catch (NumberFormatException e) {
                // try to revert to the last value
                tField.setText(String.valueOf(previousVal));
            }

        };

        if (isEditable) {
            // Commits on Enter, and again below when the editor loses focus.
            getEditor().setOnAction(value -> parser.run());
            getEditor().focusedProperty().addListener((obs, oldFocused, newFocused) -> {
                if (!newFocused) {
                    parser.run();
                }
            });
        }

    }

    public void setValue(double value) {
        doubleFactory.setValue(Double.valueOf(value));

    }

    public void addValuePushUpdateListener(PushUpdateListener<Double> pushListener) {
        pushSupport.addListener(pushListener);

    }
}
