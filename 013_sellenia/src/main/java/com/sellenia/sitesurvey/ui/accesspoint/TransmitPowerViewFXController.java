/*
 * Binds a JavaFX text field, units label, EIRP label and title label to an observable transmit
 * power for one frequency band of the selected access point type. Keystrokes are filtered to
 * digits, dot, comma and minus, and text that no longer parses is reverted. A value is committed
 * when the field loses focus or Enter is pressed: it is clamped to a minimum, written to the
 * observable power, the EIRP label is recomputed from the band's radio type, and the caller's
 * update listener is notified. A change of the power unit setting reruns the label, field, save
 * and EIRP steps on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang.StringUtils;

public class TransmitPowerViewFXController extends TransmitPowerController{

    private final TextField transmitPowerTextField;
    private final Label unitsLabel;
    private final Label eirpLabel;
    private final Label titleLabel;
    /**
     * Written on every save; its value at construction seeds the field text.
     */
    private final ObservableValue2<Power> transmitPower;
    private final ObjectSelection<AccessPointType> accessPointTypeSelection;
    private final FrequencyBand frequencyBand;
    /**
     * Set only while saveTransmitPowerValue runs; while true, getTransmitPowerFieldValue reads a
     * disabled field as empty.
     */
    private boolean readEnabledFieldOnly;

    
    /**
     * Label roles follow the assignments below: autoPowerLabel becomes the EIRP label and
     * automaticValue the title label whose disabled state isAvailable reports.
     */
    public TransmitPowerViewFXController(ObservableValue2<Power> accessPointPowerTX, ObjectSelection<AccessPointType> accessPointSelection, PowerUnitSetting powerUnitSetting,
            TextField transmitPointValue, Label labelUnit,Label autoPowerLabel,Label automaticValue,FrequencyBand frequencyBand, UpdateListener updateListener) {
        super(powerUnitSetting,frequencyBand);
        this.transmitPowerTextField = transmitPointValue;
        this.accessPointTypeSelection = accessPointSelection;
        this.transmitPower = accessPointPowerTX;
        this.frequencyBand = frequencyBand;
        this.unitsLabel = labelUnit;
        this.eirpLabel = autoPowerLabel;
        this.titleLabel = automaticValue;
        
        this.transmitPowerTextField.setTextFormatter(new TextFormatter<>(createTextFieldFilter()));
        setUpTransmitPowerValueToTextField(accessPointPowerTX.getValue());
        // The text listener is attached only after the initial value is placed, so that first
        // value is not checked by it.
        addListenerToVerifyTextInput();
        updateUnitsLabel();
        addUpdateListenerForTxPowerUnitSelection();
        addChangeListenerToTextField(updateListener);
    }
    
        private void addListenerToVerifyTextInput() {        
            transmitPowerTextField.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

                String value = newValue;

                // An empty field or a lone minus sign is left alone, so a negative number can be
                // typed one character at a time.
                if (value.length() == 0 || value.equals("-")) {
                } else {
                    try {
                        // A comma counts as decimal separator: "1,5" becomes "1.5" and parses,
                        // while "1.2.3" or "." throw and the field reverts to its previous text;
                        // that reverting setText fires this listener once more.
                        value = value.replaceAll(",", ".");
                        Double.valueOf(value);
                    } catch (NumberFormatException e) {
                        transmitPowerTextField.setText(oldValue);
                    }
                }                
            });
        }

    private void addUpdateListenerForTxPowerUnitSelection() {
        // The refresh is posted to the JavaFX thread because it touches controls; label, field
        // text, save and EIRP run in that order, so the save reads whatever text
        // updateTransmitPowerField has just put in the field.
        txPowerUnitSelection.addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {

            updateUnitsLabel();
            updateTransmitPowerField();
            saveTransmitPowerValue();
            updateEIRPLabel(findRadioType());
        }));
    }    
    
    private void updateUnitsLabel() {
        unitsLabel.setText(txPowerUnitSelection.getPowerUnit().getName());
    }
    
    private UnaryOperator<TextFormatter.Change> createTextFieldFilter() {
        UnaryOperator<TextFormatter.Change> filter = c -> {
            // The class accepts digits, dot, comma and minus in any order; only the inserted text
            // is tested, so deletions (empty text) pass, and returning null drops the keystroke.
            // Text such as "1-2" still gets through here and is reverted by the text listener.
            if (c.getText().matches("[[.,-]0-9]*")) {
                return c;
            } else {
                return null;
            }
        };
        return filter;
    }
    
    
    @Override
    public void setTransmitPowerFieldValue(double value) {
        // && binds tighter than ||, so these are two alternatives: -100 in dBm or 0 in milliwatts
        // shows as an empty field; any other value is rounded by roundGivenValue and formatted
        // with DECIMAL_FORMAT.
        if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS) && value == -100 || txPowerUnitSelection.getPowerUnit().equals(PowerUnit.MILLIWATTS) && value == 0) {
            transmitPowerTextField.setText("");
        } else {
            transmitPowerTextField.setText(DECIMAL_FORMAT.format(roundGivenValue(value))); 
        }
    }

    @Override
    public double getTransmitPowerFieldValue() {
        String value;
        if (readEnabledFieldOnly) {
            value = transmitPowerTextField.isDisabled() ? "" : transmitPowerTextField.getText();
        } else {
            value = transmitPowerTextField.getText();
        }

        // Empty text, or a disabled field while saving, yields NaN; otherwise commas become dots,
        // so "12,5" returns 12.5.
        if (StringUtils.isEmpty(value)) {
            return Double.NaN;
        }
        return Double.valueOf(value.replaceAll(",", "."));
    }
    
    public void saveTransmitPowerValue() {
        // verifyInput runs first so any clamped text is what gets saved.
        verifyInput();
        try {
            // The finally block resets the flag even if getTransmitPower throws, so later reads of
            // the field are not affected.
            readEnabledFieldOnly = true;
            transmitPower.setValue(getTransmitPower());
        } finally {
            readEnabledFieldOnly = false;
        }
    }

    private void addChangeListenerToTextField(UpdateListener updateListener){

        // Losing focus and pressing Enter both commit; pressing Enter and then leaving the field
        // commits twice.
        transmitPowerTextField.focusedProperty().addListener((ChangeListener<Boolean>) (arg0, oldValue, newValue) -> {
            if (!newValue) { // newValue is focus
                loseFocusAction(updateListener);
            }
        });
        transmitPowerTextField.setOnKeyPressed(event -> {
            KeyEvent keyEvent = event;

            if (keyEvent.getCode().equals(KeyCode.ENTER)) { 
                loseFocusAction(updateListener);
            }
        });
        
    }
    
    /**
     * The value is saved before the EIRP label is recomputed, and the outside listener is told
     * last, after both are done.
     */
    private void loseFocusAction(UpdateListener updateListener) {
        saveTransmitPowerValue();
        updateEIRPLabel(findRadioType());
        updateListener.stateUpdated();
    }
    
    private void verifyInput() {
        // A lone minus sign is not a number, so it is cleared rather than parsed.
        if (transmitPowerTextField.getText().equals("-")) {
            transmitPowerTextField.setText("");
        } else {
            double value = getTransmitPowerFieldValue();
            if (value != Double.NaN) {
                // Values below the floor of the current unit are raised to it: -45 dBm becomes -30
                // and 0.0005 mW becomes 0.001, and -30 dBm equals 0.001 mW. Empty text gives NaN,
                // for which both comparisons are false, so nothing changes.
                if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS) && value < -30) {
                    setTransmitPowerFieldValue(-30);
                } else if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.MILLIWATTS) && value < 0.001) {
                    setTransmitPowerFieldValue(0.001);
                }
            }
        }
    }
    
    private Optional<RadioType> findRadioType() {
        // Returns the first radio type of the selected access point type whose band is this
        // controller's band, or empty when the type has none for it.
        return accessPointTypeSelection.getSelectedObject().radioTypes().filter(r -> r.getFrequencyBand().equals(frequencyBand)).findFirst();
    }
    
    public void setUpTransmitPowerValueToTextField() {
        Optional<RadioType> radioType = findRadioType();
        // With no radio type for the band all four controls are disabled, so the save that follows
        // reads the field as empty.
        disableUIControls(!radioType.isPresent());
        saveTransmitPowerValue();
        updateEIRPLabel(radioType);    
    }

    public boolean isAvailable() {     
        // Uses the title label's disabled flag, which disableUIControls sets together with the
        // other controls.
        return !titleLabel.isDisabled();
    }
    
    
    
    /**
     * Passing true disables all four controls, false enables them.
     */
    private void disableUIControls(boolean enabled) {        
        titleLabel.setDisable(enabled);
        transmitPowerTextField.setDisable(enabled);
        unitsLabel.setDisable(enabled);
        eirpLabel.setDisable(enabled);
    }
    
    private void updateEIRPLabel(Optional<RadioType> radioTypeOptional) {
        String eirpValueString;
        if (radioTypeOptional.isPresent()) {            
            // An EIRP of exactly 0 shows the same localized disabled text as a missing radio type;
            // otherwise the double is concatenated, so 17 prints as "17.0" before the dBm unit,
            // and the whole is wrapped as "(label: value)".
            double eirp = calculateEIRP(radioTypeOptional.get().getDefaultAntennaType());  
            if (eirp == 0) {
                eirpValueString = Messages.getString("AutoPlannerView.Disabled");
            } else {
                eirpValueString = eirp + " " + Messages.getString("DefaultUnitFormat.DBm");
            }                
        } else {
            eirpValueString = Messages.getString("AutoPlannerView.Disabled");
        }
        eirpLabel.setText("(" + Messages.getString("AutoPlannerView.EIRPLabel") + ": " + eirpValueString + ")");
    }
    
}
