/*
 * Stores and reads user preferences as key/value rows in a USER_SETTINGS table, using the injected
 * TransactionManager for every read and write. Each setter turns a typed value into a string or
 * boolean and upserts it under a fixed key, returning whether the update succeeded. Each getter
 * reads the raw value and returns a default when the row is missing, empty or cannot be parsed,
 * logging parse failures. Network capacity settings are kept per frequency band under keys built
 * from the band name, and go through one generic getter that takes a parsing function. Doubles,
 * and ints written through the number helper, are stored as the decimal form of their raw IEEE 754
 * bits rather than as readable numbers.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.ui.prefs.WarningSounds.Sounds;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Optional;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * Holds no state of its own apart from the TransactionManager, so instances sharing one manager
 * see the same stored values.
 */
public class UserSettings {

    static final Logger LOG = Logger.getLogger(UserSettings.class);

    /**
     * INSERT OR REPLACE makes every write an upsert keyed on PROPERTY_KEY, so writing a key twice
     * leaves one row holding the latest value.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO USER_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
    /**
     * Used for both string and boolean reads; the manager's queryString or queryBoolean decides
     * how the selected row is turned into a value.
     */
    private static final String GET_VALUE_QUERY = "SELECT * FROM USER_SETTINGS WHERE PROPERTY_KEY = ?;";

    public static final String LENGTH_UNIT_KEY = "length_unit";
    public static final String TX_POWER_UNIT_KEY = "tx_power_unit";
    public static final String TX_POWER_VALUE_2_4_GHZ = "tx_power_value_2_4_GHz";
    public static final String TX_POWER_VALUE_5_GHZ = "tx_power_value_5_GHz";
    public static final String TX_POWER_VALUE_BLUETOOTH = "tx_power_value_bluetooth";
    public static final String ALLOW_AUTOMATIC_CHANNEL_CONFIGURATION = "allow_automatic_channel_configuration";
    public static final String ALLOW_AUTO_LOCATE_APS = "allow_auto_locate_access_points";
    public static final String ALLOW_AUTO_DETECT_MY_APS = "allow_auto_detect_my_access_points";
    public static final String REGULATORY_DOMAIN = "regulatory_domain";
    public static final String SURVEY_MAP_SCROLLING = "survey_map_scrolling";
    public static final String PREFERRED_SOUND = "PREFERRED_SOUND";
    public static final String ELP_PORT = "elp_scanner";
    public static final String SAMPLING_SURVEY_DURATION = "sampling_survey_duration";
    public static final String START_ELP_SCANNER = "start_elp_scanner";
    public static final String ALLOW_SOFTWARE_UPDATE_CHECK = "allow_software_update_check";
    public static final String ALLOW_FIRMWARE_UPDATE_CHECK = "allow_firmware_update_check";
    public static final String START_WITH_EMPTY_VISUALIZATION = "start_with_empty_visualization";
    public static final String ENABLE_BETA_FEATURES = "enable_beta_features";

    /**
     * These names are never used as keys on their own; fetchNetworkCapacitySettingsKey prefixes
     * them with a band name and NETWORK_CAPACITY_KEY_SEPARATOR.
     */
    public static final String RTSCTS_ENABLED = "network_capacity_settings.RTSCTS_enabled";
    public static final String NUMBER_OF_SSIDS = "network_capacity_settings.number_of_SSIDs";
    public static final String RATE = "network_capacity_settings.rate";
    public static final String MAX_ASSOCIATED_CLIENTS_AMOUNT = "network_capacity_settings.max_associated_clients_amount";
    public static final String BAND_STEERING = "network_capacity_settings.band_steering";

    /**
     * Joins the band name and the setting name, e.g. a band named "5" and RATE give
     * "5_GHZ_network_capacity_settings.rate".
     */
    public static final String NETWORK_CAPACITY_KEY_SEPARATOR = "_GHZ_";

    private final TransactionManager transactionManager;


    public UserSettings(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Stores the enum constant's name, which getLengthUnit parses back with valueOf.
     */
    public boolean setLengthUnit(LengthUnit lengthUnit) {
        return set(LENGTH_UNIT_KEY, lengthUnit.name());
    }

    /**
     * Falls back to METERS when nothing is stored or the stored name matches no constant; the bad
     * value is logged but left in place.
     */
    public LengthUnit getLengthUnit() {
        LengthUnit result = LengthUnit.METERS;
        String value = getStringValue(LENGTH_UNIT_KEY);
        if (!value.isEmpty()) {
            try {
                result = LengthUnit.valueOf(value);
            } catch (IllegalArgumentException e) {
                LOG.error("Unknown length unit in preferences", e);
            }
        }
        return result;
    }

    public boolean setTxPowerUnit(PowerUnit powerUnit) {
        return set(TX_POWER_UNIT_KEY, powerUnit.name());
    }

    /**
     * Falls back to MILLIWATTS on a missing or unknown value, in the same way as getLengthUnit.
     */
    public PowerUnit getTxPowerUnit() {
        PowerUnit result = PowerUnit.MILLIWATTS;
        String value = getStringValue(TX_POWER_UNIT_KEY);
        if (!value.isEmpty()) {
            try {
                result = PowerUnit.valueOf(value);
            } catch (IllegalArgumentException e) {
                LOG.error("Unknown tx power unit in preferences", e);
            }
        }
        return result;
    }

    /**
     * Rejects a null band, an UNKNOWN band for WLAN, and a null or UnknownPower value, returning
     * false without writing. A Bluetooth value passes with any non-null band because its key
     * ignores the band.
     */
    public boolean setTxPowerValue(RadioTechnology technology, FrequencyBand band, Power power) {
        if (band == null || (technology.isWlan() && band.equals(FrequencyBand.UNKNOWN)))
            return false;

        if (power == null || power instanceof UnknownPower)
            return false;

        // Power is always stored in milliwatts using the raw-bits encoding, so the unit chosen in
        // getTxPowerUnit does not affect the stored value.
        String value = converNumberToString(power.toMilliWatts());

        LOG.debug("Save transmit power: " + power + " for " + band.getName() + " of " + technology
                + " GHz, saving value=" + value);
        return set(getTxPowerKey(technology, band), value);
    }

    /**
     * Bluetooth maps to one key for every band; WLAN maps band TWO to the 2.4 GHz key and every
     * other band to the 5 GHz key; any other technology maps to a literal key that no constant
     * names.
     */
    private String getTxPowerKey(RadioTechnology technology, FrequencyBand band) {
        if (technology.isBluetooth()) {
            return UserSettings.TX_POWER_VALUE_BLUETOOTH;
        } else if (technology.isWlan()) {
            if (band.equals(FrequencyBand.TWO)) {
                return UserSettings.TX_POWER_VALUE_2_4_GHZ;
            } else {
                return UserSettings.TX_POWER_VALUE_5_GHZ;
            }
        } else {
            return "UNKNOWN_RADIO_TECHNOLOGY";
        }
    }

    /**
     * Starts from the band's default power and returns it unchanged for a null or UNKNOWN band, or
     * when nothing is stored.
     */
    public Power getTxPowerValue(RadioTechnology technology, FrequencyBand band) {
        Power result = getDefaultPower(technology, band);

        if (band == null || band.equals(FrequencyBand.UNKNOWN)) {
            return result;
        }

        String stringValue = getStringValue(getTxPowerKey(technology, band));
        if (!stringValue.isEmpty()) {
            try {
                double value = convertStringToNumber(stringValue);
                // The stored number is read back as milliwatts, matching the conversion in
                // setTxPowerValue.
                result = Power.milliWatts(value);
            } catch (NumberFormatException e) {
                LOG.error("Unknown tx power value for " + technology + " " + band.getName()
                        + "GHz in preferences:" + stringValue, e);
                // A value that is not a valid long is overwritten with the default, so the same
                // parse error is not logged on every later read, as long as setTxPowerValue
                // accepts that default.
                setTxPowerValue(technology, band, result);
            }
        }

        LOG.debug("Read transmit power for " + technology + " " + band.getName()
                + "GHz, settings value=" + stringValue + ", tx power=" + result);
        return result;
    }

    /**
     * Depends only on the band; the technology argument is not used.
     */
    public Power getDefaultPower(RadioTechnology technology, FrequencyBand band) {
        return SimulatedWifiRadioImpl.getDefaultTransmitPower(band);
    }

    public boolean setAutomaticChannelConfiguration(boolean automaticChannelConfiguration) {
        return set(ALLOW_AUTOMATIC_CHANNEL_CONFIGURATION, automaticChannelConfiguration);
    }

    /**
     * Like the other single-argument boolean getters, reads false when the key has never been
     * written.
     */
    public boolean isAutomaticChannelConfiguration() {
        return getBooleanValue(ALLOW_AUTOMATIC_CHANNEL_CONFIGURATION);
    }

    public boolean setAutoPlaceAps(boolean allowAutoPlaceAps) {
        return set(ALLOW_AUTO_LOCATE_APS, allowAutoPlaceAps);
    }

    public boolean isAutoPlaceAps() {
        return getBooleanValue(ALLOW_AUTO_LOCATE_APS);
    }

    public boolean setAutoDetectMyAps(boolean allowAutoDetectMyAps) {
        return set(ALLOW_AUTO_DETECT_MY_APS, allowAutoDetectMyAps);
    }

    public boolean isAutoDetectMyAps() {
        return getBooleanValue(ALLOW_AUTO_DETECT_MY_APS);
    }

    public boolean setEnableBetaFeatures(boolean enableBetaFeatures) {
        return set(ENABLE_BETA_FEATURES, enableBetaFeatures);
    }

    public boolean isEnableBetaFeatures() {
        return getBooleanValue(ENABLE_BETA_FEATURES);
    }

    public boolean setRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        return set(REGULATORY_DOMAIN, regulatoryDomain.getCode());
    }

    /**
     * Any non-empty stored code counts as set, even one that findByCode would reject.
     */
    public boolean isRegulatoryDomainSet() {
        return !getStringValue(REGULATORY_DOMAIN).isEmpty();
    }

    /**
     * Returns the default domain when no code is stored or when findByCode throws
     * IllegalArgumentException for the stored code.
     */
    public RegulatoryDomain getRegulatoryDomain() {
        RegulatoryDomain result = RegulatoryDomain.defaultDomain();
        String value = getRegulatoryDomainCode();
        if (!value.isEmpty()) {
            try {
                result = RegulatoryDomain.findByCode(value);
            } catch (IllegalArgumentException e) {
                LOG.error("Unknown regulatory domain value in preferences", e);
            }
        }
        return result;
    }

    public String getRegulatoryDomainCode() {
        return getStringValue(REGULATORY_DOMAIN);
    }

    public boolean setScroolMapWhileSurveying(boolean enableScrooll) {
        return set(SURVEY_MAP_SCROLLING, enableScrooll);
    }

    public boolean isScroolMapWhileSurveying() {
        // Defaults to true, unlike most boolean settings here, so map scrolling stays on until the
        // user turns it off.
        return getBooleanValue(SURVEY_MAP_SCROLLING, true);
    }

    public boolean setCheckForUpdatesAtStartup(boolean newValue) {
        return set(ALLOW_SOFTWARE_UPDATE_CHECK, newValue);
    }

    public boolean isCheckForUpdatesAtStartup() {
        return getBooleanValue(ALLOW_SOFTWARE_UPDATE_CHECK);
    }

    public boolean setCheckForFirmwareUpdates(boolean newValue) {
        return set(ALLOW_FIRMWARE_UPDATE_CHECK, newValue);
    }

    public boolean isCheckForFirmwareUpdates() {
        // Also defaults to true, while the software update check defaults to false.
        return getBooleanValue(ALLOW_FIRMWARE_UPDATE_CHECK, true);
    }

    public boolean setStartElpListenerAtStartup(boolean newValue) {
        return set(START_ELP_SCANNER, newValue);
    }

    public boolean isStartElpListenerAtStartup() {
        return getBooleanValue(START_ELP_SCANNER);
    }

    /**
     * The port is stored as a plain decimal string, not in the raw-bits encoding used for doubles.
     */
    public boolean setElpPort(int newValue) {
        return set(ELP_PORT, String.valueOf(newValue));
    }

    /**
     * Returns 8552 when no port is stored; otherwise the stored text is parsed as an int.
     */
    public int getElpPort() {
        int result = 8552;
        String value = getStringValue(ELP_PORT);
        if (!value.isEmpty()) {
            result = Integer.valueOf(value);
        }
        return result;
    }

    /**
     * Stored as a plain decimal string like the port.
     */
    public boolean setMinStopAndWaitTime(int newValue) {
        return set(SAMPLING_SURVEY_DURATION, String.valueOf(newValue));
    }

    /**
     * Returns 5000 when nothing is stored.
     */
    public int getMinStopAndWaitTime() {
        int result = 5000;
        String value = getStringValue(SAMPLING_SURVEY_DURATION);
        if (!value.isEmpty()) {
            result = Integer.valueOf(value);
        }
        return result;
    }

    public boolean setWarningSound(Sounds newValue) {
        return set(PREFERRED_SOUND, newValue.toString());
    }

    /**
     * Matches the stored text against each Sounds constant's toString, the form setWarningSound
     * writes; an empty or unmatched value leaves BEEP.
     */
    public Sounds getWarningSound() {
        Sounds result = Sounds.BEEP;
        String value = getStringValue(PREFERRED_SOUND);
        for (Sounds sound : Sounds.values()) {
            if (sound.toString().equals(value)) {
                result = sound;
                break;
            }
        }
        return result;
    }

    public boolean setStartWithEmptyVisualization(boolean newValue) {
        return set(START_WITH_EMPTY_VISUALIZATION, newValue);
    }

    public boolean isStartWithEmptyVisualization() {
        return getBooleanValue(START_WITH_EMPTY_VISUALIZATION);
    }

    /**
     * A null band returns the default without querying. Otherwise the band-specific key is read as
     * a boolean, with the default used when the row is absent.
     */
    public boolean isRTSCTSEnabled(FrequencyBand frequencyBand) {
        if (frequencyBand != null) {
            String key = fetchNetworkCapacitySettingsKey(frequencyBand, RTSCTS_ENABLED);
            return getBooleanValue(key, NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED);
        } else {
            return NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED;
        }
    }

    public boolean setRTSCTSEnabled(FrequencyBand frequencyBand, boolean enabled) {
        // The flag is written as the string "true" or "false", not through the boolean overload of
        // set.
        return setNetworkCapacitySettingsField(frequencyBand, RTSCTS_ENABLED, String.valueOf(enabled));
    }

    /**
     * Reads a number stored by setNumberOfSSIDs in raw-bits form and truncates it to an int; a
     * missing, empty or unparseable value yields DEFAULT_NUMBER_OF_SSIDS.
     */
    public int getNumberOfSSIDs(FrequencyBand frequencyBand) {
        String key = fetchNetworkCapacitySettingsKey(frequencyBand, NUMBER_OF_SSIDS);
        Function<String, Optional<Integer>> ssidsTransformation = constructFunctionForDataTransformToInteger(key);
        return getNetworkCapacitySettingsField(frequencyBand, NUMBER_OF_SSIDS, NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS, ssidsTransformation);
    }

    public boolean setNumberOfSSIDs(FrequencyBand frequencyBand, int numbersOfSSIDs) {
        // The int is widened to double before encoding, so the stored text is the bit pattern of
        // that double, not the plain integer.
        return setNetworkCapacitySettingsField(frequencyBand, NUMBER_OF_SSIDS, converNumberToString(numbersOfSSIDs));
    }

    /**
     * The rate is stored as the enum constant's name; a name valueOf rejects is logged and turned
     * into an empty Optional, which makes the generic getter return DEFAULT_RATE.
     */
    public IEEE80211NonHTRate getRate(FrequencyBand frequencyBand) {
        Function<String, Optional<IEEE80211NonHTRate>> ratesTransformation = new Function<String, Optional<IEEE80211NonHTRate>>() {
            @Override
            public Optional<IEEE80211NonHTRate> apply(String rateAsString) {
                try {
                    return Optional.of(IEEE80211NonHTRate.valueOf(rateAsString));
                } catch (IllegalArgumentException e) {
                    LOG.error("Unknown value in " + fetchNetworkCapacitySettingsKey(frequencyBand, RATE) +
                            ":" + rateAsString, e);
                    return Optional.empty();
                }
            }
        };

        return getNetworkCapacitySettingsField(frequencyBand, RATE, NetworkCapacitySettings.DEFAULT_RATE, ratesTransformation);
    }

    public boolean setRate(FrequencyBand frequencyBand, IEEE80211NonHTRate rate) {
        // A null rate is stored as an empty string, which the generic getter treats as absent and
        // answers with DEFAULT_RATE.
        return setNetworkCapacitySettingsField(frequencyBand, RATE, rate == null ? "" : rate.name());
    }

    public int getMaxAssociatedClientsAmount(FrequencyBand frequencyBand) {
        String key = fetchNetworkCapacitySettingsKey(frequencyBand, MAX_ASSOCIATED_CLIENTS_AMOUNT);
        Function<String, Optional<Integer>> maxAssociatedClientsTransformation = constructFunctionForDataTransformToInteger(key);
        return getNetworkCapacitySettingsField(frequencyBand, MAX_ASSOCIATED_CLIENTS_AMOUNT, NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT, maxAssociatedClientsTransformation);
    }

    public boolean setMaxAssociatedClientsAmount(FrequencyBand frequencyBand, int maxAssociatedClients) {
        return setNetworkCapacitySettingsField(frequencyBand, MAX_ASSOCIATED_CLIENTS_AMOUNT, converNumberToString(maxAssociatedClients));
    }

    /**
     * The parser returns a nested Optional: an empty outer value means the stored text could not
     * be parsed, so the generic getter substitutes DEFAULT_BAND_STEERING; a present outer value is
     * returned as is.
     */
    public Optional<BandSteeringConfiguration> getBandSteeringConfiguration(FrequencyBand frequencyBand) {
        Function<String, Optional<Optional<BandSteeringConfiguration>>> bandSteeringTransformation =
                new Function<String, Optional<Optional<BandSteeringConfiguration>>>() {
            @Override
            public Optional<Optional<BandSteeringConfiguration>> apply(String bandSteeringPreflevelAsString) {
                try {
                    if (bandSteeringPreflevelAsString.isEmpty()) {
                        return Optional.of(Optional.empty());
                    }

                    double bandSteeringPrefLevel = convertStringToNumber(bandSteeringPreflevelAsString);
                    // The stored number is the traffic share in the band, the same value
                    // setBandSteeringConfiguration reads from getTrafficShareInBand.
                    BandSteeringConfiguration bandSteeringConfig = new com.sellenia.visualization.capacity.BandSteeringConfiguration(bandSteeringPrefLevel);
                    return Optional.of(Optional.of(bandSteeringConfig));
                } catch (NumberFormatException e) {
                    LOG.error("Unknown value in " + fetchNetworkCapacitySettingsKey(frequencyBand, BAND_STEERING) +
                            ":" + bandSteeringPreflevelAsString, e);
                    return Optional.empty();
                }
            }
        };

        return getNetworkCapacitySettingsField(frequencyBand, BAND_STEERING, NetworkCapacitySettings.DEFAULT_BAND_STEERING, bandSteeringTransformation);
    }

    public boolean setBandSteeringConfiguration(FrequencyBand frequencyBand, Optional<BandSteeringConfiguration> bandSteeringConfig) {
        // An empty configuration is stored as an empty string. Since the generic getter skips
        // empty values, reading it back gives DEFAULT_BAND_STEERING.
        return setNetworkCapacitySettingsField(frequencyBand, BAND_STEERING, (bandSteeringConfig.isPresent() ? converNumberToString(bandSteeringConfig.get().getTrafficShareInBand()) : ""));
    }

    /**
     * Returns false without writing when the band is null, so no value is ever stored under a key
     * that has no band prefix.
     */
    private boolean setNetworkCapacitySettingsField(FrequencyBand frequencyBand, String settingName, String value) {
        if (frequencyBand == null) {
            return false;
        }

        String key = fetchNetworkCapacitySettingsKey(frequencyBand, settingName);
        return set(key, value);
    }

    /**
     * Returns the stored value only when the band is non-null, the stored text is non-empty, and
     * dataTransformation yields a present Optional; in every other case it returns defaultValue.
     * Parsers report failure by returning Optional.empty() instead of throwing.
     */
    private <T> T getNetworkCapacitySettingsField(FrequencyBand frequencyBand, String settingName,
                                                  T defaultValue, Function<String, Optional<T>> dataTransformation) {

        if (frequencyBand != null) {
            String key = fetchNetworkCapacitySettingsKey(frequencyBand, settingName);
            String value = getStringValue(key);
            if (!value.isEmpty()) {
                Optional<T> dataValue = dataTransformation.apply(value);
                if (dataValue.isPresent()) {
                    return dataValue.get();
                }
            }
        }

        return defaultValue;
    }

    /**
     * A null band gives an empty prefix, so the key starts with the separator. This method is
     * package-private and does not reject null.
     */
    String fetchNetworkCapacitySettingsKey(FrequencyBand frequencyBand, String fieldToSet) {
        String keyPrefix = (frequencyBand == null ? "" : frequencyBand.getName()) + NETWORK_CAPACITY_KEY_SEPARATOR;
        return keyPrefix + fieldToSet;
    }

    // Numbers are stored as the decimal string of the double's raw long bits.
    double convertStringToNumber(String stringValue) throws NumberFormatException {
        // Reverses converNumberToString; e.g. "4607182418800017408" is the long
        // 0x3FF0000000000000, which decodes to 1.0. Text that is not a decimal long throws
        // NumberFormatException, which the callers catch.
        return Double.longBitsToDouble(Long.valueOf(stringValue));
    }

    /**
     * Encodes the double's exact bit pattern, so the value reads back without rounding; 1.0
     * becomes "4607182418800017408".
     */
    private String converNumberToString(double value) {
        return String.valueOf(Double.doubleToRawLongBits(value));
    }

    /**
     * preferencesKey is used only in the error log. A decoded fractional value is truncated toward
     * zero by intValue, e.g. 3.9 becomes 3.
     */
    private Function<String, Optional<Integer>> constructFunctionForDataTransformToInteger(String preferencesKey) {
        return new Function<String, Optional<Integer>>() {
            @Override
            public Optional<Integer> apply(String intAsString) {
                try {
                    double numberAsDouble = convertStringToNumber(intAsString);
                    return Optional.of(new Double(numberAsDouble).intValue());
                } catch (NumberFormatException e) {
                    LOG.error("Unknown value in " + preferencesKey + ":" + intAsString, e);
                    return Optional.empty();
                }
            }
        };
    }

    /**
     * Returns the TransactionManager's result, which every public setter passes on to its caller.
     */
    private boolean set(String propertyKey, String propertyValue) {
        return transactionManager.update(INSERT_UPDATE_QUERY, propertyKey, propertyValue);
    }

    /**
     * Passes the boolean itself as the query parameter, so how it is stored is left to the
     * TransactionManager.
     */
    private boolean set(String propertyKey, boolean propertyValue) {
        return transactionManager.update(INSERT_UPDATE_QUERY, propertyKey, propertyValue);
    }

    private boolean getBooleanValue(String propertyKey) {
        return getBooleanValue(propertyKey, false);
    }

    /**
     * A missing row, or any empty result from queryBoolean, yields defaultValue.
     */
    private boolean getBooleanValue(String propertyKey, boolean defaultValue) {
        boolean result = defaultValue;
        Optional<Boolean> queryResult = transactionManager.queryBoolean(GET_VALUE_QUERY, propertyKey);
        if (queryResult.isPresent()) {
            result = queryResult.get();
        }
        return result;
    }

    /**
     * A missing row yields the empty string, which every caller here treats as "not set" and
     * answers with its own default.
     */
    private String getStringValue(String propertyKey) {
        String result = "";
        Optional<String> queryResult = transactionManager.queryString(GET_VALUE_QUERY, propertyKey);
        if (queryResult.isPresent()) {
            result = queryResult.get();
        }
        return result;
    }

}
