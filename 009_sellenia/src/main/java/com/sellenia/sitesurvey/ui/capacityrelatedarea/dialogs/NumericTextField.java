package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.locale.Localization;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.math.BigDecimal;
import java.text.NumberFormat;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.util.converter.NumberStringConverter;

/**
 * 
 * NumericTextField is a TextField which accepts and displays the inputted
 * numbers according to the {@link NumberFormat} provided.
 * If the input is outside the defined range, the TextField is styled as
 * invalid.
 * 
 * Usage: NumericTextField needs a NumberFormat to convert string to number
 * and vice versa, minimum and maximum values of the input field, initial
 * value of the input field and a unit text.
 * 
 * <p>Features:<p>
 * <ul>
 * <li>
 * If the value of TextField is wrong, the field gets the invalid style class
 * </li>
 * <li>
 * setValidityStyling switches between the default and invalid style classes
 * </li> 
 * <li>
 * When focus of an editable TextField is gained, the text is automatically selected.
 * </li>
 * <li>
 * When focus is lost, the value is set to initial value if the text cannot
 * be parsed or is not set at all.
 * </li>
 * <li>
 * User can only input digits, the decimal separator where the range allows
 * decimals, and '-', which is allowed only in the beginning of the text.
 * </li>
 * </ul>
 * 
 */
public class NumericTextField extends TextField {

	private static final String VALUE_INVALID_STYLECLASS = "textfield-color-invalid";  //$NON-NLS-1$
	private static final String VALUE_STYLECLASS = "textfield-color-default";  //$NON-NLS-1$

	private static final char decimalSeparator = Localization.getDecimalSeparator();

	private static final String OPTIONAL_MINUSSIGN_THEN_INTEGERS_OR_BACKSPACE = "-?([0-9\b]*)"; //$NON-NLS-1$
	/**
	 * The decimal separator is read once, when the class loads. '\b' is in the character class so
	 * that backspace input passes the filter.
	 */
	private static final String OPTIONAL_MINUSSIGN_THEN_DOUBLES_OR_BACKSPACE = decimalSeparator == '.'
			? "-?([0-9\b.]*)"  //$NON-NLS-1$
			: "-?([0-9\b,]*)"; //$NON-NLS-1$

	/**
	 * Matches one or more minus signs, e.g. "-" or "--".
	 */
	private static final String ONLY_MINUSSIGN = "[-]+"; //$NON-NLS-1$

	final ObjectProperty<Number> value = new SimpleObjectProperty<>(this, "value"); //$NON-NLS-1$
	private final ObjectProperty<Number> initialValue = new SimpleObjectProperty<>(this, "initialValue"); //$NON-NLS-1$

	/**
	 * Lowering the maximum below the current value clamps the value down to the new maximum.
	 */
	private final ObjectProperty<Number> maxValue = new SimpleObjectProperty<Number>(this, "maxValue") { //$NON-NLS-1$
		@Override
		protected void invalidated() {
			Number maxValue = getMaxValue();

			if (maxValue != null) {
				double maxDoubleValue = maxValue.doubleValue();

				if ((getMinValue() != null) && (maxDoubleValue < getMinValue().doubleValue())) {
					throw new IllegalArgumentException("maxValue must be greater than minValue"); //$NON-NLS-1$
				}

				// If current value is already bigger than the new maxValue,
				// update
				// the value to maxValue
				if ((value.get() != null) && (value.get().doubleValue() > maxDoubleValue)) {
					value.set(maxValue);
				}
			}
		}
	};

	/**
	 * Raising the minimum above the current value clamps the value up to the new minimum.
	 */
	private final ObjectProperty<Number> minValue = new SimpleObjectProperty<Number>(this, "minValue") { //$NON-NLS-1$
		@Override
		protected void invalidated() {
			Number minValue = getMinValue();

			if (minValue != null) {
				if ((getMaxValue() != null) && (getMaxValue().doubleValue() < minValue.doubleValue())) {
					throw new IllegalArgumentException("minValue must be smaller than maxValue"); //$NON-NLS-1$
				}

				// If current value is smaller than new minValue, update the
				// value to minValue
				if ((value.get() != null) && (value.get().doubleValue() < minValue.doubleValue())) {
					value.set(minValue);
				}
			}
		}
	};

	private final NumberFormat formatter;

	private final ObjectProperty<NumberStringConverter> numberStringConverter;
	private String unit;

	/**
	 * Requires min strictly below max: min 5 with max 5 throws.
	 */
	public NumericTextField(NumberFormat numberFormatter, Number minValue, Number maxValue, Number initialValue,
			String unit) {

		if (Double.compare(minValue.doubleValue(), maxValue.doubleValue()) >= 0) {
			throw new IllegalArgumentException("min value cannot be greater than or equal to max value"); //$NON-NLS-1$
		}

		this.formatter = numberFormatter;

		this.numberStringConverter = new SimpleObjectProperty<>(this, "numberFormatter", //$NON-NLS-1$
				new NumberStringConverter(numberFormatter)); 

		this.minValue.set(minValue);
		this.maxValue.set(maxValue);
		this.initialValue.set(initialValue);
		// The value is set before the bound listener is attached, so the initial value (NaN
		// included) is not range-checked.
		this.value.set(initialValue);
		this.unit = unit;
		// An out-of-range value is reverted to the previous one. NaN skips both bound checks.
		this.value.addListener((observable, oldValue, newValue) -> {
            if (!Double.isNaN(newValue.doubleValue())) {
                // Test upper bound
                if (Double.compare(newValue.doubleValue(), getMaxValue().doubleValue()) > 0) {
                    setValue(oldValue);
                }
            }
            if (!Double.isNaN(newValue.doubleValue())) {
                // Test lower bound
                if (Double.compare(newValue.doubleValue(), getMinValue().doubleValue()) < 0) {
                    setValue(oldValue);
                }
            }
        });
		JavaFXStyle.styleTextField(this, true, false, VALUE_STYLECLASS);
		setAlignment(Pos.CENTER);
		setMaxWidth(50);
		focusedProperty().addListener(createFocusChangeListener());

		setText();
		setValueIntervalIntoToolTip(minValue, maxValue);
	}

	private void setValueIntervalIntoToolTip(Number minValue2, Number maxValue2) {
		// Bounds are shown rounded to whole numbers, e.g. 0.5 and 54.6 with unit "Mbps" give "1 -
		// 55 Mbps".
		setTooltip(new Tooltip("" + roundAndCut(minValue2.doubleValue()) + " - " + roundAndCut(maxValue2.doubleValue()) +" " + unit)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private int roundAndCut(double value) {
		return (int) Math.round(value);
	}

	/**
	 * Only the character pattern is checked here, not the position of '-'.
	 */
	@Override
	public void replaceSelection(String replacement) {
		if (matchNumbers(replacement)) {
			super.replaceSelection(replacement);
			setBackgroundByCurrentTextValue();
		}
	}

	@Override
	public void replaceText(int start, int end, String text) {
		if (isValid(text, start)) {
			super.replaceText(start, end, text);
			setBackgroundByCurrentTextValue();
		}
	}

	private boolean isValid(String typed, int index) {
		return isMinusAllowed(typed, index) && matchNumbers(typed);
	}

	/**
	 * '-' is accepted anywhere in an empty field or at index 0. Elsewhere, typed text containing
	 * '-' is refused. Typing '-' before an existing '-' gives "--", which parses as NaN.
	 */
	private boolean isMinusAllowed(String typed, int index) {
		String textInTextField = super.getText();
		boolean minusAllowed;
		if (textInTextField != null && textInTextField.length() != 0) {
			if (index > 0) {
				minusAllowed = typed.indexOf("-") == -1; //$NON-NLS-1$
			}
			else {
				minusAllowed = true;
			}
		}
		else {
			minusAllowed = true;
		}
		return minusAllowed;
	}

	private boolean matchNumbers(String typed) {
		return typed.matches(getNumberMatcher());
	}

	private String getNumberMatcher() {
		if (isIntervalDouble()) {
			return OPTIONAL_MINUSSIGN_THEN_DOUBLES_OR_BACKSPACE;
		}
		else {
			return OPTIONAL_MINUSSIGN_THEN_INTEGERS_OR_BACKSPACE;
		}
	}

	private boolean isIntervalDouble() {
		// Decimal input is allowed only when a bound is a Double instance. Integer bounds 0 and
		// 100 allow digits and '-' only, whatever the format.
		return isDouble(minValue) || isDouble(maxValue);
	}

	private boolean isDouble(ObjectProperty<Number> value) {
		if (value.get() instanceof Double) {
			return true;
		}
		return false;
	}

	private void setBackgroundByCurrentTextValue() {
		setBackgroundBy(parseAsDoubleReturnNaNIfEmptyText());
	}

	private double parseAsDoubleReturnNaNIfEmptyText() {
		String inputText = getText();
		double value = Double.NaN;
		// empty text is considered valid content for the textfield,
		// when the content is blank, just return NaN

		if (inputText.length() == 0) {
			value = Double.NaN;
		}
		// Text consisting only of minus signs has no numeric value
		else if (inputText.matches(ONLY_MINUSSIGN)) {
			value = Double.NaN;

		}
		else {
			try {
				// NumberFormat.parse reads a leading number and ignores what follows, so "12x"
				// gives 12. A ParseException means NaN.
				value = formatter.parse(inputText).doubleValue();
			}
			catch (Exception e) {
				value = Double.NaN;
			}
		}

		return value;
	}

	private ChangeListener<Boolean> createFocusChangeListener() {
		return (obs, oldv, newv) -> {
            if (isEditable() && newv){
                // selectAll is deferred with runLater, so it runs after the focus change has been
                // processed.
                Platform.runLater(() -> selectAll());
            }
            // On focus loss, the text is committed to value and then rewritten from value in the
            // converter's format.
            if(!isFocused()){
                parseText();
                setText();
            }
        };
	}

	protected void parseText() {
		String inputText = getText();

		if (inputText != null) {
			try {
				// For empty text NumberStringConverter returns null. The resulting exception is
				// caught, and the initial value is restored, as for unparseable text.
				setValue(BigDecimal.valueOf(getStringConverter().fromString(inputText).doubleValue()));
			}
			catch (Exception e) {
				setValue(initialValue.get());
			}
		}
		else {
			setValue(initialValue.get());

		}
	}

	private void setText() {
		// A null, infinite or NaN value shows empty text, so the prompt text appears.
		if (getValue() == null || Double.isInfinite(getValue().doubleValue()) || Double.isNaN(getValue().doubleValue())) {
			setText(null);
		}
		else {
			setText(getStringConverter().toString(getValue()));
		}
	}

	/**
	 * Valid means a number within [min, max], bounds included. An invalid entry keeps the focus in
	 * this field.
	 */
	protected boolean setBackgroundBy(double valueFromParsedText) {
		if (Double.isNaN(valueFromParsedText) || getMaxValue().doubleValue() < valueFromParsedText
				|| getMinValue().doubleValue() > valueFromParsedText) {
			setValidityStyling(false);
			
			/*
			 * Keep the focus on the NumericTextField while its value is invalid.
			 */
			setFocused(true);
			requestFocus();
			return false;
		}

		setValidityStyling(true);
		return true;
	}

	void setValidityStyling(boolean valid) {
		JavaFXStyle.replaceWithStyleClass(
				this.getStyleClass(),
				valid ? VALUE_STYLECLASS : VALUE_INVALID_STYLECLASS,
				VALUE_STYLECLASS,
				VALUE_INVALID_STYLECLASS);
	}

	final Number getValue() {
		return value.get();
	}

	/**
	 * The value is stored only if setBackgroundBy accepts it. The text is always rewritten from
	 * the current value, so a rejected number is replaced by the previous value's text.
	 */
	public void setValue(Number v) {
		if (null == v) {
			setBackgroundBy(Double.NaN);
		}
		else if (setBackgroundBy(v.doubleValue())) {
			value.set(v);
		}
		setText();
	}

	Number getMaxValue() {
		return maxValue.get();
	}

	Number getMinValue() {
		return minValue.get();
	}

	private NumberStringConverter getStringConverter() {
		return numberStringConverter.get();
	}
}
