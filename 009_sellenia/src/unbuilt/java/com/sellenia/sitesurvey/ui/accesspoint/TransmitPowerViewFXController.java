/*
 * Keeps a transmit-power text field, an EIRP label and an ObjectProperty<Power> in step for one
 * frequency band, in the unit picked by the power-unit setting. Typed text is filtered and checked
 * as it changes. When focus leaves or Enter is pressed, the text is clamped and written to the
 * property, then the EIRP label is refreshed and the UpdateListener told. On a unit switch the
 * text is first converted to the new unit, then saved. Two per-unit maps pair rounded displayed
 * values with precise ones, so a shown default reads back as its unrounded constant.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.support.PowerUnitSetting;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;

import org.apache.commons.lang.StringUtils;

public class TransmitPowerViewFXController {

    /**
     * Returned by getTransmitPowerFieldValue for empty text; boxed Double.equals treats NaN as
     * equal to itself, which the check in limitTransmitPowerToAllowedRange depends on.
     */
    private static final double TRANSMIT_POWER_NULL_VALUE = Double.NaN;
    /**
     * Sentinels meaning no power in each unit: setTransmitPowerFieldValue shows the active unit's
     * one as an empty field, and updateTransmitPowerField turns one into the other on a unit
     * switch.
     */
    private static final double TRANSMIT_POWER_MW_DISABLED_VALUE = 0;
    private static final double TRANSMIT_POWER_DBM_DISABLED_VALUE = -100.0;
    /**
     * Precise values paired by band with the ROUNDED_ constants below; the 5 and 6 GHz constants
     * are equal, so the rounded-key entries added for them in getRoundMapDBMValues coincide.
     */
    private static final double UNROUNDED_DBM_DEFAULT_VALUE_6GHZ = 13.979400086720377;
    private static final double UNROUNDED_DBM_DEFAULT_VALUE_5GHZ = 13.979400086720377;
    private static final double UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ = 8.0002935924;

    private static final double ROUNDED_DBM_DEFAULT_VALUE_6GHZ = 13.98;
    private static final double ROUNDED_DBM_DEFAULT_VALUE_5GHZ = 13.98;
    private static final double ROUNDED_DBM_DEFAULT_VALUE_2_4GHZ = 8.0;

    private static final double ROUNDED_MW_DEFAULT_VALUE_6GHZ = 25.0;
    private static final double ROUNDED_MW_DEFAULT_VALUE_5GHZ = 25.0;
    private static final double ROUNDED_MW_DEFAULT_VALUE_2_4GHZ = 6.31;

    /**
     * Added to the transmit power in calculateEIRP; at 0, EIRP is just power plus antenna gain.
     */
    private static final double CABLE_LOSS = 0;

    /**
     * Formats at most three fraction digits with the locale's symbols, so the separator may be a
     * comma; both parse sites replace commas with dots first.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###", Localization.getDecimalFormatSymbols());

    /**
     * Lookup tables keyed by a displayed field value; getUnroundedTransmitPowerFieldValue swaps a
     * matching field value for the mapped one, and addUnroundedTransmitPowerFieldValue adds
     * entries during unit conversion, so the maps grow but never lose or overwrite an entry.
     */
    private final Map<Double, Double> roundMapMWValues;
    private final Map<Double, Double> roundMapDBmValues;
    private final PowerUnitSetting txPowerUnitSelection;
    private final TextField transmitPowerTextField;
    private final Label eirpLabel;
    private final Label titleLabel;
    private final ObjectProperty<Power> transmitPower;
    private final ObjectSelection<AccessPointType> accessPointTypeSelection;
    private final FrequencyBand frequencyBand;
    /**
     * True only inside saveTransmitPowerValue; while set, a disabled field reads as empty text.
     */
    private boolean readEnabledFieldOnly;

    public TransmitPowerViewFXController(ObjectProperty<Power> transmitPower, ObjectSelection<AccessPointType> accessPointTypeSelection, PowerUnitSetting txPowerUnitSelection, TextField transmitPowerTextField, Label eirpLabel, Label titleLabel, FrequencyBand frequencyBand, UpdateListener updateListener) {
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.frequencyBand = frequencyBand;
        this.roundMapMWValues = getRoundMapMWValues();
        this.roundMapDBmValues = getRoundMapDBMValues();
        this.transmitPowerTextField = transmitPowerTextField;
        this.accessPointTypeSelection = accessPointTypeSelection;
        this.transmitPower = transmitPower;
        this.eirpLabel = eirpLabel;
        this.titleLabel = titleLabel;
        // The character filter is installed first; the field is then filled from the property
        // before any listener is attached, so the initial text triggers no check or save.
        this.transmitPowerTextField.setTextFormatter(new TextFormatter(createTextFieldFilter()));
        this.setUpTransmitPowerValueToTextField(this.transmitPower.getValue());
        this.addListenerToVerifyTextInput();
        this.addUpdateListenerForTxPowerUnitSelection();
        this.addChangeListenerToTextField(updateListener);
    }

    private Map<Double, Double> getRoundMapMWValues() {
        Map<Double, Double> map = new HashMap<>();
        // Maps each band's default mW value from TransmitPowerConstants to the mW constant named
        // for that band; when the field shows a key, getTransmitPower uses the mapped value
        // instead.
        map.put((TransmitPowerConstants.getDefaultTransmitPowerMW(FrequencyBand.SIX)), ROUNDED_MW_DEFAULT_VALUE_6GHZ);
        map.put((TransmitPowerConstants.getDefaultTransmitPowerMW(FrequencyBand.FIVE)), ROUNDED_MW_DEFAULT_VALUE_5GHZ);
        map.put((TransmitPowerConstants.getDefaultTransmitPowerMW(FrequencyBand.TWO)), ROUNDED_MW_DEFAULT_VALUE_2_4GHZ);
        return map;
    }

    // maps displayed dBm values to their unrounded values
    private Map<Double, Double> getRoundMapDBMValues() {
        // Two key sets lead to the same precise constants, the TransmitPowerConstants dBm defaults
        // and the rounded dBm constants, so a field showing 13.98 reads back as
        // UNROUNDED_DBM_DEFAULT_VALUE_5GHZ.
        Map<Double, Double> map = new HashMap<>();
        map.put((TransmitPowerConstants.getDefaultTransmitPowerDBM(FrequencyBand.SIX)), UNROUNDED_DBM_DEFAULT_VALUE_6GHZ);
        map.put((TransmitPowerConstants.getDefaultTransmitPowerDBM(FrequencyBand.FIVE)), UNROUNDED_DBM_DEFAULT_VALUE_5GHZ);
        map.put((TransmitPowerConstants.getDefaultTransmitPowerDBM(FrequencyBand.TWO)), UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ);
        map.put(ROUNDED_DBM_DEFAULT_VALUE_6GHZ, UNROUNDED_DBM_DEFAULT_VALUE_6GHZ);
        map.put(ROUNDED_DBM_DEFAULT_VALUE_5GHZ, UNROUNDED_DBM_DEFAULT_VALUE_5GHZ);
        map.put(ROUNDED_DBM_DEFAULT_VALUE_2_4GHZ, UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ);
        return map;
    }

    /**
     * Known, non-zero powers the unit accepts are written in the current unit; anything else
     * becomes that unit's disabled sentinel, which displays as an empty field.
     */
    private void setUpTransmitPowerValueToTextField(Power power) {
        if (power.isKnown() && power.toMilliWatts() != 0 && txPowerUnitSelection.getTxPowerUnit().isNumberCheckeable(power.dBmValue())) {
            if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
                // A power equal to the band default, matched by its mW value or the precise dBm
                // constant, shows the TransmitPowerConstants dBm default instead of the computed
                // dBm.
                if (power.toMilliWatts() == TransmitPowerConstants.getDefaultTransmitPowerMW(frequencyBand) || power.dBmValue() == getDefaultUnroundedDBM(frequencyBand)) {
                    setTransmitPowerFieldValue(TransmitPowerConstants.getDefaultTransmitPowerDBM(frequencyBand));
                } else {
                    setTransmitPowerFieldValue(power.dBmValue());
                }
            } else {
                setTransmitPowerFieldValue(power.toMilliWatts());
            }
        } else {
            if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
                setTransmitPowerFieldValue(TRANSMIT_POWER_DBM_DISABLED_VALUE);
            } else {
                setTransmitPowerFieldValue(TRANSMIT_POWER_MW_DISABLED_VALUE);
            }
        }
    }

    private void setTransmitPowerFieldValue(double value) {
        // The && pairs bind before ||, so text is cleared only for the active unit's sentinel:
        // -100 empties the field in dBm but shows as "-100" in mW.
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS) && value == TRANSMIT_POWER_DBM_DISABLED_VALUE || txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.MILLIWATTS) && value == TRANSMIT_POWER_MW_DISABLED_VALUE) {
            transmitPowerTextField.setText("");
        } else {
            // Rounds to three decimals, then formats, e.g. 1.23456 becomes "1.235", or "1,235"
            // where the locale uses a comma.
            transmitPowerTextField.setText(DECIMAL_FORMAT.format(roundGivenValue(value)));
        }
    }

    private static double getDefaultUnroundedDBM(FrequencyBand frequencyBand) {
        // Any band other than the three named ones falls back to the 5 GHz constant.
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            return UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ;
        } else if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return UNROUNDED_DBM_DEFAULT_VALUE_5GHZ;
        } else if (FrequencyBand.SIX.equals(frequencyBand)) {
            return UNROUNDED_DBM_DEFAULT_VALUE_6GHZ;
        }
        return UNROUNDED_DBM_DEFAULT_VALUE_5GHZ;
    }

    private static double roundGivenValue(double value) {
        // NaN or infinity yields 0; otherwise the BigDecimal is built from the double's exact
        // binary value and rounded half-up to three decimals.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return 0;
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(3, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public static boolean isDisabledPower(PowerUnit powerUnit, Power power, double transmitPowerFieldValue) {
        // Returns false, a usable power, only when the unit accepts the dBm value, the power is
        // not UnknownPower and the field value passes the unit's minimum check with 0.001 and
        // -30.0, the floors limitTransmitPowerToAllowedRange clamps to.
        if (powerUnit.isNumberCheckeable(power.dBmValue()) && !(power instanceof UnknownPower) && powerUnit.isPowerAboveOrEqualToMinimum(powerUnit, transmitPowerFieldValue, 0.001, -30.0)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isDisabledPower(PowerUnit powerUnit, double transmitPowerFieldValue) {
        // Like the overload above, but tests the field value itself rather than a Power's dBm
        // value; getTransmitPower uses this one.
        if (powerUnit.isNumberCheckeable(transmitPowerFieldValue) && powerUnit.isPowerAboveOrEqualToMinimum(powerUnit, transmitPowerFieldValue, 0.001, -30.0)) {
            return false;
        } else {
            return true;
        }
    }

    public static double calculateEIRP(double transmitPowerDBM, AntennaType antennaType) {
        // Sums power, CABLE_LOSS and the antenna's maximum gain, rounded to three decimals, e.g.
        // 13.98 + 0 + 3.0 gives 16.98.
        return roundGivenValue(transmitPowerDBM + CABLE_LOSS + antennaType.getMaximumGainForRegulatoryDomainEIRPCalculation());
    }

    private void addListenerToVerifyTextInput() {
        transmitPowerTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Empty text and a lone minus are allowed as intermediate input; other unparseable
            // text reverts, e.g. typing a second dot after "1.2" gives "1.2.", which fails and
            // restores "1.2". The reset re-enters this listener with the old, parseable text.
            if (newValue.length() == 0 || newValue.equals("-")) {
                return;
            }
            try {
                Double.valueOf(newValue.replaceAll(",", "."));
            } catch (NumberFormatException e) {
                transmitPowerTextField.setText(oldValue);
            }
        });
    }

    private void addUpdateListenerForTxPowerUnitSelection() {
        // Runs on the JavaFX thread; conversion comes first because the field still holds the
        // previous unit's text, and saving reads it as the new unit.
        txPowerUnitSelection.addUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> {
            updateTransmitPowerField();
            saveTransmitPowerValue();
            updateEIRPLabel(findRadioType());
        }));
    }

    private UnaryOperator<TextFormatter.Change> createTextFieldFilter() {
        return c -> {
            // The pattern is the union of '.', ',', '-' and digits, so inserted text made only of
            // those passes; deletions carry empty text and always pass, and returning null rejects
            // the change.
            if (c.getText().matches("[[.,-]0-9]*")) {
                return c;
            } else {
                return null;
            }
        };
    }

    public double getTransmitPowerFieldValue() {
        String text;
        // While saving, a disabled field counts as empty, so its text is not read into the
        // property.
        if (readEnabledFieldOnly) {
            text = transmitPowerTextField.isDisabled() ? "" : transmitPowerTextField.getText();
        } else {
            text = transmitPowerTextField.getText(); // normal get text from text field
        }
        // Empty text gives the NaN sentinel; other text is parsed after commas become dots, e.g.
        // "12,5" gives 12.5, and text that does not parse throws NumberFormatException.
        if (StringUtils.isEmpty(text)) {
            return TRANSMIT_POWER_NULL_VALUE;
        }
        return Double.valueOf(text.replaceAll(",", "."));
    }

    public void saveTransmitPowerValue() {
        // Clamping comes first so the stored power matches the text the field ends up showing; the
        // flag is reset in finally even if reading or setting throws.
        limitTransmitPowerToAllowedRange();
        try {
            readEnabledFieldOnly = true;
            transmitPower.set(getTransmitPower());
        } finally {
            readEnabledFieldOnly = false;
        }
    }

    private void addChangeListenerToTextField(UpdateListener updateListener) {
        // Losing focus and pressing Enter both commit the field through loseFocusAction.
        transmitPowerTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                loseFocusAction(updateListener);
            }
        });
        transmitPowerTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                loseFocusAction(updateListener);
            }
        });
    }

    private void loseFocusAction(UpdateListener updateListener) {
        // Saving precedes the label update because calculateEIRP reads the field, which saving may
        // have clamped or cleared; listeners are told only after both.
        saveTransmitPowerValue();
        updateEIRPLabel(findRadioType());
        updateListener.stateUpdated();
    }

    private void limitTransmitPowerToAllowedRange() {
        // A lone minus, let through by the input check, is cleared here because it cannot be
        // parsed.
        if (transmitPowerTextField.getText().equals("-")) {
            transmitPowerTextField.setText("");
            return;
        }
        Double transmitPowerValue = getTransmitPowerFieldValue();
        if (transmitPowerValue.equals(TRANSMIT_POWER_NULL_VALUE)) {
            return;
        }
        // Clamps to -30..60 dBm or 0.001..1000000 mW, e.g. 75 in dBm becomes 60 and 0.0001 in mW
        // becomes 0.001. Both checks test the value read before clamping; the ranges do not
        // overlap, so at most one bound applies.
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS) && transmitPowerValue < -30) {
            setTransmitPowerFieldValue(-30.0);
        } else if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.MILLIWATTS) && transmitPowerValue < 0.001) {
            setTransmitPowerFieldValue(0.001);
        }
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS) && transmitPowerValue > 60) {
            setTransmitPowerFieldValue(60.0);
        } else if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.MILLIWATTS) && transmitPowerValue > 1000000) {
            setTransmitPowerFieldValue(1000000.0);
        }
    }

    private Optional<RadioType> findRadioType() {
        // First radio type of the selected access-point type on this controller's band, or empty
        // when there is none.
        return accessPointTypeSelection.getSelectedObject().radioTypes().filter(radioType -> radioType.getFrequencyBand().equals(frequencyBand)).findFirst();
    }

    public void setUpTransmitPowerValueToTextField() {
        // Disables the field and EIRP label when the selected type has no radio on this band, then
        // saves, where a disabled field reads as empty, and refreshes the label.
        Optional<RadioType> txPowerFilter = findRadioType();
        disableUIControls(!txPowerFilter.isPresent());
        saveTransmitPowerValue();
        updateEIRPLabel(txPowerFilter);
    }

    public boolean isAvailable() {
        // Reflects the title label's disabled state, which nothing in this class changes.
        return !titleLabel.isDisabled();
    }

    private void disableUIControls(boolean disabled) {
        transmitPowerTextField.setDisable(disabled);
        eirpLabel.setDisable(disabled);
    }

    private void updateEIRPLabel(Optional<RadioType> txPowerFilter) {
        String eIRPtext;
        // Shows Disabled when no radio type matches or EIRP is 0, which calculateEIRP returns for
        // a non-positive power; otherwise text like "(<EIRP label>: 16.98 <dBm unit>)".
        if (txPowerFilter.isPresent()) {
            double calculatedEIRP = calculateEIRP(txPowerFilter.get().getDefaultAntennaType());
            if (calculatedEIRP == 0) {
                eIRPtext = Messages.getString("AutoPlannerView.Disabled");
            } else {
                eIRPtext = calculatedEIRP + " " + Messages.getString("DefaultUnitFormat.DBm");
            }
        } else {
            eIRPtext = Messages.getString("AutoPlannerView.Disabled");
        }
        eirpLabel.setText("(" + Messages.getString("AutoPlannerView.EIRPLabel") + ": " + eIRPtext + ")");
    }

    public Power getTransmitPower() {
        // Swaps a known rounded field value for its precise one from the current unit's map, e.g.
        // 8.0 in dBm becomes UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ, then builds a Power in the
        // current unit; values isDisabledPower rejects give UnknownPower.
        double transmitPowerValue = getUnroundedTransmitPowerFieldValue(getPowerUnitMap());
        if (transmitPowerValue == TRANSMIT_POWER_NULL_VALUE || isDisabledPower(txPowerUnitSelection.getTxPowerUnit(), transmitPowerValue)) {
            return UnknownPower.getInstance();
        } else {
            if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
                return Power.dBm(transmitPowerValue);
            } else {
                return Power.milliWatts(transmitPowerValue);
            }
        }
    }

    private Map<Double, Double> getPowerUnitMap() {
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
            return roundMapDBmValues;
        } else {
            return roundMapMWValues;
        }
    }

    private Map<Double, Double> getOppositePowerUnitMap() {
        // Used during a unit switch: the setting already reports the new unit while the field
        // still holds the old unit's text, so lookups need the old unit's map.
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
            return roundMapMWValues;
        } else {
            return roundMapDBmValues;
        }
    }

    private double getUnroundedTransmitPowerFieldValue(Map<Double, Double> map) {
        double powerValue = getTransmitPowerFieldValue();
        // A value with no matching key is returned unchanged.
        if (map.containsKey(powerValue)) {
            return map.get(powerValue);
        }
        return powerValue;
    }

    private void updateTransmitPowerField() {
        // Converts the field text from the previous unit into the current one; an empty field
        // gives NaN and is left as it is.
        double oppTransmitPower = getUnroundedTransmitPowerFieldValue(getOppositePowerUnitMap());
        if (Double.isNaN(oppTransmitPower) || Double.isInfinite(oppTransmitPower)) {
            return;
        }
        if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
            // The mW sentinel 0 becomes the dBm sentinel, which shows as an empty field.
            if (oppTransmitPower == TRANSMIT_POWER_MW_DISABLED_VALUE) {
                setTransmitPowerFieldValue(TRANSMIT_POWER_DBM_DISABLED_VALUE);
                return;
            }
            Power power = Power.milliWatts(oppTransmitPower);
            if (Double.isNaN(power.dBmValue()) || Double.isInfinite(power.dBmValue())) {
                return;
            }
            // A result equal to the band's SimulatedWifiRadioImpl default in dBm is replaced
            // below, so a default keeps the same displayed text after conversion.
            double unroundedPowerValue = power.dBmValue();
            if (unroundedPowerValue == getDefaultMWPower(frequencyBand).dBmValue()) { // use the default dBm value of the band
                unroundedPowerValue = TransmitPowerConstants.getDefaultTransmitPowerDBM(frequencyBand);
            }
            // Records the precise value under its rounded key before display, e.g. 12.34567 under
            // 12.346, so a later read of the shown text recovers it; an existing key is kept.
            addUnroundedTransmitPowerFieldValue(roundGivenValue(unroundedPowerValue), unroundedPowerValue);
            setTransmitPowerFieldValue(unroundedPowerValue);
        } else {
            // The dBm sentinel -100 becomes the mW sentinel 0, shown as an empty field.
            if (oppTransmitPower == TRANSMIT_POWER_DBM_DISABLED_VALUE) {
                setTransmitPowerFieldValue(TRANSMIT_POWER_MW_DISABLED_VALUE);
            } else {
                // dBmToWatts gives watts, so the value is multiplied by 1000 for the milliwatts
                // this unit displays.
                double unroundedPowerValue = Power.dBmToWatts(oppTransmitPower);
                if (Double.isNaN(unroundedPowerValue) || Double.isInfinite(unroundedPowerValue)) {
                    return;
                }
                addUnroundedTransmitPowerFieldValue(roundGivenValue(unroundedPowerValue * 1000), unroundedPowerValue * 1000);
                setTransmitPowerFieldValue(unroundedPowerValue * 1000);
            }
        }
    }

    private Power getDefaultMWPower(FrequencyBand frequencyBand) {
        // Any other band falls back to the 5 GHz default, as in getDefaultUnroundedDBM.
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            return SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_2_4_GHZ;
        } else if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_5_GHZ;
        } else if (FrequencyBand.SIX.equals(frequencyBand)) {
            return SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_6_GHZ;
        }
        return SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_5_GHZ;
    }

    private void addUnroundedTransmitPowerFieldValue(double key, double value) {
        Map<Double, Double> roundedMapValues = getPowerUnitMap();
        // Adds only when the key is absent, so defaults and earlier conversions win over later
        // ones.
        if (!roundedMapValues.containsKey(key)) {
            roundedMapValues.put(key, value);
        }
    }

    public double calculateEIRP(AntennaType defaultAntennaType) {
        // A non-positive power value gives 0, shown as Disabled by updateEIRPLabel; otherwise the
        // power read from the field is converted to dBm for the static overload.
        if (getTransmitPower().getValue() <= 0) {
            return 0.0;
        }
        return calculateEIRP(getTransmitPower().dBmValue(), defaultAntennaType);
    }
}
