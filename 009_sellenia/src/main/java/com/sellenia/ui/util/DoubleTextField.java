/*
 * A JavaFX text field for a bounded decimal number with a maximum number of fraction digits and an
 * optional empty state. A TextFormatter joins two parts. Its filter rejects any edit whose
 * resulting text is not a partial number using the locale's separator. Its converter turns
 * committed text into a Double and also writes the result into the value field. getValue reads
 * that field, and setValue writes both the text and the field directly.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Localization;
import com.sellenia.wifi.physics.Quantity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

public class DoubleTextField extends TextField {

    static final char decimalSeparator = Localization.getDecimalSeparator();

    private static final Pattern validEditingState;
    private static final double fallbackValue = 0.0;
    private final static String NO_VALUE_SET_TEXT = "";

    static {
        // The pattern is chosen once from the locale separator and accepts in-between typing
        // states: an optional minus, an integer part without leading zeros, and an optional
        // separator with any digits after it. With '.', the texts "-", ".5" and "0." pass, but
        // "007" and "1.2.3" are refused.
        validEditingState =
                '.' == decimalSeparator ?
                        Pattern.compile("-?(([1-9][0-9]*)|0)?(\\.[0-9]*)?") :
                        Pattern.compile("-?(([1-9][0-9]*)|0)?(,[0-9]*)?");
    }

    final NumberFormat numberFormat;

    /**
     * Grouping is off, so formatted text never holds a character the filter would refuse. For
     * example, with 2 decimals, 1234.5678 is shown as 1234.57.
     */
    private NumberFormat createNumberFormat(int numberOfDecimals) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(Localization.getDecimalFormatSymbols());
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(numberOfDecimals);
        return decimalFormat;
    }

    /**
     * Returning null discards the edit, so the text stays as it was before the keystroke.
     */
    private final UnaryOperator<TextFormatter.Change> filter = c -> {
        String newText = c.getControlNewText();
        if (validEditingState.matcher(newText).matches() || newText.equals(NO_VALUE_SET_TEXT)) {
            return c;
        } else {
            return null;
        }
    };

    private final StringConverter<Double> converter = new StringConverter<>() {

        @Override
        public Double fromString(String s) {

            // If the specified value is just '-', the decimal separator or '-' followed by it, return fallbackValue
            if ("-".equals(s)
                    || s.equals(Character.toString(decimalSeparator))
                    || ("-" + decimalSeparator).equals(s)) {
                value = fallbackValue;
                return fallbackValue;
            }

            // If no value is allowed and the specified value is empty string, return NaN
            if (s.equals(NO_VALUE_SET_TEXT) && allowNoValue) {
                value = Double.NaN;
                return Double.NaN;
            }

            // Otherwise try to parse the new value
            try {
                double result = numberFormat.parse(s).doubleValue();
                result = Quantity.round(result, numberOfDecimals);
                // The negated form also rejects NaN. An out-of-range entry leaves value unchanged:
                // with range 0 to 100 and a stored 40, committing 150 gives back 40.
                if (!(result >= minValue && result <= maxValue)) {
                    // If new value is out of range, return the current stored value
                    return value;
                }
                value = result;
                return value;
            } catch (ParseException e) {
                // Unparseable text resets to 0.0 without a range check. Empty text when
                // allowNoValue is false is one such case.
                value = fallbackValue;
                return fallbackValue;
            }
        }

        @Override
        public String toString(Double value) {

            // NaN is the empty state and shows as empty text, which mirrors how fromString treats
            // empty text.
            if (Double.isNaN(value)) {
                return NO_VALUE_SET_TEXT;
            } else {
                return numberFormat.format(value);
            }
        }

    };

    private final TextFormatter<Double> textFormatter =
            new TextFormatter<>(converter, fallbackValue, filter);

    /**
     * value is the stored number that getValue returns. It is updated by setValue and as a side
     * effect of the converter.
     */
    double value, minValue, maxValue;
    int numberOfDecimals;
    boolean allowNoValue;

    public DoubleTextField(double initialValue, double minValue, double maxValue, int numberOfDecimals, boolean allowNoValue) {

        // This is assigned before the formatter is installed, because the converter parses and
        // formats through it.
        this.numberFormat = createNumberFormat(numberOfDecimals);
        this.value = initialValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.numberOfDecimals = numberOfDecimals;
        this.allowNoValue = allowNoValue;
        setTextFormatter(textFormatter);
        // setValue sets the text and the stored value; the assignment just above also sets the
        // starting value.
        setValue(initialValue);

        // Pressing Enter moves focus off the field, to its parent when there is one.
        this.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                if (this.getParent() != null) {
                    this.getParent().requestFocus();
                } else {
                    this.setFocused(false);
                }
            }
        });
    }

    public double getValue() {
        return value;
    }

    public void setValue(double v) {

        if (Double.isNaN(v)) {
            this.setText(NO_VALUE_SET_TEXT);
        } else {
            // Rounding before formatting keeps the stored value equal to what the text shows. NaN
            // skips rounding and is stored as it is.
            v = Quantity.round(v, numberOfDecimals);
            this.setText(numberFormat.format(v));
        }
        this.value = v;
    }

}
