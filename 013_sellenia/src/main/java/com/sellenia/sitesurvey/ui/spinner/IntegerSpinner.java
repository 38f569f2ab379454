/*
 * Integer counterpart of the double spinner. Its factory value changes are forwarded to push
 * listeners, and optional typed entry is parsed on Enter or focus loss, reverting to the prior
 * value's text on bad input.
 */
package com.sellenia.sitesurvey.ui.spinner;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;
import javafx.scene.control.TextField;

public class IntegerSpinner extends Spinner<Integer> {

    private final PushUpdateSupport<Integer> pushSupport = new PushUpdateSupport<>();

    private final IntegerSpinnerValueFactory integerFactory;

    public IntegerSpinner(int min, int max, int defaultValue, int amountToStepBy) {
        integerFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, defaultValue, amountToStepBy);
        setValueFactory(integerFactory);
        // Registered before setValue, so every later change of the factory value, whether from
        // arrows, typed text or code, is pushed.
        integerFactory.valueProperty().addListener((obs, oldValue, newValue) -> pushSupport.updated(newValue));
        setValue(defaultValue);
    }

    public void setIsSpinnertEditable(boolean isEditable) {
        setEditable(isEditable);

        Runnable parser = () -> {
            TextField tField = getEditor();
            // Captured before parsing, because text such as 3.5 or an empty field makes
            // Integer.parseInt throw, and the editor then shows this value again.
            int previousVal = getValueFactory().getValue();
            String text = getEditor().getText();
            try {
                setValue(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                // try to revert to the last value
                tField.setText(String.valueOf(previousVal));
            }

        };

        if (isEditable) {
            getEditor().setOnAction(value -> parser.run());
            // Losing focus commits the typed text just as Enter does.
            getEditor().focusedProperty().addListener((obs, oldFocused, newFocused) -> {
                if (!newFocused) {
                    parser.run();
                }
            });
        }
    }

    public void setValue(int value) {
        integerFactory.setValue(Integer.valueOf(value));

    }

    public void addValuePushUpdateListener(PushUpdateListener<Integer> pushListener) {
        pushSupport.addListener(pushListener);

    }
}
