/*
 * Keeps a per-project layer of visualization settings in a key/value store that sits in front of
 * the application-wide DisplaySettings. Nearly every getter checks the project store first and, on
 * a miss, copies the global value into it, so the first read pins that value for the project,
 * while setters write only the project store. Heatmap-specific keys are a persistent heatmap name
 * plus a suffix, with names translated through a map that setHeatmapTypeList installs; that map
 * must be set before setCurrentPreferences if loaded keys are to be renamed. saveGlobalSettings
 * runs the other way, resetting the global settings and then copying every project value back into
 * them. The general update channel fires on resets and when a new store is loaded, while the
 * narrower channels fire only from their matching setters.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.HeatmapTypeList;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.preferences.DisplaySettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.wifi.FrequencyBand;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This stores the display settings for the current project. These might be overriding some of
 * the defaults stored in {@link DisplaySettings}.
 */
public class CurrentDisplaySettings {
    /**
     * Used only to record the migration of a legacy layer visibility key in getLayerVisibility.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CurrentDisplaySettings.class);

    /**
     * Suffixes appended to a persistent heatmap name to form per-heatmap keys, e.g. heatmap
     * "signal_strength" gives "signal_strength.color_lower_range"; saveGlobalSettings recognizes
     * keys by these endings and cuts them off to recover the name.
     */
    private static final String COLOR_LOWER_EDGE_SELECTION = ".color_lower_range";
    private static final String COLOR_UPPER_EDGE_SELECTION = ".color_upper_range";
    private static final String ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION =
            ".adjustable_legend_color_range";

    /**
     * Each suffix must stay a distinct ending, because saveGlobalSettings tests them with endsWith
     * in a fixed order and acts on the first one that matches.
     */
    private static final String REQUIREMENT_GREYOUT_SELECTION = ".requirement_greyout";
    private static final String COLOR_CUTOUT_LOWER_EDGE_SELECTION = ".color_cutout_lower_edge";
    private static final String COLOR_CUTOUT_UPPER_EDGE_SELECTION = ".color_cutout_upper_edge";
    private static final String COLOR_SCHEME_SELECTION = ".color_scheme";
    private static final String CONTOURS_SELECTION = ".contours_enabled";
    private static final String LEGEND_GRANULARITY_SELECTION = ".legend_granularity";
    /**
     * The value under this suffix is a list of doubles joined with LEVELS_SEPARATOR, e.g.
     * "1.0;2.5;".
     */
    private static final String LEVEL_VALUES = ".level_values";
    /**
     * Layer keys are this prefix followed by the layer name, e.g. "layer.Walls";
     * saveGlobalSettings strips it to get the name back.
     */
    private static final String LAYER_PREFIX = "layer.";
    /**
     * Used both when joining level lists and when splitting them again, so changing it makes
     * previously stored level strings unreadable.
     */
    private static final String LEVELS_SEPARATOR = ";";

    /**
     * General channel, fired by resetSettings, resetGlobalSettings and setCurrentPreferences;
     * tooltip listeners are also added here.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Fired by setVisualizationAutoRefresh, which saveGlobalSettings also calls, so saving
     * notifies these listeners too.
     */
    private final UpdateSupport autoRefreshUpdateSupport = new UpdateSupport();
    /**
     * Fired only by setRequirementGrayout.
     */
    private final UpdateSupport requirementGrayoutUpdateSupport = new UpdateSupport();
    /**
     * Fired only by setAdjustableLegendRange.
     */
    private final UpdateSupport adjustableLegendRangeUpdateSupport = new UpdateSupport();
    /**
     * Fired only by setTooltipsVisible.
     */
    private final UpdateSupport tooltipVisibilityUpdateSupport = new UpdateSupport();
    /**
     * Fired by the two minimum signal strength setters, and only when their fireEvents flag is
     * true.
     */
    private final UpdateSupport requirementVisuOptionsUpdateSupport = new UpdateSupport();

    /**
     * Application-wide settings: the fallback source for every project value and the target that
     * saveGlobalSettings writes to.
     */
    protected final DisplaySettings globalDisplaySettings;
    /**
     * Project store; it starts empty, so every first read falls through to the global settings.
     * setCurrentPreferences replaces the whole object and the reset methods empty it.
     */
    private VisualizationProperties currentPreferences = new VisualizationProperties();
    /**
     * Stays empty until setHeatmapTypeList is called; while empty, heatmap names are used as given
     * when building keys.
     */
    private Optional<Map<String, String>> heatmapToPersistedNameMap = Optional.empty();

    /**
     * Builds its own DisplaySettings on top of the given transaction manager.
     */
    public CurrentDisplaySettings(TransactionManager transactionManager) {
        this.globalDisplaySettings = new DisplaySettings(transactionManager);
    }

    /**
     * Lets a subclass or caller supply an existing DisplaySettings instead of building one.
     */
    protected CurrentDisplaySettings(DisplaySettings displaySettings) {
        this.globalDisplaySettings = displaySettings;
    }

    /**
     * Register a listener interested in changes to general current display settings.
     *
     * @param listener listener to be added
     */
    public void addUpdateListener(UpdateListener listener) {
        // These listeners hear resets and the loading of a new project store, not the individual
        // setters.
        updateSupport.addUpdateListener(listener);
    }

    /**
     * Remove previously added update listener.
     *
     * @param listener listener to be removed
     */
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    /**
     * Register a listener interested in changes of adjustable legend range selection.
     *
     * @param listener listener to be added
     */
    public void addAdjustableLegendRangeListener(UpdateListener listener) {
        // Notified each time setAdjustableLegendRange stores a value, whichever heatmap it was
        // for.
        adjustableLegendRangeUpdateSupport.addUpdateListener(listener);
    }

    /**
     * Remove previously added adjustable legend range listener.
     *
     * @param listener listener to be removed
     */
    public void removeAdjustableLegendRangeListener(UpdateListener listener) {
        adjustableLegendRangeUpdateSupport.removeUpdateListener(listener);
    }

    /**
     * Register a listener interested in changes to requirement specific visualization used.
     *
     * @param listener listener to be added
     */
    public void addRequirementVisuOptionsListener(UpdateListener listener) {
        // Notified when a minimum signal strength setter runs with fireEvents set to true.
        requirementVisuOptionsUpdateSupport.addUpdateListener(listener);
    }

    /**
     * Remove previously added requirement visu options listener.
     *
     * @param listener listener to be removed
     */
    public void removeRequirementVisuOptionsListener(UpdateListener listener) {
        requirementVisuOptionsUpdateSupport.removeUpdateListener(listener);
    }

    /**
     * Notified each time setRequirementGrayout stores a value, for any heatmap.
     */
    public void addRequirementGrayoutListener(UpdateListener uiUpdateListener) {
        requirementGrayoutUpdateSupport.addUpdateListener(uiUpdateListener);
    }

    public void removeRequirementGrayoutListener(UpdateListener uiUpdateListener) {
        requirementGrayoutUpdateSupport.removeUpdateListener(uiUpdateListener);
    }

    /**
     * Notified by setVisualizationAutoRefresh, including the call made during saveGlobalSettings.
     */
    public void addAutoRefreshListener(UpdateListener uiUpdateListener) {
        autoRefreshUpdateSupport.addUpdateListener(uiUpdateListener);
    }

    public void removeAutoRefreshListener(UpdateListener uiUpdateListener) {
        autoRefreshUpdateSupport.removeUpdateListener(uiUpdateListener);
    }

    /**
     * Register a listener interested in changes to tooltip visibility.
     * The listener is also registered as a general update listener.
     *
     * @param listener listener to be added
     */
    public void addTooltipVisibilityUpdateListener(UpdateListener listener) {
        // Joining both channels lets the listener hear setTooltipsVisible as well as resets and
        // loads, which can also change the visibility it shows.
        tooltipVisibilityUpdateSupport.addUpdateListener(listener);
        addUpdateListener(listener);
    }

    /**
     * Remove previously added tooltip visibility update listener.
     *
     * @param listener listener to be removed
     */
    public void removeTooltipVisibilityUpdateListener(UpdateListener listener) {
        // Mirrors the add method, so the listener is taken off both channels.
        tooltipVisibilityUpdateSupport.removeUpdateListener(listener);
        removeUpdateListener(listener);
    }

    /**
     * @return true if tooltips are currently visible, false otherwise
     */
    public boolean isTooltipsVisible() {
        // On the first read the global value is copied into the project store, so later changes to
        // the global setting no longer reach this project until a reset or a new store is loaded.
        if (!currentPreferences.containsKey("tooltips_visible")) {
            currentPreferences.putBoolean("tooltips_visible", globalDisplaySettings.isToolTipsVisible());
        }
        // The branch above has just ensured the key exists, so the true fallback matters only if
        // the stored entry gives getBoolean nothing usable.
        return currentPreferences.getBoolean("tooltips_visible", true);
    }

    /**
     * @param visible the new tooltip visibility to set
     */
    public void setTooltipsVisible(boolean visible) {
        currentPreferences.putBoolean("tooltips_visible", visible);
        // Only the tooltip channel fires; listeners added through
        // addTooltipVisibilityUpdateListener hear it because they joined that channel.
        tooltipVisibilityUpdateSupport.stateUpdated();
    }

    /**
     * @return true if legend is currently visible, false otherwise
     */
    public boolean isLegendVisible() {
        // Same read-through as tooltips; on a miss the global legend setting is copied in and
        // pinned for this project.
        if (!currentPreferences.containsKey("legend_visible")) {
            currentPreferences.putBoolean("legend_visible", globalDisplaySettings.isLegendVisible());
        }
        return currentPreferences.getBoolean("legend_visible", true);
    }

    /**
     * Read-through from the global setting, with false as the fallback rather than true.
     */
    public boolean isApDistancesVisible() {
        if (!currentPreferences.containsKey("ap_distances_visible")) {
            currentPreferences.putBoolean("ap_distances_visible", globalDisplaySettings.isApDistancesVisible());
        }
        return currentPreferences.getBoolean("ap_distances_visible", false);
    }

    /**
     * Writes only the project store and fires no event.
     */
    public void setApDistancesVisible(boolean visible) {
        currentPreferences.putBoolean("ap_distances_visible", visible);
    }

    /**
     * Read-through with a false fallback; saveGlobalSettings copies the result back to the global
     * settings.
     */
    public boolean isNearestFloorApsVisible() {
        if (!currentPreferences.containsKey("nearest_floor_aps_visible")) {
            currentPreferences.putBoolean("nearest_floor_aps_visible", globalDisplaySettings.isNearestFloorApsVisible());
        }
        return currentPreferences.getBoolean("nearest_floor_aps_visible", false);
    }
    
    /**
     * @param visible the new legend visibility to set
     */
    public void setLegendVisible(boolean visible) {
        // Fires no event, unlike setTooltipsVisible.
        currentPreferences.putBoolean("legend_visible", visible);
    }

    /**
     * Writes the project store only and fires no event.
     */
    public void setNearestFloorApsVisible(boolean visible) {
        currentPreferences.putBoolean("nearest_floor_aps_visible", visible);
    }

        
    /**
     * Fetch visibility status for the given layer name. A value stored under the
     * {@code legacyLayerName} key is moved to the key of {@code layerName}.
     *
     * @param layerName    name of the layer to be queried
     * @param legacyLayerName legacy name of the layer
     * @return true if layer with given name is visible and false otherwise
     */
    public boolean getLayerVisibility(String layerName, String legacyLayerName) {
        // Both keys are "layer." plus a name, e.g. layer "Walls" with legacy name "WallsOld" gives
        // "layer.Walls" and "layer.WallsOld".
        String legacyKey = MessageFormat.format(
                LAYER_PREFIX + "{0}", legacyLayerName);
        String key = MessageFormat.format(LAYER_PREFIX + "{0}", layerName);
        // Migration happens only when the two names differ and the legacy key is stored; if the
        // new key already held a value, the legacy value replaces it.
        if (!layerName.equals(legacyLayerName)
                && currentPreferences.containsKey(legacyKey)) {
            // Move the value stored under the legacy key to the current key
            Object value = currentPreferences.remove(legacyKey);
            // Records the old key, the new key and the value that was moved.
            LOGGER.info("Converting project legacy layer visibility key \"" + legacyKey
                    + "\" to the new persistent key \"" + key
                    + "\". Value is. \"" + value + "\"");
            currentPreferences.put(key, value);
        }
        // Runs after migration, so the global settings are asked only when neither key was stored;
        // they receive both names as well.
        if (!currentPreferences.containsKey(key)) {
            currentPreferences.putBoolean(key, globalDisplaySettings.isLayerVisible(layerName, legacyLayerName));
        }
        // The access point names layer is hidden by default
        if (layerName.equals("AccessPointNames")) {
            // The fallback is false for this one layer and true for every other layer.
            return currentPreferences.getBoolean(key, false);
        }
        return currentPreferences.getBoolean(key, true);
    }

    /**
     * Writes the key under the current layer name only and fires no event.
     */
    public void setLayerVisibility(String layerName, boolean visible) {
        currentPreferences.putBoolean(MessageFormat.format(LAYER_PREFIX + "{0}", layerName), visible);
    }

    /**
     * Read-through: a missing key is filled from the global speed-to-accuracy selection before it
     * is returned.
     */
    public String getSpeedToAccuracy() {
        if (!currentPreferences.containsKey(
                "speed_accuracy")) {
            String value = globalDisplaySettings.getSpeedToAccuracySelection();
            currentPreferences.put(
                    "speed_accuracy", value);
        }
        return currentPreferences.get(
                "speed_accuracy", "");
    }

    /**
     * Overrides the project value; saveGlobalSettings later pushes it to the global settings.
     */
    public void setSpeedToAccuracy(String value) {
        currentPreferences.put("speed_accuracy", value);
    }

    /**
     * Read-through from the global signal prediction selection, with an empty string as the
     * fallback.
     */
    public String getSignalPrediction() {
        if (!currentPreferences.containsKey("signal_prediction")) {
            String value = globalDisplaySettings.getSignalPredictionSelection();
            currentPreferences.put("signal_prediction", value);
        }
        return currentPreferences.get("signal_prediction", "");
    }

    /**
     * Project-only write with no notification.
     */
    public void setSignalPrediction(String value) {
        currentPreferences.put("signal_prediction", value);
    }

    /**
     * Not kept in the project store, so resetSettings and setCurrentPreferences leave it
     * untouched.
     */
    public boolean isVisualizationAutoRefresh() {
        // Read from GLOBAL settings
        return globalDisplaySettings.isVisualizationAutoRefresh();
    }

    public void setVisualizationAutoRefresh(boolean autoRefresh) {
        // Write to GLOBAL settings
        globalDisplaySettings.setVisualizationAutoRefresh(autoRefresh);
        // Fired after the global write, so listeners read the new value.
        autoRefreshUpdateSupport.stateUpdated();
    }

    /**
     * @return true if the view as mobile device mode is selected for the current project
     */
    public boolean isViewAsMobileDevice() {
        // setCurrentPreferences inserts false for this key when a loaded store lacks it, so the
        // global value is used only before any store is loaded or after a reset.
        if (!currentPreferences.containsKey("view_as_mobile_device_selected")) {
            currentPreferences.putBoolean("view_as_mobile_device_selected", globalDisplaySettings.isViewAsMobileDevice());
        }
        return currentPreferences.getBoolean("view_as_mobile_device_selected", false);
    }

    /**
     * Project-only write with no notification.
     */
    public void setViewAsMobileDevice(boolean viewAsMobileDevice) {
        currentPreferences.putBoolean("view_as_mobile_device_selected", viewAsMobileDevice);
    }
    
    /**
     * The key comes from the static helper on DisplaySettings; a missing entry is filled from the
     * global selection for that band.
     */
    public boolean isBandSelected(FrequencyBand band) {
        String bandSelectedKey = DisplaySettings.getBandSelectedKey(band);
        if (!currentPreferences.containsKey(bandSelectedKey)) {
            currentPreferences.putBoolean(bandSelectedKey, globalDisplaySettings.isBandSelected(band));
        }
        return currentPreferences.getBoolean(bandSelectedKey, true);
    }
    
    /**
     * Only the bands present in the map are written; others keep their stored or inherited value.
     * No event is fired.
     */
    public void setSelectedBands(Map<FrequencyBand, Boolean> selectedBands) {
        selectedBands.forEach((band, bandSelected) -> {
            currentPreferences.putBoolean(DisplaySettings.getBandSelectedKey(band), bandSelected);
        });
    }
    
    /**
     * Resets the visualization settings back to the ones defined in global settings.
     * So effectively just removes all stored values and let the defaults be read from global settings.
     * 
     */
    public void resetSettings() {
        // After clearing, each getter refills from the global settings on its next read. Only the
        // general channel fires, so listeners on the narrower channels get no notice.
        currentPreferences.clear();
        updateSupport.stateUpdated();
    }
    
    /**
     * Resets global settings back to configured defaults and clears the current settings.
     */
    public void resetGlobalSettings() {
        // The global reset runs first, so the refills that follow the clear pick up the configured
        // defaults.
        globalDisplaySettings.resetDisplaySettings();
        currentPreferences.clear();
        updateSupport.stateUpdated();
    }
    
    /**
     * Pushes every project value into the global settings after first resetting them.
     */
    public void saveGlobalSettings() {
        // Captured before the reset, because the reset wipes it and it is not held in the project
        // store.
        boolean visualizationAutoRefresh = isVisualizationAutoRefresh();
        globalDisplaySettings.resetDisplaySettings(); // NOTE: This resets all values so need to restore once again the refresh setting!
        // Also notifies auto refresh listeners as a side effect of restoring the value.
        setVisualizationAutoRefresh(visualizationAutoRefresh);
        // Each getter here fills a missing project key from the freshly reset global settings, so
        // unset values go back as defaults and also become pinned in the project store.
        globalDisplaySettings.setAccessPointsGroup(getAccessPointsGroup());
        globalDisplaySettings.setAdapterSelection(getAdapter());
        globalDisplaySettings.setAdjacentChannelInterferenceModeSelection(getAdjacentChannelInterferenceMode());
        globalDisplaySettings.setAssociationMode(getAssociationMode());
        globalDisplaySettings.setCapacityDistributionMode(getCapacityDistributionMode());
        globalDisplaySettings.setChannelOverlapChannelSelection(getChannelOverlapChannel());
        globalDisplaySettings.setChannelOverlapMinimumSignalStrength(getChannelOverlapMinimumSignalStrength());
        globalDisplaySettings.setChannelInterferenceAssociationLimitDBm(getChannelInterferenceAssociationLimitDBm());
        globalDisplaySettings.setChannelBandwidthMinimumSignalStrength(getChannelBandwidthMinimumSignalStrength());
        globalDisplaySettings.setDataRateModeSelection(getDataRateMode());
        globalDisplaySettings.setExtrapolationSelection(getExtrapolation());
        // Iterates every known band; bands without a noise floor key get an empty string from
        // getNoiseFloor.
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            globalDisplaySettings.setNoiseFloor(band, getNoiseFloor(band));
        });
        globalDisplaySettings.setNoiseAtChannelSelection(getNoiseAtChannel());
        globalDisplaySettings.setNoiseOptionsSelection(getNoiseOption());
        globalDisplaySettings.setNoiseTypeSelection(getNoiseType());
        globalDisplaySettings.setNumApsMinimumSignalStrength(getNumApsMinimumSignalStrength());
        globalDisplaySettings.setSelectedChannelOverlapModeSelection(getSelectedChannelOverlapMode());
        globalDisplaySettings.setSelectedChannelViewModeSelection(getSelectedChannelViewMode());
        globalDisplaySettings.setSignalPredictionSelection(getSignalPrediction());
        globalDisplaySettings.setSignalStrengthChannelSelection(getSignalsStrengthChannel());
        globalDisplaySettings.setSpectrumPowerChannelOption(getSpectrumPowerChannelOption());
        globalDisplaySettings.setSpectrumPowerChannelValue(getSpectrumPowerChannelValue());
        globalDisplaySettings.setSpectrumUtilChannelOption(getSpectrumUtilChannelOption());
        globalDisplaySettings.setSpectrumUtilChannelValue(getSpectrumUtilChannelValue());
        globalDisplaySettings.setSpeedToAccuracySelection(getSpeedToAccuracy());
        globalDisplaySettings.setVisualizationOpacity(getVisualizationOpacity());
        globalDisplaySettings.setStrongestSignalStrength(getStrongestSignalStrength());
        globalDisplaySettings.setThroughputModeSelection(getThroughputMode());
        // Every known band is written, reading through the global value for bands the project
        // never set.
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            globalDisplaySettings.setBandSelected(band, isBandSelected(band));
        });
        globalDisplaySettings.setLegendVisible(isLegendVisible());
        globalDisplaySettings.setNearestFloorApsVisible(isNearestFloorApsVisible());
        globalDisplaySettings.setIsApDistancesVisible(isApDistancesVisible());
        globalDisplaySettings.setToolTipsVisible(isTooltipsVisible());
        globalDisplaySettings.setVisualizationAutoRefresh(isVisualizationAutoRefresh());
        globalDisplaySettings.setViewAsMobileDevice(isViewAsMobileDevice());
        globalDisplaySettings.setNetworkHealthPassCondition(getNetworkHealthPassCondition());
        globalDisplaySettings.setBluetoothCoverageMinimumSignalStrength(getBluetoothCoverageMinimumSignalStrength());
        globalDisplaySettings.setBluetoothCoverageNumberOfBeacons(getBluetoothCoverageMinimumNumberOfBeaconsAsString());
        
        // Handles the per-heatmap and per-layer keys that no fixed getter above covers; the keys
        // already hold persistent names, which become the name passed to the global setters.
        for (Map.Entry<Object, Object> entry : currentPreferences.entrySet()) {
            // The cast assumes every key is a String; any other key type would throw
            // ClassCastException.
            String key = (String) entry.getKey();
            // The first matching suffix wins, and layer keys are checked only after all heatmap
            // suffixes, so a key ending in a heatmap suffix never reaches the layer branch.
            if (key.endsWith(COLOR_LOWER_EDGE_SELECTION)) {
                // indexOf takes the first occurrence, e.g. "signal_strength.color_lower_range"
                // gives the heatmap name "signal_strength".
                String heatmapName = key.substring(0, key.indexOf(COLOR_LOWER_EDGE_SELECTION));
                globalDisplaySettings.setColorLowerEdgeSelection(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(COLOR_UPPER_EDGE_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(COLOR_UPPER_EDGE_SELECTION));
                globalDisplaySettings.setColorUpperEdgeSelection(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION));
                globalDisplaySettings.setAdjustableColorRangeSelection(heatmapName, currentPreferences.getBoolean(key, false));
            } else if (key.endsWith(REQUIREMENT_GREYOUT_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(REQUIREMENT_GREYOUT_SELECTION));
                globalDisplaySettings.setRequirementGreyoutSelection(heatmapName, currentPreferences.getBoolean(key, true));
            } else if (key.endsWith(COLOR_CUTOUT_LOWER_EDGE_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(COLOR_CUTOUT_LOWER_EDGE_SELECTION));
                globalDisplaySettings.setColorCutoutLowerEdgeSelection(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(COLOR_CUTOUT_UPPER_EDGE_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(COLOR_CUTOUT_UPPER_EDGE_SELECTION));
                globalDisplaySettings.setColorCutoutUpperEdgeSelection(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(COLOR_SCHEME_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(COLOR_SCHEME_SELECTION));
                globalDisplaySettings.setColorScheme(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(CONTOURS_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(CONTOURS_SELECTION));
                globalDisplaySettings.setContoursEnabledSelection(heatmapName, currentPreferences.getBoolean(key, true));
            } else if (key.endsWith(LEGEND_GRANULARITY_SELECTION)) {
                String heatmapName = key.substring(0, key.indexOf(LEGEND_GRANULARITY_SELECTION));
                globalDisplaySettings.setLegendGranularitySelection(heatmapName, currentPreferences.get(key, ""));
            } else if (key.endsWith(LEVEL_VALUES)) {
                String heatmapName = key.substring(0, key.indexOf(LEVEL_VALUES));
                globalDisplaySettings.setLevelValues(heatmapName, currentPreferences.get(key, ""));
            } else if (key.startsWith(LAYER_PREFIX)) {
                // Cuts off the prefix, e.g. "layer.Walls" becomes "Walls".
                String layerName = key.substring(LAYER_PREFIX.length());
                globalDisplaySettings.setLayerVisible(layerName, currentPreferences.getBoolean(key, false));
            } else if (key.equals("visualization_opacity")) {
                globalDisplaySettings.setVisualizationOpacity(getVisualizationOpacity());
            } else if (key.equals("bluetooth_coverage_minimum_signal_strength")) {
                globalDisplaySettings.setBluetoothCoverageMinimumSignalStrength(getBluetoothCoverageMinimumSignalStrength());
            } else if (key.equals("bluetooth_coverage_minimum_number_of_beacons")) {
                globalDisplaySettings.setBluetoothCoverageNumberOfBeacons(getBluetoothCoverageMinimumNumberOfBeaconsAsString());
            }
        }
    }
    
    
    
    /**
     * Read-through from the global access point group, with an empty string as the fallback.
     */
    public String getAccessPointsGroup() {
        if (!currentPreferences.containsKey("access_point_group")) {
            String value = globalDisplaySettings.getAccessPointsGroup();
            currentPreferences.put("access_point_group", value);
        }
        return currentPreferences.get("access_point_group", "");
    }

    /**
     * Project-only write; the global settings get it only through saveGlobalSettings.
     */
    public void setAccessPointsGroup(String value) {
        currentPreferences.put("access_point_group", value);
    }

    /**
     * The key is the persistent name plus the suffix, e.g.
     * "signal_strength.adjustable_legend_color_range"; on a miss the global settings receive both
     * the given and the persistent name.
     */
    public boolean isAdjustableLegendRange(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
            currentPreferences.putBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.isAdjustableColorRangeSelection(heatmapName, heatmapToPersistentName(heatmapName)));
        }
        return currentPreferences.getBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(heatmapName)), true);
    }

    /**
     * Store selection for adjustable legend color range. Fire
     * notification events to adjustable legend range listeners.
     *
     * @param heatmapName      heatmap name for which selection is stored
     * @param adjustableLegendRange selection to be set
     */
    public void setAdjustableLegendRange(String heatmapName, boolean adjustableLegendRange) {
        // Only adjustable legend range listeners are told; the event does not say which heatmap
        // changed.
        currentPreferences.putBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(heatmapName)),
                adjustableLegendRange);
        adjustableLegendRangeUpdateSupport.stateUpdated();
    }

    /**
     * Same read-through as the adjustable range, using the grey-out suffix and a true fallback.
     */
    public boolean isRequirementGrayout(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(heatmapName)))) {
            currentPreferences.putBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.isRequirementGreyoutSelection(heatmapName, heatmapToPersistentName(heatmapName)));
        }
        return currentPreferences.getBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(heatmapName)), true);
    }

    /**
     * Store selection for requirement grayout. Fire
     * notification events to requirement grayout listeners.
     *
     * @param heatmapName      heatmap name for which selection is stored
     * @param requirementGreyout selection to be set
     */
    public void setRequirementGrayout(String heatmapName, boolean requirementGreyout) {
        // Stored under the persistent name, and grey-out listeners are notified afterwards.
        currentPreferences.putBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION,
                heatmapToPersistentName(heatmapName)), requirementGreyout);
        requirementGrayoutUpdateSupport.stateUpdated();
    }

    /**
     * The caller's defaultVisible goes both to the global lookup and to the fallback, so a
     * heatmap's contour default is decided by the caller.
     */
    public boolean isContourVisible(String heatmapName, boolean defaultVisible) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(heatmapName)))) {
            currentPreferences.putBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(heatmapName)),
                    globalDisplaySettings.isContoursEnabledSelection(heatmapName, heatmapToPersistentName(heatmapName), defaultVisible));
        }
        return currentPreferences.getBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(heatmapName)), defaultVisible);
    }

    /**
     * Store selection for contour visibility.
     *
     * @param heatmapName      heatmap name for which selection is stored
     * @param visible selection to be set
     */
    public void setContourVisible(String heatmapName, boolean visible) {
        // Fires no event, so contour changes are not announced.
        currentPreferences.putBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION,
                heatmapToPersistentName(heatmapName)), visible);
    }

    /**
     * Stored as text, e.g. 0.5 becomes "0.5"; getLegendGranularity hands that text back unparsed.
     */
    public void setLegendGranularity(String heatmapName, Double granularity) {
        currentPreferences.put(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf(granularity));
    }

    /**
     * Read-through per heatmap; the value returned is the stored string, not a number.
     */
    public String getLegendGranularity(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getLegendGranularitySelection(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }
    
    /**
     * Read-through of the lower cutout edge, keyed by persistent heatmap name.
     */
    public String getColorCutoutLowerEdge(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getColorCutoutLowerEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }

    /**
     * The Double is turned into text before storing, e.g. -85.0 becomes "-85.0".
     */
    public void setColorCutoutLowerEdge(String heatmapName,
                                        Double colorCutoutLowerEdge) {
        currentPreferences.put(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)),
                String.valueOf(colorCutoutLowerEdge));
    }

    /**
     * Read-through of the upper cutout edge, keyed by persistent heatmap name.
     */
    public String getColorCutoutUpperEdge(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getColorCutoutUpperEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }

    /**
     * Stored as text like the lower cutout edge.
     */
    public void setColorCutoutUpperEdge(String heatmapName, Double colorCutoutUpperEdge) {
        currentPreferences.put(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)),
                String.valueOf(colorCutoutUpperEdge));
    }

    /**
     * The Integer is stored as text, e.g. 2 becomes "2"; getColorSchemeSelection returns it as
     * that string.
     */
    public void setColorScheme(String heatmapName, Integer colorScheme) {
        currentPreferences.put(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf(colorScheme));
    }

    /**
     * Read-through of the lower colour edge for the heatmap, with an empty string as the fallback.
     */
    public String getColorLowerEdge(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getColorLowerEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }

    /**
     * Stored as text under the persistent heatmap name.
     */
    public void setColorLowerEdge(String heatmapName, Double colorLowerEdge) {
        currentPreferences.put(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf(colorLowerEdge));
    }

    /**
     * Read-through of the upper colour edge for the heatmap.
     */
    public String getColorUpperEdge(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getColorUpperEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }

    /**
     * Stored as text under the persistent heatmap name.
     */
    public void setColorUpperEdge(String heatmapName, Double colorUpperEdge) {
        currentPreferences.put(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf(colorUpperEdge));
    }


    /**
     * Read-through from the global strongest signal strength, returned as text.
     */
    public String getStrongestSignalStrength() {
        String key = "strongest_signal_strength";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getStrongestSignalStrength();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setStrongestSignalStrength(String value) {
        currentPreferences.put("strongest_signal_strength", value);
    }

    /**
     * The project key is "signal_strength_channel"; changing it would stop values in existing
     * stores from being found.
     */
    public String getSignalsStrengthChannel() {
        String key = "signal_strength_channel";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSignalStrengthChannelSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSignalsStrengthChannel(String value) {
        currentPreferences.put("signal_strength_channel", value);
    }

    /**
     * Read-through of the channel overlap channel, with an empty string as the fallback.
     */
    public String getChannelOverlapChannel() {
        String key = "channel_overlap_channel";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getChannelOverlapChannelSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setChannelOverlapChannel(String value) {
        currentPreferences.put("channel_overlap_channel", value);
    }

    /**
     * The project key is "channel_overlap_mode", filled from the global selection on a miss.
     */
    public String getSelectedChannelOverlapMode() {
        String key = "channel_overlap_mode";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSelectedChannelOverlapModeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSelectedChannelOverlapMode(String value) {
        currentPreferences.put("channel_overlap_mode", value);
    }

    /**
     * Read-through of the channel view mode.
     */
    public String getSelectedChannelViewMode() {
        String key = "channel_view_mode";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSelectedChannelViewModeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSelectedChannelViewMode(String value) {
        currentPreferences.put("channel_view_mode", value);
    }

    /**
     * The key is used exactly as spelled here; a different spelling would miss values already held
     * in a loaded store.
     */
    public String getAdjacentChannelInterferenceMode() {
        String key = "adjacent_channel_interface";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getAdjacentChannelInterferenceModeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setAdjacentChannelInterferenceMode(String value) {
        currentPreferences.put("adjacent_channel_interface", value);
    }

    /**
     * Unlike most getters, the fallback is null rather than an empty string.
     */
    public String getExtrapolation() {
        String key = "extrapolation_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getExtrapolationSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, null);
    }

    public void setExtrapolation(String value) {
        currentPreferences.put("extrapolation_selection", value);
    }

    /**
     * Read-through of the noise option selection.
     */
    public String getNoiseOption() {
        String key = "noise_options_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getNoiseOptionsSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setNoiseOption(String value) {
        currentPreferences.put("noise_options_selection", value);
    }

    /**
     * Read-through of the throughput mode selection.
     */
    public String getThroughputMode() {
        String key = "throughput_mode_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getThroughputModeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setThroughputMode(String value) {
        currentPreferences.put("throughput_mode_selection", value);
    }

    /**
     * Read-through of the data rate mode selection.
     */
    public String getDataRateMode() {
        String key = "data_rate_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getDataRateModeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setDataRateMode(String value) {
        currentPreferences.put("data_rate_selection", value);
    }

    /**
     * Read-through of the noise-at-channel selection.
     */
    public String getNoiseAtChannel() {
        String key = "noise_at_channel";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getNoiseAtChannelSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setNoiseAtChannel(String value) {
        currentPreferences.put("noise_at_channel", value);
    }

    /**
     * Read-through of the noise type selection.
     */
    public String getNoiseType() {
        String key = "noise_type_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getNoiseTypeSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setNoiseType(String value) {
        currentPreferences.put("noise_type_selection", value);
    }

    /**
     * Read-through of the adapter selection.
     */
    public String getAdapter() {
        String key = "adapter_selection";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getAdapterSelection();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setAdapter(String value) {
        currentPreferences.put("adapter_selection", value);
    }

    /**
     * @param band to fetch noise floor for
     * @return the noise floor
     */
    public String getNoiseFloor(FrequencyBand band) {
        // The project key for each band comes from DisplaySettings.NOISE_FLOOR_BAND_MAP, so the
        // project and global settings look up the same key for a band.
        String noiseFloorKey = DisplaySettings.NOISE_FLOOR_BAND_MAP.get(band);
        if (noiseFloorKey == null) {
            // No noise floor setting for this band
            return "";
        }
        if (!currentPreferences.containsKey(noiseFloorKey)) {
            String value = globalDisplaySettings.getNoiseFloor(band);
            currentPreferences.put(noiseFloorKey, value);
        }
        return currentPreferences.get(noiseFloorKey, "");
    }

    public void setNoiseFloor(FrequencyBand band, String value) {
        // Bands with no entry in the map are ignored and nothing is stored for them.
        String noiseFloorKey = DisplaySettings.NOISE_FLOOR_BAND_MAP.get(band);
        if (noiseFloorKey == null) {
            // No noise floor setting for this band
            return;
        }
        currentPreferences.put(noiseFloorKey, value);
    }

    /**
     * Read-through of the channel overlap minimum signal strength.
     */
    public String getChannelOverlapMinimumSignalStrength() {
        String key = "channel_overlap_minimum_signal_strength";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getChannelOverlapMinimumSignalStrength();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    /**
     * @param value Minimum signal strength for channel overlap requirement
     * @param fireEvents If true event is fired indicating visu control dependent requirement properties changed
     */
    public void setChannelOverlapMinimumSignalStrength(String value, boolean fireEvents) {
        // With fireEvents false, the value changes silently and requirement listeners are not
        // told.
        currentPreferences.put("channel_overlap_minimum_signal_strength", value);
        if (fireEvents) {
            requirementVisuOptionsUpdateSupport.stateUpdated();
        }
    }

    public void setChannelInterferenceAssociationLimitDBm(String value) {
        // Shares the key with the getter below; no event is fired.
        currentPreferences.put("channel_overlap_association_limit", value);
    }

    /**
     * Read-through of the association limit, with an empty string as the fallback.
     */
    public String getChannelInterferenceAssociationLimitDBm() {
        String key = "channel_overlap_association_limit";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getChannelInterferenceAssociationLimitDBm();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    /**
     * Read-through of the channel bandwidth minimum signal strength.
     */
    public String getChannelBandwidthMinimumSignalStrength() {
        String key = "channel_bandwidth_minimum_signal_strength";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getChannelBandwidthMinimumSignalStrength();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setChannelBandwidthMinimumSignalStrength(String value) {
        currentPreferences.put("channel_bandwidth_minimum_signal_strength", value);
    }

    /**
     * Read-through of the number-of-APs minimum signal strength.
     */
    public String getNumApsMinimumSignalStrength() {
        String key = "num_aps_minimum_signal_strength";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getNumApsMinimumSignalStrength();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    /**
     * @param value Minimum signal strength for Number of APs requirement
     * @param fireEvents If true event is fired indicating visu control dependent requirement properties changed
     */
    public void setNumApsMinimumSignalStrength(String value, boolean fireEvents) {
        // Same optional notification as the channel overlap setter.
        currentPreferences.put("num_aps_minimum_signal_strength", value);
        if (fireEvents) {
            requirementVisuOptionsUpdateSupport.stateUpdated();
        }
    }

    /**
     * The stored text is parsed on every call into a new list, so changes to the returned list do
     * not affect the store.
     */
    public List<Double> getLevelValues(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getLevelValues(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)), value);
        }
        return levelsFromString(currentPreferences.get(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)), ""));
    }

    /**
     * The list is joined into text before storing; null or empty lists become an empty string.
     */
    public void setLevelValues(String heatmapName, List<Double> levels) {
        currentPreferences.put(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)),
                levelsToString(levels));
    }

    /**
     * Returns the stored text; the setter takes an Integer and stores it as text.
     */
    public String getColorSchemeSelection(String heatmapName) {
        if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)))) {
            String value = globalDisplaySettings.getColorScheme(heatmapName, heatmapToPersistentName(heatmapName));
            currentPreferences.put(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), value);
        }
        return currentPreferences.get(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), "");
    }

    /**
     * Read-through of the association mode.
     */
    public String getAssociationMode() {
        String key = "association_mode";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getAssociationMode();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");

    }

    public void setAssociationMode(String value) {
        currentPreferences.put("association_mode", value);
    }

    /**
     * Read-through of the capacity distribution mode.
     */
    public String getCapacityDistributionMode() {
        String key = "capacity_distribution_mode";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getCapacityDistributionMode();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setCapacityDistributionMode(String value) {
        currentPreferences.put("capacity_distribution_mode", value);
    }

    /**
     * Read-through of the spectrum power channel option.
     */
    public String getSpectrumPowerChannelOption() {
        String key = "spectrum_power_channel_option";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSpectrumPowerChannelOption();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSpectrumPowerChannelOption(String value) {
        currentPreferences.put("spectrum_power_channel_option", value);
    }

    /**
     * Read-through of the spectrum power channel value.
     */
    public String getSpectrumPowerChannelValue() {
        String key = "spectrum_power_channel_value";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSpectrumPowerChannelValue();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSpectrumPowerChannelValue(String value) {
        currentPreferences.put("spectrum_power_channel_value", value);
    }

    /**
     * Read-through of the spectrum utilization channel option.
     */
    public String getSpectrumUtilChannelOption() {
        String key = "spectrum_util_channel_option";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSpectrumUtilChannelOption();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSpectrumUtilChannelOption(String value) {
        currentPreferences.put("spectrum_util_channel_option", value);
    }

    /**
     * Read-through of the spectrum utilization channel value.
     */
    public String getSpectrumUtilChannelValue() {
        String key = "spectrum_util_channel_value";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getSpectrumUtilChannelValue();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setSpectrumUtilChannelValue(String value) {
        currentPreferences.put("spectrum_util_channel_value", value);
    }

    /**
     * For example, "1.0;;2.5;" splits into "1.0", "", "2.5", since split drops only trailing
     * empties; the empty piece is skipped, giving [1.0, 2.5]. Text that is not a number throws
     * NumberFormatException.
     */
    private List<Double> levelsFromString(String levels) {
        List<Double> levelList = new ArrayList<>();
        if (null != levels && !levels.isEmpty()) {
            for (String value : levels.split(LEVELS_SEPARATOR)) {
                if (!value.isEmpty()) {
                    levelList.add(Double.valueOf(value));
                }
            }
        }
        return levelList;
    }

    /**
     * Each value is followed by the separator, so [1.0, 2.5] becomes "1.0;2.5;" with a trailing
     * separator that levelsFromString tolerates.
     */
    private String levelsToString(List<Double> levels) {
        StringBuilder builder = new StringBuilder();
        if (null != levels) {
            for (Double level : levels) {
                builder.append(String.valueOf(level)).append(LEVELS_SEPARATOR);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the held store itself, so changes a caller makes go straight into the project
     * settings without firing any event.
     */
    public VisualizationProperties getCurrentPreferences() {
        return currentPreferences;
    }

    /**
     * Call setHeatmapTypeList first; without the name map, keys are kept exactly as loaded.
     */
    public void setCurrentPreferences(VisualizationProperties currentPreferences) {
        this.currentPreferences = currentPreferences;
        if (heatmapToPersistedNameMap.isPresent()) {
            // Rename keys prefixed with a heatmap name to use the persistent heatmap name
            Set<Object> keySet = new HashSet<>(currentPreferences.keySet());
            for (Object key : keySet) {
                String keyString = key.toString();
                for (String heatmapName : heatmapToPersistedNameMap.get().keySet()) {
                    // Matching on the name plus a dot keeps "Signal" from matching
                    // "SignalStrength.color_scheme"; e.g. "Signal Strength.color_scheme" maps to
                    // the persistent name followed by ".color_scheme".
                    if (keyString.startsWith(heatmapName + ".")) {
                        String postfix = keyString.substring(heatmapName.length());
                        Object value = currentPreferences.remove(key);
                        // Persistent names map to themselves, so keys that already use them are
                        // removed and put back unchanged.
                        currentPreferences.put(heatmapToPersistedNameMap.get().get(heatmapName) + postfix, value);
                    }
                }
            }
        }
        // Runs before the event so listeners see the final store.
        checkForLegacyDefaults();
        updateSupport.stateUpdated();
    }

    /**
     * A loaded store without the mobile device flag gets false instead of inheriting the global
     * setting.
     */
    private void checkForLegacyDefaults() {
        if (!currentPreferences.containsKey("view_as_mobile_device_selected")) {
            currentPreferences.putBoolean("view_as_mobile_device_selected", false);
        }
    }

    /**
     * Read-through of the opacity, returned as text.
     */
    public String getVisualizationOpacity() {
        String key = "visualization_opacity";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getVisualizationOpacity();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    /**
     * Stored as text, e.g. 75 becomes "75".
     */
    public void setVisualizationOpacity(int opacity) {
        String percentageString = String.valueOf(opacity);
        currentPreferences.put("visualization_opacity", percentageString);
    }

    /**
     * Read-through of the network health pass condition.
     */
    public String getNetworkHealthPassCondition() {
        String key = "network_health_pass_condition";
        if (!currentPreferences.containsKey(key)) {
            String value = globalDisplaySettings.getNetworkHealthPassCondition();
            currentPreferences.put(key, value);
        }
        return currentPreferences.get(key, "");
    }

    public void setNetworkHealthPassCondition(String value) {
        currentPreferences.put("network_health_pass_condition", value);
    }

    /**
     * Reads through a DisplaySettings helper that is given the project store and the key, instead
     * of the local check-then-copy pattern.
     */
    public String getBluetoothCoverageMinimumSignalStrength() {
        String key = "bluetooth_coverage_minimum_signal_strength";
        
        return globalDisplaySettings.getStringPutPreferencesIf(currentPreferences, key);
    }

    /**
     * Only "bluetooth_coverage" is accepted; the limit is truncated, e.g. 3.7 is stored as "3".
     * Any other name throws IllegalArgumentException.
     */
    public void setCriterionLimit(String name, double limit) {
        if ("bluetooth_coverage".equals(name)) {
            setBluetoothCoverageMinimumNumberOfBeacons("" + Double.valueOf(limit).intValue());
        } else {
            throw new IllegalArgumentException("Don't know how to save " + name + "=" + limit); 
        }
    }

    /**
     * @return For BlueToothCoverage: minimum number of beacons, 3 if the value is not set
     */
    public int getBluetoothCoverageMinimumNumberOfBeacons() {
        int result;
        String s = getBluetoothCoverageMinimumNumberOfBeaconsAsString();
        if (!s.isEmpty()) { 
            // Stored text such as "4.0" becomes 4; text that is not a number throws
            // NumberFormatException.
            result = Double.valueOf(s).intValue();
        } else {
            // if the value is not set (ie. empty string) we will use default of 3
            result = 3;
        }
        
        return result;
    }

    /**
     * Private; it is read by the int getter and by saveGlobalSettings.
     */
    private String getBluetoothCoverageMinimumNumberOfBeaconsAsString() {
        String key = "bluetooth_coverage_minimum_number_of_beacons";
        
        return globalDisplaySettings.getStringPutPreferencesIf(currentPreferences, key);
    }

    /**
     * Reached only through setCriterionLimit, which has already truncated the value to a whole
     * number.
     */
    private void setBluetoothCoverageMinimumNumberOfBeacons(String numberOfAps) {
        currentPreferences.put("bluetooth_coverage_minimum_number_of_beacons", numberOfAps);
    }

    /**
     * Stored as text, e.g. -70 becomes "-70".
     */
    public void setBluetoothCoverageMinimumSignalStrength(int value) {
        String percentageString = String.valueOf(value);
        currentPreferences.put("bluetooth_coverage_minimum_signal_strength", percentageString);
    }

    /**
     * Each type adds two entries, its name and its persistent name, both pointing to the
     * persistent name, so lookups accept either. The previous map is replaced, and keys already in
     * the store are not renamed here.
     */
    public void setHeatmapTypeList(HeatmapTypeList heatmapTypes) {
        Map<String, String> heatmapToPersistedName = new HashMap<>();
        for (HeatmapType heatmapType : heatmapTypes.getHeatmapTypes()) {
            heatmapToPersistedName.put(heatmapType.getName(), heatmapType.getPersistentName());
            heatmapToPersistedName.put(heatmapType.getPersistentName(), heatmapType.getPersistentName());
        }
        heatmapToPersistedNameMap = Optional.of(heatmapToPersistedName);
    }

    private String heatmapToPersistentName(String name) {
        if (!heatmapToPersistedNameMap.isPresent()) {
            // Without a map, the name is used unchanged as the key prefix.
            return name;
        }
        // With a map present, a name that is not in it yields null.
        return heatmapToPersistedNameMap.get().get(name);
    }

}
