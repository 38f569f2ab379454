package com.sellenia.sitesurvey.ui.length;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Localization;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.UnknownLength;

import java.text.DecimalFormat;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang.StringUtils;

public class LengthEditorFX {

    /**
     * At most two fraction digits, matching the limit the text listener enforces.
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##",
            Localization.getDecimalFormatSymbols());

    protected final TextField lengthField;
    protected final Label lengthAbbrevLabel;
    protected final LengthUnitSetting lengthUnitSelection;
    protected final ObservableValue2<Length> lengthValue;
    /**
     * Lengths are kept in metres; the field shows them in the selected unit.
     */
    protected static final Length MIN_LENGTH = Length.metres(0);
    protected final Length maxLength;
    protected LengthUnit lengthUnit;

    /**
     * Length editor for Metric or Imperial values
     *
     * @param lengthField        Text field for length value
     * @param lengthAbbrevLabel  Label for length abbrev
     * @param lengthUnitSelection Current length unit setting
     * @param lengthValue        updatable length value
     */
    public LengthEditorFX(TextField lengthField,
            Label lengthAbbrevLabel,
            LengthUnitSetting lengthUnitSelection,
            ObservableValue2<Length> lengthValue) {
        // An unknown maximum means verifyInput applies no upper bound.
        this(lengthField, lengthAbbrevLabel, lengthUnitSelection, lengthValue, UnknownLength.getInstance());
    }

    /*
     * Constructor with "maxLength" parameter
     */
    public LengthEditorFX(TextField lengthField,
            Label lengthAbbrevLabel,
            LengthUnitSetting lengthUnitSelection,
            ObservableValue2<Length> lengthValue,
            Length maxLength) {
        this.lengthField = lengthField;
        this.lengthAbbrevLabel = lengthAbbrevLabel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.lengthValue = lengthValue;
        this.maxLength = maxLength;
        this.lengthUnit = lengthUnitSelection.getLengthUnit();

        this.lengthField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));

        addListenerToVerifyTextInput();
        addChangeListenerToTextField();
        updateLengthUnitAbbrevLabel();

        lengthUnitSelection.addUpdateListener((UpdateListener) () -> {
            // Unit changes are applied on the JavaFX application thread, which owns the field and
            // label.
            Platform.runLater(() -> updateLengthUnit());
        });
    }

    protected void addChangeListenerToTextField() {
        lengthField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // We have lost focus
            if (!newValue) {
                loseFocuseAction();
            }
        });

        // Save field value also when pressing enter
        lengthField.setOnKeyPressed((KeyEvent t) -> {
            if (t.getCode().equals(KeyCode.ENTER)) {
                loseFocuseAction();
            }
        });
    }

    protected void loseFocuseAction() {
        saveLengthValue();
        // Rewrites the field in the shared format, e.g. "2.50" is shown as 2.5 with the locale's
        // decimal separator.
        setLength(getLength());
    }

    public void saveLengthValue() {
        verifyInput();
        this.lengthValue.setValue(getLength());
    }

    protected void verifyInput() {
        Length length = getLength();

        // An empty field becomes 0, and values above a known maximum are capped at it.
        if (length instanceof UnknownLength || length.lessThan(MIN_LENGTH)) {
            setLength(MIN_LENGTH);
        } else if (!(this.maxLength instanceof UnknownLength)) {
            if (length.greaterThan(this.maxLength)) {
                setLength(this.maxLength);
            }
        }
    }

    /**
     * @return current length
     */
    public Length getLength() {
        String lengthStr = lengthField.getText();

        if (StringUtils.isEmpty(lengthStr)) {
            return UnknownLength.getInstance();
        }

        // A comma may be used as the decimal separator; replace it with a dot so that
        // Double.valueOf can parse the value.
        String replacedStr = lengthStr.replaceAll(",", ".");
        // Typed values are in the current unit and are converted to metres.
        return lengthUnit.convertToMeters(Double.valueOf(replacedStr));
    }

    protected void updateLengthUnit() {
        // Read the value with the old unit before switching so the length in metres is kept, e.g.
        // 10 ft is shown as 3.05 m.
        Length length = getLength();
        lengthUnit = lengthUnitSelection.getLengthUnit();

        setLength(length);
        // Saves what the field now shows, so the stored value is rounded to two decimals in the
        // new unit.
        saveLengthValue();
        updateLengthUnitAbbrevLabel();
    }

    public void setLength(Length length) {
        double lengthValue = lengthUnit.convertFromMeters(length);
        lengthField.setText(DECIMAL_FORMAT.format(lengthValue));
    }

    protected void updateLengthUnitAbbrevLabel() {
        lengthAbbrevLabel.setText(lengthUnit.getAbbrev());
    }

    protected UnaryOperator<Change> createTextFieldFilter() {

        UnaryOperator<Change> integerFilter = change -> {

            //The reason for "," -character in matches method (which is used bellow): User might use ","
            //in some languages. So it has to be filtered as well.
            if (change.getText().matches("[[.,]0-9]*")) {
                // Deletions carry empty text and always pass this check.
                return change;
            } else {
                return null;
            }
        };
        return integerFilter;
    }

    protected void addListenerToVerifyTextInput() {

        lengthField.textProperty().addListener((observable, oldValue, newValue) -> {

            // An empty field is allowed so the user can clear it before typing.
            if (newValue.length() == 0) {
                return;
            }

            // Some languages use "," as the decimal separator, so replace it with a dot.
            String newValue2 = newValue.replaceAll(",", ".");

            try {
                // Text such as "." or "1.2.3" passes the character filter but not this parse;
                // putting the old text back re-runs this listener with a value that already
                // passed.
                Double.valueOf(newValue2);
            } catch (NumberFormatException e1) {
                // Not a number: reject the change
                lengthField.setText(oldValue);
                return;
            }

            // At most two digits are allowed after the decimal point
            int indexOfFirst = newValue2.indexOf('.');

            // For example "1.234" is reverted while "1.23" is kept.
            if (indexOfFirst > 0 && indexOfFirst < newValue2.length() - 1 &&
                    newValue2.substring(indexOfFirst + 1).length() > 2) {

                // it does not say it is a error. It just rejects change, if there is too long value added
                lengthField.setText(oldValue);
            }
        });
    }

}
