/*
 * Edits an access point height in a text field, shown in the selected length unit with at most one
 * decimal place and clamped to 0–1000 metres. A text listener rejects bad keystrokes as they are
 * typed. saveLengthValue clamps the value before writing it to the shared ValueHolder. forceLength
 * skips the clamping and sets both the field and the holder directly.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ValueHolder;
import com.sellenia.wifi.physics.Length;

import java.text.DecimalFormat;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class AccessPointHeightEditorFX extends LengthEditorFX {

    protected final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.#", Localization.getDecimalFormatSymbols());

    protected final static Length MIN_LENGTH = Length.metres(0);
    protected final static Length MAX_LENGTH = Length.metres(1000);

    public AccessPointHeightEditorFX(TextField lengthField,
                                     Label meterLabel,
                                     LengthUnitSetting lengthUnitSelection,
                                     ValueHolder<Length> lengthValue) {
        super(lengthField, meterLabel, lengthUnitSelection, lengthValue, MAX_LENGTH);
    }

    public void forceLength(Length length) {
        setLength(length);
        lengthValue.setValue(length);
    }

	@Override
	public void saveLengthValue() {
		Length length = getLength();
		// An unknown length leaves the holder untouched. Otherwise the value is clamped first and
		// then read again, so the holder receives the clamped value rather than the typed one.
		if (length.isKnown()) {
			verifyInput();
			lengthValue.setValue(getLength());
		}
	}

	@Override
	public void verifyInput() {
		Length length = getLength();
		if (!length.isKnown()) {
			return;
		}
		// Check that length is between 0.0 .. 1000.0
		if (length.lessThan(MIN_LENGTH)) {
			// Clamping only rewrites the field text; for example, 1200 m becomes 1000. Storing the
			// value is left to saveLengthValue.
			setLength(MIN_LENGTH);
		} else if (length.greaterThan(MAX_LENGTH)) {
			setLength(MAX_LENGTH);
		}
	}

    @Override
    public void setLength(Length length) {
        if (length.isKnown()) {
            // The pattern #.# keeps at most one decimal, so a height of 2.54 in the selected unit
            // is shown as 2.5, using the locale's decimal symbol.
            double lengthInSelectedUnit = lengthUnit.convertFromMeters(length);
            lengthField.setText(DECIMAL_FORMAT.format(lengthInSelectedUnit));
        } else
            lengthField.clear();
    }

    public void setDefaultPromptText(Length length) {
        double lengthInSelectedUnit = lengthUnitSelection.getLengthUnit().convertFromMeters(length);
        lengthField.setPromptText(DECIMAL_FORMAT.format(lengthInSelectedUnit));
    }

    @Override
    public void addListenerToVerifyTextInput() {
        lengthField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.length() == 0)
                return;
            // Commas count as decimal points only for this check; the field text itself is never
            // rewritten.
            String text = newValue.replaceAll(",", ".");
            try {
                Double.valueOf(text);
            } catch (NumberFormatException e) {
                lengthField.setText(oldValue);
                return;
            }
            // Rejects a second decimal digit. For example, "12,34" becomes "12.34", the part after
            // the dot is "34", so the old text is restored. "12." and ".5" pass, because there the
            // dot is the last or the first character.
            int index = text.indexOf('.');
            if (index > 0 && index < (text.length() - 1)) {
                String decimal = text.substring(index + 1);
                if (decimal.length() > 1) {
                    lengthField.setText(oldValue);
                }
            }
        });
    }

}
