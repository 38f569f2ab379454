/*
 * Copies settings stored in java.util.prefs registry nodes into the SQLite preferences database,
 * then deletes the legacy node. migratePreferencesFromRegistry drives the run: it takes the shared
 * connection from PreferencesDbConnectionProvider, creates the four tables from bundled SQL
 * scripts, then passes one TransactionManager to each migrate step. Each step wraps that manager
 * in a SystemSettings, SystemFlags, UserSettings or DisplaySettings object and sends each
 * recognized key to a setter, matching keys exactly or by a fixed prefix or suffix. Removing the
 * node comes last, after every step has read from it.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.accesspoint.AutoStartMode;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.sitesurvey.brand.SqlScriptManager;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.ui.prefs.WarningSounds.Sounds;
import com.sellenia.sitesurvey.util.ScriptRunner;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class PreferencesMigrator {

  private static final Logger LOG = Logger.getLogger(PreferencesMigrator.class);

  // system flags
  private static final String SKIP_THIS_VERSION = "skip_version";
  private static final String EULA_AGREEMENT = "eula_agreed_for_ver_";
  /**
   * Prefix of keys in the preferences root; the text after the prefix becomes the first argument
   * of setWhatsNewShown, so a key whatsnew prefix plus "X" stores its flag under "X".
   */
  private static final String WHATS_NEW_SHOWN = "whats_new_shown_";
  /**
   * The three warning keys are matched exactly against root-level keys in
   * migrateSystemFlagsFromRegistry.
   */
  private static final String SIXTY_DAYS_SHOWN = "warned_60_days";
  private static final String THIRTY_DAYS_SHOWN = "warned_30_days";
  private static final String TEN_DAYS_SHOWN = "warned_10_days";

  /**
   * Suffixes of keys in the visualization node; the text before the suffix is passed as the first
   * argument of the matching DisplaySettings setter.
   */
  private static final String COLOR_LOWER_EDGE_SELECTION = ".color_lower_range";
  private static final String COLOR_UPPER_EDGE_SELECTION = ".color_upper_range";
  private static final String ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION =
    ".adjustable_legend_color_range";
  private static final String REQUIREMENT_GREYOUT_SELECTION = ".requirement_greyout";
  private static final String COLOR_CUTOUT_LOWER_EDGE_SELECTION = ".color_cutout_lower_edge";
  private static final String COLOR_CUTOUT_UPPER_EDGE_SELECTION = ".color_cutout_upper_edge";
  private static final String COLOR_SCHEME_SELECTION = ".color_scheme";
  private static final String CONTOURS_SELECTION = ".contours_enabled";
  private static final String LEGEND_GRANULARITY_SELECTION = ".legend_granularity";
  private static final String LEVEL_VALUES = ".level_values";

  /**
   * Runs the whole migration in a fixed order: tables, system settings, system flags, user
   * settings, visualization, then removal of the legacy node. Each migrate step builds its own
   * settings object on the same transactionManager. A BackingStoreException, IOException or
   * SQLException from any step stops the remaining steps and is only logged, so the caller gets no
   * signal of failure.
   */
  public void migratePreferencesFromRegistry(TransactionManager transactionManager) {
    Connection connection = null;
    try {
      // The connection is used here only to create the tables; the settings objects below write
      // through transactionManager instead.
      connection = PreferencesDbConnectionProvider.getConnection().get();
      // The tables must exist before any setter below writes to them.
      createTables(connection);
      migrateSystemSettingsFromRegistry(transactionManager);
      migrateSystemFlagsFromRegistry(transactionManager);
      migrateUserSettingsFromRegistry(transactionManager);
      migrateVisualizationPreferencesFromRegistry(transactionManager);
      // Runs last because every step above reads from this node; if an earlier step throws, this
      // line is skipped and the registry data stays in place for another attempt.
      removeLegacyRegistryProperties();
    } catch (BackingStoreException | IOException | SQLException e) {
      LOG.error("Unable to migrate ESS preferences ", e);
    }
  }

  /**
   * Runs the four create-table scripts one after another on the given connection. The scripts are
   * loaded by name through SqlScriptManager, and an IOException or SQLException from any of them
   * stops the later ones and propagates to the caller.
   */
  public synchronized void createTables(Connection conn) throws IOException, SQLException {
    ScriptRunner sr = new ScriptRunner(conn, false, false);
    sr.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_system_settings.sql"));
    sr.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_display_settings.sql"));
    sr.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_user_settings.sql"));
    sr.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_misc_system_flags.sql"));
  }

  /**
   * Migrates the visualization child node into DisplaySettings. Each key is first tested against
   * the suffix constants in declaration order; keys with no matching suffix go to an exact-name
   * switch, and any key that matches nothing there is stored as a layer visibility flag.
   */
  private void migrateVisualizationPreferencesFromRegistry(TransactionManager transactionManager)
      throws BackingStoreException {
    DisplaySettings displaySettings = new DisplaySettings(transactionManager);
    // nodeExists is checked first because Preferences.node creates a missing node, which would add
    // an empty visualization node to the registry.
    if (ProductInformationUtil.INSTANCE.getPreferencesNode().nodeExists("visualization")) {
      // read from registry
      Preferences visualizationNode = ProductInformationUtil.INSTANCE.getPreferencesNode().node("visualization");
      for (String key : visualizationNode.keys()) {
        // For example, "heatmap.color_lower_range" ends with COLOR_LOWER_EDGE_SELECTION, so the
        // prefix "heatmap" goes to setColorLowerEdgeSelection along with the stored string.
        if (key.endsWith(COLOR_LOWER_EDGE_SELECTION)) {
          displaySettings.setColorLowerEdgeSelection(key.substring(0, key.indexOf(COLOR_LOWER_EDGE_SELECTION)),
            visualizationNode.get(key, ""));
        } else if (key.endsWith(COLOR_UPPER_EDGE_SELECTION)) {
          displaySettings.setColorUpperEdgeSelection(key.substring(0, key.indexOf(COLOR_UPPER_EDGE_SELECTION)),
            visualizationNode.get(key, ""));
        } else if (key.endsWith(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION)) {
          // For this suffix a value that getBoolean cannot read as true or false becomes false;
          // greyout and contours below fall back to true instead.
          displaySettings.setAdjustableColorRangeSelection(
              key.substring(0, key.indexOf(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION)),
              visualizationNode.getBoolean(key, false));
        } else if (key.endsWith(REQUIREMENT_GREYOUT_SELECTION)) {
          displaySettings.setRequirementGreyoutSelection(key.substring(0, key.indexOf(REQUIREMENT_GREYOUT_SELECTION)),
            visualizationNode.getBoolean(key, true));
        } else if (key.endsWith(COLOR_CUTOUT_LOWER_EDGE_SELECTION)) {
          displaySettings.setColorCutoutLowerEdgeSelection(
              key.substring(0, key.indexOf(COLOR_CUTOUT_LOWER_EDGE_SELECTION)),
              visualizationNode.get(key, ""));
        } else if (key.endsWith(COLOR_CUTOUT_UPPER_EDGE_SELECTION)) {
          displaySettings.setColorCutoutUpperEdgeSelection(
              key.substring(0, key.indexOf(COLOR_CUTOUT_UPPER_EDGE_SELECTION)),
              visualizationNode.get(key, ""));
        } else if (key.endsWith(COLOR_SCHEME_SELECTION)) {
          displaySettings.setColorScheme(key.substring(0, key.indexOf(COLOR_SCHEME_SELECTION)),
            visualizationNode.get(key, ""));
        } else if (key.endsWith(CONTOURS_SELECTION)) {
          displaySettings.setContoursEnabledSelection(key.substring(0, key.indexOf(CONTOURS_SELECTION)),
            visualizationNode.getBoolean(key, true));
        } else if (key.endsWith(LEGEND_GRANULARITY_SELECTION)) {
          displaySettings.setLegendGranularitySelection(key.substring(0, key.indexOf(LEGEND_GRANULARITY_SELECTION)),
            visualizationNode.get(key, ""));
        } else if (key.endsWith(LEVEL_VALUES)) {
          displaySettings.setLevelValues(key.substring(0, key.indexOf(LEVEL_VALUES)),
              visualizationNode.get(key, ""));
        } else {
          // Keys here carry no prefix and are matched by their full, case-sensitive name.
          switch (key) {
            case "legend_visible":
              displaySettings.setLegendVisible(visualizationNode.getBoolean(key, true));
              break;
            case "tooltips_visible":
              displaySettings.setToolTipsVisible(visualizationNode.getBoolean(key, true));
              break;
            case "2.4GHz_band_selected":
              displaySettings.setTwoPointFourGhzBandSelected(visualizationNode.getBoolean(key, true));
              break;
            case "5GHz_band_selected":
              displaySettings.setFiveGhzBandSelected(visualizationNode.getBoolean(key, true));
              break;
            case "visualization_auto_refresh":
              displaySettings.setVisualizationAutoRefresh(visualizationNode.getBoolean(key, true));
              break;
            case "speed_accuracy":
              displaySettings.setSpeedToAccuracySelection(visualizationNode.get(key, ""));
              break;
            case "signal_prediction":
              displaySettings.setSignalPredictionSelection(visualizationNode.get(key, ""));
              break;
            case "access_point_group":
              displaySettings.setAccessPointsGroup(visualizationNode.get(key,""));
              break;
            case "strongest_signal_strength":
              displaySettings.setStrongestSignalStrength(visualizationNode.get(key, ""));
              break;
            case "signal_strength_channel":
              displaySettings.setSignalStrengthChannelSelection(visualizationNode.get(key,""));
              break;
            case "channel_overlap_channel":
              displaySettings.setChannelOverlapChannelSelection(visualizationNode.get(key,""));
              break;
            case "channel_overlap_mode":
              displaySettings.setSelectedChannelOverlapModeSelection(visualizationNode.get(key, ""));
              break;
            case "channel_view_mode":
              displaySettings.setSelectedChannelViewModeSelection(visualizationNode.get(key,""));
              break;
            case "adjacent_channel_interface":
              displaySettings.setAdjacentChannelInterferenceModeSelection(visualizationNode.get(key,""));
              break;
            case "extrapolation_selection":
              displaySettings.setExtrapolationSelection(visualizationNode.get(key, ""));
              break;
            case "noise_options_selection":
              displaySettings.setNoiseOptionsSelection(visualizationNode.get(key, ""));
              break;
            case "throughput_mode_selection":
              displaySettings.setThroughputModeSelection(visualizationNode.get(key, ""));
              break;
            case "data_rate_selection":
              displaySettings.setDataRateModeSelection(visualizationNode.get(key, ""));
              break;
            case "noise_at_channel":
              displaySettings.setNoiseAtChannelSelection(visualizationNode.get(key, ""));
              break;
            case "noise_type_selection":
              displaySettings.setNoiseTypeSelection(visualizationNode.get(key, ""));
              break;
            case "adapter_selection":
              displaySettings.setAdapterSelection(visualizationNode.get(key, ""));
              break;
            case "noise_floor_2_4GHz_selection":
              displaySettings.setNoiseFloor2_4GHz(visualizationNode.get(key, ""));
              break;
            case "noise_floor_5GHz_selection":
              displaySettings.setNoiseFloor5GHz(visualizationNode.get(key, ""));
              break;
            case "channel_overlap_minimum_signal_strength":
              displaySettings.setChannelOverlapMinimumSignalStrength(visualizationNode.get(key, ""));
              break;
            case "channel_bandwidth_minimum_signal_strength":
              displaySettings.setChannelBandwidthMinimumSignalStrength(visualizationNode.get(key, ""));
              break;
            case "num_aps_minimum_signal_strength":
              displaySettings.setNumApsMinimumSignalStrength(visualizationNode.get(key, ""));
              break;
            case "association_mode":
              displaySettings.setAssociationMode(visualizationNode.get(key, ""));
              break;
            case "capacity_distribution_mode":
              displaySettings.setCapacityDistributionMode(visualizationNode.get(key, ""));
              break;
            case "spectrum_power_channel_option":
              displaySettings.setSpectrumPowerChannelOption(visualizationNode.get(key, ""));
              break;
            case "spectrum_power_channel_value":
              displaySettings.setSpectrumPowerChannelValue(visualizationNode.get(key, ""));
              break;
            case "spectrum_util_channel_option":
              displaySettings.setSpectrumUtilChannelOption(visualizationNode.get(key, ""));
              break;
            default:
              // Every remaining key, including any not meant as a layer, is stored as a layer
              // flag; getBoolean gives false for values other than "true" or "false" in any letter
              // case.
              displaySettings.setLayerVisible(key, visualizationNode.getBoolean(key, false));
          }
        }
      }
    }
  }

  /**
   * Copies the active-survey, GPS and adapter settings from the main preferences node into
   * SystemSettings. Because keys come from keys(), each key is present when read, so a default
   * passed to get, getInt or getLong mostly matters for a value that cannot be read or parsed.
   * Keys that match no case are skipped.
   */
  private static void migrateSystemSettingsFromRegistry(TransactionManager transactionManager)
      throws BackingStoreException {
    SystemSettings systemSettings = new SystemSettings(transactionManager);
    if (ProductInformationUtil.INSTANCE.isPreferencesNodeExist()) {
      Preferences preferenceNode = ProductInformationUtil.INSTANCE.getPreferencesNode();
      for (String key : preferenceNode.keys()) {
        switch (key) {
        case "active-survey-mode":
          systemSettings.setActiveSurveyMode(
            ActiveSurveyMode.valueOf(preferenceNode.get(key, ActiveSurveyMode.PING.name())));
          break;
        case "active-survey-protocol":
          systemSettings.setActiveSurveyProtocol(
            ActiveSurveyProtocol.valueOf(preferenceNode.get(key, ActiveSurveyProtocol.TCP.name())));
          break;
        case "active-survey-adapter-mac":
          // A null default is used so a key without a readable value leaves the adapter MAC unset
          // instead of parsing a placeholder.
          String adapterMac = preferenceNode.get(key, null);
          if (adapterMac != null) {
            systemSettings.setAdapterMac(MACAddress.parse(adapterMac));
          }
          break;
        case "gps_installed":
          systemSettings.setGpsInstalled(preferenceNode.getBoolean(key, false));
          break;
        case "active-survey-ping-auto-start":
          systemSettings.setPingAutoStart(AutoStartMode.fromName(preferenceNode.get(key, AutoStartMode.ALWAYS.name())));
          break;
        case "active-survey-ping-host":
          systemSettings.setPingHost(preferenceNode.get(key, ""));
          break;
        case "active-survey-tcp-buffer-length":
          // 0x20000 is 131072; getInt returns it when the stored text is not a valid integer.
          systemSettings.setTcpBufferLength(preferenceNode.getInt(key, 0x20000));
          break;
        case "active-survey-tcp-cycle":
          systemSettings.setTcpCycle(preferenceNode.getInt(key, 10));
          break;
        case "active-survey-tcp-data-rate":
          systemSettings.setTcpDataRate(preferenceNode.getLong(key, 0));
          break;
        case "active-survey-tcp-direction":
          systemSettings.setTcpDirection(
            ActiveSurveyDirection.valueOf(preferenceNode.get(key, ActiveSurveyDirection.OUTBOUND.name())));
          break;
        case "active-survey-tcp-parallel-streams":
          systemSettings.setTcpParralelStreams(preferenceNode.getInt(key, 1));
          break;
        case "active-survey-throughput-auto-start":
          systemSettings.setThroughputAutoStart(
            AutoStartMode.fromName(preferenceNode.get(key, AutoStartMode.ON_SURVEY.name())));
          break;
        case "active-survey-host":
          systemSettings.setThroughputHost(preferenceNode.get(key, ""));
          break;
        case "active-survey-udp-buffer-length":
          // A UDP buffer value that cannot be parsed as an integer becomes 8096, unlike the 131072
          // used for TCP.
          systemSettings.setUdpBufferLength(preferenceNode.getInt(key, 8096));
          break;
        case "active-survey-udp-cycle":
          systemSettings.setUdpCycle(preferenceNode.getInt(key, 10));
          break;
        case "active-survey-udp-data-rate":
          systemSettings.setUdpDataRate(preferenceNode.getLong(key, 0));
          break;
        case "active-survey-udp-direction":
          systemSettings.setUdpDirection(
            ActiveSurveyDirection.valueOf(preferenceNode.get(key, ActiveSurveyDirection.OUTBOUND.name())));
          break;
        case "active-survey-udp-parallel-streams":
          systemSettings.setUdpParralelStreams(preferenceNode.getInt(key, 1));
          break;
        }
      }
    }
  }


  /**
   * Copies user-facing options such as units, regulatory domain, ELP scanner port and warning
   * sound from the main preferences node into UserSettings, skipping keys that match no case.
   */
  private static void migrateUserSettingsFromRegistry(TransactionManager transactionManager)
      throws BackingStoreException {
    UserSettings userSettings = new UserSettings(transactionManager);
    if (ProductInformationUtil.INSTANCE.isPreferencesNodeExist()) {
      Preferences preferenceNode = ProductInformationUtil.INSTANCE.getPreferencesNode();
      for (String key : preferenceNode.keys()) {
        switch (key) {
        case "allow_auto_detect_my_access_points":
          userSettings.setAutoDetectMyAps(preferenceNode.getBoolean(key, true));
          break;
        case "allow_automatic_channel_configuration":
          userSettings.setAutomaticChannelConfiguration(preferenceNode.getBoolean(key, true));
          break;
        case "allow_auto_locate_access_points":
          userSettings.setAutoPlaceAps(preferenceNode.getBoolean(key, false));
          break;
        case "allow_software_update_check":
          userSettings.setCheckForUpdatesAtStartup(preferenceNode.getBoolean(key, true));
          break;
        case "elp_scanner":
          userSettings.setElpPort(preferenceNode.getInt(key, 8552));
          break;
        case "length_unit":
          // The stored text is passed to LengthUnit.valueOf, so it has to be an exact enum
          // constant name; "METERS" is used only when no value can be read.
          userSettings.setLengthUnit(LengthUnit.valueOf(preferenceNode.get(key, "METERS")));
          break;
        case "sampling_survey_duration":
          userSettings.setMinStopAndWaitTime(preferenceNode.getInt(key, 5000));
          break;
        case "regulatory_domain":
          userSettings.setRegulatoryDomain(
              RegulatoryDomain.findByCode(preferenceNode.get(key, RegulatoryDomain.defaultDomain().getCode())));
          break;
        case "survey_map_scrolling":
          userSettings.setScroolMapWhileSurveying(preferenceNode.getBoolean(key, true));
          break;
        case "start_elp_scanner":
          userSettings.setStartElpListenerAtStartup(preferenceNode.getBoolean(key, false));
          break;
        case "tx_power_unit":
          userSettings.setTxPowerUnit(PowerUnit.valueOf(preferenceNode.get(key, "MILLIWATTS")));
          break;
        // This key is upper case, unlike the others, and matching is case-sensitive, so
        // "preferred_sound" would not match.
        case "PREFERRED_SOUND":
          userSettings.setWarningSound(Sounds.fromName(preferenceNode.get(key, Sounds.BEEP.toString())));
          break;

        }
      }
    }
  }

  /**
   * Reads the prefix-based and warning flags from the preferences root, and skip-version entries
   * from the main preferences node, into SystemFlags. Skip-version entries are read only inside
   * the root-exists branch, so they are ignored when the root is missing even if the node exists.
   */
  private static void migrateSystemFlagsFromRegistry(TransactionManager transactionManager) throws BackingStoreException {
    SystemFlags systemFlags = new SystemFlags(transactionManager);
    if (ProductInformationUtil.INSTANCE.isPreferencesRootExist()) {
      Preferences preferences = ProductInformationUtil.INSTANCE.getPreferencesRoot();
      for (String key : preferences.keys()) {
        // The prefix test runs before the switch, so any key starting with the what's-new prefix
        // never reaches the warning cases.
        if (key.startsWith(WHATS_NEW_SHOWN)) {
          systemFlags.setWhatsNewShown(key.substring(WHATS_NEW_SHOWN.length()), preferences.getBoolean(key, false));
        } else {
          switch (key) {
          case SIXTY_DAYS_SHOWN:
            systemFlags.setSixtyDaysWarningShown(preferences.getBoolean(key, false));
            break;
          case THIRTY_DAYS_SHOWN:
            systemFlags.setThirtyDaysWarningShown(preferences.getBoolean(key, false));
            break;
          case TEN_DAYS_SHOWN:
            systemFlags.setTenDaysWarningShown(preferences.getBoolean(key, false));
            break;
          }
        }
      }
      if (ProductInformationUtil.INSTANCE.isPreferencesNodeExist()) {
        for (String key : ProductInformationUtil.INSTANCE.getPreferencesNode().keys()) {
          // The version is everything after the 12-character "skip_version" prefix, so
          // "skip_versionX" gives "X" and "skip_version_X" gives "_X".
          if (key.startsWith(SKIP_THIS_VERSION)) {
            systemFlags.setSkipEssVersion(key.substring(SKIP_THIS_VERSION.length()));
          }
        }
      }
    }
  }

  /**
   * Preferences.removeNode deletes the main node together with its descendants, including the
   * visualization child read earlier; flags read from the root are left in place by this call.
   */
  private static void removeLegacyRegistryProperties() throws BackingStoreException {
    ProductInformationUtil.INSTANCE.getPreferencesNode().removeNode();
  }
}
