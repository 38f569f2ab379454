/*
 * Stores the application's display and visualization choices as key/value rows in a
 * DISPLAY_SETTINGS table, reaching the database only through the injected TransactionManager.
 * Public setters funnel into two private set overloads that issue one INSERT OR REPLACE per call.
 * Getters go through private readers that fall back to a default when no row exists: an empty
 * string for text, and a per-setting flag for booleans. Per-visualization settings build their
 * keys from {0} templates with MessageFormat, and read a default id's key before the specific id's
 * key. isLayerVisible also moves a legacy layer key to its new name on read, and
 * resetDisplaySettings reruns the table script over its own connection.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.brand.SqlScriptManager;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.sitesurvey.util.ScriptRunner;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

import org.apache.log4j.Logger;

public class DisplaySettings {

    private static final Logger LOG = Logger.getLogger(DisplaySettings.class);

    /**
     * SQLite's INSERT OR REPLACE removes any existing row that collides on a unique constraint
     * before inserting, so this one statement serves both for creating and for overwriting a
     * setting.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO DISPLAY_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";

    /**
     * The readers below treat an empty Optional from this lookup as "not stored" and substitute
     * their default.
     */
    private static final String GET_VALUE_QUERY = "SELECT * FROM DISPLAY_SETTINGS WHERE PROPERTY_KEY = ?;";

    /**
     * Used only by deleteValue, which isLayerVisible calls to drop a legacy key after copying its
     * value.
     */
    private static final String DELETE_VALUE_QUERY = "DELETE FROM DISPLAY_SETTINGS WHERE PROPERTY_KEY = ?;";

    /**
     * Fixed keys for global settings, used verbatim as PROPERTY_KEY; renaming one of these strings
     * leaves rows already stored under the old string unread.
     */
    public static final String TOOLTIPS_VISIBLE = "tooltips_visible";
    public static final String LEGEND_VISIBLE = "legend_visible";
    public static final String TWO_POINT_FOUR_GHZ_BAND_SELECTION = "2.4GHz_band_selected";
    public static final String FIVE_GHZ_BAND_SELECTION = "5GHz_band_selected";
    public static final String VISUALIZATION_AUTO_REFRESH_SELECTION = "visualization_auto_refresh";
    public static final String VIEW_AS_MOBILE_DEVICE_SELECTION = "view_as_mobile_device_selected";
    public static final String SPEED_TO_ACCURACY_SELECTION = "speed_accuracy";
    public static final String SIGNAL_PREDICTION_SELECTION = "signal_prediction";
    public static final String ACCESS_POINTS_GROUP_SELECTION = "access_point_group";
    public static final String STRONGEST_SIGNAL_STRENGTH_SELECTION = "strongest_signal_strength";
    public static final String SIGNAL_STRENGTH_CHANNEL_SELECTION = "signal_strength_channel";
    public static final String CHANNEL_OVERLAP_CHANNEL_SELECTION = "channel_overlap_channel";
    public static final String SELECTED_CHANNEL_OVERLAP_MODE_SELECTION = "channel_overlap_mode";
    public static final String SELECTED_CHANNEL_VIEW_MODE_SELECTION = "channel_view_mode";
    public static final String ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION = "adjacent_channel_interface";
    public static final String EXTRAPOLATION_SELECTION = "extrapolation_selection";
    public static final String NOISE_OPTIONS_SELECTION = "noise_options_selection";
    public static final String THROUGHPUT_MODE_SELECTION = "throughput_mode_selection";
    public static final String DATA_RATE_SELECTION = "data_rate_selection";
    public static final String NOISE_AT_CHANNEL = "noise_at_channel";
    public static final String NOISE_TYPE_SELECTION = "noise_type_selection";
    public static final String ADAPTER_SELECTION = "adapter_selection";
    public static final String NOISE_FLOOR_2_4GHZ = "noise_floor_2_4GHz_selection";
    public static final String NOISE_FLOOR_5GHZ = "noise_floor_5GHz_selection";
    public static final String CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH = "channel_overlap_minimum_signal_strength";
    public static final String CHANNEL_OVERLAP_ASSOCIATION_LIMIT = "channel_overlap_association_limit";
    public static final String CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH = "channel_bandwidth_minimum_signal_strength";
    public static final String NUM_APS_MINIMUM_SIGNAL_STRENGTH = "num_aps_minimum_signal_strength";
    public static final String BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH = "bluetooth_coverage_minimum_signal_strength";
    public static final String BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS = "bluetooth_coverage_minimum_number_of_beacons";

    public static final String ASSOCIATION_MODE = "association_mode";
    public static final String CAPACITY_DISTRIBUTION_MODE = "capacity_distribution_mode";

    public static final String SPECTRUM_POWER_CHANNEL_OPTION = "spectrum_power_channel_option";
    public static final String SPECTRUM_POWER_CHANNEL_VALUE = "spectrum_power_channel_value";
    public static final String SPECTRUM_UTIL_CHANNEL_OPTION = "spectrum_util_channel_option";
    public static final String SPECTRUM_UTIL_CHANNEL_VALUE = "spectrum_util_channel_value";

    /**
     * Templates for settings kept per visualization: MessageFormat replaces {0} with an id, so for
     * id "signal" COLOR_LOWER_EDGE_SELECTION becomes "signal.color_lower_range".
     */
    public static final String COLOR_LOWER_EDGE_SELECTION = "{0}.color_lower_range";
    public static final String COLOR_UPPER_EDGE_SELECTION = "{0}.color_upper_range";
    public static final String ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION = "{0}.adjustable_legend_color_range";
    public static final String REQUIREMENT_GREYOUT_SELECTION = "{0}.requirement_greyout";
    public static final String COLOR_CUTOUT_LOWER_EDGE_SELECTION = "{0}.color_cutout_lower_edge";
    public static final String COLOR_CUTOUT_UPPER_EDGE_SELECTION = "{0}.color_cutout_upper_edge";
    public static final String COLOR_SCHEME_SELECTION = "{0}.color_scheme";
    public static final String CONTOURS_SELECTION = "{0}.contours_enabled";
    public static final String LEGEND_GRANULARITY_SELECTION = "{0}.legend_granularity";
    public static final String LEVEL_VALUES = "{0}.level_values";
    /**
     * Layer visibility keys are "layer." followed by the layer name, e.g. "layer.Walls" for the
     * layer Walls.
     */
    public static final String LAYER_PREFIX = "layer.{0}";
    /**
     * The one layer whose visibility defaults to hidden in isLayerVisible; every other layer
     * defaults to shown.
     */
    public static final String ACCESSPOINT_NAMES_LAYER = "AccessPointNames";
    public static final String VISUALIZATION_OPACITY = "visualization_opacity";
    /**
     * All reads, writes and deletes go through this manager; it is set once in the constructor and
     * is the only instance state.
     */
    private final TransactionManager transactionManager;
    public static final String NETWORK_HEALTH_PASS_CONDITION = "network_health_pass_condition";


    public DisplaySettings(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Defaults to true, so tooltips show until a false value has been stored.
     */
    public boolean isToolTipsVisible() {
        return getBooleanValue(TOOLTIPS_VISIBLE, true);
    }

    /**
     * Returns whatever TransactionManager.update reports for the write; nothing is cached here, so
     * the next read queries the table again.
     */
    public boolean setToolTipsVisible(boolean value) {
        return set(TOOLTIPS_VISIBLE, value);
    }

    public boolean isLegendVisible() {
        return getBooleanValue(LEGEND_VISIBLE, true);
    }

    public boolean setLegendVisible(boolean value) {
        return set(LEGEND_VISIBLE, value);
    }

    /**
     * Reads a layer's visibility, first moving any value still stored under the legacy layer name
     * to the current key. For layerName "Walls" and legacyLayerName "Wall", a stored "layer.Wall"
     * row is deleted and its text is rewritten under "layer.Walls". Later calls find no legacy
     * row, so the move happens only once. Missing values default to false for AccessPointNames and
     * to true for every other layer.
     */
    public boolean isLayerVisible(String layerName, String legacyLayerName) {
        String key = MessageFormat.format(LAYER_PREFIX, layerName);
        String legacyKey = MessageFormat.format(LAYER_PREFIX, legacyLayerName);
        // Null as the default separates "no legacy row" from any stored value, including an empty
        // string.
        String stringValueWithDefault = getStringValueWithDefault(legacyKey, null);
        // When both names produce the same key there is nothing to move, so the delete-and-rewrite
        // is skipped.
        if (!key.equals(legacyKey) && stringValueWithDefault != null) {
            LOG.info("Converting global setting for legacy layer visibility key  \""
                     + legacyKey
                     + "\" to the new persistent key \""
                     + key
                     + "\". Value is. \""
                     + stringValueWithDefault
                     + "\"");
            // The delete runs before the write, so the value ends up only under the new key. It is
            // copied as text through the String overload of set and then read back below with
            // queryBoolean.
            deleteValue(legacyKey);
            set(key, stringValueWithDefault);
        }
        // Compared against the raw layer name, not against the formatted "layer." key.
        if  (layerName.equals(ACCESSPOINT_NAMES_LAYER)) {
            return getBooleanValue(key, false);
        }
        return getBooleanValue(key, true);
    }

    /**
     * Writes only the current layer name's key; legacy keys are handled by isLayerVisible when
     * reading.
     */
    public boolean setLayerVisible(String layerName, boolean value) {
        return set(MessageFormat.format(LAYER_PREFIX, layerName), value);
    }

    /**
     * The defaultId key is queried before the id key, so a value stored for defaultId wins, and
     * id's own value counts only when defaultId has none. When neither is stored the result is
     * false. For example, with id "snr" and defaultId "signal",
     * "signal.adjustable_legend_color_range" is read first.
     */
    public boolean isAdjustableColorRangeSelection(String id, String defaultId) {
        return getBooleanValue(false,
                MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, defaultId),
                MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, id));
    }

    /**
     * Writes only the id's key, which the getter reads after the defaultId key.
     */
    public boolean setAdjustableColorRangeSelection(String id, boolean value) {
        return set(MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, id), value);
    }

    /**
     * Uses the same key order as isAdjustableColorRangeSelection, but greyout defaults to true
     * when neither key is stored.
     */
    public boolean isRequirementGreyoutSelection(String id, String defaultId) {
        return getBooleanValue(true,
                MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, defaultId),
                MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, id));
    }

    public boolean setRequirementGreyoutSelection(String id, boolean value) {
        return set(MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, id), value);
    }

    /**
     * The caller supplies the fallback that is returned when neither the defaultId key nor the id
     * key holds a value.
     */
    public boolean isContoursEnabledSelection(String id, String defaultId, boolean defaultValue) {
        return getBooleanValue(defaultValue,
                MessageFormat.format(CONTOURS_SELECTION, defaultId),
                MessageFormat.format(CONTOURS_SELECTION, id));
    }

    public boolean setContoursEnabledSelection(String id, boolean value) {
        return set(MessageFormat.format(CONTOURS_SELECTION, id), value);
    }

    /**
     * Tries the defaultId key first, then the id key, and returns an empty string if neither is
     * stored, so callers must treat "" as unset.
     */
    public String getLegendGranularitySelection(String id, String defaultId) {
        return getStringValue(MessageFormat.format(LEGEND_GRANULARITY_SELECTION, defaultId),
                MessageFormat.format(LEGEND_GRANULARITY_SELECTION, id));
    }

    public boolean setLegendGranularitySelection(String id, String value) {
        return set(MessageFormat.format(LEGEND_GRANULARITY_SELECTION, id), value);
    }

    /**
     * Uses the same defaultId-then-id lookup and empty-string fallback as
     * getLegendGranularitySelection.
     */
    public String getColorCutoutLowerEdgeSelection(String id, String defaultId) {
        return getStringValue(MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, defaultId),
                MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, id));
    }

    public boolean setColorCutoutLowerEdgeSelection(String id, String value) {
        return set(MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, id), value);
    }

    public String getColorCutoutUpperEdgeSelection(String id, String defaultId) {
        return getStringValue(MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, defaultId),
                MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, id));
    }

    public boolean setColorCutoutUpperEdgeSelection(String id, String value) {
        return set(MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, id), value);
    }

    /**
     * The color range edges are stored and returned as text; parsing them into numbers is left to
     * callers.
     */
    public String getColorLowerEdgeSelection(String id, String defaultId) {
        return getStringValue(MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, defaultId),
                MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, id));
    }

    public boolean setColorLowerEdgeSelection(String id, String value) {
        return set(MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, id), value);
    }

    public String getColorUpperEdgeSelection(String id, String defaultId) {
        return getStringValue(MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, defaultId),
                MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, id));
    }

    public boolean setColorUpperEdgeSelection(String id, String value) {
        return set(MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, id), value);
    }

    /**
     * Same lookup order as the other templated getters: the defaultId's stored scheme overrides
     * the id's.
     */
    public String getColorScheme(String id, String defaultId) {
        return getStringValue(MessageFormat.format(COLOR_SCHEME_SELECTION, defaultId),
                MessageFormat.format(COLOR_SCHEME_SELECTION, id));
    }

    public boolean setColorScheme(String id, String value) {
        return set(MessageFormat.format(COLOR_SCHEME_SELECTION, id), value);
    }

    /**
     * Returns the stored text unchanged; interpreting the level list is left to callers.
     */
    public String getLevelValues(String id, String defaultId) {
        return getStringValue(MessageFormat.format(LEVEL_VALUES, defaultId),
                MessageFormat.format(LEVEL_VALUES, id));
    }

    public boolean setLevelValues(String id, String value) {
        return set(MessageFormat.format(LEVEL_VALUES, id), value);
    }

    /**
     * Both band flags default to true, so with no stored rows both 2.4 GHz and 5 GHz are selected.
     */
    public boolean isTwoPointFourGhzBandSelected() {
        return getBooleanValue(TWO_POINT_FOUR_GHZ_BAND_SELECTION, true);
    }

    public boolean setTwoPointFourGhzBandSelected(boolean value) {
        return set(TWO_POINT_FOUR_GHZ_BAND_SELECTION, value);
    }

    public boolean isFiveGhzBandSelected() {
        return getBooleanValue(FIVE_GHZ_BAND_SELECTION, true);
    }

    public boolean setFiveGhzBandSelected(boolean value) {
        return set(FIVE_GHZ_BAND_SELECTION, value);
    }

    /**
     * This and the other untemplated string getters resolve to the single-key getStringValue
     * overload and return "" when no row exists.
     */
    public String getSpeedToAccuracySelection() {
        return getStringValue(SPEED_TO_ACCURACY_SELECTION);
    }

    public boolean setSpeedToAccuracySelection(String value) {
        return set(SPEED_TO_ACCURACY_SELECTION, value);
    }

    public String getSignalPredictionSelection() {
        return getStringValue(SIGNAL_PREDICTION_SELECTION);
    }

    public boolean setSignalPredictionSelection(String value) {
        return set(SIGNAL_PREDICTION_SELECTION, value);
    }

    /**
     * Defaults to true like the other display flags, so auto-refresh is on until false is stored.
     */
    public boolean isVisualizationAutoRefresh() {
        return getBooleanValue(VISUALIZATION_AUTO_REFRESH_SELECTION, true);
    }

    public boolean setVisualizationAutoRefresh(boolean value) {
        return set(VISUALIZATION_AUTO_REFRESH_SELECTION, value);
    }

    /**
     * Defaults to true, so the mobile-device view is on until false is stored.
     */
    public boolean isViewAsMobileDevice() {
        return getBooleanValue(VIEW_AS_MOBILE_DEVICE_SELECTION, true);
    }

    public boolean setViewAsMobileDevice(boolean value) {
        return set(VIEW_AS_MOBILE_DEVICE_SELECTION, value);
    }

    public String getAccessPointsGroup() {
        return getStringValue(ACCESS_POINTS_GROUP_SELECTION);
    }

    public boolean setAccessPointsGroup(String value) {
        return set(ACCESS_POINTS_GROUP_SELECTION, value);
    }

    public String getStrongestSignalStrength() {
        return getStringValue(STRONGEST_SIGNAL_STRENGTH_SELECTION);
    }

    public boolean setStrongestSignalStrength(String value) {
        return set(STRONGEST_SIGNAL_STRENGTH_SELECTION, value);
    }

    public String getSignalStrengthChannelSelection() {
        return getStringValue(SIGNAL_STRENGTH_CHANNEL_SELECTION);
    }

    public boolean setSignalStrengthChannelSelection(String value) {
        return set(SIGNAL_STRENGTH_CHANNEL_SELECTION, value);
    }

    public String getChannelOverlapChannelSelection() {
        return getStringValue(CHANNEL_OVERLAP_CHANNEL_SELECTION);
    }

    public boolean setChannelOverlapChannelSelection(String value) {
        return set(CHANNEL_OVERLAP_CHANNEL_SELECTION, value);
    }

    public String getSelectedChannelOverlapModeSelection() {
        return getStringValue(SELECTED_CHANNEL_OVERLAP_MODE_SELECTION);
    }

    public boolean setSelectedChannelOverlapModeSelection(String value) {
        return set(SELECTED_CHANNEL_OVERLAP_MODE_SELECTION, value);
    }

    public String getSelectedChannelViewModeSelection() {
        return getStringValue(SELECTED_CHANNEL_VIEW_MODE_SELECTION);
    }

    public boolean setSelectedChannelViewModeSelection(String value) {
        return set(SELECTED_CHANNEL_VIEW_MODE_SELECTION, value);
    }

    public String getAdjacentChannelInterferenceModeSelection() {
        return getStringValue(ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION);
    }

    public boolean setAdjacentChannelInterferenceModeSelection(String value) {
        return set(ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION, value);
    }

    public String getNoiseTypeSelection() {
        return getStringValue(NOISE_TYPE_SELECTION);
    }

    public boolean setNoiseTypeSelection(String value) {
        return set(NOISE_TYPE_SELECTION, value);
    }

    public String getAdapterSelection() {
        return getStringValue(ADAPTER_SELECTION);
    }

    public boolean setAdapterSelection(String value) {
        return set(ADAPTER_SELECTION, value);
    }

    public String getNoiseAtChannelSelection() {
        return getStringValue(NOISE_AT_CHANNEL);
    }

    public boolean setNoiseAtChannelSelection(String value) {
        return set(NOISE_AT_CHANNEL, value);
    }

    public String getDataRateModeSelection() {
        return getStringValue(DATA_RATE_SELECTION);
    }

    public boolean setDataRateModeSelection(String value) {
        return set(DATA_RATE_SELECTION, value);
    }

    public String getThroughputModeSelection() {
        return getStringValue(THROUGHPUT_MODE_SELECTION);
    }

    public boolean setThroughputModeSelection(String value) {
        return set(THROUGHPUT_MODE_SELECTION, value);
    }

    public String getNoiseOptionsSelection() {
        return getStringValue(NOISE_OPTIONS_SELECTION);
    }

    public boolean setNoiseOptionsSelection(String value) {
        return set(NOISE_OPTIONS_SELECTION, value);
    }

    public String getExtrapolationSelection() {
        return getStringValue(EXTRAPOLATION_SELECTION);
    }

    public boolean setExtrapolationSelection(String value) {
        return set(EXTRAPOLATION_SELECTION, value);
    }

    /**
     * The noise floor is kept as text; converting it to a number is up to the caller.
     */
    public String getNoiseFloor2_4GHz() {
        return getStringValue(NOISE_FLOOR_2_4GHZ);
    }

    public boolean setNoiseFloor2_4GHz(String value) {
        return set(NOISE_FLOOR_2_4GHZ, value);
    }

    public String getNoiseFloor5GHz() {
        return getStringValue(NOISE_FLOOR_5GHZ);
    }

    public boolean setNoiseFloor5GHz(String value) {
        return set(NOISE_FLOOR_5GHZ, value);
    }

    public String getChannelOverlapMinimumSignalStrength() {
        return getStringValue(CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH);
    }

    /**
     * Reads CHANNEL_OVERLAP_ASSOCIATION_LIMIT, the same key that
     * setChannelInterferenceAssociationLimitDBm writes.
     */
    public String getChannelInterferenceAssociationLimitDBm() {
        return getStringValue(CHANNEL_OVERLAP_ASSOCIATION_LIMIT);
    }

    public boolean setChannelInterferenceAssociationLimitDBm(String value) {
        return set(CHANNEL_OVERLAP_ASSOCIATION_LIMIT, value);
    }

    public boolean setChannelOverlapMinimumSignalStrength(String value) {
        return set(CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH, value);
    }

    public String getChannelBandwidthMinimumSignalStrength() {
        return getStringValue(CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH);
    }

    public boolean setChannelBandwidthMinimumSignalStrength(String value) {
        return set(CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH, value);
    }

    public String getNumApsMinimumSignalStrength() {
        return getStringValue(NUM_APS_MINIMUM_SIGNAL_STRENGTH);
    }

    public boolean setNumApsMinimumSignalStrength(String value) {
        return set(NUM_APS_MINIMUM_SIGNAL_STRENGTH, value);
    }

    public String getAssociationMode() {
        return getStringValue(ASSOCIATION_MODE);
    }

    public boolean setAssociationMode(String value) {
        return set(ASSOCIATION_MODE, value);
    }

    public String getCapacityDistributionMode() {
        return getStringValue(CAPACITY_DISTRIBUTION_MODE);
    }

    public boolean setCapacityDistributionMode(String value) {
        return set(CAPACITY_DISTRIBUTION_MODE, value);
    }

    public String getSpectrumPowerChannelOption() {
        return getStringValue(SPECTRUM_POWER_CHANNEL_OPTION);
    }

    public boolean setSpectrumPowerChannelOption(String value) {
        return set(SPECTRUM_POWER_CHANNEL_OPTION, value);
    }

    public String getSpectrumPowerChannelValue() {
        return getStringValue(SPECTRUM_POWER_CHANNEL_VALUE);
    }

    public boolean setSpectrumPowerChannelValue(String value) {
        return set(SPECTRUM_POWER_CHANNEL_VALUE, value);
    }

    public String getSpectrumUtilChannelOption() {
        return getStringValue(SPECTRUM_UTIL_CHANNEL_OPTION);
    }

    public boolean setSpectrumUtilChannelOption(String value) {
        return set(SPECTRUM_UTIL_CHANNEL_OPTION, value);
    }

    public String getSpectrumUtilChannelValue() {
        return getStringValue(SPECTRUM_UTIL_CHANNEL_VALUE);
    }

    public boolean setSpectrumUtilChannelValue(String value) {
        return set(SPECTRUM_UTIL_CHANNEL_VALUE, value);
    }

    /**
     * Writes the same key as setAdjustableColorRangeSelection, so either setter changes what
     * isAdjustableColorRangeSelection returns for this id.
     */
    public boolean setAdjustableLegendRange(String id, boolean value) {
        return set(MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, id), value);
    }

    public boolean setNetworkHealthPassCondition(String value) {
        return set(NETWORK_HEALTH_PASS_CONDITION, value);
    }

    public String getNetworkHealthPassCondition() {
        return getStringValue(NETWORK_HEALTH_PASS_CONDITION);
    }

    /**
     * Runs the bundled create_table_display_settings.sql script on a connection from
     * PreferencesDbConnectionProvider rather than through the TransactionManager. What happens to
     * existing rows depends on the script's contents.
     */
    public void resetDisplaySettings() {
        Optional<Connection> connection = PreferencesDbConnectionProvider.getConnection();
        // With no connection available, the method logs and returns without touching the table.
        if (!connection.isPresent()) {
            LOG.error("Unable to establish ESS preferences db connection");
            return;
        }

        ScriptRunner runner = new ScriptRunner(connection.get(), false, true);
        InputStream preferencesScriptAsInputStream = SqlScriptManager.getPreferencesScriptAsInputStream(
                "create_table_display_settings.sql");
        // Failures reading or executing the script are logged and not rethrown, so callers cannot
        // tell from this method whether the script ran.
        try {
            runner.runScript(preferencesScriptAsInputStream);
        } catch (IOException e) {
            LOG.error("Unable to get ESS preferences db file", e);
        } catch (SQLException e) {
            LOG.error("Unable to execute ESS preferences initialization", e);
        }
    }

    /**
     * Both set overloads share one statement and pass the key and value straight to the
     * TransactionManager; the argument type picks the overload, which decides whether a String or
     * a boolean is bound.
     */
    private boolean set(String key, String value) {
        return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    private boolean set(String key, boolean value) {
        return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    private boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    /**
     * Any stored row overrides the default, including a stored false; only an empty Optional
     * leaves the default in place.
     */
    private boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value = defaultValue;
        Optional<Boolean> optional = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
        if (optional.isPresent()) {
            value = optional.get();
        }
        return value;
    }

    // Returns the value of the first key that has been stored.
    private boolean getBooleanValue(boolean defaultValue, String... keys) {
        // Each key costs one query, and querying stops at the first hit; if no keys are passed,
        // the default is returned.
        for (String key : keys) {
            Optional<Boolean> optional = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return defaultValue;
    }

    /**
     * Unset text settings read as an empty string.
     */
    private String getStringValue(String key) {
        return getStringValueWithDefault(key, "");
    }

    /**
     * Unlike getStringValue, lets the caller choose the fallback; isLayerVisible passes null here
     * to detect an absent legacy row.
     */
    private String getStringValueWithDefault(String key, String defaultValue) {
        String value = defaultValue;
        Optional<String> optional = transactionManager.queryString(GET_VALUE_QUERY, key);
        if (optional.isPresent()) {
            value = optional.get();
        }
        return value;
    }

    // Returns the value of the first key that has been stored.
    private String getStringValue(String... keys) {
        // Follows the same first-hit order as the boolean variant and returns an empty string when
        // none of the keys is stored.
        for (String key : keys) {
            Optional<String> optional = transactionManager.queryString(GET_VALUE_QUERY, key);
            if (optional.isPresent()) {
                return optional.get();
            }
        }
        return "";
    }

    private void deleteValue(String key) {
        transactionManager.delete(DELETE_VALUE_QUERY, key);
    }

    /**
     * Opacity is stored as text, like the other numeric-looking settings here.
     */
    public boolean setVisualizationOpacity(String value) {
        return set(VISUALIZATION_OPACITY, value);
    }

    public String getVisualizationOpacity() {
        return getStringValue(VISUALIZATION_OPACITY);
    }

    /**
     * Treats the given properties as an overlay on the stored settings. A key already present is
     * returned from properties without querying the table. Otherwise the stored value, or "" if
     * there is none, is copied into properties first, so a second call for the same key never
     * reaches the database. The key is used as given and is not formatted.
     */
    public String getStringPutPreferencesIf(VisualizationProperties properties, String key) {
        if (!properties.containsKey(key)) {
            properties.put(key, getStringValue(key));
        }
        return properties.get(key, "");
    }

    /**
     * The Bluetooth coverage thresholds are written as text under their own global keys.
     */
    public boolean setBluetoothCoverageMinimumSignalStrength(String value) {
        return set(BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH, value);
    }

    public boolean setBluetoothCoverageNumberOfBeacons(String value) {
        return set(BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS, value);
    }
}
