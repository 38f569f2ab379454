/*
 * Base for a transmit-power text field whose subclasses only store and return the raw double
 * shown; the shown unit, dBm or mW, comes from a PowerUnitSetting. Shown numbers are rounded to
 * three decimals, so two static maps link each rounded number back to the exact value it came
 * from. These links let values read from the field or converted between units avoid drift.
 * Defaults depend on the frequency band, and disabled or unknown power is shown as -100 dBm or 0
 * mW. EIRP is computed from the read-back power plus the antenna's gain.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class TransmitPowerController {

    /**
     * Formats with at most three fraction digits, using the project's locale symbols for the
     * decimal separator.
     */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###", Localization.getDecimalFormatSymbols());
    public static final double TRANSMISSION_POWER_NULL_VALUE = Double.NaN;
    public static final double TRANSMISSION_POWER_MW_MINIMUM_VALUE = 0.001;
    public static final double TRANSMISSION_POWER_DBM_MINIMUM_VALUE = -30.0;
    public static final double TRANSMISSION_POWER_MW_MAXIMUM_VALUE = 1000000.0;
    public static final double TRANSMISSION_POWER_DBM_MAXIMUM_VALUE = 60.0;
    public static final double TRANSMISSION_POWER_MW_DEFAULT_VALUE_5GHZ = 25.0;
    public static final double TRANSMISSION_POWER_DBM_DEFAULT_VALUE_5GHZ = 14.0;
    public static final double TRANSMISSION_POWER_MW_DEFAULT_VALUE_2_4GHZ = 6.31;
    public static final double TRANSMISSION_POWER_DBM_DEFAULT_VALUE_2_4GHZ = 8.0;
    public static final double TRANSMISSION_POWER_MW_DISABLED_VALUE = 0.0;
    public static final double TRANSMISSION_POWER_DBM_DISABLED_VALUE = -100.0;
    /**
     * These are the exact dBm forms of the mW defaults, since 10·log10(25) ≈ 13.9794 and
     * 10·log10(6.31) ≈ 8.0003; the rounded forms are what the field shows.
     */
    public static final double UNROUNDED_DBM_DEFAULT_VALUE_5GHZ = 13.9794000867203767858418888451593;
    public static final double UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ = 8.0002935924;
    public static final double ROUNDED_DBM_DEFAULT_VALUE_5GHZ = 13.98;
    public static final double ROUNDED_DBM_DEFAULT_VALUE_2_4GHZ = 8.0;
    public static final double ROUNDED_MW_DEFAULT_VALUE_5GHZ = 25.0;
    public static final double ROUNDED_MW_DEFAULT_VALUE_2_4GHZ = 6.31;
    /**
     * Keys are numbers as shown in the field and values are the exact numbers behind them. Both
     * maps are static, so entries added by any controller are seen by all of them.
     */
    protected static final Map<Double, Double> roundMapMWValues = new HashMap<>();
    protected static final Map<Double, Double> roundMapDBmValues = new HashMap<>();
    /**
     * Static, so the most recent constructor or updateFrequencyBand call of any instance decides
     * it for all instances.
     */
    protected static Power defaultMWPower;

    protected final PowerUnitSetting txPowerUnitSelection;
    public static final double CABLE_LOSS = 0.0;
    protected FrequencyBand frequencyBand;

    public TransmitPowerController(final PowerUnitSetting txPowerUnitSelection,
                                   FrequencyBand frequencyBand) {
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.frequencyBand = frequencyBand;
        initDefaultValues();
    }

    /**
     * Seeds the maps so that 14.0 and 13.98 dBm both read back as 13.9794… dBm and 8.0 dBm reads
     * back as 8.0003 dBm; the mW defaults map to themselves. Runs on every construction, and
     * repeated puts just rewrite the same pairs.
     */
    protected void initDefaultValues() {
        roundMapDBmValues.put(TRANSMISSION_POWER_DBM_DEFAULT_VALUE_5GHZ, UNROUNDED_DBM_DEFAULT_VALUE_5GHZ);
        roundMapDBmValues.put(TRANSMISSION_POWER_DBM_DEFAULT_VALUE_2_4GHZ, UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ);
        roundMapDBmValues.put(ROUNDED_DBM_DEFAULT_VALUE_5GHZ, UNROUNDED_DBM_DEFAULT_VALUE_5GHZ);
        roundMapMWValues.put(ROUNDED_MW_DEFAULT_VALUE_5GHZ, TRANSMISSION_POWER_MW_DEFAULT_VALUE_5GHZ);
        roundMapDBmValues.put(ROUNDED_DBM_DEFAULT_VALUE_2_4GHZ, UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ);
        roundMapMWValues.put(ROUNDED_MW_DEFAULT_VALUE_2_4GHZ, TRANSMISSION_POWER_MW_DEFAULT_VALUE_2_4GHZ);
        updateDefaultMWPower();
    }

    private void updateDefaultMWPower() {

        // FrequencyBand.TWO picks the 2.4 GHz default; every other band falls to the 5 GHz
        // default, as in the static getters below.
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            defaultMWPower = SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_2_4_GHZ;
        } else {
            defaultMWPower = SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_5_GHZ;
        }
    }

    public void updateFrequencyBand(FrequencyBand frequencyBand) {
        this.frequencyBand = frequencyBand;
        updateDefaultMWPower();
    }

    public static double getDefaultTransmissionPowerMW(FrequencyBand frequencyBand) {
        return frequencyBand.equals(FrequencyBand.TWO) ? TRANSMISSION_POWER_MW_DEFAULT_VALUE_2_4GHZ : TRANSMISSION_POWER_MW_DEFAULT_VALUE_5GHZ;
    }

    public static double getDefaultTransmissionPowerDBM(FrequencyBand frequencyBand) {
        return frequencyBand.equals(FrequencyBand.TWO) ? TRANSMISSION_POWER_DBM_DEFAULT_VALUE_2_4GHZ : TRANSMISSION_POWER_DBM_DEFAULT_VALUE_5GHZ;
    }

    public static double getDefaultUnroundedDBM(FrequencyBand frequencyBand) {
        return frequencyBand.equals(FrequencyBand.TWO) ? UNROUNDED_DBM_DEFAULT_VALUE_2_4GHZ : UNROUNDED_DBM_DEFAULT_VALUE_5GHZ;
    }

    /**
     * With dBm shown, a known power equal to the band's default mW, or to its exact dBm, is
     * displayed as the rounded default (14.0 or 8.0), not as 13.979…. Unknown power writes the
     * disabled value directly, because setTransmitPower would leave the field untouched for it.
     */
    public void setUpTransmitPowerValueToTextField(final Power transmitPower) {
        if (transmitPower.isKnown()) {
            if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
                if (transmitPower.toMilliWatts() == getDefaultTransmissionPowerMW(frequencyBand) ||
                        transmitPower.dBmValue() == getDefaultUnroundedDBM(frequencyBand)) {
                    setTransmitPower(Power.dBm(getDefaultTransmissionPowerDBM(frequencyBand)));
                } else {
                    setTransmitPower(transmitPower);
                }
            } else {
                setTransmitPower(transmitPower);
            }
        } else {
            if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
                setTransmitPowerFieldValue(TRANSMISSION_POWER_DBM_DISABLED_VALUE);
            } else {
                setTransmitPowerFieldValue(TRANSMISSION_POWER_MW_DISABLED_VALUE);
            }
        }

    }

    public abstract void setTransmitPowerFieldValue(double power);

    public abstract double getTransmitPowerFieldValue();

    public void setTransmitPower(final Power transmitPower) {
        PowerUnit powerUnit = txPowerUnitSelection.getPowerUnit();
        // Unknown power, exactly 0 mW, or a dBm value the unit does not accept makes this a no-op,
        // so the field keeps its previous content.
        if (transmitPower instanceof UnknownPower || transmitPower.toMilliWatts() == 0.0 ||
                !powerUnit.isNumberCheckeable(transmitPower.dBmValue())) {
            return;
        }

        if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
            setTransmitPowerFieldValue(transmitPower.dBmValue());
        } else {
            setTransmitPowerFieldValue(transmitPower.toMilliWatts());
        }

    }

    public Power getTransmitPower() {
        // The shown number is first mapped to its exact value. Example: 14.0 in dBm mode reads
        // back as Power.dBm(13.9794…), which is 25 mW. Values below the unit's minimum give
        // UnknownPower.
        double transmitPowerFieldValue = getUnroundedTransmitPowerFieldValue(getPowerUnitMap());
        if (transmitPowerFieldValue == Double.NaN || isDisabledPower(txPowerUnitSelection.getPowerUnit(), transmitPowerFieldValue)) {
            return UnknownPower.getInstance();
        } else if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
            return Power.dBm(transmitPowerFieldValue);
        }

        return Power.milliWatts(transmitPowerFieldValue);
    }

    /**
     * BigDecimal takes the double's exact binary value and rounds it half-up to three decimals,
     * e.g. 13.97940008 becomes 13.979; NaN or infinity gives 0.0.
     */
    public static double roundGivenValue(double unroundedMWValue) {
        if (Double.isInfinite(unroundedMWValue) || Double.isNaN(unroundedMWValue)) {
            return 0.0;
        }
        BigDecimal bigDecimal = new BigDecimal(unroundedMWValue);
        bigDecimal = bigDecimal.setScale(3, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    protected Map<Double, Double> getPowerUnitMap() {
        if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
            return roundMapDBmValues;
        } else {
            return roundMapMWValues;
        }
    }

    /**
     * updateTransmitPowerField treats the field's current number as being in the other unit and
     * converts it, so it must look that number up in the other unit's map.
     */
    protected Map<Double, Double> getOppositePowerUnitMap() {
        if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
            return roundMapMWValues;
        } else {
            return roundMapDBmValues;
        }
    }

    /**
     * A number with no entry is returned as shown.
     */
    public double getUnroundedTransmitPowerFieldValue(Map<Double, Double> roundedToUnroundedMap) {
        double transmitPowerFieldValue = getTransmitPowerFieldValue();

        if (roundedToUnroundedMap.containsKey(Double.valueOf(transmitPowerFieldValue))) {
            return roundedToUnroundedMap.get(transmitPowerFieldValue);
        }
        return transmitPowerFieldValue;
    }

    /**
     * Converts the shown number into the currently selected unit. Example: 25 mW switched to dBm
     * becomes about 13.979; if that equals the dBm of defaultMWPower, the band's rounded default
     * is shown instead. The other way, 14.0 dBm is mapped to 13.9794…, turned into watts and
     * multiplied by 1000 to give about 25 mW.
     */
    protected void updateTransmitPowerField() {
        Map<Double, Double> roundedToUnroundedMap = getOppositePowerUnitMap();
        double oppositeUnroundedTransmitPowerFieldValue = getUnroundedTransmitPowerFieldValue(roundedToUnroundedMap);
        if (Double.isNaN(oppositeUnroundedTransmitPowerFieldValue) ||
                Double.isInfinite(oppositeUnroundedTransmitPowerFieldValue)) {
            return;
        }

        double value;
        if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
            // A disabled 0 mW becomes -100 dBm rather than being converted, which would give
            // negative infinity.
            if (oppositeUnroundedTransmitPowerFieldValue == TRANSMISSION_POWER_MW_DISABLED_VALUE) {
                setTransmitPowerFieldValue(TRANSMISSION_POWER_DBM_DISABLED_VALUE);
                return;
            }
            Power power = Power.milliWatts(oppositeUnroundedTransmitPowerFieldValue);
            if (Double.isNaN(power.dBmValue()) || Double.isInfinite(power.dBmValue())) {
                return;
            }

            value = power.dBmValue();

            if (value == defaultMWPower.dBmValue()) {
                value = getDefaultTransmissionPowerDBM(frequencyBand);
            }

        } else {
            if (oppositeUnroundedTransmitPowerFieldValue == TRANSMISSION_POWER_DBM_DISABLED_VALUE) {
                setTransmitPowerFieldValue(TRANSMISSION_POWER_MW_DISABLED_VALUE);
                return;
            }

            double milliWattsTransmitPower = Power.dBmToWatts(oppositeUnroundedTransmitPowerFieldValue);
            if (Double.isNaN(milliWattsTransmitPower) || Double.isInfinite(milliWattsTransmitPower)) {
                return;
            }

            value = milliWattsTransmitPower * 1000.0;
        }

        // The rounded-to-exact link is stored before the field is set, so a later read of the
        // rounded display gets back the exact converted value.
        addUnroundedTransmitPowerFieldValue(roundGivenValue(value), value);
        setTransmitPowerFieldValue(value);

    }

    /**
     * The first value stored for a rounded key is kept; later values that round to the same key do
     * not overwrite it.
     */
    protected void addUnroundedTransmitPowerFieldValue(double numberInMW, double unroundedNumberInMW) {
        Map<Double, Double> roundedToUnroundedMap = getPowerUnitMap();

        if (!roundedToUnroundedMap.containsKey(Double.valueOf(numberInMW))) {
            roundedToUnroundedMap.put(numberInMW, unroundedNumberInMW);
        }
    }

    /**
     * Disabled means the dBm value fails the unit's check, the power is unknown, or powerValue is
     * below the minimum for the unit (0.001 mW or -30 dBm).
     */
    public static boolean isDisabledPower(PowerUnit powerUnit, Power power, double powerValue) {
        return (!powerUnit.isNumberCheckeable(power.dBmValue()) ||
                power instanceof UnknownPower ||
                !powerUnit.isPowerAboveOrEqualToMinimum(powerUnit, powerValue,
                        TRANSMISSION_POWER_MW_MINIMUM_VALUE,
                        TRANSMISSION_POWER_DBM_MINIMUM_VALUE));

    }

    public static boolean isDisabledPower(PowerUnit powerUnit, double powerValue) {
        return (!powerUnit.isNumberCheckeable(powerValue) ||
                !powerUnit.isPowerAboveOrEqualToMinimum(powerUnit, powerValue,
                        TRANSMISSION_POWER_MW_MINIMUM_VALUE,
                        TRANSMISSION_POWER_DBM_MINIMUM_VALUE));

    }

    public Power getDefaultMWPower() {
        return defaultMWPower;
    }


    /**
     * Non-positive power gives 0.0. Otherwise the result is the dBm value plus the antenna's
     * maximum gain, e.g. 20 dBm with 3 dBi gives 23.0.
     */
    public double calculateEIRP(final AntennaType antenna) {
        return (getTransmitPower().getValue() <= 0.0) ? 0.0 : calculateEIRP(getTransmitPower().dBmValue(), antenna);
    }

    public static double calculateEIRP(final double txPower, final AntennaType antenna) {
        // The added 0 matches CABLE_LOSS, and the sum is rounded to three decimals like displayed
        // field values.
        return roundGivenValue(txPower + 0 + antenna.getMaximumGainForRegulatoryDomainEIRPCalculation());
    }

}
