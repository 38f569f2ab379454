/*
 * Creates text fields for short decimal numbers. A text listener filters input as it is typed. The
 * value is parsed and passed to the consumer when focus is lost or Enter is pressed, but only if
 * the text differs from a stored baseline. That baseline, in the oldText reference shared by the
 * focus listener, the key handler and applyIfChanged, is taken when focus is gained and restored
 * when the input is empty, unchanged or unparseable.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

public class NumberTextField {

    public static final String VALUE_INVALID_STYLECLASS = "textfield-color-invalid";
    public static final String VALUE_STYLECLASS = "textfield-color-default";
    /**
     * Up to three digits, then an optional dot with at most one digit: "123.4" matches, "1234"
     * does not.
     */
    public static final String OPTIONS_DECIMAL_INCLUDE_REGEX = "\\d{0,3}([\\.]\\d{0,1})?";
    /**
     * Matches any single character that is not a digit or a dot.
     */
    public static final String OPTIONS_DECIMAL_EXCLUDE_REGEX = "[^0-9\\.]";

    public static TextField createNumberTextField(Consumer<Double> consumer) {
        AtomicReference<String> oldText = new AtomicReference<>(null);
        TextField textField = JavaFXStyle.createStyledTextField("", true, true);
        textField.textProperty().addListener(createDecimalFilterChangeListener(textField));
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) { // textField got focus
                oldText.set(textField.getText());
            } else {    // textField lost focus
                applyIfChanged(oldText, textField, consumer);
            }
        });

        textField.setOnKeyPressed((event) -> {
            if (KeyCode.ENTER.equals(event.getCode())) {
                applyIfChanged(oldText, textField, consumer);
                event.consume();
            }
        });

        return textField;
    }

    /**
     * Empty or unchanged text is reset to the baseline. Text that Double.valueOf rejects, such as
     * "1.2.3" or ".", is also reset. On success the baseline becomes the new text, so pressing
     * Enter again does not call the consumer a second time.
     */
    private static void applyIfChanged(AtomicReference<String> oldText, TextField textField, Consumer<Double> consumer) {
        if (!textField.getText().isEmpty()
                && !Objects.equals(oldText.get(), textField.getText())) { // value changed
            Double value;
            try {
                value = Double.valueOf(textField.getText());
            } catch (NumberFormatException e) {
                textField.setText(oldText.get());
                return;
            }
            oldText.set(textField.getText());
            consumer.accept(value);
        } else {    // value unchanged
            textField.setText(oldText.get());
        }
    }

    /**
     * Commas become dots. Other characters are stripped only when the text fails the include
     * pattern, so the length is not capped: "1,5" becomes "1.5", "12a" becomes "12", and "12345"
     * stays as typed. Calling setText fires this listener again with the filtered text, which then
     * equals newValue and stops the repeat.
     */
    public static ChangeListener<String> createDecimalFilterChangeListener(TextField textField) {
        // accept commas as decimal separators and strip everything but digits and dots
        return (observable, oldValue, newValue) -> {
            String txt = newValue;
            if (newValue.contains(",")) {
                txt = newValue.replaceAll(",", ".");
            }
            if (!txt.matches(OPTIONS_DECIMAL_INCLUDE_REGEX)) {
                txt = txt.replaceAll(OPTIONS_DECIMAL_EXCLUDE_REGEX, "");
            }
            if (!txt.equals(newValue)) {
                textField.setText(txt);
            }
        };
    }

}
