/*
 * Holds the display settings of the open project as a key-value store layered over a shared global
 * settings object. Most getters look in the project store first and, on a miss, copy the global
 * value in, so later reads and saveGlobalSettings see a fixed value. Most setters write only the
 * project store. Per-heatmap keys are the heatmap's persistent name plus a dotted suffix, and
 * layer keys are a prefix plus the layer name. Five UpdateSupport channels notify listeners: a
 * general one for resets and store replacement, and narrower ones fired by individual setters.
 * Call setHeatmapTypeList before setCurrentPreferences so that loaded keys are renamed to
 * persistent names.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.HeatmapTypeList;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.preferences.DisplaySettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

public class CurrentDisplaySettings
{
  /**
   * Used only to log the move of a legacy layer-visibility key in getLayerVisibility.
   */
  private static final Logger LOGGER = Logger.getLogger(CurrentDisplaySettings.class);

  /**
   * Suffixes added to a heatmap's persistent name to form per-heatmap keys. For example, the name
   * Signal with COLOR_SCHEME_SELECTION gives the key Signal.color_scheme. saveGlobalSettings
   * matches stored keys against these suffixes with endsWith to send each value back to the
   * matching global setter, so a new suffix must also get a branch there.
   */
  private static final String COLOR_LOWER_EDGE_SELECTION = ".color_lower_range";
  private static final String COLOR_UPPER_EDGE_SELECTION = ".color_upper_range";
  private static final String ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION = ".adjustable_legend_color_range";
  private static final String REQUIREMENT_GREYOUT_SELECTION = ".requirement_greyout";
  private static final String COLOR_CUTOUT_LOWER_EDGE_SELECTION = ".color_cutout_lower_edge";
  private static final String COLOR_CUTOUT_UPPER_EDGE_SELECTION = ".color_cutout_upper_edge";
  private static final String COLOR_SCHEME_SELECTION = ".color_scheme";
  private static final String CONTOURS_SELECTION = ".contours_enabled";
  private static final String LEGEND_GRANULARITY_SELECTION = ".legend_granularity";
  private static final String LEVEL_VALUES = ".level_values";
  /**
   * Layer keys are this prefix plus the layer name, for example layer.Walls; saveGlobalSettings
   * strips the prefix again to recover the name.
   */
  private static final String LAYER_PREFIX = "layer.";
  /**
   * Separator in the stored level-values text; levelsToString writes it after every value,
   * including the last one.
   */
  private static final String LEVELS_SEPARATOR = ";";

  /**
   * Builds its own global settings from the transaction manager. The project store starts empty,
   * so the first read of each setting falls back to the global value.
   */
  public  CurrentDisplaySettings(TransactionManager transactionManager) {
    this.globalDisplaySettings = new DisplaySettings(transactionManager);
  }
  
  /**
   * Lets a subclass or a test supply the global settings object directly instead of building one
   * from a transaction manager.
   */
  protected CurrentDisplaySettings(DisplaySettings globalDisplaySettings)
  {
    this.globalDisplaySettings = globalDisplaySettings;
  }

  /**
   * General channel, fired by resetSettings, resetGlobalSettings and setCurrentPreferences.
   * Tooltip listeners are also added here, so they hear about these wholesale changes.
   */
  private final UpdateSupport updateSupport = new UpdateSupport();
  /**
   * Fired only by setVisualizationAutoRefresh, which includes the call made inside
   * saveGlobalSettings.
   */
  private final UpdateSupport autoRefreshUpdateSupport = new UpdateSupport();
  /**
   * Each of these three channels is fired by a single setter: grey-out by setRequirementGreyout,
   * legend range by setAdjustableLegendRange, and tooltips by setTooltipsVisible.
   */
  private final UpdateSupport requirementGrayoutUpdateSupport = new UpdateSupport();
  private final UpdateSupport adjustableLegendRangeUpdateSupport = new UpdateSupport();
  private final UpdateSupport tooltipVisibilityUpdateSupport = new UpdateSupport();

  /**
   * Shared defaults that the project store falls back to; it also holds the auto-refresh flag,
   * which has no per-project copy.
   */
  protected final DisplaySettings globalDisplaySettings;
  /**
   * Per-project store. setCurrentPreferences replaces it as a whole and getCurrentPreferences
   * hands out the live object, so changes made through either reference are seen here.
   */
  private VisualizationProperties currentPreferences = new VisualizationProperties();
  /**
   * Stays empty until setHeatmapTypeList runs; while it is empty, heatmap names are used unchanged
   * as key prefixes.
   */
  private Optional<Map<String, String>> heatmapToPersistedNameMap = Optional.empty();

  public void addUpdateListener(UpdateListener listener)
  {
    updateSupport.addUpdateListener(listener);
  }

  public void removeUpdateListener(UpdateListener listener)
  {
    updateSupport.removeUpdateListener(listener);
  }

  public void addAdjustableLegendRangeListener(UpdateListener listener)
  {
    adjustableLegendRangeUpdateSupport.addUpdateListener(listener);
  }

  public void removeAdjustableLegendRangeListener(UpdateListener listener)
  {
    adjustableLegendRangeUpdateSupport.removeUpdateListener(listener);
  }

  public void addRequirementGrayoutListener(UpdateListener listener)
  {
    requirementGrayoutUpdateSupport.addUpdateListener(listener);
  }

  public void removeRequirementGrayoutListener(UpdateListener listener)
  {
    requirementGrayoutUpdateSupport.removeUpdateListener(listener);
  }

  public void addAutoRefreshListener(UpdateListener listener)
  {
    autoRefreshUpdateSupport.addUpdateListener(listener);
  }

  public void removeAutoRefreshListener(UpdateListener listener)
  {
    autoRefreshUpdateSupport.removeUpdateListener(listener);
  }

  /**
   * Adds the listener to both the tooltip channel and the general channel, so it fires on tooltip
   * toggles as well as on resets and store replacement; the matching remove method takes it off
   * both.
   */
  public void addTooltipVisibilityUpdateListener(UpdateListener listener) {
    tooltipVisibilityUpdateSupport.addUpdateListener(listener);
    addUpdateListener(listener);
  }

  public void removeTooltipVisibilityUpdateListener(UpdateListener listener) {
    tooltipVisibilityUpdateSupport.removeUpdateListener(listener);
    removeUpdateListener(listener);
  }

  public boolean isTooltipsVisible() {
	  // The first read copies the global flag into the project store. From then on, changes to the
	  // global flag no longer affect this project until a reset clears the store. The later
	  // getters follow the same copy-on-first-read pattern.
	  if (!currentPreferences.containsKey("tooltips_visible")) {
		  currentPreferences.putBoolean("tooltips_visible", globalDisplaySettings.isToolTipsVisible());
	  }
	  return currentPreferences.getBoolean("tooltips_visible", true);
  }

  public void setTooltipsVisible(boolean visible) {
	  // Only the tooltip channel fires here. A listener added only through addUpdateListener is
	  // not told.
	  currentPreferences.putBoolean("tooltips_visible", visible);

	  tooltipVisibilityUpdateSupport.stateUpdated();
  }
  
  public boolean isLegendVisible() {
	  if (!currentPreferences.containsKey("legend_visible")) {
		  currentPreferences.putBoolean("legend_visible", globalDisplaySettings.isLegendVisible());
	  }
	  return currentPreferences.getBoolean("legend_visible", true);
  }
  
  /**
   * Writes the project store only and fires no listener.
   */
  public void setLegendVisible(boolean visible) {
	  currentPreferences.putBoolean("legend_visible", visible);
  }

  /**
   * Returns a layer's visibility and moves an old key name to the new one on the way. If no value
   * is stored, the global value for the layer is copied in first.
   */
  public boolean getLayerVisibility(String layerName, String legacyLayerName) {
    // Both keys use the same prefix. For example, a legacy name Old Name and a new name old_name
    // give layer.Old Name and layer.old_name.
    final String legacyKey = MessageFormat.format(LAYER_PREFIX + "{0}", legacyLayerName);
    final String layerKey = MessageFormat.format(LAYER_PREFIX + "{0}", layerName);

    // Move a value stored under the legacy key to the new persistent key
    if (! layerName.equals(legacyLayerName) && currentPreferences.containsKey(legacyKey)) {
      final Object value = currentPreferences.remove(legacyKey);
      LOGGER.info("Converting project legacy layer visibility key \"" + legacyKey + "\" to the new persistent key \""
          + layerKey + "\". Value is. \"" + value + "\"" );
      currentPreferences.put(layerKey, value);
    }

    // With no stored value, the global layer setting is copied in; the global lookup gets both the
    // new and the legacy name.
    if (!currentPreferences.containsKey(layerKey)) {
      currentPreferences.putBoolean(layerKey, globalDisplaySettings.isLayerVisible(layerName, legacyLayerName));
    }

    // The access point names layer is off by default
    if (layerKey.equals("AccessPointNames")) {
      return currentPreferences.getBoolean(layerKey, false);
    }
    // The fallback of true applies only when the key is still missing after the copy above.
    return currentPreferences.getBoolean(layerKey, true);
  }

  /**
   * Builds the key from the new layer name in the same way as getLayerVisibility and fires no
   * listener.
   */
  public void setLayerVisibility(String layerName, boolean visible) {
    currentPreferences.putBoolean(MessageFormat.format(LAYER_PREFIX + "{0}", layerName), visible);
  }

  public String getSpeedToAccuracy() {

    // Same copy-on-first-read pattern for a string setting. The empty-string fallback applies only
    // if the key is still missing.
    if (!currentPreferences.containsKey("speed_accuracy")) {
      currentPreferences.put("speed_accuracy", globalDisplaySettings.getSpeedToAccuracySelection());
    }
    return currentPreferences.get("speed_accuracy", "");
  }

  public void setSpeedToAccuracy(String selection) {
    currentPreferences.put("speed_accuracy", selection);
  }

  public String getSignalPrediction() {
    if (!currentPreferences.containsKey("signal_prediction")) {
      currentPreferences.put("signal_prediction", globalDisplaySettings.getSignalPredictionSelection());
    }
    return currentPreferences.get("signal_prediction", "");
  }

  public void setSignalPrediction(String selection) {
    currentPreferences.put("signal_prediction", selection);
  }

  public boolean isVisualizationAutoRefresh()
  {
    // Auto-refresh is not kept per project: it is read from and written to the global settings
    // directly, so resetSettings and setCurrentPreferences leave it alone.
    return globalDisplaySettings.isVisualizationAutoRefresh();
  }

  public void setVisualizationAutoRefresh(boolean autoRefresh)
  {
    globalDisplaySettings.setVisualizationAutoRefresh(autoRefresh);
    // Fires only after the global value has changed, so listeners that call
    // isVisualizationAutoRefresh see the new value.
    autoRefreshUpdateSupport.stateUpdated();
  }

  public boolean isViewAsMobileDevice()
  {
    // Stores loaded through setCurrentPreferences already hold this key because of
    // checkForLegacyDefaults. The global value is therefore copied in only for a store that
    // started empty or was cleared.
    if (!currentPreferences.containsKey("view_as_mobile_device_selected")) {
      currentPreferences.putBoolean("view_as_mobile_device_selected", globalDisplaySettings.isViewAsMobileDevice());
    }
    return currentPreferences.getBoolean("view_as_mobile_device_selected", true);
  }

  public void setViewAsMobileDevice(boolean selected)
  {
    currentPreferences.putBoolean("view_as_mobile_device_selected", selected);
  }

  public boolean isTwoPointFourGhzBandSelected() {
    // Each band flag is copied from the global settings on its first read, separately from the
    // other band.
    if (!currentPreferences.containsKey("2.4GHz_band_selected")) {
      currentPreferences.putBoolean("2.4GHz_band_selected", globalDisplaySettings.isTwoPointFourGhzBandSelected());
    }
    return currentPreferences.getBoolean("2.4GHz_band_selected", true);
  }

  public boolean isFiveGhzBandSelected() {
    if (!currentPreferences.containsKey("5GHz_band_selected")) {
      currentPreferences.putBoolean("5GHz_band_selected", globalDisplaySettings.isFiveGhzBandSelected());
    }
    return currentPreferences.getBoolean("5GHz_band_selected", true);
  }

  /**
   * Writes both band flags together and fires no listener.
   */
  public void setSelectedBands(boolean twoPointFourGhzBand, boolean fiveGhzBand) {
    currentPreferences.putBoolean("2.4GHz_band_selected", twoPointFourGhzBand);
    currentPreferences.putBoolean("5GHz_band_selected", fiveGhzBand);
  }


  /**
   * Clears only the project store. The next read of each setting copies the global value back in.
   * General listeners are told so they read the settings again.
   */
  public void resetSettings()
  {
    currentPreferences.clear();
    updateSupport.stateUpdated();
  }

  /**
   * The global settings are reset before the project store is cleared, so later reads copy in the
   * reset global values, not the old ones.
   */
  public void resetGlobalSettings()
  {
    globalDisplaySettings.resetDisplaySettings();
    currentPreferences.clear();
    updateSupport.stateUpdated();
  }

  /**
   * Writes the project's effective settings back to the global settings. The global settings are
   * first reset, and then every fixed setting is copied over through its getter. After that, the
   * stored per-heatmap and layer keys are routed by their suffix or prefix to the matching global
   * setters.
   */
  public void saveGlobalSettings()
  {
    // Read before the global reset, because auto-refresh exists only in the global settings and
    // the reset below would otherwise lose it.
    boolean needsAutoRefreshCallback 		= isVisualizationAutoRefresh();

    // After this reset, any getter below whose key is missing from the project store copies the
    // reset global value in. That value is then written straight back.
    globalDisplaySettings.resetDisplaySettings();
    // Restores the saved flag and fires the auto-refresh channel as a side effect.
    setVisualizationAutoRefresh(needsAutoRefreshCallback);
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
    globalDisplaySettings.setNoiseFloor2_4GHz(getNoiseFloor2_4GHz());
    globalDisplaySettings.setNoiseFloor5GHz(getNoiseFloor5GHz());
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
    globalDisplaySettings.setFiveGhzBandSelected(isFiveGhzBandSelected());
    globalDisplaySettings.setLegendVisible(isLegendVisible());
    globalDisplaySettings.setToolTipsVisible(isTooltipsVisible());
    globalDisplaySettings.setTwoPointFourGhzBandSelected(isTwoPointFourGhzBandSelected());
    globalDisplaySettings.setVisualizationAutoRefresh(isVisualizationAutoRefresh());
    globalDisplaySettings.setViewAsMobileDevice(isViewAsMobileDevice());
    globalDisplaySettings.setNetworkHealthPassCondition(getNetworkHealthPassCondition());
    globalDisplaySettings.setBluetoothCoverageMinimumSignalStrength(getBluetoothCoverageMinimumSignalStrength());
    globalDisplaySettings.setBluetoothCoverageNumberOfBeacons(getBluetoothCoverageMinimumNumberOfBeaconsAsString());

    // Per-heatmap and layer keys cannot be listed in advance, so each stored key is tested in
    // turn. The suffix tests run before the layer-prefix test, so a key that starts with layer.
    // and also ends in a known suffix is handled as a heatmap key.
    for ( Map.Entry<?, ?> entry : currentPreferences.entrySet() ) {
      // The cast expects every key to be a String; a key of any other type throws
      // ClassCastException.
      String key = (String) entry.getKey();
      if ( key.endsWith( COLOR_LOWER_EDGE_SELECTION ) ) {
        // The name is the text before the first occurrence of the suffix. For example,
        // SignalStrength.color_lower_range gives SignalStrength, which is passed to the global
        // setter as the only name.
        String name = key.substring( 0, key.indexOf( COLOR_LOWER_EDGE_SELECTION ) );
        globalDisplaySettings.setColorLowerEdgeSelection( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( COLOR_UPPER_EDGE_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( COLOR_UPPER_EDGE_SELECTION ) );
        globalDisplaySettings.setColorUpperEdgeSelection( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION ) );
        // Boolean entries are read with getBoolean and string entries with get, matching how the
        // per-heatmap setters store them.
        globalDisplaySettings.setAdjustableColorRangeSelection( name, currentPreferences.getBoolean( key, false ));
      } else if ( key.endsWith( REQUIREMENT_GREYOUT_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( REQUIREMENT_GREYOUT_SELECTION ) );
        globalDisplaySettings.setRequirementGreyoutSelection( name, currentPreferences.getBoolean( key, true ));
      } else if ( key.endsWith( COLOR_CUTOUT_LOWER_EDGE_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( COLOR_CUTOUT_LOWER_EDGE_SELECTION ) );
        globalDisplaySettings.setColorCutoutLowerEdgeSelection( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( COLOR_CUTOUT_UPPER_EDGE_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( COLOR_CUTOUT_UPPER_EDGE_SELECTION ) );
        globalDisplaySettings.setColorCutoutUpperEdgeSelection( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( COLOR_SCHEME_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( COLOR_SCHEME_SELECTION ) );
        globalDisplaySettings.setColorScheme( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( CONTOURS_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( CONTOURS_SELECTION ) );
        globalDisplaySettings.setContoursEnabledSelection( name, currentPreferences.getBoolean( key, true ));
      } else if ( key.endsWith( LEGEND_GRANULARITY_SELECTION ) ) {
        String name = key.substring( 0, key.indexOf( LEGEND_GRANULARITY_SELECTION ) );
        globalDisplaySettings.setLegendGranularitySelection( name, currentPreferences.get( key, "" ));
      } else if ( key.endsWith( LEVEL_VALUES ) ) {
        String name = key.substring( 0, key.indexOf( LEVEL_VALUES ) );
        globalDisplaySettings.setLevelValues( name, currentPreferences.get( key, "" ));
      } else if ( key.startsWith( LAYER_PREFIX ) ) {
        // The name is what follows the prefix, so layer.Walls gives Walls.
        String name = key.substring( LAYER_PREFIX.length() );
        globalDisplaySettings.setLayerVisible(name, currentPreferences.getBoolean(key, false));
      } else if (key.equals("visualization_opacity")) {
        globalDisplaySettings.setVisualizationOpacity(getVisualizationOpacity());
      } else if (key.equals("bluetooth_coverage_minimum_signal_strength")) {
        globalDisplaySettings.setBluetoothCoverageMinimumSignalStrength(getBluetoothCoverageMinimumSignalStrength());
      } else if (key.equals("bluetooth_coverage_minimum_number_of_beacons")) {
        globalDisplaySettings.setBluetoothCoverageNumberOfBeacons(getBluetoothCoverageMinimumNumberOfBeaconsAsString());
      }
    }

  }

  public String getAccessPointsGroup() {
    // Same copy-on-first-read pattern as the other string settings.
    if (!currentPreferences.containsKey("access_point_group")) {
      currentPreferences.put("access_point_group", globalDisplaySettings.getAccessPointsGroup());
    }
    return currentPreferences.get("access_point_group", "");
  }

  public void setAccessPointsGroup(String selection) {
    currentPreferences.put("access_point_group", selection);
  }


  /**
   * The key is the persistent name plus the adjustable-range suffix. On a miss, the global value
   * is looked up with both the given name and its persistent name. Once setHeatmapTypeList has
   * run, a display name and a persistent name both lead to the same key.
   */
  public boolean isAdjustableLegendRange(String name) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(name)))) {
      currentPreferences.putBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(name)), globalDisplaySettings.isAdjustableColorRangeSelection(name, heatmapToPersistentName(name)));
    }
    return currentPreferences.getBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(name)), true);
  }

  public void setAdjustableLegendRange(String name, boolean adjustable) {
    currentPreferences.putBoolean(MessageFormat.format("{0}" + ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION, heatmapToPersistentName(name)), adjustable);

    // Fires only the legend-range channel; general listeners are not told.
    adjustableLegendRangeUpdateSupport.stateUpdated();
  }

  /**
   * Same per-heatmap lookup as isAdjustableLegendRange, using the grey-out suffix and a fallback
   * of true.
   */
  public boolean isRequirementGreyout(String name) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(name)))) {
      currentPreferences.putBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(name)), globalDisplaySettings.isRequirementGreyoutSelection(name, heatmapToPersistentName(name)));
    }
    return currentPreferences.getBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(name)), true);
  }

  public void setRequirementGreyout(String name, boolean greyout) {
    currentPreferences.putBoolean(MessageFormat.format("{0}" + REQUIREMENT_GREYOUT_SELECTION, heatmapToPersistentName(name)), greyout);

    // Fires only the grey-out channel.
    requirementGrayoutUpdateSupport.stateUpdated();
  }

  /**
   * The mask-renderer flag is passed to the global lookup and also serves as the fallback. When no
   * choice is stored, the default therefore depends on whether the mask renderer is active.
   */
  public boolean isContourVisible(String name, boolean isMaskRendererActive) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(name)))) {
      currentPreferences.putBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(name)), globalDisplaySettings.isContoursEnabledSelection(name, heatmapToPersistentName(name), isMaskRendererActive));
    }
    return currentPreferences.getBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(name)), isMaskRendererActive);
  }

  /**
   * Fires no listener, unlike the grey-out and legend-range setters.
   */
  public void setContourVisible(String name, boolean visible) {
    currentPreferences.putBoolean(MessageFormat.format("{0}" + CONTOURS_SELECTION, heatmapToPersistentName(name)), visible);
  }


  /**
   * Stored as text through String.valueOf, so 2.5 becomes 2.5. A null Double is stored as the text
   * null.
   */
  public void setLegendGranularity(String heatmapName, Double value) {
    currentPreferences.put( MessageFormat.format( "{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  /**
   * Returns the raw stored text, copying it from the global settings on first read; callers parse
   * it.
   */
  public String getLegendGranularity(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put( MessageFormat.format( "{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getLegendGranularitySelection(heatmapName, heatmapToPersistentName(heatmapName))  );
    }

    return currentPreferences.get(MessageFormat.format("{0}" + LEGEND_GRANULARITY_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  /**
   * The cutout edges follow the same per-heatmap text pattern as the legend granularity, each with
   * its own suffix.
   */
  public String getColorCutoutLowerEdge(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put( MessageFormat.format( "{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getColorCutoutLowerEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName))  );
    }

    return currentPreferences.get(MessageFormat.format("{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  public void setColorCutoutLowerEdge(String heatmapName, Double value) {
    currentPreferences.put( MessageFormat.format( "{0}" + COLOR_CUTOUT_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  public String getColorCutoutUpperEdge(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put( MessageFormat.format( "{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getColorCutoutUpperEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName))  );
    }

    return currentPreferences.get(MessageFormat.format("{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  public void setColorCutoutUpperEdge(String heatmapName, Double value) {
    currentPreferences.put( MessageFormat.format( "{0}" + COLOR_CUTOUT_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  /**
   * Stored as text through String.valueOf. The matching getter is getColorSchemeSelection, which
   * returns that text.
   */
  public void setColorScheme(String heatmapName, Integer value) {
    currentPreferences.put( MessageFormat.format( "{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  /**
   * Lower and upper colour edges use the same per-heatmap text pattern; values are written by the
   * Double setters below.
   */
  public String getColorLowerEdge(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put( MessageFormat.format( "{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getColorLowerEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName))  );
    }

    return currentPreferences.get(MessageFormat.format("{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  public void setColorLowerEdge(String heatmapName, Double value) {
    currentPreferences.put( MessageFormat.format( "{0}" + COLOR_LOWER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  public String getColorUpperEdge(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put( MessageFormat.format( "{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getColorUpperEdgeSelection(heatmapName, heatmapToPersistentName(heatmapName))  );
    }

    return currentPreferences.get(MessageFormat.format("{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  public void setColorUpperEdge(String heatmapName, Double value) {
    currentPreferences.put( MessageFormat.format( "{0}" + COLOR_UPPER_EDGE_SELECTION, heatmapToPersistentName(heatmapName)), String.valueOf( value ) );
  }

  /**
   * Each of the following single-key settings is copied from its global counterpart on first read
   * and then served from the project store.
   */
  public String getStrongestSignalStrength() {
    if (!currentPreferences.containsKey("strongest_signal_strength")) {
      currentPreferences.put("strongest_signal_strength", globalDisplaySettings.getStrongestSignalStrength());
    }
    return currentPreferences.get("strongest_signal_strength", "");
  }

  public void setStrongestSignalStrength(String selection) {
    currentPreferences.put("strongest_signal_strength", selection);
  }

  public String getSignalsStrengthChannel() {
    if (!currentPreferences.containsKey("signal_strength_channel")) {
      currentPreferences.put("signal_strength_channel", globalDisplaySettings.getSignalStrengthChannelSelection());
    }
    return currentPreferences.get("signal_strength_channel", "");
  }

  public void setSignalsStrengthChannel(String selection) {
    currentPreferences.put("signal_strength_channel", selection);
  }

  public String getChannelOverlapChannel() {
    if (!currentPreferences.containsKey("channel_overlap_channel")) {
      currentPreferences.put("channel_overlap_channel", globalDisplaySettings.getChannelOverlapChannelSelection());
    }
    return currentPreferences.get("channel_overlap_channel", "");
  }

  public void setChannelOverlapChannel(String selection) {
    currentPreferences.put("channel_overlap_channel", selection);
  }

  public String getSelectedChannelOverlapMode() {
    if (!currentPreferences.containsKey("channel_overlap_mode")) {
      currentPreferences.put("channel_overlap_mode", globalDisplaySettings.getSelectedChannelOverlapModeSelection());
    }
    return currentPreferences.get("channel_overlap_mode", "");
  }

  public void setSelectedChannelOverlapMode(String selection) {
    currentPreferences.put("channel_overlap_mode", selection);
  }

  public String getSelectedChannelViewMode() {
    if (!currentPreferences.containsKey("channel_view_mode")) {
      currentPreferences.put("channel_view_mode", globalDisplaySettings.getSelectedChannelViewModeSelection());
    }
    return currentPreferences.get("channel_view_mode", "");
  }

  public void setSelectedChannelViewMode(String selection) {
    currentPreferences.put("channel_view_mode", selection);
  }

  /**
   * The stored key text differs from the method name; the getter, the setter and
   * saveGlobalSettings all go through these two methods.
   */
  public String getAdjacentChannelInterferenceMode() {
    if (!currentPreferences.containsKey("adjacent_channel_interface")) {
      currentPreferences.put("adjacent_channel_interface", globalDisplaySettings.getAdjacentChannelInterferenceModeSelection());
    }
    return currentPreferences.get("adjacent_channel_interface", "");
  }

  public void setAdjacentChannelInterferenceMode(String selection) {
    currentPreferences.put("adjacent_channel_interface", selection);
  }

  public String getExtrapolation() {
    if (!currentPreferences.containsKey("extrapolation_selection")) {
      currentPreferences.put("extrapolation_selection", globalDisplaySettings.getExtrapolationSelection());
    }
    // Unlike the other string getters, this one falls back to null rather than the empty string,
    // so callers may get null if the key is still missing.
    return currentPreferences.get("extrapolation_selection", null);
  }

  public void setExtrapolation(String selection) {
    currentPreferences.put("extrapolation_selection", selection);
  }

  public String getNoiseOption() {
    if (!currentPreferences.containsKey("noise_options_selection")) {
      currentPreferences.put("noise_options_selection", globalDisplaySettings.getNoiseOptionsSelection());
    }
    return currentPreferences.get("noise_options_selection", "");
  }

  public void setNoiseOption(String selection) {
    currentPreferences.put("noise_options_selection", selection);
  }

  public String getThroughputMode() {
    if (!currentPreferences.containsKey("throughput_mode_selection")) {
      currentPreferences.put("throughput_mode_selection", globalDisplaySettings.getThroughputModeSelection());
    }
    return currentPreferences.get("throughput_mode_selection", "");
  }

  public void setThroughputMode(String selection) {
    currentPreferences.put("throughput_mode_selection", selection);
  }

  public String getDataRateMode() {
    if (!currentPreferences.containsKey("data_rate_selection")) {
      currentPreferences.put("data_rate_selection", globalDisplaySettings.getDataRateModeSelection());
    }
    return currentPreferences.get("data_rate_selection", "");
  }

  public void setDataRateMode(String selection) {
    currentPreferences.put("data_rate_selection", selection);
  }

  public String getNoiseAtChannel() {
    if (!currentPreferences.containsKey("noise_at_channel")) {
      currentPreferences.put("noise_at_channel", globalDisplaySettings.getNoiseAtChannelSelection());
    }
    return currentPreferences.get("noise_at_channel", "");
  }

  public void setNoiseAtChannel(String selection) {
    currentPreferences.put("noise_at_channel", selection);
  }

  public String getNoiseType() {
    if (!currentPreferences.containsKey("noise_type_selection")) {
      currentPreferences.put("noise_type_selection", globalDisplaySettings.getNoiseTypeSelection());
    }
    return currentPreferences.get("noise_type_selection", "");
  }

  public void setNoiseType(String selection) {
    currentPreferences.put("noise_type_selection", selection);
  }

  public String getAdapter() {
    if (!currentPreferences.containsKey("adapter_selection")) {
      currentPreferences.put("adapter_selection", globalDisplaySettings.getAdapterSelection());
    }

    return currentPreferences.get("adapter_selection", "");
  }

  public void setAdapter(String selection) {
    currentPreferences.put("adapter_selection", selection);
  }

  /**
   * The two noise floors are kept under separate keys, one per band, and each is copied from the
   * global settings on its own first read.
   */
  public String getNoiseFloor2_4GHz() {
    if (!currentPreferences.containsKey("noise_floor_2_4GHz_selection")) {
      currentPreferences.put("noise_floor_2_4GHz_selection", globalDisplaySettings.getNoiseFloor2_4GHz());
    }
    return currentPreferences.get("noise_floor_2_4GHz_selection", "");
  }

  public void setNoiseFloor2_4GHz(String selection) {
    currentPreferences.put("noise_floor_2_4GHz_selection", selection);
  }

  public String getNoiseFloor5GHz() {
    if (!currentPreferences.containsKey("noise_floor_5GHz_selection")) {
      currentPreferences.put("noise_floor_5GHz_selection", globalDisplaySettings.getNoiseFloor5GHz());
    }
    return currentPreferences.get("noise_floor_5GHz_selection", "");
  }

  public void setNoiseFloor5GHz(String selection) {
    currentPreferences.put("noise_floor_5GHz_selection", selection);
  }

  public String getChannelOverlapMinimumSignalStrength() {
    if (!currentPreferences.containsKey("channel_overlap_minimum_signal_strength")) {
      currentPreferences.put("channel_overlap_minimum_signal_strength", globalDisplaySettings.getChannelOverlapMinimumSignalStrength());
    }
    return currentPreferences.get("channel_overlap_minimum_signal_strength", "");
  }

  public void setChannelOverlapMinimumSignalStrength(String selection) {
    currentPreferences.put("channel_overlap_minimum_signal_strength", selection);
  }

  /**
   * The setter and the getter below share the channel_overlap_association_limit key.
   */
  public void setChannelInterferenceAssociationLimitDBm(String value) {
    currentPreferences.put("channel_overlap_association_limit", value);
  }

  public String getChannelInterferenceAssociationLimitDBm() {
    if (!currentPreferences.containsKey("channel_overlap_association_limit")) {
      currentPreferences.put("channel_overlap_association_limit",
        globalDisplaySettings.getChannelInterferenceAssociationLimitDBm());
    }
    return currentPreferences.get("channel_overlap_association_limit", "");
  }

  public String getChannelBandwidthMinimumSignalStrength() {
    if (!currentPreferences.containsKey("channel_bandwidth_minimum_signal_strength")) {
      currentPreferences.put("channel_bandwidth_minimum_signal_strength", globalDisplaySettings.getChannelBandwidthMinimumSignalStrength());
    }
    return currentPreferences.get("channel_bandwidth_minimum_signal_strength", "");
  }

  public void setChannelBandwidthMinimumSignalStrength(String selection) {
    currentPreferences.put("channel_bandwidth_minimum_signal_strength", selection);
  }

  public String getNumApsMinimumSignalStrength() {
    if (!currentPreferences.containsKey("num_aps_minimum_signal_strength")) {
      currentPreferences.put("num_aps_minimum_signal_strength", globalDisplaySettings.getNumApsMinimumSignalStrength());
    }
    return currentPreferences.get("num_aps_minimum_signal_strength", "");
  }

  public void setNumApsMinimumSignalStrength(String selection) {
    currentPreferences.put("num_aps_minimum_signal_strength", selection);
  }

  /**
   * The stored form is one separator-joined string. It is parsed again on every call, so each call
   * returns a new list and changing that list does not change the store.
   */
  public List<Double> getLevelValues(String heatmapName)
  {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)))) {
      // The global value is stored as it is, as text, and then parsed with everything else below.
      currentPreferences.put(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getLevelValues(heatmapName, heatmapToPersistentName(heatmapName)));
    }
    return levelsFromString(currentPreferences.get(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)), ""));
  }

  public void setLevelValues(String heatmapName, List<Double> levels)
  {
    // For example, the list [-80.0, -70.0] is stored as -80.0;-70.0;, with a separator after the
    // last value too.
    currentPreferences.put(MessageFormat.format("{0}" + LEVEL_VALUES, heatmapToPersistentName(heatmapName)), levelsToString(levels));
  }

  /**
   * Returns the colour scheme as the text written by setColorScheme, or the global value copied in
   * on first read.
   */
  public String getColorSchemeSelection(String heatmapName) {
    if (!currentPreferences.containsKey(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)))) {
      currentPreferences.put(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), globalDisplaySettings.getColorScheme(heatmapName, heatmapToPersistentName(heatmapName)));
    }
    return currentPreferences.get(MessageFormat.format("{0}" + COLOR_SCHEME_SELECTION, heatmapToPersistentName(heatmapName)), "");
  }

  public String getAssociationMode() {
    // The following mode and spectrum settings are single-key text settings with the same
    // copy-on-first-read behaviour.
    if (!currentPreferences.containsKey("association_mode")) {
      currentPreferences.put("association_mode",
          globalDisplaySettings.getAssociationMode());
    }
    return currentPreferences.get("association_mode", "");
  }

  public void setAssociationMode(String selection) {
    currentPreferences.put("association_mode", selection);
  }

  public String getCapacityDistributionMode() {
    if (!currentPreferences.containsKey("capacity_distribution_mode")) {
      currentPreferences.put("capacity_distribution_mode",
          globalDisplaySettings.getCapacityDistributionMode());
    }
    return currentPreferences.get("capacity_distribution_mode", "");
  }

  public void setCapacityDistributionMode(String selection) {
    currentPreferences.put("capacity_distribution_mode", selection);
  }

  public String getSpectrumPowerChannelOption() {
    if (!currentPreferences.containsKey("spectrum_power_channel_option")) {
      currentPreferences.put("spectrum_power_channel_option",
          globalDisplaySettings.getSpectrumPowerChannelOption());
    }
    return currentPreferences.get("spectrum_power_channel_option", "");
  }

  public void setSpectrumPowerChannelOption(String selection) {
    currentPreferences.put("spectrum_power_channel_option", selection);
  }

  public String getSpectrumPowerChannelValue() {
    if (!currentPreferences.containsKey("spectrum_power_channel_value")) {
      currentPreferences.put("spectrum_power_channel_value",
          globalDisplaySettings.getSpectrumPowerChannelValue());
    }
    return currentPreferences.get("spectrum_power_channel_value", "");
  }

  public void setSpectrumPowerChannelValue(String selection) {
    currentPreferences.put("spectrum_power_channel_value", selection);
  }

  public String getSpectrumUtilChannelOption() {
    if (!currentPreferences.containsKey("spectrum_util_channel_option")) {
      currentPreferences.put("spectrum_util_channel_option",
          globalDisplaySettings.getSpectrumUtilChannelOption());
    }
    return currentPreferences.get("spectrum_util_channel_option", "");
  }

  public void setSpectrumUtilChannelOption(String selection) {
    currentPreferences.put("spectrum_util_channel_option", selection);
  }

  public String getSpectrumUtilChannelValue() {
    if (!currentPreferences.containsKey("spectrum_util_channel_value")) {
      currentPreferences.put("spectrum_util_channel_value",
          globalDisplaySettings.getSpectrumUtilChannelValue());
    }
    return currentPreferences.get("spectrum_util_channel_value", "");
  }

  public void setSpectrumUtilChannelValue(String selection) {
    currentPreferences.put("spectrum_util_channel_value", selection);
  }


  /**
   * Parses separator-joined numbers. For example, -80.0;-70.0; gives [-80.0, -70.0], and null or
   * empty text gives an empty list. Text that is not a number throws NumberFormatException.
   */
  private List<Double> levelsFromString(String levels)
  {
    List<Double> returnValue = new ArrayList<>();

    if ( levels != null && !levels.isEmpty() ) {
      String[] splitLevels = levels.split( LEVELS_SEPARATOR );
      for ( String levelPart : splitLevels ) {
        // Skips empty pieces such as the one before a leading separator or between two separators
        // in a row.
        if ( !levelPart.isEmpty() ) {
          returnValue.add( Double.valueOf( levelPart ));
        }
      }
    }

    return returnValue;
  }

  /**
   * Inverse of levelsFromString: each value is followed by the separator, and a null list gives
   * the empty string.
   */
  private String levelsToString(List<Double> levels)
  {
    StringBuilder builder = new StringBuilder();

    if ( levels != null ){
      for ( Double level : levels ) {
        builder.append( String.valueOf( level ) ).append( LEVELS_SEPARATOR );
      }
    }

    return builder.toString();

  }

  /**
   * Returns the live store, not a copy, so changes made by the caller go straight into this
   * project's settings.
   */
  public VisualizationProperties getCurrentPreferences()
  {
    return currentPreferences;
  }

  /**
   * Replaces the project store with the given object, renames heatmap-prefixed keys to persistent
   * names and fills legacy defaults. General listeners are told only after both steps.
   */
  public void setCurrentPreferences(VisualizationProperties visualizationProperties)
  {
    currentPreferences = visualizationProperties;

    // Rename keys prefixed with a heatmap name to use the heatmap's persistent name
    if ( heatmapToPersistedNameMap.isPresent() ) {
      // Loops over a copy of the key set, because keys are removed and added while the loop runs.
      for ( Object keyObject : new HashSet<>(visualizationProperties.keySet() )) {
        String key = keyObject.toString();
        for ( String persistedHeatmapName : heatmapToPersistedNameMap.get().keySet() ) {
          // For example, with the map entry Signal Strength mapped to signal_strength, the key
          // Signal Strength.color_scheme is re-stored as signal_strength.color_scheme. A key that
          // already uses the persistent name is removed and put back unchanged, because the map
          // also sends each persistent name to itself.
          if ( key.startsWith( persistedHeatmapName + "." )) {
            String keyPostfix = key.substring( persistedHeatmapName.length() );
            final Object value = visualizationProperties.remove( keyObject );
            visualizationProperties.put( heatmapToPersistedNameMap.get().get( persistedHeatmapName ) + keyPostfix, value );
          }
        }
      }
    }

    // Runs before the notification, so listeners never see a store without the mobile-view key.
    checkForLegacyDefaults();

    updateSupport.stateUpdated();
  }

  /**
   * A loaded store without the mobile-view key gets false rather than the global value, so such a
   * project opens outside mobile view.
   */
  private void checkForLegacyDefaults() {
    if (!currentPreferences.containsKey("view_as_mobile_device_selected")) {
      currentPreferences.putBoolean("view_as_mobile_device_selected", false);
    }
  }

  public String getVisualizationOpacity()
  {
    // Opacity is kept as text. This getter copies the global value in on first read, and the int
    // setter below turns numbers into text, for example 70 becomes 70.
    if (!currentPreferences.containsKey("visualization_opacity")) {
      currentPreferences.put("visualization_opacity", globalDisplaySettings.getVisualizationOpacity());
    }
    return currentPreferences.get("visualization_opacity", "");
  }

  public void setVisualizationOpacity(int value)
  {
    currentPreferences.put("visualization_opacity", String.valueOf(value));
  }

  /**
   * Same copy-on-first-read pattern as the other string settings.
   */
  public String getNetworkHealthPassCondition() {
	    if (!currentPreferences.containsKey("network_health_pass_condition")) {
	      currentPreferences.put("network_health_pass_condition",
	          globalDisplaySettings.getNetworkHealthPassCondition());
	    }
	    return currentPreferences.get("network_health_pass_condition", "");
	  }

  public void setNetworkHealthPassCondition(String selection) {
    currentPreferences.put("network_health_pass_condition", selection);
  }

  public String getBluetoothCoverageMinimumSignalStrength()
  {
    // Passes the project store itself to the global settings object, which does the lookup in this
    // store under the given key.
    return globalDisplaySettings.getStringPutPreferencesIf(
      currentPreferences,
      "bluetooth_coverage_minimum_signal_strength");
  }

  /**
   * Stores a requirement limit. Only the Bluetooth coverage criterion is supported.
   */
  public void setCriterionLimit(String criterionName, double limit)
  {
    // Only the bluetooth_coverage name is accepted. The limit is cut toward zero and stored as
    // text, so 3.9 becomes 3. Any other name throws IllegalArgumentException.
    if ("bluetooth_coverage".equals(criterionName)) {
      setBluetoothCoverageMinimumNumberOfBeacons("" + (int) limit);
      return;
    }
    throw new IllegalArgumentException("Don't know how to save " + criterionName + "=" + limit);
  }

  /**
   * The stored text is parsed as a double and then cast, so 4.0 gives 4 and 4.7 gives 4. Empty
   * text gives 3. Text that is not a number throws NumberFormatException.
   */
  public int getBluetoothCoverageMinimumNumberOfBeacons()
  {
    int coverageMinimumNumberOfBeacons;
    String coverageMinimumNumberOfBeaconsAsString = getBluetoothCoverageMinimumNumberOfBeaconsAsString();
    if (!coverageMinimumNumberOfBeaconsAsString.isEmpty()) {
      coverageMinimumNumberOfBeacons = (int) Double.valueOf(coverageMinimumNumberOfBeaconsAsString).doubleValue();
    } else {
      coverageMinimumNumberOfBeacons = 3;
    }
    return coverageMinimumNumberOfBeacons;
  }

  private String getBluetoothCoverageMinimumNumberOfBeaconsAsString()
  {
    // Also used by saveGlobalSettings, which copies this text to the global settings without
    // parsing it.
    return globalDisplaySettings.getStringPutPreferencesIf(
      currentPreferences,
      "bluetooth_coverage_minimum_number_of_beacons");
  }

  /**
   * Only reached through setCriterionLimit, which has already turned the limit into whole-number
   * text.
   */
  private void setBluetoothCoverageMinimumNumberOfBeacons(String numberOfBeacons)
  {
    currentPreferences.put("bluetooth_coverage_minimum_number_of_beacons", numberOfBeacons);
  }

  public void setBluetoothCoverageMinimumSignalStrength(int minimumSignalStrengthInDbm)
  {
    // For example, -75 is stored as the text -75.
    final String textInDbm = String.valueOf( minimumSignalStrengthInDbm );

    currentPreferences.put( "bluetooth_coverage_minimum_signal_strength", textInDbm );
  }

  /**
   * Uses the supplied HeatmapTypeList to map heatmap names, and persistent names, to persistent names.
   *
   * @param heatmapTypeList Current list of HeatmapTypes.
   */
  public void setHeatmapTypeList(HeatmapTypeList heatmapTypeList) {
    // Maps each display name and each persistent name to the persistent name, so lookups work
    // whichever form a caller passes. A repeated name keeps the last type's persistent name. The
    // map replaces any earlier one as a whole.
    final Map<String, String> map = new HashMap<>();
    for (HeatmapType heatmapType : heatmapTypeList.getHeatmapTypes()) {
      map.put(heatmapType.getName(), heatmapType.getPersistentName());
      map.put(heatmapType.getPersistentName(), heatmapType.getPersistentName());
    }
    heatmapToPersistedNameMap = Optional.of(map);
  }

  /**
   * Before any type list is set, names pass through unchanged. After that, a name not in the map
   * gives null, which MessageFormat writes into keys as the text null.
   */
  private String heatmapToPersistentName(String heatmapName) {
    if ( !heatmapToPersistedNameMap.isPresent() ) {
      return heatmapName;
    }
    return heatmapToPersistedNameMap.get().get(heatmapName);
  }

}
