/*
 * Keeps display and visualization preferences as rows in a DISPLAY_SETTINGS key/value table, with
 * every read and write going through the shared TransactionManager. Each public accessor turns its
 * setting into a string key, then calls one of a few private helpers that run the shared select,
 * upsert or delete query. Per-visualization keys are built by filling a "{0}" template with an id.
 * Their getters try a key built from a legacy id before the current one and return the first
 * stored value. Layer visibility moves a value from its legacy key to the new key on read, and
 * resetDisplaySettings reruns the table script through a separate preferences connection.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.brand.SqlScriptManager;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.sitesurvey.util.ScriptRunner;
import com.sellenia.wifi.FrequencyBand;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplaySettings {
    private static final Logger LOG = LoggerFactory.getLogger(DisplaySettings.class);

    /**
     * All three statements address a single row by PROPERTY_KEY, so every setting is one key/value
     * pair; INSERT OR REPLACE lets each setter both create a row and overwrite it when the key
     * conflicts.
     */
    private static final String INSERT_UPDATE_QUERY = "INSERT OR REPLACE INTO DISPLAY_SETTINGS (PROPERTY_KEY, PROPERTY_VALUE, LAST_MODIFIED) VALUES (?, ?, ?);";
    private static final String GET_VALUE_QUERY = "SELECT * FROM DISPLAY_SETTINGS WHERE PROPERTY_KEY = ?;";
    private static final String DELETE_VALUE_QUERY = "DELETE FROM DISPLAY_SETTINGS WHERE PROPERTY_KEY = ?;";

    public static final String TOOLTIPS_VISIBLE = "tooltips_visible"; //NON-NLS
    public static final String LEGEND_VISIBLE = "legend_visible"; //NON-NLS

    /**
     * The 2.4 GHz and 5 GHz bands keep these fixed key names, which getBandSelectedKey returns
     * only for legacy bands.
     */
    public static final String TWO_POINT_FOUR_GHZ_BAND_SELECTION = "2.4GHz_band_selected"; //NON-NLS
    public static final String FIVE_GHZ_BAND_SELECTION = "5GHz_band_selected"; //NON-NLS

    /**
     * Prefix for every other band; getBandSelectedKey appends the band's name() directly, with no
     * separator.
     */
    public static final String X_GHZ_BAND_SELECTION = "band_selected"; //NON-NLS

    public static final String VISUALIZATION_AUTO_REFRESH_SELECTION = "visualization_auto_refresh"; //NON-NLS
    public static final String VIEW_AS_MOBILE_DEVICE_SELECTION = "view_as_mobile_device_selected"; //NON-NLS
    public static final String SPEED_TO_ACCURACY_SELECTION = "speed_accuracy"; //NON-NLS
    public static final String SIGNAL_PREDICTION_SELECTION = "signal_prediction"; //NON-NLS
    public static final String ACCESS_POINTS_GROUP_SELECTION = "access_point_group"; // NON-NLS
    public static final String STRONGEST_SIGNAL_STRENGTH_SELECTION = "strongest_signal_strength"; // NON-NLS
    public static final String SIGNAL_STRENGTH_CHANNEL_SELECTION = "signal_strength_channel"; // NON-NLS
    public static final String CHANNEL_OVERLAP_CHANNEL_SELECTION = "channel_overlap_channel"; // NON-NLS
    public static final String SELECTED_CHANNEL_OVERLAP_MODE_SELECTION = "channel_overlap_mode"; // NON-NLS
    public static final String SELECTED_CHANNEL_VIEW_MODE_SELECTION = "channel_view_mode"; // NON-NLS
    public static final String ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION = "adjacent_channel_interface"; // NON-NLS
    public static final String EXTRAPOLATION_SELECTION = "extrapolation_selection"; // NON-NLS
    public static final String NOISE_OPTIONS_SELECTION = "noise_options_selection"; // NON-NLS
    public static final String THROUGHPUT_MODE_SELECTION = "throughput_mode_selection"; // NON-NLS
    public static final String DATA_RATE_SELECTION = "data_rate_selection"; // NON-NLS
    public static final String NOISE_AT_CHANNEL = "noise_at_channel"; // NON-NLS
    public static final String NOISE_TYPE_SELECTION = "noise_type_selection"; // NON-NLS
    public static final String ADAPTER_SELECTION = "adapter_selection"; // NON-NLS
    public static final String NOISE_FLOOR_2_4GHZ = "noise_floor_2_4GHz_selection"; // NON-NLS
    public static final String NOISE_FLOOR_5GHZ = "noise_floor_5GHz_selection"; // NON-NLS
    public static final String NOISE_FLOOR_6GHZ = "noise_floor_6GHz_selection"; // NON-NLS
    /**
     * Only these three bands have a noise floor key; getNoiseFloor returns "" and setNoiseFloor
     * returns false for any other band without touching the table.
     */
    public static final Map<FrequencyBand, String> NOISE_FLOOR_BAND_MAP = Map.of(
    FrequencyBand.TWO, NOISE_FLOOR_2_4GHZ,
    FrequencyBand.FIVE, NOISE_FLOOR_5GHZ,
    FrequencyBand.SIX, NOISE_FLOOR_6GHZ); // NON-NLS
    public static final String NEAREST_FLOOR_APS_VISIBLE = "nearest_floor_aps_visible"; // NON-NLS
    public static final String AP_DISTANCES_VISIBLE = "ap_distances_visible"; // NON-NLS


    public static final String CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH = "channel_overlap_minimum_signal_strength"; // NON-NLS
    public static final String CHANNEL_OVERLAP_ASSOCIATION_LIMIT = "channel_overlap_association_limit"; // NON-NLS

    public static final String CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH = "channel_bandwidth_minimum_signal_strength"; // NON-NLS
    public static final String NUM_APS_MINIMUM_SIGNAL_STRENGTH = "num_aps_minimum_signal_strength"; // NON-NLS
    public static final String BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH = "bluetooth_coverage_minimum_signal_strength"; //NON-NLS
    public static final String BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS = "bluetooth_coverage_minimum_number_of_beacons"; //NON-NLS
    public static final String ASSOCIATION_MODE = "association_mode"; // NON-NLS
    public static final String CAPACITY_DISTRIBUTION_MODE  = "capacity_distribution_mode"; // NON-NLS
    public static final String SPECTRUM_POWER_CHANNEL_OPTION = "spectrum_power_channel_option"; // NON-NLS
    public static final String SPECTRUM_POWER_CHANNEL_VALUE = "spectrum_power_channel_value"; // NON-NLS
    public static final String SPECTRUM_UTIL_CHANNEL_OPTION = "spectrum_util_channel_option"; // NON-NLS
    public static final String SPECTRUM_UTIL_CHANNEL_VALUE = "spectrum_util_channel_value"; // NON-NLS

    /**
     * These templates are filled with MessageFormat, so "{0}" becomes the visualization id: an id
     * of "signal" turns the color scheme template into "signal.color_scheme".
     */
    public static final String COLOR_LOWER_EDGE_SELECTION = "{0}.color_lower_range"; // NON-NLS
    public static final String COLOR_UPPER_EDGE_SELECTION = "{0}.color_upper_range"; // NON-NLS
    public static final String ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION = "{0}.adjustable_legend_color_range"; // NON-NLS
    public static final String REQUIREMENT_GREYOUT_SELECTION = "{0}.requirement_greyout"; // NON-NLS
    public static final String COLOR_CUTOUT_LOWER_EDGE_SELECTION = "{0}.color_cutout_lower_edge"; // NON-NLS
    public static final String COLOR_CUTOUT_UPPER_EDGE_SELECTION = "{0}.color_cutout_upper_edge"; // NON-NLS
    public static final String COLOR_SCHEME_SELECTION = "{0}.color_scheme"; // NON-NLS
    public static final String CONTOURS_SELECTION = "{0}.contours_enabled"; // NON-NLS
    public static final String LEGEND_GRANULARITY_SELECTION = "{0}.legend_granularity"; // NON-NLS
    public static final String LEVEL_VALUES = "{0}.level_values"; // NON-NLS
    /**
     * Layer keys are "layer." plus the layer name, e.g. "layer.AccessPointNames".
     */
    public static final String LAYER_PREFIX = "layer.{0}"; // NON-NLS
    /**
     * isLayerVisible compares against this name so that this single layer defaults to hidden while
     * all other layers default to visible.
     */
    public static final String ACCESSPOINT_NAMES_LAYER = "AccessPointNames";
    public static final String ACCESSPOINT_WIDE_CHANNELS_LAYER = "AccessPointWideChannels";
    public static final String VISUALIZATION_OPACITY = "visualization_opacity"; //NON-NLS
    public static final String NETWORK_HEALTH_PASS_CONDITION = "network_health_pass_condition"; //NON-NLS

    /**
     * Every query and update in the class goes through this one manager; the class holds no cached
     * values, so each getter reads the table again.
     */
    private final TransactionManager transactionManager;

    public DisplaySettings(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    /**
     * Tooltips, legend and the other boolean defaults below apply only when no row exists for the
     * key; a stored value always wins.
     */
    public boolean isToolTipsVisible() {
        return getBooleanValue(TOOLTIPS_VISIBLE, true);
    }

    public boolean setToolTipsVisible(boolean visible) {
        return set(TOOLTIPS_VISIBLE, visible);
    }

    public boolean isLegendVisible() {
        return getBooleanValue(LEGEND_VISIBLE, true);
    }

    public boolean setLegendVisible(boolean visible) {
        return set(LEGEND_VISIBLE, visible);
    }

    /**
     * Defaults to false, unlike tooltips and legend, so the nearest-floor access points stay
     * hidden until they are switched on.
     */
    public boolean isNearestFloorApsVisible() {
        return getBooleanValue(NEAREST_FLOOR_APS_VISIBLE, false);
    }

    /**
     * The update result is discarded here and in setIsApDistancesVisible, so callers cannot tell
     * whether the write succeeded.
     */
    public void setNearestFloorApsVisible(boolean visible) {
        set(NEAREST_FLOOR_APS_VISIBLE, visible);
    }

    public boolean isApDistancesVisible() {
        return getBooleanValue(AP_DISTANCES_VISIBLE, false);
    }

    public void setIsApDistancesVisible(boolean visible) {
        set(AP_DISTANCES_VISIBLE, visible);
    }

    /**
     * Both layer names become "layer.<name>" keys. When they differ and the legacy key has a
     * stored value, that value is moved to the new key before the read. The old row is deleted
     * before the new one is written, and the value is copied as the stored string.
     */
    public boolean isLayerVisible(String layer, String oldLayer) {
        String newKey = MessageFormat.format(LAYER_PREFIX, layer);
        String oldKey = MessageFormat.format(LAYER_PREFIX, oldLayer);
        // A null default is used here so that "no row" can be told apart from any stored string,
        // including an empty one.
        String oldSetting = getStringValueWithDefault(oldKey, null);
        // Move a value stored under the legacy key over to the new key
        if (!newKey.equals(oldKey) && oldSetting != null) {
            LOG.info("Converting global setting for legacy layer visibility key {} to the new persistent key {}. Value is. {}", oldKey, newKey, oldSetting);
            deleteValue(oldKey);
            set(newKey, oldSetting);
        }
        // With no stored value, AccessPointNames reads as false and every other layer reads as
        // true; e.g. an unseen "Heatmap" layer is visible.
        return ACCESSPOINT_NAMES_LAYER.equals(layer) ?
            getBooleanValue(newKey, false) :
            getBooleanValue(newKey, true);
    }

    /**
     * Writes only the new-style key; legacy keys are cleaned up lazily by isLayerVisible rather
     * than here.
     */
    public boolean setLayerVisible(String layer, boolean visible) {
        return set(MessageFormat.format(LAYER_PREFIX, layer), visible);
    }

    /**
     * The key built from oldKey is queried first, then the one from currKey; the first key with a
     * stored row decides, and false is returned if neither has one. With oldKey "a" and currKey
     * "b", "a.adjustable_legend_color_range" is checked before "b.adjustable_legend_color_range".
     */
    public boolean isAdjustableColorRangeSelection(String currKey, String oldKey) {
        return getBooleanValue(
            false,
            MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, oldKey),
            MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, currKey));
    }

    /**
     * Writes only the key for the given id, so a value still stored under a legacy id keeps
     * priority in isAdjustableColorRangeSelection.
     */
    public boolean setAdjustableColorRangeSelection(String id, boolean selection) {
        return set(MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, id), selection);
    }

    /**
     * Same lookup order as the adjustable range check, but the fallback is true, so greyout is on
     * for visualizations that never stored it.
     */
    public boolean isRequirementGreyoutSelection(String currKey, String oldKey) {
        return getBooleanValue(
            true,
            MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, oldKey),
            MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, currKey));
    }

    public boolean setRequirementGreyoutSelection(String id, boolean selection) {
        return set(MessageFormat.format(REQUIREMENT_GREYOUT_SELECTION, id), selection);
    }

    /**
     * The caller supplies the fallback, which lets each visualization choose its own contours
     * default when neither key has a row.
     */
    public boolean isContoursEnabledSelection(String currKey, String oldKey, boolean defaultSelection) {
        return getBooleanValue(
            defaultSelection,
            MessageFormat.format(CONTOURS_SELECTION, oldKey),
            MessageFormat.format(CONTOURS_SELECTION, currKey));
    }

    public boolean setContoursEnabledSelection(String id, boolean selection) {
        return set(MessageFormat.format(CONTOURS_SELECTION, id), selection);
    }

    /**
     * String lookups try the legacy-id key, then the current-id key, and return "" when neither
     * exists, so an unset value and an empty stored value look the same.
     */
    public String getLegendGranularitySelection(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(LEGEND_GRANULARITY_SELECTION, oldKey),
            MessageFormat.format(LEGEND_GRANULARITY_SELECTION, currKey));
    }

    public boolean setLegendGranularitySelection(String id, String selection) {
        return set(MessageFormat.format(LEGEND_GRANULARITY_SELECTION, id), selection);
    }

    /**
     * Cutout edges are kept as strings; any parsing into numbers is left to the caller.
     */
    public String getColorCutoutLowerEdgeSelection(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, oldKey),
            MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, currKey));
    }

    /**
     * Because the getter prefers the legacy-id key, a value written here is only seen if no row
     * remains under the old id.
     */
    public boolean setColorCutoutLowerEdgeSelection(String id, String lowerEdge) {
        return set(MessageFormat.format(COLOR_CUTOUT_LOWER_EDGE_SELECTION, id), lowerEdge);
    }

    public String getColorCutoutUpperEdgeSelection(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, oldKey),
            MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, currKey));
    }

    public boolean setColorCutoutUpperEdgeSelection(String id, String upperEdge) {
        return set(MessageFormat.format(COLOR_CUTOUT_UPPER_EDGE_SELECTION, id), upperEdge);
    }

    /**
     * Lower and upper color range edges follow the same old-then-current lookup as the cutout
     * edges, each under its own template.
     */
    public String getColorLowerEdgeSelection(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, oldKey),
            MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, currKey));
    }

    public boolean setColorLowerEdgeSelection(String id, String lowerEdge) {
        return set(MessageFormat.format(COLOR_LOWER_EDGE_SELECTION, id), lowerEdge);
    }

    public String getColorUpperEdgeSelection(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, oldKey),
            MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, currKey));
    }

    public boolean setColorUpperEdgeSelection(String id, String upperEdge) {
        return set(MessageFormat.format(COLOR_UPPER_EDGE_SELECTION, id), upperEdge);
    }

    /**
     * Returns the stored scheme name, or "" when neither key has one.
     */
    public String getColorScheme(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(COLOR_SCHEME_SELECTION, oldKey),
            MessageFormat.format(COLOR_SCHEME_SELECTION, currKey));
    }

    public boolean setColorScheme(String id, String schemeName) {
        return set(MessageFormat.format(COLOR_SCHEME_SELECTION, id), schemeName);
    }

    /**
     * Level values are stored as one string under the "{0}.level_values" key.
     */
    public String getLevelValues(String currKey, String oldKey) {
        return getStringValue(
            MessageFormat.format(LEVEL_VALUES, oldKey),
            MessageFormat.format(LEVEL_VALUES, currKey));
    }

    /**
     * The parameter name aside, this stores the given string as the level values for the id.
     */
    public boolean setLevelValues(String id, String schemeName) {
        return set(MessageFormat.format(LEVEL_VALUES, id), schemeName);
    }

    /**
     * Every band defaults to selected when no row exists for its key.
     */
    public boolean isBandSelected(FrequencyBand band) {
        return getBooleanValue(getBandSelectedKey(band), true);
    }

    /**
     * A legacy band gets its fixed key only when it equals TWO or FIVE. Any other band, including
     * a legacy one that is neither, falls through to the prefix, so a band whose name() is SIX
     * gives "band_selectedSIX".
     */
    public static String getBandSelectedKey(FrequencyBand band) {
        if (band.isLegacy()) {
            if (FrequencyBand.TWO.equals(band)) {
                return TWO_POINT_FOUR_GHZ_BAND_SELECTION;
            }
            if (FrequencyBand.FIVE.equals(band)) {
                return FIVE_GHZ_BAND_SELECTION;
            }
        }
        return X_GHZ_BAND_SELECTION + band.name();
    }

    public boolean setBandSelected(FrequencyBand band, boolean bandSelection) {
        return set(getBandSelectedKey(band), bandSelection);
    }

    /**
     * Single-key string getters from here on return "" when the key has no row.
     */
    public String getSpeedToAccuracySelection() {
        return getStringValue(SPEED_TO_ACCURACY_SELECTION);
    }

    public boolean setSpeedToAccuracySelection(String speedAccuracy) {
        return set(SPEED_TO_ACCURACY_SELECTION, speedAccuracy);
    }

    public String getSignalPredictionSelection() {
        return getStringValue(SIGNAL_PREDICTION_SELECTION);
    }

    public boolean setSignalPredictionSelection(String signalPrediction) {
        return set(SIGNAL_PREDICTION_SELECTION, signalPrediction);
    }

    public boolean isVisualizationAutoRefresh() {
        return getBooleanValue(VISUALIZATION_AUTO_REFRESH_SELECTION, true);
    }

    public boolean setVisualizationAutoRefresh(boolean visualizationAutoRefresh) {
        return set(VISUALIZATION_AUTO_REFRESH_SELECTION, visualizationAutoRefresh);
    }

    public boolean isViewAsMobileDevice() {
        return getBooleanValue(VIEW_AS_MOBILE_DEVICE_SELECTION, false);
    }

    public boolean setViewAsMobileDevice(boolean viewAsMobileDeviceSelection) {
        return set(VIEW_AS_MOBILE_DEVICE_SELECTION, viewAsMobileDeviceSelection);
    }

    public String getAccessPointsGroup() {
        return getStringValue(ACCESS_POINTS_GROUP_SELECTION);
    }

    public boolean setAccessPointsGroup(String accessPointsGroup) {
        return set(ACCESS_POINTS_GROUP_SELECTION, accessPointsGroup);
    }

    public String getStrongestSignalStrength() {
        return getStringValue(STRONGEST_SIGNAL_STRENGTH_SELECTION);
    }

    public boolean setStrongestSignalStrength(String strongestSignalStrength) {
        return set(STRONGEST_SIGNAL_STRENGTH_SELECTION, strongestSignalStrength);
    }

    public String getSignalStrengthChannelSelection() {
        return getStringValue(SIGNAL_STRENGTH_CHANNEL_SELECTION);
    }

    public boolean setSignalStrengthChannelSelection(String signalStrengthChannelSelection) {
        return set(SIGNAL_STRENGTH_CHANNEL_SELECTION, signalStrengthChannelSelection);
    }

    public String getChannelOverlapChannelSelection() {
        return getStringValue(CHANNEL_OVERLAP_CHANNEL_SELECTION);
    }

    public boolean setChannelOverlapChannelSelection(String channelOverlapChannelSelection) {
        return set(CHANNEL_OVERLAP_CHANNEL_SELECTION, channelOverlapChannelSelection);
    }

    public String getSelectedChannelOverlapModeSelection() {
        return getStringValue(SELECTED_CHANNEL_OVERLAP_MODE_SELECTION);
    }

    public boolean setSelectedChannelOverlapModeSelection(String selection) {
        return set(SELECTED_CHANNEL_OVERLAP_MODE_SELECTION, selection);
    }

    public String getSelectedChannelViewModeSelection() {
        return getStringValue(SELECTED_CHANNEL_VIEW_MODE_SELECTION);
    }

    public boolean setSelectedChannelViewModeSelection(String selection) {
        return set(SELECTED_CHANNEL_VIEW_MODE_SELECTION, selection);
    }

    public String getAdjacentChannelInterferenceModeSelection() {
        return getStringValue(ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION);
    }

    public boolean setAdjacentChannelInterferenceModeSelection(String selection) {
        return set(ADJACENT_CHANNEL_INTERFERENCE_MODE_SELECTION, selection);
    }

    public String getNoiseTypeSelection() {
        return getStringValue(NOISE_TYPE_SELECTION);
    }

    public boolean setNoiseTypeSelection(String selection) {
        return set(NOISE_TYPE_SELECTION, selection);
    }

    public String getAdapterSelection() {
        return getStringValue(ADAPTER_SELECTION);
    }

    public boolean setAdapterSelection(String selection) {
        return set(ADAPTER_SELECTION, selection);
    }

    public String getNoiseAtChannelSelection() {
        return getStringValue(NOISE_AT_CHANNEL);
    }

    public boolean setNoiseAtChannelSelection(String selection) {
        return set(NOISE_AT_CHANNEL, selection);
    }

    public String getDataRateModeSelection() {
        return getStringValue(DATA_RATE_SELECTION);
    }

    public boolean setDataRateModeSelection(String selection) {
        return set(DATA_RATE_SELECTION, selection);
    }

    public String getThroughputModeSelection() {
        return getStringValue(THROUGHPUT_MODE_SELECTION);
    }

    public boolean setThroughputModeSelection(String selection) {
        return set(THROUGHPUT_MODE_SELECTION, selection);
    }

    public String getNoiseOptionsSelection() {
        return getStringValue(NOISE_OPTIONS_SELECTION);
    }

    public boolean setNoiseOptionsSelection(String selection) {
        return set(NOISE_OPTIONS_SELECTION, selection);
    }

    public String getExtrapolationSelection() {
        return getStringValue(EXTRAPOLATION_SELECTION);
    }

    public boolean setExtrapolationSelection(String selection) {
        return set(EXTRAPOLATION_SELECTION, selection);
    }

    /**
     * The map lookup happens before any query, so bands outside the map never touch the table.
     */
    public String getNoiseFloor(FrequencyBand band) {
        String selectionKey = NOISE_FLOOR_BAND_MAP.get(band);
        if (selectionKey == null) {
            return "";
        }
        return getStringValue(selectionKey);
    }

    /**
     * False here means either no key for the band or whatever failure the update reports.
     */
    public boolean setNoiseFloor(FrequencyBand band, String selection) {
        String selectionKey = NOISE_FLOOR_BAND_MAP.get(band);
        if (selectionKey == null) {
            return false;
        }
        return set(selectionKey, selection);
    }

    public String getChannelOverlapMinimumSignalStrength() {
        return getStringValue(CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH);
    }

    /**
     * Despite the method name, this reads and writes the channel overlap association limit key.
     */
    public String getChannelInterferenceAssociationLimitDBm() {
        return getStringValue(CHANNEL_OVERLAP_ASSOCIATION_LIMIT);
    }

    public boolean setChannelInterferenceAssociationLimitDBm(String limitDBm) {
        return set(CHANNEL_OVERLAP_ASSOCIATION_LIMIT, limitDBm);
    }

    public boolean setChannelOverlapMinimumSignalStrength(String channelOverlapMinimumSignalStrength) {
        return set(CHANNEL_OVERLAP_MINIMUM_SIGNAL_STRENGTH, channelOverlapMinimumSignalStrength);
    }

    public String getChannelBandwidthMinimumSignalStrength() {
        return getStringValue(CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH);
    }

    public boolean setChannelBandwidthMinimumSignalStrength(String channelBandwidthMinimumSignalStrength) {
        return set(CHANNEL_BANDWIDTH_MINIMUM_SIGNAL_STRENGTH, channelBandwidthMinimumSignalStrength);
    }

    public String getNumApsMinimumSignalStrength() {
        return getStringValue(NUM_APS_MINIMUM_SIGNAL_STRENGTH);
    }

    public boolean setNumApsMinimumSignalStrength(String numApsMinimumSignalStrength) {
        return set(NUM_APS_MINIMUM_SIGNAL_STRENGTH, numApsMinimumSignalStrength);
    }

    public String getAssociationMode() {
        return getStringValue(ASSOCIATION_MODE);
    }

    public boolean setAssociationMode(String associationMode) {
        return set(ASSOCIATION_MODE, associationMode);
    }

    public String getCapacityDistributionMode() {
        return getStringValue(CAPACITY_DISTRIBUTION_MODE);
    }

    public boolean setCapacityDistributionMode(String capacityDistributionMode) {
        return set(CAPACITY_DISTRIBUTION_MODE, capacityDistributionMode);
    }

    public String getSpectrumPowerChannelOption() {
        return getStringValue(SPECTRUM_POWER_CHANNEL_OPTION);
    }

    public boolean setSpectrumPowerChannelOption(String option) {
        return set(SPECTRUM_POWER_CHANNEL_OPTION, option);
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

    public boolean setSpectrumUtilChannelOption(String option) {
        return set(SPECTRUM_UTIL_CHANNEL_OPTION, option);
    }

    public String getSpectrumUtilChannelValue() {
        return getStringValue(SPECTRUM_UTIL_CHANNEL_VALUE);
    }

    public boolean setSpectrumUtilChannelValue(String value) {
        return set(SPECTRUM_UTIL_CHANNEL_VALUE, value);
    }

    /**
     * Writes the same key as setAdjustableColorRangeSelection, so either setter overwrites the
     * other's value.
     */
    public boolean setAdjustableLegendRange(String id, boolean adjustableEnabled) {
        return set(MessageFormat.format(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, id), adjustableEnabled);
    }

    public boolean setNetworkHealthPassCondition(String value) {
        return set(NETWORK_HEALTH_PASS_CONDITION, value);
    }

    public String getNetworkHealthPassCondition() {
        return getStringValue(NETWORK_HEALTH_PASS_CONDITION);
    }

    /**
     * Uses a connection from PreferencesDbConnectionProvider rather than the transaction manager.
     * If none is available, it logs and returns without running anything.
     */
    public void resetDisplaySettings() {
        Optional<Connection> connectionOpt = PreferencesDbConnectionProvider.getConnection();
        if (connectionOpt.isEmpty()) {
            LOG.error("Unable to establish ESS preferences db connection");
            return;
        }

        ScriptRunner runner = new ScriptRunner(connectionOpt.get(), false, true);
        // The display settings table script is loaded by name and run as a whole on that
        // connection.
        InputStream preferencesDbScript = SqlScriptManager.getPreferencesScriptAsInputStream("create_table_display_settings.sql");

        // Script and SQL errors are logged and not rethrown, so callers get no signal that a reset
        // failed.
        try {
            runner.runScript(preferencesDbScript);
        } catch (IOException e) {
            LOG.error("Unable to get ESS preferences db file", e);
        } catch (SQLException e) {
            LOG.error("Unable to execute ESS preferences initialization", e);
        }
    }

    /**
     * Each setter ends here; the boolean passed back is whatever the manager's update reports.
     */
    private boolean set(String key, String value) {
        return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    /**
     * Boolean overload of the upsert; it shares the query with the string form, so one key can
     * hold either kind of value.
     */
    private boolean set(String key, boolean value) {
        return transactionManager.update(INSERT_UPDATE_QUERY, key, value);
    }

    /**
     * Single-key boolean read: the stored value if a row exists, otherwise the caller's default.
     */
    private boolean getBooleanValue(String key, boolean defaultValue) {
        boolean value = defaultValue;
        Optional<Boolean> property = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
        if (property.isPresent()) {
            value = property.get();
        }
        return value;
    }

    /**
     * Keys are tried in the order given and the loop stops at the first row found; callers pass
     * the legacy key first, so it shadows the current one.
     */
    private boolean getBooleanValue(boolean defaultValue, String... keys) {
        for (String key : keys) {
            Optional<Boolean> property = transactionManager.queryBoolean(GET_VALUE_QUERY, key);
            if (property.isPresent()) {
                return property.get();
            }
        }
        return defaultValue;
    }

    private String getStringValue(String key) {
        return getStringValueWithDefault(key, "");
    }

    /**
     * Unlike getStringValue, this passes the caller's default through unchanged, which is how
     * isLayerVisible gets null for a missing row.
     */
    private String getStringValueWithDefault(String key, String defaultValue) {
        String value = defaultValue;
        Optional<String> property = transactionManager.queryString(GET_VALUE_QUERY, key, false);
        if (property.isPresent()) {
            value = property.get();
        }
        return value;
    }

    /**
     * Varargs form of the string read with the same first-match order as the boolean one, and ""
     * when no key matches.
     */
    private String getStringValue(String... keys) {
        for (String key : keys) {
            Optional<String> property = transactionManager.queryString(GET_VALUE_QUERY, key, false);
            if (property.isPresent()) {
                return property.get();
            }
        }
        return "";
    }

    /**
     * Used only by the layer key migration, where it runs before the value is written under its
     * new key.
     */
    private void deleteValue(String key) {
        transactionManager.delete(DELETE_VALUE_QUERY, key);
    }

    /**
     * Opacity is stored as a string; any range checks are left to the caller.
     */
    public boolean setVisualizationOpacity(String opacity) {
        return set(VISUALIZATION_OPACITY, opacity);
    }

    public String getVisualizationOpacity() {
        return getStringValue(VISUALIZATION_OPACITY);
    }

    /**
     * The property name doubles as the preferences key. If the properties object lacks it, the
     * stored preference (or "" when unset) is copied in first, so the result always comes from the
     * properties object. A value already there is never replaced from the table.
     */
    public String getStringPutPreferencesIf(VisualizationProperties properties, String property) {
        if (!properties.containsKey(property)) {
            String defaultValue = getStringValue(property);
            properties.put(property, defaultValue);
        }
        return properties.get(property, "");
    }

    /**
     * These two Bluetooth coverage settings have setters only in this class; their keys are public
     * for readers elsewhere.
     */
    public boolean setBluetoothCoverageMinimumSignalStrength(String bluetoothCoverageMinimumSignalStrength) {
        return set(BLUETOOTH_COVERAGE_MINIMUM_SIGNAL_STRENGTH, bluetoothCoverageMinimumSignalStrength);
    }

    public boolean setBluetoothCoverageNumberOfBeacons(String bluetoothCoverageNumberOfBeacons) {
        return set(BLUETOOTH_COVERAGE_NUMBER_OF_BEACONS, bluetoothCoverageNumberOfBeacons);
    }
}
