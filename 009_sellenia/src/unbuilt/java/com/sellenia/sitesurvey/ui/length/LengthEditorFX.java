/*
 * Binds a JavaFX text field and a unit label to a shared length value held in metres. Typing is
 * limited to digits, points and commas, and any edit that stops being a number or adds a third
 * decimal is reverted. On focus loss or Enter, the value is clamped between zero and an optional
 * maximum, stored, and rewritten in the current unit. A change of the unit setting shows the same
 * length again in the new unit.
 */
package com.sellenia.sitesurvey.ui.length;

import com.sellenia.locale.Localization;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ValueHolder;

import java.text.DecimalFormat;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;

import org.apache.commons.lang.StringUtils;

public class LengthEditorFX {

	/**
	 * Shows at most two decimals with the locale's symbols, so 3.14159 is written as 3.14.
	 */
	protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##", Localization.getDecimalFormatSymbols());

	protected final TextField lengthField;
	protected final Label lengthAbbrevLabel;
	protected final LengthUnitSetting lengthUnitSelection;
	protected final ValueHolder<Length> lengthValue;

	protected static final Length MIN_LENGTH = Length.metres(0.0);
	protected final Length maxLength;
	protected LengthUnit lengthUnit;

	public LengthEditorFX(TextField lengthField, Label lengthAbbrevLabel,
			LengthUnitSetting lengthUnitSelection, ValueHolder<Length> lengthValue) {
		
		// An UnknownLength maximum means verifyInput applies no upper bound.
		this(lengthField, lengthAbbrevLabel, lengthUnitSelection, lengthValue, UnknownLength.getInstance());
	}
	
	public LengthEditorFX(TextField lengthField, Label lengthAbbrevLabel,
			LengthUnitSetting lengthUnitSelection, ValueHolder<Length> lengthValue, Length maxLength) {
		
		this.lengthField = lengthField;
		this.lengthAbbrevLabel = lengthAbbrevLabel;
		this.lengthUnitSelection = lengthUnitSelection;
		this.lengthValue = lengthValue;
		this.maxLength = maxLength;
		
		this.lengthUnit = this.lengthUnitSelection.getLengthUnit();
		
		this.lengthField.setTextFormatter(new TextFormatter<String>(createTextFieldFilter()));
		addListenerToVerifyTextInput();
		addChangeListenerToTextField();
		updateLengthUnitAbbrevLabel();
		
		this.lengthUnitSelection.addUpdateListener(() -> {
			// Runs the unit switch later on the JavaFX application thread, where the field and
			// label are changed.
			Platform.runLater(() -> {
				updateLengthUnit();
			});
		});
	}
	
	protected void addChangeListenerToTextField() {
		lengthField.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
			if (!newValue) {
				loseFocuseAction();
			}
		});
		lengthField.setOnKeyPressed(event -> {
			if (event.getCode().equals(KeyCode.ENTER)) {
				loseFocuseAction();
			}
		});
    }

	protected void loseFocuseAction() {
		saveLengthValue();
		setLength(getLength());
	}

    public void saveLengthValue() {
    	verifyInput();
		lengthValue.setValue(getLength());
    }
    
    protected void verifyInput() {
    	Length length = getLength();

    	// Empty text or a negative value becomes zero; otherwise a known maximum clamps it, so 12
    	// m against a 10 m maximum becomes 10 m.
    	if (length instanceof UnknownLength || length.lessThan(MIN_LENGTH)) {
    		setLength(MIN_LENGTH);
    	} else if (!(maxLength instanceof UnknownLength)) {
        	if (length.greaterThan(maxLength)) {
        		setLength(maxLength);
        	}
    	}
    }

    public Length getLength() {
		String text = lengthField.getText();
		if (StringUtils.isEmpty(text)) {
			return UnknownLength.getInstance();
		}
		
		// Either decimal separator is accepted, so "2,5" is read as 2.5 in the current unit and
		// then converted to metres.
		String s = text.replaceAll(",", ".");
		return lengthUnit.convertToMeters(Double.valueOf(s));
	}

    protected void updateLengthUnit() {
		// The length is read with the old unit before the unit is replaced; reading it afterwards
		// would treat the same digits as the new unit.
		Length length = getLength();
		this.lengthUnit = this.lengthUnitSelection.getLengthUnit();
		setLength(length);
		saveLengthValue();
		updateLengthUnitAbbrevLabel();
    }

	public void setLength(Length length) {
		double converted = this.lengthUnit.convertFromMeters(length);
		this.lengthField.setText(DECIMAL_FORMAT.format(converted));
	}

	protected void updateLengthUnitAbbrevLabel() {
        this.lengthAbbrevLabel.setText(this.lengthUnit.getAbbrev());
	}


	protected UnaryOperator<TextFormatter.Change> createTextFieldFilter() {
        return (TextFormatter.Change change) -> {
            // Accepts inserted text made only of digits, points and commas, including the empty
            // text of a deletion; returning null rejects the edit.
            if (change.getText().matches("[[.,]0-9]*")) {
                return change;
            }
            return null;
        };
	}

	protected void addListenerToVerifyTextInput() {
		// Reverts input that is not a number or has more than two decimals
		this.lengthField.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (newValue.length() == 0) {
				return;
			}
			String s = newValue.replaceAll(",", ".");
			try {
				// Parsed only to test that the text is a number; setting oldValue fires this
				// listener again with text that already passed.
				Double.valueOf(s);
			} catch (NumberFormatException e) {
				this.lengthField.setText(oldValue);
				return;
			}

			int indexOf = s.indexOf('.');
			// Decimals are counted only when the point has characters on both sides, so "1.234" is
			// reverted while "1.23" is kept.
			if ((indexOf > 0 && indexOf < s.length() - 1)) {
				String sub = s.substring(indexOf + 1);
				if (sub.length() > 2) {
					this.lengthField.setText(oldValue);
				}
			}
		});
	}
}
