/*
 * TextField that filters keystrokes to numeric characters and keeps a Number value within the
 * range from minValue to maxValue. Each accepted edit re-parses the text only to colour the
 * background: red when the text is unparsable or out of range, white otherwise. On focus loss,
 * parseText turns the text into value through setValue, which stores only values that
 * setBackgroundBy accepts, and the text is then reformatted from value. Subclasses override
 * setBackgroundBy to change which values count as valid.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.locale.Localization;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.util.converter.NumberStringConverter;

public class NumericTextField extends TextField {

    /**
     * Read once from localization, it decides whether '.' or ',' may be typed as the decimal key.
     */
    private static final char decimalSeparator = Localization.getDecimalSeparator();
    private static final String BACKGROUND_COLOR_RED = "#F2DEDE"; //$NON-NLS-1$
    private static final String BACKGROUND_COLOR_WHITE = "white"; //$NON-NLS-1$
    private static final String FX_BACKGROUND_COLOR = "-fx-background-color: "; //$NON-NLS-1$
    /**
     * In a Java string \b is the backspace character, so backspace input passes the filter; the
     * whole inserted string must match.
     */
    private static final String OPTIONAL_MINUSSIGN_THEN_INTEGERS_OR_BACKSPACE = "-?([0-9\b]*)"; //$NON-NLS-1$
    private static final String OPTIONAL_MINUSSIGN_THEN_DOUBLES_OR_BACKSPACE =
            decimalSeparator == '.' ? "-?([0-9\b.]*)" : "-?([0-9\b,]*)"; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * One or more minus signs alone is treated as "no number yet" rather than as a parse error.
     */
    private static final String ONLY_MINUSSIGN = "[-]+"; //$NON-NLS-1$

    /**
     * A listener added in the constructor restores the old value when a new non-NaN value falls
     * outside the range.
     */
    final ObjectProperty<Number> value = new SimpleObjectProperty<Number>(this, "value");
    private final ObjectProperty<Number> initialValue = new SimpleObjectProperty<>(this, "initialValue");
    // Falls back to positive infinity while no maximum is set
    private final ObjectProperty<Number> maxValue = new SimpleObjectProperty<Number>(this, "maxValue") {
        @Override
        public Number get() {
            Number number = super.get();
            return number == null ? Double.POSITIVE_INFINITY : number;
        }
    };
    // Falls back to negative infinity while no minimum is set
    private final ObjectProperty<Number> minValue = new SimpleObjectProperty<Number>(this, "minValue") {
        @Override
        public Number get() {
            Number number = super.get();
            return number == null ? Double.NEGATIVE_INFINITY : number;
        }
    };
    private final NumberFormat formatter;
    private final ObjectProperty<NumberStringConverter> numberStringConverter;
    private String unit;

    public NumericTextField(NumberFormat formatter, Number minValue, Number maxValue, Number initialValue, String unit) {
        // Equal bounds are rejected too; for example, min 5 and max 5 throws.
        if (Double.compare(minValue.doubleValue(), maxValue.doubleValue()) >= 0) {
            throw new IllegalArgumentException("min value cannot be greater than or equal to max value"); //$NON-NLS-1$
        }
        this.formatter = formatter;
        this.numberStringConverter = new SimpleObjectProperty<>(this, "numberFormatter", new NumberStringConverter(formatter)); //$NON-NLS-1$
        this.minValue.set(minValue);
        this.maxValue.set(maxValue);
        this.initialValue.set(initialValue);
        value.set(initialValue);
        this.unit = unit;
        // NaN is let through unchecked, so a field can hold "no value" without being reverted.
        value.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> o, Number old, Number newValue) {
                if (!Double.isNaN(newValue.doubleValue()) && Double.compare(newValue.doubleValue(), getMaxValue().doubleValue()) > 0) {
                    setValue(old);
                }
                if (!Double.isNaN(newValue.doubleValue()) && Double.compare(newValue.doubleValue(), getMinValue().doubleValue()) < 0) {
                    setValue(old);
                }
            }
        });
        setAlignment(Pos.CENTER);
        setMaxWidth(50);
        focusedProperty().addListener(createFocusChangeListener());
        // Shows the initial value formatted; a null, NaN or infinite value leaves the text empty.
        setText();
        setValueIntervalIntoToolTip(minValue, maxValue);
    }

    private void setValueIntervalIntoToolTip(Number minValue, Number maxValue) {
        // Bounds are rounded for display; for example, min 0, max 100.5 and unit "Mbps" give "0 -
        // 101 Mbps".
        setTooltip(new Tooltip(roundAndCut(minValue.doubleValue()) + " - " + roundAndCut(maxValue.doubleValue()) + " " + unit)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private int roundAndCut(double value) {
        return (int)Math.round(value);
    }

    @Override
    public void replaceSelection(String replacement) {
        // Inserted text that fails the pattern is dropped entirely; for example, pasting "1a"
        // inserts nothing.
        if (matchNumbers(replacement)) {
            super.replaceSelection(replacement);
            setBackgroundByCurrentTextValue();
        }
    }

    @Override
    public void replaceText(int start, int end, String text) {
        // The insertion position is needed so that a minus sign is allowed only at the front.
        if (isValid(text, start)) {
            super.replaceText(start, end, text);
            setBackgroundByCurrentTextValue();
        }
    }

    private boolean isValid(String text, int start) {
        return isMinusAllowed(text, start) && matchNumbers(text);
    }

    /**
     * A minus is allowed when the field is empty or the insertion starts at position 0; for
     * example, with "12" shown, typing "-" at position 2 is rejected but at position 0 it is
     * accepted.
     */
    private boolean isMinusAllowed(String text, int start) {
        String currentText = super.getText();
        boolean isMinusAllowed;
        if (currentText == null || currentText.length() == 0) {
            isMinusAllowed = true;
        }
        else if (start > 0) {
            isMinusAllowed = text.indexOf("-") == -1; //$NON-NLS-1$
        }
        else {
            isMinusAllowed = true;
        }
        return isMinusAllowed;
    }

    private boolean matchNumbers(String text) {
        return text.matches(getNumberMatcher());
    }

    private String getNumberMatcher() {
        // Bounds held as Double allow the decimal separator; for example, Integer bounds 0 and 10
        // use the integer-only pattern.
        if (isIntervalDouble()) {
            return OPTIONAL_MINUSSIGN_THEN_DOUBLES_OR_BACKSPACE;
        } else {
            return OPTIONAL_MINUSSIGN_THEN_INTEGERS_OR_BACKSPACE;
        }
    }

    private boolean isIntervalDouble() {
        return isDouble(minValue) || isDouble(maxValue);
    }

    private boolean isDouble(ObjectProperty<Number> objectProperty) {
        if (objectProperty.get() instanceof Double) {
            return true;
        } else {
            return false;
        }
    }

    private void setBackgroundByCurrentTextValue() {
        setBackgroundBy(parseAsDoubleReturnNaNIfEmptyText());
    }

    /**
     * Empty text, minus signs alone, and text the formatter cannot parse all yield NaN, which the
     * base setBackgroundBy shows in red.
     */
    private double parseAsDoubleReturnNaNIfEmptyText() {
        String textText = getText();
        double doubleTextValue;
        if (textText.length() == 0) {
            doubleTextValue = Double.NaN;
        } else if (textText.matches(ONLY_MINUSSIGN)) {
            doubleTextValue = Double.NaN;
        } else {
            double result = Double.NaN;
            try {
                result = formatter.parse(textText).doubleValue();
            } catch (Exception e) {
            }
            doubleTextValue = result;
        }
        return doubleTextValue;
    }

    private ChangeListener<Boolean> createFocusChangeListener() {
        return (o, old, newVal) -> {
            if (isEditable() && newVal) {
                // Selecting all is deferred until the focus event has been handled, so the whole
                // text ends up selected when the field gains focus.
                Platform.runLater(() -> selectAll());
            }
            // When focus leaves the field, the typed text is committed to value and then
            // redisplayed in the converter's format.
            if (!isFocused()) {
                parseText();
                setText();
            }
        };
    }

    /**
     * The converted number is wrapped in a BigDecimal. Text the converter cannot turn into a
     * number, including empty text, throws and resets the value to the initial value.
     */
    protected void parseText() {
        String text = getText();
        if (text != null) {
            try {
                setValue(BigDecimal.valueOf(getStringConverter().fromString(text).doubleValue()));
            } catch (Exception e) {
                setValue(initialValue.get());
            }
        } else {
            setValue(initialValue.get());
        }
    }

    private void setText() {
        // Null, infinite and NaN values are shown as empty text so that any prompt text can
        // appear.
        if (getValue() == null || Double.isInfinite(getValue().doubleValue()) || Double.isNaN(getValue().doubleValue())) {
            setText(null);
        } else {
            setText(getStringConverter().toString(getValue()));
        }
    }

    /**
     * Returns whether the number is acceptable. For example, with min 0 and max 10, the value 12
     * turns the field red and returns false, while 7 turns it white and returns true.
     */
    protected boolean setBackgroundBy(double doubleTextValue) {
        if (Double.isNaN(doubleTextValue)) {
            setRedBackgroundAndKeepFocus();
            return false;
        } else if (getMaxValue().doubleValue() < doubleTextValue || getMinValue().doubleValue() > doubleTextValue) {
            setRedBackgroundAndKeepFocus();
            return false;
        } else {
            setWhiteBackground();
            return true;
        }
    }

    private void setRedBackgroundAndKeepFocus() {
        setStyle(FX_BACKGROUND_COLOR + BACKGROUND_COLOR_RED);
        // Focus is forced back to the field so that an invalid entry stays in front of the user.
        setFocused(true);
        requestFocus();
    }

    protected void setWhiteBackground() {
        setStyle(FX_BACKGROUND_COLOR + BACKGROUND_COLOR_WHITE);
    }

    final Number getValue() {
        return value.get();
    }

    /**
     * A null value only paints the error state; a rejected number leaves the previous value in
     * place, so value changes only for numbers that setBackgroundBy accepts.
     */
    final void setValue(Number value) {
        if (null == value) {
            setBackgroundBy(Double.NaN);
        } else if (setBackgroundBy(value.doubleValue())) {
            this.value.set(value);
        }
    }

    final Number getMaxValue() {
        return maxValue.get();
    }

    final Number getMinValue() {
        return minValue.get();
    }

    private final NumberStringConverter getStringConverter() {
        return numberStringConverter.get();
    }
}
