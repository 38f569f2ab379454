/*
 * Moves the product's java.util.prefs settings into SQL tables and then deletes the registry copy.
 * The entry point first creates four tables on the shared provider connection. It then copies
 * system settings, system flags, user settings and visualization settings through SystemSettings,
 * SystemFlags, UserSettings and DisplaySettings objects, all bound to one TransactionManager. Each
 * pass walks the keys of a preferences node and sends known keys to typed setters. Removing the
 * product node comes last, so an earlier checked exception leaves the registry data in place for a
 * later attempt.
 */
package com.sellenia.sitesurvey.preferences;

import com.sellenia.sitesurvey.brand.SqlScriptManager;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.ui.prefs.WarningSounds;
import com.sellenia.sitesurvey.util.ScriptRunner;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.ProductConfig;
import com.sellenia.support.ActiveSurveyAutoStart;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesMigrator {

    private static final Logger LOG = LoggerFactory.getLogger(PreferencesMigrator.class);

    /**
     * Key markers for the flag pass: SKIP_THIS_VERSION is a prefix in the product node,
     * WHATS_NEW_SHOWN is a prefix in the user node, and the three day-warning names are matched as
     * whole keys.
     */
    private static final String SKIP_THIS_VERSION = "skip_version";
    private static final String EULA_AGREEMENT = "eula_agreed_for_ver_";
    private static final String WHATS_NEW_SHOWN = "whats_new_shown_";
    private static final String SIXTY_DAYS_SHOWN = "warned_60_days";
    private static final String THIRTY_DAYS_SHOWN = "warned_30_days";
    private static final String TEN_DAYS_SHOWN = "warned_10_days";

    /**
     * Suffixes of per-view visualization keys; the text before the suffix names the view and is
     * passed as the setter's first argument.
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
     * Steps run in a fixed order: the tables must exist before any setter writes, and
     * removeLegacyRegistryProperties must follow every read because it deletes the node they read
     * from. A BackingStoreException, IOException or SQLException at any step is logged and skips
     * the remaining steps, so the registry is removed only when everything before it completed.
     */
    public void migratePreferencesFromRegistry(TransactionManager transactionManager) {
        try {
            // get() assumes the provider returned a connection; the setter objects below receive
            // only the TransactionManager, not this connection.
            createTables(PreferencesDbConnectionProvider.getConnection().get());
            PreferencesMigrator.migrateSystemSettingsFromRegistry(transactionManager);
            PreferencesMigrator.migrateSystemFlagsFromRegistry(transactionManager);
            PreferencesMigrator.migrateUserSettingsFromRegistry(transactionManager);
            migrateVisualizationPreferencesFromRegistry(transactionManager);
            PreferencesMigrator.removeLegacyRegistryProperties();
        } catch (BackingStoreException | IOException | SQLException e) {
            LOG.error("Unable to migrate ESS preferences ", e);
        }
    }

    /**
     * Runs the four table scripts in sequence with one ScriptRunner on the caller's connection; an
     * IOException or SQLException from any script stops the rest and propagates. The method is
     * synchronized on this instance, so two calls on the same migrator never interleave scripts.
     */
    public synchronized void createTables(Connection connection) throws IOException, SQLException {

        ScriptRunner scriptRunner = new ScriptRunner(connection, false, false);
        scriptRunner.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_system_settings.sql"));
        scriptRunner.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_display_settings.sql"));
        scriptRunner.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_user_settings.sql"));
        scriptRunner.runScript(SqlScriptManager.getPreferencesScriptAsInputStream("create_table_misc_system_flags.sql"));
    }

    /**
     * Reads the optional "visualization" child of the product node. Each key is tested against the
     * suffixes first, then the band_selected prefix, then a switch of exact names, and the first
     * match wins. Because each key comes from node.keys(), getBoolean falls back to its default
     * only when the stored text is not true or false.
     */
    private void migrateVisualizationPreferencesFromRegistry(TransactionManager tm) throws BackingStoreException {
        DisplaySettings displaySettings = new DisplaySettings(tm);
        if (ProductConfig.INSTANCE.getPreferencesNode().nodeExists("visualization")) {
            // nodeExists guards the node() call, which would otherwise create an empty
            // visualization child.
            Preferences node = ProductConfig.INSTANCE.getPreferencesNode().node("visualization");

            for (String key : node.keys()) {
                // Example: key "coverage.color_lower_range" ends with the suffix, indexOf returns
                // 8, and substring(0, 8) passes "coverage" along with the stored value.
                if (key.endsWith(COLOR_LOWER_EDGE_SELECTION)) {
                    displaySettings.setColorLowerEdgeSelection(key.substring(0, key.indexOf(COLOR_LOWER_EDGE_SELECTION)),
                            node.get(key, ""));
                } else if (key.endsWith(COLOR_UPPER_EDGE_SELECTION)) {
                    displaySettings.setColorUpperEdgeSelection(key.substring(0, key.indexOf(COLOR_UPPER_EDGE_SELECTION))
                            , node.get(key, ""));
                } else if (key.endsWith(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION)) {
                    // Adjustable range defaults to false, while greyout and contours default to
                    // true; that is what each setter receives when the stored text is not a
                    // boolean.
                    displaySettings.setAdjustableColorRangeSelection(key
                            .substring(0, key.indexOf(ADJUSTABLE_LEGEND_COLOR_RANGE_SELECTION)), node.getBoolean(key,
                                    false));
                } else if (key.endsWith(REQUIREMENT_GREYOUT_SELECTION)) {
                    displaySettings.setRequirementGreyoutSelection(key.substring(0,
                            key.indexOf(REQUIREMENT_GREYOUT_SELECTION)), node.getBoolean(key, true));
                } else if (key.endsWith(COLOR_CUTOUT_LOWER_EDGE_SELECTION)) {
                    displaySettings.setColorCutoutLowerEdgeSelection(key.substring(0,
                            key.indexOf(COLOR_CUTOUT_LOWER_EDGE_SELECTION)), node.get(key, ""));
                } else if (key.endsWith(COLOR_CUTOUT_UPPER_EDGE_SELECTION)) {
                    displaySettings.setColorCutoutUpperEdgeSelection(key.substring(0,
                            key.indexOf(COLOR_CUTOUT_UPPER_EDGE_SELECTION)), node.get(key, ""));
                } else if (key.endsWith(COLOR_SCHEME_SELECTION)) {
                    displaySettings.setColorScheme(key.substring(0, key.indexOf(COLOR_SCHEME_SELECTION)), node.get(key
                            , ""));
                } else if (key.endsWith(CONTOURS_SELECTION)) {
                    displaySettings.setContoursEnabledSelection(key.substring(0, key.indexOf(CONTOURS_SELECTION)),
                            node.getBoolean(key, true));
                } else if (key.endsWith(LEGEND_GRANULARITY_SELECTION)) {
                    displaySettings.setLegendGranularitySelection(key.substring(0, key.indexOf(LEGEND_GRANULARITY_SELECTION)),
                            node.get(key, ""));
                } else if (key.endsWith(LEVEL_VALUES)) {
                    displaySettings.setLevelValues(key.substring(0, key.indexOf(LEVEL_VALUES)), node.get(key, ""));
                } else if (key.startsWith("band_selected")) {
                    FrequencyBand.KNOWN_VALUES.forEach(band -> {
                        if (!band.isLegacy() && key.equals(DisplaySettings.getBandSelectedKey(band))) {
                            displaySettings.setBandSelected(band, node.getBoolean(key, true));
                        }
                    });
                } else {
                    // Exact key names; string values are passed on as stored.
                    switch (key) {
                        case "legend_visible":
                            displaySettings.setLegendVisible(node.getBoolean(key, true));
                            break;
                        case "tooltips_visible":
                            displaySettings.setToolTipsVisible(node.getBoolean(key, true));
                            break;
                        // These fixed names map straight to the TWO and FIVE bands, apart from the
                        // band_selected prefix form handled above.
                        case "2.4GHz_band_selected":
                            displaySettings.setBandSelected(FrequencyBand.TWO, node.getBoolean(key, true));
                            break;
                        case "5GHz_band_selected":
                            displaySettings.setBandSelected(FrequencyBand.FIVE, node.getBoolean(key, true));
                            break;
                        case "visualization_auto_refresh":
                            displaySettings.setVisualizationAutoRefresh(node.getBoolean(key, true));
                            break;
                        case "speed_accuracy":
                            displaySettings.setSpeedToAccuracySelection(node.get(key, ""));
                            break;
                        case "signal_prediction":
                            displaySettings.setSignalPredictionSelection(node.get(key, ""));
                            break;
                        case "access_point_group":
                            displaySettings.setAccessPointsGroup(node.get(key, ""));
                            break;
                        case "strongest_signal_strength":
                            displaySettings.setStrongestSignalStrength(node.get(key, ""));
                            break;
                        case "signal_strength_channel":
                            displaySettings.setSignalStrengthChannelSelection(node.get(key, ""));
                            break;
                        case "channel_overlap_channel":
                            displaySettings.setChannelOverlapChannelSelection(node.get(key, ""));
                            break;
                        case "channel_overlap_mode":
                            displaySettings.setSelectedChannelOverlapModeSelection(node.get(key, ""));
                            break;
                        case "channel_view_mode":
                            displaySettings.setSelectedChannelViewModeSelection(node.get(key, ""));
                            break;
                        case "adjacent_channel_interface":
                            displaySettings.setAdjacentChannelInterferenceModeSelection(node.get(key, ""));
                            break;
                        case "extrapolation_selection":
                            displaySettings.setExtrapolationSelection(node.get(key, ""));
                            break;
                        case "noise_options_selection":
                            displaySettings.setNoiseOptionsSelection(node.get(key, ""));
                            break;
                        case "throughput_mode_selection":
                            displaySettings.setThroughputModeSelection(node.get(key, ""));
                            break;
                        case "data_rate_selection":
                            displaySettings.setDataRateModeSelection(node.get(key, ""));
                            break;
                        case "noise_at_channel":
                            displaySettings.setNoiseAtChannelSelection(node.get(key, ""));
                            break;
                        case "noise_type_selection":
                            displaySettings.setNoiseTypeSelection(node.get(key, ""));
                            break;
                        case "adapter_selection":
                            displaySettings.setAdapterSelection(node.get(key, ""));
                            break;
                        // Three fixed noise-floor keys map to the TWO, FIVE and SIX bands.
                        case "noise_floor_2_4GHz_selection":
                            displaySettings.setNoiseFloor(FrequencyBand.TWO, node.get(key, ""));
                            break;
                        case "noise_floor_5GHz_selection":
                            displaySettings.setNoiseFloor(FrequencyBand.FIVE, node.get(key, ""));
                            break;
                        case "noise_floor_6GHz_selection":
                            displaySettings.setNoiseFloor(FrequencyBand.SIX, node.get(key, ""));
                            break;
                        case "channel_overlap_minimum_signal_strength":
                            displaySettings.setChannelOverlapMinimumSignalStrength(node.get(key, ""));
                            break;
                        case "channel_bandwidth_minimum_signal_strength":
                            displaySettings.setChannelBandwidthMinimumSignalStrength(node.get(key, ""));
                            break;
                        case "num_aps_minimum_signal_strength":
                            displaySettings.setNumApsMinimumSignalStrength(node.get(key, ""));
                            break;
                        case "association_mode":
                            displaySettings.setAssociationMode(node.get(key, ""));
                            break;
                        case "capacity_distribution_mode":
                            displaySettings.setCapacityDistributionMode(node.get(key, ""));
                            break;
                        case "spectrum_power_channel_option":
                            displaySettings.setSpectrumPowerChannelOption(node.get(key, ""));
                            break;
                        case "spectrum_power_channel_value":
                            displaySettings.setSpectrumPowerChannelValue(node.get(key, ""));
                            break;
                        case "spectrum_util_channel_option":
                            displaySettings.setSpectrumUtilChannelOption(node.get(key, ""));
                            break;
                        // Any key not matched above is treated as a layer name and stored as a
                        // visibility flag, which is false when its value is not a boolean.
                        default:
                            displaySettings.setLayerVisible(key, node.getBoolean(key, false));
                    }
                }
            }
        }
    }


    /**
     * Walks only the top-level product node's own keys, not its children, and sends known keys to
     * SystemSettings. Unrecognized keys, including those meant for the user-settings pass, fall
     * through to the empty default.
     */
    private static void migrateSystemSettingsFromRegistry(TransactionManager tm)
            throws BackingStoreException {
        SystemSettings systemSettings = new SystemSettings(tm);

        // hasPreferences gates the whole pass; without a product node nothing is written to
        // SystemSettings.
        if (ProductConfig.INSTANCE.hasPreferences()) {
            Preferences node = ProductConfig.INSTANCE.getPreferencesNode();

            for (String key : node.keys()) {
                switch (key) {
                    case "active-survey-mode":
                        // Enum values are looked up with valueOf, so the stored text must equal a
                        // constant name exactly. The name passed as default applies only if the
                        // key disappears between keys() and get.
                        systemSettings.setActiveSurveyMode(ActiveSurveyMode.valueOf(node.get(key, ActiveSurveyMode.PING.name())));
                        break;
                    case "active-survey-protocol":
                        systemSettings.setActiveSurveyProtocol(ActiveSurveyProtocol.valueOf(node.get(key, ActiveSurveyProtocol.TCP.name())));
                        break;
                    case "active-survey-adapter-mac":
                        // The null default plus this check skip parsing when the key has vanished
                        // since keys() listed it.
                        String mac = node.get(key, null);
                        if (mac != null) {
                            systemSettings.setAdapterMac(MACAddress.parse(mac));
                        }
                        break;
                    case "gps_installed":
                        systemSettings.setGpsInstalled(node.getBoolean(key, false));
                        break;
                    case "active-survey-ping-auto-start":
                        // Auto-start values go through ActiveSurveyAutoStart.parse; ping falls
                        // back to ALWAYS and throughput to ON_SURVEY.
                        systemSettings.setPingAutoStart(ActiveSurveyAutoStart.parse(node.get(key, ActiveSurveyAutoStart.ALWAYS.name())));
                        break;
                    case "active-survey-ping-host":
                        systemSettings.setPingHost(node.get(key, ""));
                        break;
                    case "active-survey-tcp-buffer-length":
                        // getInt returns the default, here 128 * 1024 = 131072, when the stored
                        // text is not a valid int.
                        systemSettings.setTcpBufferLength(node.getInt(key, 128 * 1024));
                        break;
                    case "active-survey-tcp-cycle":
                        systemSettings.setTcpCycle(node.getInt(key, 10));
                        break;
                    case "active-survey-tcp-data-rate":
                        // Data rates use getLong and become 0L when the stored text does not
                        // parse.
                        systemSettings.setTcpDataRate(node.getLong(key, 0L));
                        break;
                    case "active-survey-tcp-direction":
                        systemSettings.setTcpDirection(ActiveSurveyDirection.valueOf(node.get(key,
                                ActiveSurveyDirection.OUTBOUND.name())));
                        break;
                    case "active-survey-tcp-parallel-streams":
                        systemSettings.setTcpParralelStreams(node.getInt(key, 1));
                        break;
                    case "active-survey-throughput-auto-start":
                        systemSettings.setThroughputAutoStart(ActiveSurveyAutoStart.parse(node.get(key, ActiveSurveyAutoStart.ON_SURVEY.name())));
                        break;
                    case "active-survey-host":
                        systemSettings.setThroughputHost(node.get(key, ""));
                        break;
                    case "active-survey-udp-buffer-length":
                        // The UDP buffer default is 8096, against 131072 for TCP.
                        systemSettings.setUdpBufferLength(node.getInt(key, 8096));
                        break;
                    case "active-survey-udp-cycle":
                        systemSettings.setUdpCycle(node.getInt(key, 10));
                        break;
                    case "active-survey-udp-data-rate":
                        systemSettings.setUdpDataRate(node.getLong(key, 0L));
                        break;
                    case "active-survey-udp-direction":
                        systemSettings.setUdpDirection(ActiveSurveyDirection.valueOf(node.get(key,
                                ActiveSurveyDirection.OUTBOUND.name())));
                        break;
                    case "active-survey-udp-parallel-streams":
                        systemSettings.setUdpParralelStreams(node.getInt(key, 1));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Second pass over the same top-level product node. It picks out the user-preference keys and
     * ignores the system-setting keys handled earlier.
     */
    private static void migrateUserSettingsFromRegistry(TransactionManager tm)
            throws BackingStoreException {
        UserSettings userSettings = new UserSettings(tm);

        if (ProductConfig.INSTANCE.hasPreferences()) {
            Preferences node = ProductConfig.INSTANCE.getPreferencesNode();

            for (String key : node.keys()) {

                switch (key) {
                    case "allow_auto_detect_my_access_points":
                        userSettings.setAutoDetectMyAps(node.getBoolean(key, true));
                        break;
                    case "allow_auto_locate_access_points":
                        userSettings.setAutoPlaceAps(node.getBoolean(key, false));
                        break;
                    case "allow_software_update_check":
                        userSettings.setCheckForUpdatesAtStartup(node.getBoolean(key, true));
                        break;
                    case "elp_scanner":
                        // Falls back to port 8552 only when the stored value does not parse as an
                        // int.
                        userSettings.setElpPort(node.getInt(key, 8552));
                        break;
                    case "length_unit":
                        // Length and power units must match LengthUnit and PowerUnit constant
                        // names exactly; METERS and MILLIWATTS are the fallback text.
                        userSettings.setLengthUnit(LengthUnit.valueOf(node.get(key, "METERS")));
                        break;
                    case "sampling_survey_duration":
                        userSettings.setMinStopAndWaitTime(node.getInt(key, 5000));
                        break;
                    // The stored value is a regulatory-domain code resolved by findByCode; the
                    // default is the default domain's own code.
                    case "regulatory_domain":
                        userSettings.setRegulatoryDomain(RegulatoryDomain.findByCode(node.get(key,
                                RegulatoryDomain.defaultDomain().getCode())));
                        break;
                    case "survey_map_scrolling":
                        userSettings.setScrollMapWhileSurveying(node.getBoolean(key, true));
                        break;
                    case "start_elp_scanner":
                        userSettings.setStartElpListenerAtStartup(node.getBoolean(key, false));
                        break;
                    case "tx_power_unit":
                        userSettings.setTxPowerUnit(PowerUnit.valueOf(node.get(key, "MILLIWATTS")));
                        break;
                    // Sound names go through WarningSounds.Sounds.fromName rather than valueOf,
                    // with BEEP's toString as the default text.
                    case "PREFERRED_SOUND":
                        userSettings.setWarningSound(WarningSounds.Sounds.fromName(node.get(key,
                                WarningSounds.Sounds.BEEP.toString())));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Gathers flags from two places: first the user node returned by getPreferences, then the
     * product node. The product-node scan is nested inside the hasUserNode check, so skip-version
     * flags are migrated only when the user node exists.
     */
    private static void migrateSystemFlagsFromRegistry(TransactionManager tm)
            throws BackingStoreException {
        SystemFlags miscSystemFlags = new SystemFlags(tm);

        if (ProductConfig.INSTANCE.hasUserNode()) {
            Preferences node = ProductConfig.INSTANCE.getPreferences();

            for (String key : node.keys()) {
                // Prefix keys carry their identifier after the prefix: "whats_new_shown_abc"
                // passes "abc" together with the boolean value.
                if (key.startsWith(WHATS_NEW_SHOWN)) {
                    miscSystemFlags.setWhatsNewShown(key.substring(WHATS_NEW_SHOWN.length()),
                            node.getBoolean(key, false));
                } else {
                    switch (key) {
                        case SIXTY_DAYS_SHOWN:
                            miscSystemFlags.setSixtyDaysWarningShown(node.getBoolean(key, false));
                            break;
                        case THIRTY_DAYS_SHOWN:
                            miscSystemFlags.setThirtyDaysWarningShown(node.getBoolean(key, false));
                            break;
                        case TEN_DAYS_SHOWN:
                            miscSystemFlags.setTenDaysWarningShown(node.getBoolean(key, false));
                            break;
                        default:
                            break;
                    }
                }
            }

            if (ProductConfig.INSTANCE.hasPreferences()) {
                Preferences productNode = ProductConfig.INSTANCE.getPreferencesNode();
                for (String key : productNode.keys()) {
                    // Only the key's suffix is passed on, and the stored value is never read. Each
                    // matching key produces one setSkipEssVersion call, in keys() order.
                    if (key.startsWith(SKIP_THIS_VERSION)) {
                        miscSystemFlags.setSkipEssVersion(key.substring(SKIP_THIS_VERSION.length()));
                    }
                }
            }
        }
    }

    /**
     * removeNode also deletes child nodes, so the visualization node goes with it. Per the
     * Preferences contract, the removed node object can no longer be used for reads after this
     * call.
     */
    private static void removeLegacyRegistryProperties() throws BackingStoreException {
        // Removes all remaining preference registry entries,
        // including settings that are not migrated.
        ProductConfig.INSTANCE.getPreferencesNode().removeNode();
    }
}
