/*
 * Stores user preferences as key/value rows in a USER_SETTINGS table through a TransactionManager,
 * and exposes typed getters and setters over them. Each setter turns its value into text and
 * writes it with one INSERT OR REPLACE keyed by PROPERTY_KEY. The text can be an enum name, a
 * language tag, a decimal integer, "true"/"false", or the raw bits of a double written as a long.
 * Most getters read the row back, parse it, and fall back to a built-in default when the row is
 * missing, empty or unparsable. Network capacity settings are kept per frequency band, under keys
 * built from the band name, a separator and a field name. The injected TransactionManager is the
 * only state, and getters simply return defaults until a value has been saved.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.locale.SupportedLocale;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.ui.prefs.WarningSounds;
import com.sellenia.sitesurvey.ui.prefs.WarningSounds.Sounds;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettings {

    private static final Logger LOG = LoggerFactory.getLogger(UserSettings.class);

    /**
     * Both setter overloads use this statement so that saving a key again replaces a conflicting
     * row instead of failing; only the key and the value are passed to update.
     */
    private static final String INSERT_UPDATE_QUERY =
            "INSERT OR REPLACE INTO USER_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
    /**
     * Shared by every getter; the property key is its only parameter.
     */
    private static final String GET_VALUE_QUERY = "SELECT * FROM USER_SETTINGS WHERE PROPERTY_KEY = ?;";
    public static final String LENGTH_UNIT_KEY = "length_unit";
    public static final String TX_POWER_UNIT_KEY = "tx_power_unit";
    public static final String TX_POWER_VALUE_2_4_GHZ = "tx_power_value_2_4_GHz";
    public static final String TX_POWER_VALUE_5_GHZ = "tx_power_value_5_GHz";
    public static final String TX_POWER_VALUE_BLUETOOTH = "tx_power_value_bluetooth";
    public static final String DEFAULT_AP_COLOR_HEX = "default_ap_color_hex";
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
    public static final String ALLOW_ANTENNA_UPDATE_CHECK = "allow_antenna_update_check";
    public static final String START_WITH_EMPTY_VISUALIZATION = "start_with_empty_visualization";
    public static final String ENABLE_BETA_FEATURES = "enable_beta_features";
    public static final String FORCE_ENABLE_BETA_FEATURES_ONCE = "force_enable_beta_features_once";
    private static final String USER_LOCALE = "locale";
    private static final String THEME = "theme";
    /**
     * These field names are never stored as keys on their own; fetchNetworkCapacitySettingsKey
     * always prefixes them with a band name and NETWORK_CAPACITY_KEY_SEPARATOR, so each band keeps
     * its own value.
     */
    public static final String RTSCTS_ENABLED = "network_capacity_settings.RTSCTS_enabled";
    public static final String BSS_COLORING_ENABLED = "network_capacity_settings.BSSColoring_enabled";
    public static final String NUMBER_OF_SSIDS = "network_capacity_settings.number_of_SSIDs";
    public static final String RATE = "network_capacity_settings.rate";
    public static final String MAX_ASSOCIATED_CLIENTS_AMOUNT = "network_capacity_settings.max_associated_clients_amount";
    public static final String BAND_STEERING = "network_capacity_settings.band_steering";

    /**
     * Joins the band name to the field name, e.g. a band named N and RATE give
     * "N_GHZ_network_capacity_settings.rate".
     */
    public static final String NETWORK_CAPACITY_KEY_SEPARATOR = "_GHZ_";

    private static final boolean BAND_STEERING_OPTION_ENABLED = false;

    /**
     * The sole dependency and the only state; every read and write below runs through it as a
     * separate query.
     */
    private final TransactionManager transactionManager;

    public UserSettings(TransactionManager transactionManager){
        this.transactionManager = transactionManager;
    }

    /**
     * Stored as the enum constant name, so a saved value only round-trips while a LengthUnit
     * constant with that exact name exists.
     */
    public boolean setLengthUnit(LengthUnit unit) {
        return set(LENGTH_UNIT_KEY, unit.name());
    }

    public LengthUnit getLengthUnit() {
        // METERS is returned when no row exists (empty string) or when the stored name no longer
        // matches any constant; the latter is also logged.
        LengthUnit lengthUnit = LengthUnit.METERS;
        String value = getStringValue(LENGTH_UNIT_KEY);
        if (!value.isEmpty()) {
            try {
                lengthUnit = LengthUnit.valueOf(value);
            } catch (IllegalArgumentException iae) {
                LOG.error("Unknown length unit in preferences", iae);
            }
        }
        return lengthUnit;
    }

    public boolean setTxPowerUnit(PowerUnit unit) {
        return set(TX_POWER_UNIT_KEY, unit.name());
    }

    public PowerUnit getTxPowerUnit() {
        // Same scheme as the length unit: the enum name is stored, and MILLIWATTS is the fallback
        // for a missing or unknown name.
        PowerUnit powerUnit = PowerUnit.MILLIWATTS;
        String value = getStringValue(TX_POWER_UNIT_KEY);
        if (!value.isEmpty()) {
            try {
                powerUnit = PowerUnit.valueOf(value);
            } catch (IllegalArgumentException iae) {
                LOG.error("Unknown tx power unit in preferences", iae);
            }
        }
        return powerUnit;
    }

    public boolean setTxPowerValue(RadioTechnology technology, FrequencyBand band, Power power) {
        // Returns false without writing for a null band, an UNKNOWN band on a WLAN radio, or a
        // null or UnknownPower value. Bluetooth accepts UNKNOWN because its key ignores the band.
        // technology must be non-null once band is.
        if (band == null || (technology.isWlan() && band.equals(FrequencyBand.UNKNOWN)) || power == null || power instanceof UnknownPower) {
            return false;
        }
        // The value is normalised to milliwatts and saved as the long form of its IEEE-754 bits,
        // e.g. 1.0 mW is stored as "4607182418800017408".
        String value = convertNumberToString(power.toMilliWatts());
        LOG.debug("Save transmit power: " + power + " for " + band.getName() + " of " + technology + " GHz, saving value=" + value);
        return set(getTxPowerKey(technology, band), value);
    }

    private String getTxPowerKey(RadioTechnology technology, FrequencyBand band) {
        // Bluetooth shares one key for all bands. For WLAN, only TWO maps to the 2.4 GHz key, and
        // every other band falls into the 5 GHz key. Any other technology gets a fixed catch-all
        // key.
        if (technology.isBluetooth()) {
            return TX_POWER_VALUE_BLUETOOTH;
        } else if (technology.isWlan()) {
            if (band.equals(FrequencyBand.TWO)) {
                return TX_POWER_VALUE_2_4_GHZ;
            } else {
                return TX_POWER_VALUE_5_GHZ;
            }
        }
        return "UNKNOWN_RADIO_TECHNOLOGY";
    }

    public Power getTxPowerValue(RadioTechnology technology, FrequencyBand band) {
        // Computed first so it is the result for a null or UNKNOWN band and for any read that
        // finds nothing or fails to parse.
        Power defaultTxPower = getDefaultPower(technology, band);
        if (band != null && !band.equals(FrequencyBand.UNKNOWN)) {
            String txPowerValue = getStringValue(getTxPowerKey(technology, band));
            if (!txPowerValue.isEmpty()) {
                try {
                    // Reverses setTxPowerValue: the stored long is turned back into the exact
                    // double of milliwatts that was saved.
                    defaultTxPower = Power.milliWatts(convertStringToNumber(txPowerValue));
                } catch (NumberFormatException nfe) {
                    LOG.error("Unknown tx power value for " + technology + " " + band.getName() + "GHz in preferences:" + txPowerValue, nfe);
                    // A corrupt row is logged and overwritten with the default, so the next read
                    // parses cleanly and logs nothing.
                    setTxPowerValue(technology, band, defaultTxPower);
                }
            }
            LOG.debug("Read transmit power for " + technology + " " + band.getName() + "GHz, settings value=" + txPowerValue + ", tx power=" + defaultTxPower);
        }
        return defaultTxPower;
    }

    public Power getDefaultPower(RadioTechnology technology, FrequencyBand band) {
        // Delegates to the simulated radio model, so the preference default always matches the
        // model's own default power for that technology and band.
        return SimulatedWifiRadioImpl.getDefaultTransmitPower(technology, band);
    }

    public void setDefaultApColorHex(String colorHex) {
        set(DEFAULT_AP_COLOR_HEX, colorHex);
    }

    public String getDefaultApColor() {
        // Returns an empty string when no colour has been saved; there is no built-in default
        // colour.
        return getStringValue(DEFAULT_AP_COLOR_HEX);
    }

    public boolean setAutoPlaceAps(boolean enable) {
        return set(ALLOW_AUTO_LOCATE_APS, enable);
    }

    public boolean isAutoPlaceAps() {
        return getBooleanValue(ALLOW_AUTO_LOCATE_APS);
    }

    public boolean setAutoDetectMyAps(boolean enable) {
        return set(ALLOW_AUTO_DETECT_MY_APS, enable);
    }

    public boolean isAutoDetectMyAps() {
        return getBooleanValue(ALLOW_AUTO_DETECT_MY_APS, true);
    }

    public boolean setEnableBetaFeatures(boolean enable) {
        return set(ENABLE_BETA_FEATURES, enable);
    }

    public boolean isEnableBetaFeatures() {
        return getBooleanValue(ENABLE_BETA_FEATURES);
    }

    public boolean setForceEnableBetaFeaturesOnce(boolean enable) {
        return set(FORCE_ENABLE_BETA_FEATURES_ONCE, enable);
    }
    public boolean isForceEnableBetaFeaturesOnce() {
        return getBooleanValue(FORCE_ENABLE_BETA_FEATURES_ONCE);
    }

    public boolean setRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        return set(REGULATORY_DOMAIN, regulatoryDomain.getCode());
    }

    public boolean isRegulatoryDomainSet() {
        // Unlike getStringValue, this asks queryString to keep empty strings, so a row saved with
        // an empty code still counts as set.
        return getStringValueIncludingEmptyStrings(REGULATORY_DOMAIN).isPresent();
    }

    public void setUserLocale(Locale locale) {
        set(USER_LOCALE, locale.toLanguageTag());
    }

    public Locale getUserLocale(){
        // A non-blank override property wins over the stored value; otherwise the stored tag is
        // used, and the supported default applies only when nothing was saved.
        if (SupportedLocale.LOCALE_OVERRIDE_PROPERTY != null &&
                !SupportedLocale.LOCALE_OVERRIDE_PROPERTY.isBlank()) {
            LOG.info("Locale overriden with '{}'", SupportedLocale.LOCALE_OVERRIDE_PROPERTY);
            return Locale.forLanguageTag(SupportedLocale.LOCALE_OVERRIDE_PROPERTY);
        }

        String value = getStringValue(USER_LOCALE);
        if (value != null && !value.isEmpty()) {
            return Locale.forLanguageTag(value);
        }
        return SupportedLocale.DEFAULT.getLocale();
    }

    public void setUserTheme(Theme theme) {
        set(THEME, theme.name());
    }

    public Theme getUserTheme(){
        // The theme enum name is stored; an empty row or a name that no longer exists falls back
        // to the JavaFX default theme, the second case being logged.
        String value = getStringValue(THEME);
        if (value != null && !value.isEmpty()) {
            try {
                return Theme.valueOf(value);
            } catch (IllegalArgumentException iae) {
                LOG.error("Unknown theme in preferences", iae);
            }
        }
        return JavaFXStyle.getDefaultTheme();
    }

    public RegulatoryDomain getRegulatoryDomain() {
        // The default domain stays in place when no row exists or when findByCode throws
        // IllegalArgumentException for the stored code. A stored empty string is still passed to
        // findByCode because the code lookup keeps empty values.
        RegulatoryDomain regulatoryDomain = RegulatoryDomain.defaultDomain();
        Optional<String> domain = getRegulatoryDomainCode();
        if (domain.isPresent()) {
            try {
                regulatoryDomain = RegulatoryDomain.findByCode(domain.get());
            } catch (IllegalArgumentException iae) {
                LOG.error("Unknown regulatory domain value in preferences", iae);
            }
        }
        return regulatoryDomain;
    }

    public Optional<String> getRegulatoryDomainCode() {
        return getStringValueIncludingEmptyStrings(REGULATORY_DOMAIN);
    }

    public boolean setScrollMapWhileSurveying(boolean enable) {
        return set(SURVEY_MAP_SCROLLING, enable);
    }

    public boolean isScrollMapWhileSurveying() {
        return getBooleanValue(SURVEY_MAP_SCROLLING, true);
    }

    public boolean setCheckForUpdatesAtStartup(boolean enable) {
        return set(ALLOW_SOFTWARE_UPDATE_CHECK, enable);
    }

    public boolean isCheckForUpdatesAtStartup() {
        return getBooleanValue(ALLOW_SOFTWARE_UPDATE_CHECK);
    }

    public boolean setCheckForFirmwareUpdates(boolean enable) {
        return set(ALLOW_FIRMWARE_UPDATE_CHECK, enable);
    }

    public boolean isCheckForFirmwareUpdates() {
        return getBooleanValue(ALLOW_FIRMWARE_UPDATE_CHECK, true);
    }

    public boolean setCheckForAntennaUpdates(boolean enable) {
        return set(ALLOW_ANTENNA_UPDATE_CHECK, enable);
    }

    public boolean isCheckForAntennaUpdates() {
        return getBooleanValue(ALLOW_ANTENNA_UPDATE_CHECK, true);
    }

    public boolean setStartElpListenerAtStartup(boolean enable){
        return set(START_ELP_SCANNER, enable);
    }

    public boolean isStartElpListenerAtStartup(){
        return getBooleanValue(START_ELP_SCANNER);
    }
    public boolean setElpPort(int port) {
        // Stored as plain decimal text, not in the double-bits encoding used by the network
        // capacity integers.
        return set(ELP_PORT, String.valueOf(port));
    }

    public int getElpPort() {
        String value = getStringValue(ELP_PORT);
        if (value.isEmpty()) {
            // Port used when nothing has been saved. Non-numeric stored text is not caught here,
            // so Integer.parseInt's NumberFormatException reaches the caller.
            return 8552;
        }
        return Integer.parseInt(value);
    }

    public boolean setMinStopAndWaitTime(int stopAndWaitTime) {
        // Plain decimal text, like the ELP port.
        return set(SAMPLING_SURVEY_DURATION, String.valueOf(stopAndWaitTime));
    }

    public int getMinStopAndWaitTime() {
        String value = getStringValue(SAMPLING_SURVEY_DURATION);
        if (value.isEmpty()) {
            // Default when nothing has been saved. Unparsable text throws NumberFormatException to
            // the caller, as in getElpPort.
            return 5000;
        }
        return Integer.parseInt(value);
    }

    public boolean setWarningSound(Sounds sound) {
        // Saved with toString rather than name, so getWarningSound must match on toString as well.
        return set(PREFERRED_SOUND, sound.toString());
    }

    public WarningSounds.Sounds getWarningSound() {
        // BEEP is kept when the row is missing (the empty string matches no sound) or when the
        // stored text matches no current constant's toString.
        WarningSounds.Sounds selectedSound = WarningSounds.Sounds.BEEP;

        String savedSound = getStringValue(UserSettings.PREFERRED_SOUND);

        for (Sounds sound : Sounds.values()) {
            if (sound.toString().equals(savedSound)) {
                selectedSound = sound;
                break;
            }
        }
        return selectedSound;
    }

    public boolean setStartWithEmptyVisualization(boolean enable){
        return set(START_WITH_EMPTY_VISUALIZATION, enable);
    }

    public boolean isStartWithEmptyVisualization(){
        return getBooleanValue(START_WITH_EMPTY_VISUALIZATION);
    }

    public boolean isRTSCTSEnabled(FrequencyBand band){
        // A null band returns the capacity default without any query. The value is written as the
        // text "true"/"false" through the string setter but read back through queryBoolean.
        return band != null ?
                getBooleanValue(fetchNetworkCapacitySettingsKey(band, RTSCTS_ENABLED), NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED) : NetworkCapacitySettings.DEFAULT_RTS_CTS_ENABLED;
    }

    public boolean setRTSCTSEnabled(FrequencyBand band, boolean saveValue){
        return setNetworkCapacitySettingsField(band, RTSCTS_ENABLED, String.valueOf(saveValue));
    }

    public Boolean isBSSColoringEnabled(FrequencyBand band){
        // Same scheme as RTS/CTS, but the result is boxed as Boolean.
        return band != null ?
                getBooleanValue(fetchNetworkCapacitySettingsKey(band, BSS_COLORING_ENABLED), NetworkCapacitySettings.DEFAULT_BSS_COLORING_ENABLED) : NetworkCapacitySettings.DEFAULT_BSS_COLORING_ENABLED;
    }

    public boolean setBSSColoringEnabled(FrequencyBand band, boolean saveValue){
        return setNetworkCapacitySettingsField(band, BSS_COLORING_ENABLED, String.valueOf(saveValue));
    }

    public int getNumberOfSSIDs(FrequencyBand band){
        // The key passed here is used only for log text. With a null band it starts with the
        // separator, and getNetworkCapacitySettingsField returns the default without reading.
        Function<String, Optional<Integer>> dataTransformToInteger = constructFunctionForDataTransformToInteger(fetchNetworkCapacitySettingsKey(band, NUMBER_OF_SSIDS));
        return getNetworkCapacitySettingsField(band, NUMBER_OF_SSIDS, NetworkCapacitySettings.DEFAULT_NUMBER_OF_SSIDS, dataTransformToInteger);
    }

    public boolean setNumberOfSSIDs(FrequencyBand band, int numberOfSSIDs){
        // The int is widened to double and stored as raw bits, so it must be read back through the
        // bit decoder rather than as plain decimal text.
        return setNetworkCapacitySettingsField(band, NUMBER_OF_SSIDS, convertNumberToString(numberOfSSIDs));
    }

    public IEEE80211NonHTRate getRate(FrequencyBand band) {
        // Parses the stored enum name; an unknown name is logged and yields empty, so the capacity
        // default is returned instead of an exception.
        Function<String, Optional<IEEE80211NonHTRate>> dataTransform = (String value) -> {
            try {
                return Optional.of(IEEE80211NonHTRate.valueOf(value));
            } catch (IllegalArgumentException iae) {
                LOG.error("Unknown value in " + fetchNetworkCapacitySettingsKey(band, RATE) + ":" + value, iae);
                return Optional.empty();
            }
        };

        return getNetworkCapacitySettingsField(band, RATE,NetworkCapacitySettings.DEFAULT_RATE, dataTransform);
    }

    public boolean setRate(FrequencyBand band, IEEE80211NonHTRate rate){
        // A null rate is saved as the empty string, which getRate treats like a missing row and
        // answers with DEFAULT_RATE.
        return setNetworkCapacitySettingsField(band, RATE, rate == null ? "" : rate.name());
    }

    public int getMaxAssociatedClientsAmount(FrequencyBand band){
        Function<String, Optional<Integer>> dataTransformToInteger = constructFunctionForDataTransformToInteger(fetchNetworkCapacitySettingsKey(band, MAX_ASSOCIATED_CLIENTS_AMOUNT));
        return getNetworkCapacitySettingsField(band, MAX_ASSOCIATED_CLIENTS_AMOUNT, NetworkCapacitySettings.DEFAULT_MAX_ASSOCIATED_CLIENTS_AMOUNT, dataTransformToInteger);
    }

    public boolean setMaxAssociatedClientsAmount(FrequencyBand band, int numberOfMaxAssociatedClients){
        return setNetworkCapacitySettingsField(band, MAX_ASSOCIATED_CLIENTS_AMOUNT, convertNumberToString(numberOfMaxAssociatedClients));
    }

    public Optional<BandSteeringConfiguration> getBandSteeringConfiguration(FrequencyBand band) {
        // Stored band steering values are not read back
        return Optional.empty();
    }

    public boolean setBandSteeringConfiguration(FrequencyBand band, Optional<BandSteeringConfiguration> configurationOptional){
        // A present configuration stores its traffic share as double bits; an empty Optional
        // stores the empty string.
        return setNetworkCapacitySettingsField(band, BAND_STEERING, configurationOptional.map(configuration -> convertNumberToString(configuration.getTrafficShareInBand())).orElse(""));
    }

    private boolean setNetworkCapacitySettingsField(FrequencyBand band, String field, String value){
        // A null band writes nothing and reports false.
        return band == null ? false :
                set(fetchNetworkCapacitySettingsKey(band, field), value);
    }

    private <T> T getNetworkCapacitySettingsField(FrequencyBand band, String field, T defaultValue, Function<String, Optional<T>> dataTransform){
        // Falls back to defaultValue in three cases: a null band, a missing or empty row, and a
        // transform that returns empty for unparsable text.
        if (band != null) {
            String stringValue = getStringValue(fetchNetworkCapacitySettingsKey(band, field));

            if (!stringValue.isEmpty()) {
                Optional<T> result = dataTransform.apply(stringValue);
                if (result.isPresent()) {
                    return result.get();
                }
            }

        }
        return defaultValue;
    }

    private String fetchNetworkCapacitySettingsKey(FrequencyBand band, String field){
        // A null band yields a key that begins with the separator. Callers only reach this with
        // null when building log text, because reads and writes check the band first.
        String bandString = band == null ? "" : band.getName();
        return bandString + NETWORK_CAPACITY_KEY_SEPARATOR + field;
    }

    private double convertStringToNumber(String value) throws NumberFormatException {
        // Reads the decimal long and reinterprets its bits as a double, e.g. "4607182418800017408"
        // gives 1.0. Text that is not a long, such as "1.5", throws NumberFormatException.
        return Double.longBitsToDouble(Long.parseLong(value));
    }

    private String convertNumberToString(double number) {
        // Raw bits keep the exact double, including the sign, e.g. -1.0 becomes
        // "-4616189618054758400", and convertStringToNumber restores it bit for bit.
        return String.valueOf(Double.doubleToRawLongBits(number));
    }
    private Function<String, Optional<Integer>> constructFunctionForDataTransformToInteger(String settingKey){
        // Expects the double-bits form: "4607182418800017408" decodes to 1.0 and truncates to 1,
        // while plain "4" decodes to a tiny subnormal that truncates to 0. Text that is not a long
        // is logged and yields empty, so the caller's default applies.
        return (String value) -> {
            try{
                return Optional.of(Double.valueOf(convertStringToNumber(value)).intValue());
            } catch (NumberFormatException nfe){
                LOG.error("Unknown value in " + settingKey + ":" + value, nfe);
                return Optional.empty();
            }
        };
    }

    private boolean set(String key, String value) {
        return this.transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    private boolean set(String key, boolean value) {
        // The boolean overload hands the value to update as a Boolean rather than as text, and
        // getBooleanValue reads it back through queryBoolean.
        return this.transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    private boolean getBooleanValue(String key) {
        // Missing boolean settings read as false unless a getter passes its own default, as the
        // auto-detect, map scrolling and update-check getters do with true.
        return getBooleanValue(key, false);
    }

    private boolean getBooleanValue(String key, boolean defaultValue) {
        boolean booleanValue = defaultValue;
        // Only an absent result falls back to the default; a present result is returned as
        // queryBoolean produced it.
        Optional<Boolean> result = this.transactionManager.queryBoolean(GET_VALUE_QUERY, key);
        if (result.isPresent()) {
            booleanValue = result.get();
        }
        return booleanValue;
    }

    private String getStringValue(String key) {
        // A missing row becomes the empty string, so callers test isEmpty to mean "not saved" and
        // never see null.
        String stringValue = "";
        // The false flag differs from getStringValueIncludingEmptyStrings, which passes true for
        // the same query.
        Optional<String> result = this.transactionManager.queryString(GET_VALUE_QUERY, key, false);
        if (result.isPresent()) {
            stringValue = result.get();
        }
        return stringValue;
    }

    private Optional<String> getStringValueIncludingEmptyStrings(String key) {
        return this.transactionManager.queryString(GET_VALUE_QUERY, key, true);
    }

    @SuppressWarnings("unused")
    private Optional<Optional<com.sellenia.visualization.capacity.BandSteeringConfiguration>> parseBandSteeringConfiguration(FrequencyBand band, String bandSteeringConfigAsString) {
        try {
            if (bandSteeringConfigAsString.isEmpty()) {
                return Optional.of(Optional.empty());
            }
            double number = convertStringToNumber(bandSteeringConfigAsString);
            return Optional.of(Optional.of(new com.sellenia.visualization.capacity.BandSteeringConfiguration(number)));
        } catch (NumberFormatException nfe) {
            LOG.error("Unknown value in " + fetchNetworkCapacitySettingsKey(band, BAND_STEERING) + ":" + bandSteeringConfigAsString, nfe);
            return Optional.empty();
        }
    }
}
