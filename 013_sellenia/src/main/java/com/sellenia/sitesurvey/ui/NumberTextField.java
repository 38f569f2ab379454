/*
 * Builds text fields that accept short decimal numbers and pass them to a callback as a Double. A
 * text listener rewrites each edit. The value is committed only on Enter or focus loss, and only
 * if it differs from the text saved at focus gain or at the last commit. Text that fails to parse
 * is reset to that saved text.
 */
package com.sellenia.sitesurvey.ui;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class NumberTextField {

    /**
     * Allowed form is up to three digits, optionally followed by a dot and at most one digit, such
     * as "123.4" or ".5". The exclude pattern runs only when this match fails.
     */
    public static final String OPTIONS_DECIMAL_INCLUDE_REGEX = "\\d{0,3}([\\.]\\d{0,1})?";
    public static final String OPTIONS_DECIMAL_EXCLUDE_REGEX = "[^0-9\\.]";

    public static TextField createNumberTextField(Consumer<Double> applyValueConsumer) {
        // Shared by this field's focus and key handlers; holds the text the next commit is
        // compared against.
        final AtomicReference<String> previousText = new AtomicReference<>(null);
        TextField numberTextField = new TextField();
        numberTextField.textProperty().addListener(createDecimalFilterChangeListener(numberTextField));
        numberTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                previousText.set(numberTextField.getText());
            } else {
                applyIfChanged(previousText, numberTextField, applyValueConsumer);
            }
        });
        numberTextField.setOnKeyPressed(keyEvent -> {
            if (KeyCode.ENTER.equals(keyEvent.getCode())) {
                applyIfChanged(previousText, numberTextField, applyValueConsumer);
                // Consumed so Enter goes no further once handled.
                keyEvent.consume();
            }
        });
        return numberTextField;
    }

    /**
     * Example: saved "2", text "2.5": the text parses, saved becomes "2.5" and the consumer gets
     * 2.5. Empty text or a lone "." throws NumberFormatException, so the saved text is restored
     * and the consumer is not called.
     */
    private static void applyIfChanged(AtomicReference<String> previousText, TextField channelTextField,
                                       Consumer<Double> applyValueConsumer) {
        if (!Objects.equals(previousText.get(), channelTextField.getText())) {
            Double value;
            try {
                value = Double.valueOf(channelTextField.getText());
            } catch (NumberFormatException e) {
                channelTextField.setText(previousText.get());
                return;
            }
            previousText.set(channelTextField.getText());
            applyValueConsumer.accept(value);
        }
    }

    public static ChangeListener<String> createDecimalFilterChangeListener(TextField textField) {
        return (observable, oldValue, newValue) -> {
            String filteredValue = newValue;
            if (newValue.contains(",")) {
                filteredValue = newValue.replaceAll(",", ".");
            }
            if (!filteredValue.matches(OPTIONS_DECIMAL_INCLUDE_REGEX)) {
                filteredValue = filteredValue.replaceAll(OPTIONS_DECIMAL_EXCLUDE_REGEX, "");
            }
            // setText fires this listener again with the filtered text, which then needs no
            // change, so it stops after one pass. Example: "1,5" becomes "1.5", and "4a" fails the
            // pattern and becomes "4".
            if (!filteredValue.equals(newValue)) {
                textField.setText(filteredValue);
            }
        };
    }
}
