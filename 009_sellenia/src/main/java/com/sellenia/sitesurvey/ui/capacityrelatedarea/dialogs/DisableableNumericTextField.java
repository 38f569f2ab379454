/*
 * Extends NumericTextField so that an empty entry counts as a valid "no value" state instead of an
 * error. NaN stands for no value: it is styled as valid and sets a flag, and the field does not
 * pull focus back. All public constructors funnel into the private one. That constructor picks a
 * decimal format built with 2 or 0 and, for the fractional variant, installs a Double text
 * formatter.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;

import javafx.beans.NamedArg;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextFormatter;
import javafx.util.converter.DoubleStringConverter;

public class DisableableNumericTextField extends NumericTextField {

	/**
	 * True while the field holds no number: blank text, a lone '-', or a value of NaN. Both
	 * replaceText and setBackgroundBy keep it current.
	 */
	private final BooleanProperty hasNoValueProperty = new SimpleBooleanProperty();

	public DisableableNumericTextField(@NamedArg("minValue") Number minValue, @NamedArg("maxValue") Number maxValue,
			@NamedArg("unit") String unit) {
		// Integer-only variant: the prompt is the localized off text, the format is built with 0
		// and no text formatter is installed. The initial value is NaN, so the parent shows no
		// text at start.
		this(minValue, maxValue, unit, Messages.getString("DisableableNumericTextField.Off"), false, Double.NaN);

	}

	public DisableableNumericTextField(@NamedArg("minValue") Number minValue, @NamedArg("unit") String unit,
			@NamedArg("prompText") String prompText) {
		// Open-ended above: the maximum is positive infinity, which passes the parent's min < max
		// check for any finite minimum.
		this(minValue, Double.POSITIVE_INFINITY, unit, prompText, true, Double.NaN);
	}

	public DisableableNumericTextField(@NamedArg("minValue") Number minValue, @NamedArg("unit") String unit,
			@NamedArg("prompText") String prompText, Number initialValue) {
		this(minValue, Double.POSITIVE_INFINITY, unit, prompText, true, initialValue);
	}


	public DisableableNumericTextField(@NamedArg("minValue") Number minValue, @NamedArg("maxValue") Number maxValue,
			@NamedArg("unit") String unit, @NamedArg("prompText") String prompText) {
		this(minValue, maxValue, unit, prompText, true, Double.NaN);
	}

	public DisableableNumericTextField(@NamedArg("minValue") Number minValue, @NamedArg("maxValue") Number maxValue,
			@NamedArg("unit") String unit, @NamedArg("prompText") String prompText, Number initialValue) {
		this(minValue, maxValue, unit, prompText, true, initialValue);
	}

	private DisableableNumericTextField( Number minValue, Number maxValue, String unit, String prompText,
			boolean useFractionInMaxInitialValue, Number initialValue) {
		// The parent throws IllegalArgumentException when minValue >= maxValue, before any styling
		// or listeners are set up.
		super(useFractionInMaxInitialValue ? Localization.createDefaultDecimalFormat(2) : Localization.createDefaultDecimalFormat(0),
				minValue, maxValue, initialValue, unit);
		setPromptText(prompText);

		if (useFractionInMaxInitialValue) {
			this.setTextFormatter(new TextFormatter<>(new DoubleStringConverter()));
		}
	}

	public void replaceText(String text) {

		// Blank text and a lone '-' are not parsed; text that parses to NaN is treated as no value
		if (text!= null && !text.isBlank() && !text.equals("-") && Double.isNaN(Double.valueOf(text))) { //$NON-NLS-1$
			text = null;
		}

		// The flag is computed from the possibly nulled text, so typing "NaN" ends up flagged as
		// no value, just like blank input.
		hasNoValueProperty.set( text == null || text.isBlank() || text.equals("-")); //$NON-NLS-1$
		setText(text);
		// parseText turns the text into the field's value, falling back to the initial value when
		// the text is missing or cannot be parsed.
		parseText();
	}

	@Override
	protected  boolean setBackgroundBy(double valueFromParsedText) {

		// The parent would style NaN as invalid and request focus. Here it is accepted, so
		// setValue(NaN) stores NaN as the value and the field shows no text.
		if (Double.isNaN(valueFromParsedText)) {
			hasNoValueProperty.set(true);
			setValidityStyling(true);
			return true;
		}
		hasNoValueProperty.set(false);
		return super.setBackgroundBy(valueFromParsedText);
	}


}
