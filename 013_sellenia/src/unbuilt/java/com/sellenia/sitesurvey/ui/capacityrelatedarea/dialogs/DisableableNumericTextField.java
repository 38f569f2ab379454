/*
 * Numeric field whose value may be switched off, meaning it holds no number. It starts at NaN, so
 * it shows the "off" prompt text, and hasNoValueProperty records whether the current content means
 * "no value". It overrides the parent's validation so that NaN counts as valid with a white
 * background, whereas the parent shows a red error.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;

import javafx.beans.NamedArg;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class DisableableNumericTextField extends NumericTextField {

    /**
     * Set to true for null text, "-", or any text that parses to NaN; set to false once a number
     * is accepted.
     */
    private final BooleanProperty hasNoValueProperty = new SimpleBooleanProperty();

    public DisableableNumericTextField(@NamedArg("minValue") Number minValue,
            @NamedArg("maxValue") Number maxValue,
            @NamedArg("unit") String unit) {
        // The 0 passed to the format factory and the NaN initial value mean that an untouched
        // field, or one that cannot be parsed, reverts to no value and shows the prompt.
        super(Localization.createDefaultDecimalFormat(0), minValue, maxValue, Double.NaN, unit);
        setPromptText(Messages.getString("DisableableNumericTextField.Off")); //$NON-NLS-1$
    }

    /**
     * Marks "-" and null as no value, then parseText stores the parsed number; text that cannot be
     * parsed falls back to the initial NaN.
     */
    public void replaceText(String text) {
        hasNoValueProperty.set(text == null || "-".equals(text)); //$NON-NLS-1$
        setText(text);
        parseText();
    }

    @Override
    protected boolean setBackgroundBy(double doubleTextValue) {
        // Returning true lets setValue store NaN, so clearing the field switches the value off
        // instead of being rejected.
        if (Double.isNaN(doubleTextValue)) {
            hasNoValueProperty.set(true);
            setWhiteBackground();
            return true;
        }

        hasNoValueProperty.set(false);
        return super.setBackgroundBy(doubleTextValue);
    }
}
