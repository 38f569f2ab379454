/*
 * Fills the data tags of a DOCX report template with text runs or inline images built from the
 * current project. addDataValue switches on a tag's data-type key and asks DataContext for the
 * model elements that match the tag's segment. It usually reduces them to exactly one element
 * through getUniqueElement, formats a value with the shared number formats or localized Messages
 * strings, and appends a copy of the tag's run holding that text. addDataIcon handles icon keys
 * the same way. It either paints a small BufferedImage that is inserted as an inline image, or
 * adds a coloured circle glyph run, which for radio colours is filled in later, once the last
 * visualization reports it is ready. Requirement criterion values are looked up per frequency band
 * from the context's current requirement.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.core.wifi.ie.generic.TPCReportInformationElement;
import com.sellenia.core.wifi.ie.vendorSpecific.CiscoDTPCInformationElement;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.requirements.ChannelOverlapFunction;
import com.sellenia.sitesurvey.model.requirements.NumberOfAccessPointsFunction;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputWithSession;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxDataTag;
import com.sellenia.sitesurvey.ui.cabletool.CableTool;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.sitesurvey.ui.requirements.CriteriaIconPainter;
import com.sellenia.sitesurvey.ui.survey.statistics.RouteSegmentStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveyRouteStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveyRouteStatisticsCollector;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.SelleniaCoreAdapters;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.wifi.physics.UnknownPower;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javafx.scene.paint.Color;

import org.docx4j.XmlUtils;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.Br;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;

/**
 * Instance state is only the context and project service set in the constructor, and every value
 * is looked up again through the context on each call. The same helper can therefore serve many
 * tags, as long as the context reflects the segment being rendered when a method runs.
 */
public class DataHelper {

    /**
     * Three formats from the default locale that differ only in fraction digits, as fixed in the
     * static block. Two decimals are used for wall dimensions; one for antenna heights, tilt,
     * survey length and attenuation; none for criterion values, limits and areas. For example,
     * 2.456 prints as 2.46, 2.5 and 2, using the format's default half-even rounding.
     */
    private static final NumberFormat numberFormatTwoDecimals = NumberFormat.getInstance();
    private static final NumberFormat numberFormat = NumberFormat.getInstance();
    private static final NumberFormat numberFormatNoDecimals = NumberFormat.getInstance();

    /**
     * Side in pixels of the square requirement-criterion icon, passed both to CriteriaIconPainter
     * and to the image size, so the painting and the bitmap stay the same size.
     */
    private static final int REQ_ICON_SIDE = 15;

    /**
     * Width and height pairs for the three wall-type swatch sizes, picked by the small, normal and
     * large wall-type icon keys in addDataIcon.
     */
    private static final int WALL_TYPE_ICON_SMALL_WIDTH = 12;
    private static final int WALL_TYPE_ICON_SMALL_HEIGHT = 8;
    private static final int WALL_TYPE_ICON_WIDTH = 22;
    private static final int WALL_TYPE_ICON_HEIGHT = 15;
    private static final int WALL_TYPE_ICON_LARGE_WIDTH = 32;
    private static final int WALL_TYPE_ICON_LARGE_HEIGHT = 22;

    /**
     * Appended to a base key to form a band-specific key. For example, criterion-value-snr plus
     * -2.4 gives criterion-value-snr-2.4, which addDataValue maps to the 2.4 GHz criterion.
     */
    public static final String  BAND_SUFFIX_2GHZ = "-2.4";
    public static final String BAND_SUFFIX_5GHZ = "-5";
    public static final String BAND_SUFFIX_6GHZ = "-6";

    static {
        // Minimum and maximum are set to the same count, so values are always padded to a fixed
        // number of decimals. With one decimal, 3 prints as 3.0 in a locale that uses a dot.
        numberFormatTwoDecimals.setMinimumFractionDigits(2);
        numberFormatTwoDecimals.setMaximumFractionDigits(2);

        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);

        numberFormatNoDecimals.setMinimumFractionDigits(0);
        numberFormatNoDecimals.setMaximumFractionDigits(0);
    }

    public static final String DATA_NEW_LINE = "nl";

    /**
     * The DATA_ keys are compared against DocxDataTag.getDataType() in addDataValue's switch. A
     * key the switch does not know raises DocxException.createUnknownData for the segment.
     */
    public static final String DATA_PROJECT_FILE_NAME = "project-file-name";
    public static final String DATA_PROJECT_NAME = "project-name";
    public static final String DATA_PROJECT_CUSTOMER = "project-customer";
    public static final String DATA_PROJECT_LOCATION = "project-location";
    public static final String DATA_PROJECT_OWNER = "project-owner";
    public static final String DATA_PROJECT_NOTES = "project-notes";
    /**
     * Resolves to the WLAN adapter description held by the context, not to a field of the project
     * notes.
     */
    public static final String DATA_PROJECT_OFFSET_ADAPTER = "project-offset";

    public static final String DATA_BUILDING_NAME = "building-name";
    public static final String DATA_FLOOR_NAME = "floor-name";

    public static final String DATA_AP_NAME = "ap-name";
    public static final String DATA_AP_VENDOR = "ap-vendor";
    public static final String DATA_AP_MODEL = "ap-model";
    public static final String DATA_AP_NOTES = "ap-notes";
    public static final String DATA_AP_MOUNTING = "ap-mounting";
    public static final String DATA_AP_COLOR = "ap-color";
    public static final String DATA_TAGS = "tags";

    /**
     * The channel key gives the channel's long description and primary-channel only its primary
     * number. Both print - when the radio is disabled, is Bluetooth or has no channel.
     */
    public static final String DATA_CHANNEL = "channel";
    public static final String DATA_PRIMARY_CHANNEL = "primary-channel";
    /**
     * Both TX power keys share one case in addDataValue: the plain key formats milliwatts, the
     * -in-db key dBm.
     */
    public static final String DATA_ANTENNA_TX_POWER = "antenna-tx-power";
    public static final String DATA_ANTENNA_TX_POWER_IN_DB = "antenna-tx-power-in-db";
    public static final String DATA_ANTENNA_TYPE = "antenna-type";
    public static final String DATA_ANTENNA_HEIGHT_IN_METERS = "antenna-height-in-meters";
    public static final String DATA_ANTENNA_HEIGHT_IN_FEET = "antenna-height-in-feet";
    public static final String DATA_ANTENNA_TILT = "antenna-tilt";
    public static final String DATA_SSID = "ssid";
    public static final String DATA_SIMULATED_TECHNOLOGY = "simulated-technology";
    public static final String DATA_TECHNOLOGY = "technology";
    public static final String DATA_TECHNOLOGY_PHYSICAL = "technology-phy";
    public static final String DATA_MAC = "mac";
    public static final String DATA_ENCRYPTION = "encryption";
    /**
     * Resolved through Messages once, when the class is initialised, so it takes the locale active
     * at that moment rather than at report time.
     */
    public static final String RADIO_TECHNOLOGY_BLUETOOTH = Messages.getString("Bluetooth.RadioTechnology");

    /**
     * The count key and the count-total key are handled identically. Both sum over every matching
     * capacity device and do not require a unique one.
     */
    public static final String DATA_CAP_DEVICE_COUNT = "cap-device-count";
    public static final String DATA_CAP_DEVICE_COUNT_TOTAL = "cap-device-count-total";
    public static final String DATA_CAP_DEVICE_NAME = "cap-device-name";
    public static final String DATA_CAP_DEVICE_APPLICATION = "cap-device-application";
    public static final String DATA_CAP_DEVICE_BITRATE = "cap-device-bitrate";
    public static final String DATA_CAP_DEVICE_BITRATE_TOTAL = "cap-device-bitrate-total";

    public static final String DATA_AREA_NAME = "area-name";
    public static final String DATA_AREA_NOTE = "area-note";

    /**
     * The REQ and CRITERION spellings share case blocks in addDataValue, so templates may use
     * either one.
     */
    public static final String DATA_REQ_NAME = "req-name";
    public static final String DATA_REQUIREMENT_NAME = "requirement-name";
    public static final String DATA_REQ_DESC = "req-desc";
    public static final String DATA_CRITERION_DESC = "criterion-desc";
    public static final String DATA_CRITERION_BAND = "criterion-band";
    public static final String DATA_REQ_LIMIT = "req-limit";
    public static final String DATA_CRITERION_LIMIT = "criterion-limit";
    public static final String DATA_REQ_PARAMS = "req-params";
    public static final String DATA_CRITERION_PARAMS = "criterion-params";

    /**
     * The unsuffixed keys and the -5 keys of each criterion value family all resolve to the 5 GHz
     * criterion in addDataValue.
     */
    public static final String DATA_REQ_VALUE_SIG_STRENGTH = "req-value-sig-strength";
    public static final String DATA_CRITERION_VALUE_SIG_STRENGTH = "criterion-value-sig-strength";
    public static final String DATA_CRITERION_VALUE_SIG_STRENGTH_2GHZ = DATA_CRITERION_VALUE_SIG_STRENGTH + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_SIG_STRENGTH_5GHZ = DATA_CRITERION_VALUE_SIG_STRENGTH + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_SIG_STRENGTH_6GHZ = DATA_CRITERION_VALUE_SIG_STRENGTH + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_SECONDARY_SIG_STRENGTH = "req-value-sig-strength-2nd";
    public static final String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH = "criterion-value-sig-strength-2nd";
    public static final String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_2GHZ = DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_5GHZ = DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH
            + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_6GHZ = DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH
            + BAND_SUFFIX_6GHZ;

    public static final String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH = "criterion-value-sig-strength-3rd";
    public static final String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_2GHZ = DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_5GHZ = DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH
            + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_6GHZ = DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH
            + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_SNR = "req-value-snr";
    public static final String DATA_CRITERION_VALUE_SNR = "criterion-value-snr";
    public static final String DATA_CRITERION_VALUE_SNR_2GHZ = DATA_CRITERION_VALUE_SNR + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_SNR_5GHZ = DATA_CRITERION_VALUE_SNR + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_SNR_6GHZ = DATA_CRITERION_VALUE_SNR + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_DATA_RATE = "req-value-data-rate";
    public static final String DATA_CRITERION_VALUE_DATA_RATE = "criterion-value-data-rate";
    public static final String DATA_CRITERION_VALUE_DATA_RATE_2GHZ = DATA_CRITERION_VALUE_DATA_RATE + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_DATA_RATE_5GHZ = DATA_CRITERION_VALUE_DATA_RATE + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_DATA_RATE_6GHZ = DATA_CRITERION_VALUE_DATA_RATE + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_NO_APS = "req-value-no-aps";
    public static final String DATA_CRITERION_VALUE_NO_APS = "criterion-value-no-aps";
    public static final String DATA_CRITERION_VALUE_NO_APS_2GHZ = DATA_CRITERION_VALUE_NO_APS + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_NO_APS_5GHZ = DATA_CRITERION_VALUE_NO_APS + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_NO_APS_6GHZ = DATA_CRITERION_VALUE_NO_APS + BAND_SUFFIX_6GHZ;

    /**
     * Only 2.4 and 5 GHz variants are defined. In addDataValue, every key of this family except
     * the -2.4 one reads the 5 GHz criterion.
     */
    public static final String DATA_REQ_VALUE_NO_APS_LIMIT = "req-value-no-aps-limit";
    public static final String DATA_CRITERION_VALUE_NO_APS_LIMIT = "criterion-value-no-aps-limit";
    public static final String DATA_CRITERION_VALUE_NO_APS_LIMIT_2GHZ = DATA_CRITERION_VALUE_NO_APS_LIMIT
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_NO_APS_LIMIT_5GHZ = DATA_CRITERION_VALUE_NO_APS_LIMIT
            + BAND_SUFFIX_5GHZ;

    public static final String DATA_REQ_VALUE_RTT = "req-value-rtt";
    public static final String DATA_CRITERION_VALUE_RTT = "criterion-value-rtt";
    public static final String DATA_CRITERION_VALUE_RTT_2GHZ = DATA_CRITERION_VALUE_RTT + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_RTT_5GHZ = DATA_CRITERION_VALUE_RTT + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_RTT_6GHZ = DATA_CRITERION_VALUE_RTT + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_PACKET_LOSS = "req-value-packet-loss";
    public static final String DATA_CRITERION_VALUE_PACKET_LOSS = "criterion-value-packet-loss";
    public static final String DATA_CRITERION_VALUE_PACKET_LOSS_2GHZ = DATA_CRITERION_VALUE_PACKET_LOSS
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_PACKET_LOSS_5GHZ = DATA_CRITERION_VALUE_PACKET_LOSS
            + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_PACKET_LOSS_6GHZ = DATA_CRITERION_VALUE_PACKET_LOSS
            + BAND_SUFFIX_6GHZ;

    public static final String DATA_REQ_VALUE_CHANNEL_OVERLAP = "req-value-ch-overlap";
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP = "criterion-value-ch-overlap";
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_2GHZ = DATA_CRITERION_VALUE_CHANNEL_OVERLAP
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_5GHZ = DATA_CRITERION_VALUE_CHANNEL_OVERLAP
            + BAND_SUFFIX_5GHZ;
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_6GHZ = DATA_CRITERION_VALUE_CHANNEL_OVERLAP
            + BAND_SUFFIX_6GHZ;

    /**
     * Uses the same band rule as the number-of-APs limit keys: the -2.4 key selects 2.4 GHz, and
     * every other key of this family selects 5 GHz.
     */
    public static final String DATA_REQ_VALUE_CHANNEL_OVERLAP_LIMIT = "req-value-ch-overlap-limit";
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT = "criterion-value-ch-overlap-limit";
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT_2GHZ = DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT
            + BAND_SUFFIX_2GHZ;
    public static final String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT_5GHZ = DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT
            + BAND_SUFFIX_5GHZ;

    public static final String DATA_AP_NUMBER = "ap-number";

    public static final String DATA_SURVEY_NAME = "survey-name";
    public static final String DATA_SURVEY_NOTES = "survey-notes";
    public static final String DATA_TRACK_DEVICE_NAME = "track-device-name";
    public static final String DATA_TRACK_DEVICE_MAC = "track-device-mac";
    public static final String DATA_SURVEY_LENGTH_IN_METERS = "survey-length-in-meters";
    public static final String DATA_SURVEY_LENGTH_IN_FEET = "survey-length-in-feet";
    public static final String DATA_SURVEY_DURATION = "survey-duration";
    public static final String DATA_COVERAGE_AREA_IN_METERS = "coverage-area-in-meters";
    public static final String DATA_COVERAGE_AREA_IN_FEET = "coverage-area-in-feet";
    public static final String DATA_AS_AVG_ERROR_IN_METERS = "as-avg-error-in-meters";
    public static final String DATA_AS_AVG_ERROR_IN_FEET = "as-avg-error-in-feet";
    public static final String DATA_AS_90P_ERROR_IN_METERS = "as-90p-error-in-meters";
    public static final String DATA_AS_90P_ERROR_IN_FEET = "as-90p-error-in-feet";
    public static final String DATA_AS_MAP_ACCURACY = "as-map-accuracy";
    public static final String DATA_AS_ZONE_ACCURACY = "as-zone-accuracy";
    public static final String DATA_AS_FILTERED_LOCATION = "as-filtered-location";

    public static final String DATA_SURVEY_BOOKMARK_DESCRIPTION = "survey-bookmark-description";
    public static final String DATA_SURVEY_BOOKMARK_NUMBER = "survey-bookmark-number";
    public static final String DATA_SURVEY_BOOKMARK_FREQUENCY = "survey-bookmark-frequency";
    public static final String DATA_CABLE_NOTE_DESCRIPTION = "cable-note-description";
    public static final String DATA_CABLE_NOTE_NUMBER = "cable-note-number";
    public static final String DATA_CABLE_NOTE_LENGTH_IN_METERS = "cable-note-length-in-meters";
    public static final String DATA_CABLE_NOTE_LENGTH_IN_FEET = "cable-note-length-in-feet";
    public static final String DATA_PICTURE_NOTE_DESCRIPTION = "picture-note-description";
    public static final String DATA_PICTURE_NOTE_NUMBER = "picture-note-number";

    /**
     * The throughput-session keys read one ThroughputSession. The other throughput keys read one
     * ThroughputWithSession, which pairs a measured result with its session.
     */
    public static final String DATA_THROUGHPUT_SESSION_HOST = "throughput-session-host";
    public static final String DATA_THROUGHPUT_SESSION_PROTOCOL = "throughput-session-protocol";
    public static final String DATA_THROUGHPUT_SESSION_DIRECTION = "throughput-session-direction";
    public static final String DATA_THROUGHPUT_SESSION_LIMIT = "throughput-session-limit";
    public static final String DATA_THROUGHPUT_SESSION_BUFFER = "throughput-session-buffer";
    public static final String DATA_THROUGHPUT_SESSION_CYCLE = "throughput-session-cycle";
    public static final String DATA_THROUGHPUT_NUMBER = "throughput-number";
    public static final String DATA_THROUGHPUT_START = "throughput-start";
    public static final String DATA_THROUGHPUT_END = "throughput-end";
    public static final String DATA_THROUGHPUT_DATA = "throughput-data";
    public static final String DATA_THROUGHPUT_DURATION = "throughput-duration";
    public static final String DATA_THROUGHPUT_PACKETS = "throughput-packets";
    public static final String DATA_THROUGHPUT_PACKETS_LOST = "throughput-packets-lost";
    public static final String DATA_THROUGHPUT_PACKET_LOSS_PERCENT = "throughput-packet-loss-percent";
    public static final String DATA_THROUGHPUT_JITTER = "throughput-jitter";
    public static final String DATA_THROUGHPUT_RATE = "throughput-rate";

    public static final String DATA_WALL_TYPE_NAME = "wall-type-name";

    /**
     * The unsuffixed key prints the wall type's maximum attenuation, while the suffixed keys print
     * the attenuation for one band.
     */
    public static final String DATA_WALL_TYPE_ATTENUATION = "wall-type-attenuation";
    public static final String DATA_WALL_TYPE_ATTENUATION_2GHZ = "wall-type-attenuation" + BAND_SUFFIX_2GHZ;
    public static final String DATA_WALL_TYPE_ATTENUATION_5GHZ = "wall-type-attenuation" + BAND_SUFFIX_5GHZ;
    public static final String DATA_WALL_TYPE_ATTENUATION_6GHZ = "wall-type-attenuation" + BAND_SUFFIX_6GHZ;

    public static final String DATA_WALL_TYPE_WIDTH_IN_METERS = "wall-type-width-in-meters";
    public static final String DATA_WALL_TYPE_WIDTH_IN_FEET = "wall-type-width-in-feet";

    public static final String DATA_WALL_TYPE_HEIGHT_IN_METERS = "wall-type-height-in-meters";
    public static final String DATA_WALL_TYPE_HEIGHT_IN_FEET = "wall-type-height-in-feet";

    public static final String DATA_WALL_TYPE_HOVER_IN_METERS = "wall-type-hover-in-meters";
    public static final String DATA_WALL_TYPE_HOVER_IN_FEET = "wall-type-hover-in-feet";

    /**
     * These keys read the network capacity settings repository by band. max-clients and rts-cts
     * read only the 2.4 GHz settings.
     */
    public static final String NETWORK_CONF_MIN_RATE_2 = "network-conf-min-rate-2";
    public static final String NETWORK_CONF_MIN_RATE_5 = "network-conf-min-rate-5";
    public static final String NETWORK_CONF_MIN_RATE_6 = "network-conf-min-rate-6";
    public static final String NETWORK_CONF_BAND_STEERING_2 = "network-conf-band-steering-2";
    public static final String NETWORK_CONF_BAND_STEERING_5 = "network-conf-band-steering-5";
    public static final String NETWORK_CONF_BAND_STEERING_6 = "network-conf-band-steering-6";
    public static final String NETWORK_CONF_SSID_COUNT_2 = "network-conf-ssid-count-2";
    public static final String NETWORK_CONF_SSID_COUNT_5 = "network-conf-ssid-count-5";
    public static final String NETWORK_CONF_SSID_COUNT_6 = "network-conf-ssid-count-6";
    public static final String NETWORK_CONF_MAX_CLIENTS = "network-conf-max-clients";
    public static final String NETWORK_CONF_RTS_CTS = "network-conf-rts-cts";

    /**
     * Icon keys are served by addDataIcon, which also handles DATA_AP_COLOR and draws a default
     * question-mark icon for any key it does not recognise.
     */
    public static final String ICON_RADIO_COLOR = "radio-color-icon";
    public static final String ICON_RADIO_COLOR_SMALL = "radio-color-small-icon";

    public static final String ICON_REQ = "criterion-icon";

    public static final String ICON_WALL_TYPE_SMALL_COLOR = "wall-type-color-small-icon";
    public static final String ICON_WALL_TYPE_COLOR = "wall-type-color-icon";
    public static final String ICON_WALL_TYPE_LARGE_COLOR = "wall-type-color-large-icon";

    /**
     * Note keys require exactly one note to match the context.
     */
    public static final String DATA_NOTE_TEXT = "note-text";
    public static final String DATA_NOTE_UPDATED_BY = "note-updated-by";
    public static final String DATA_NOTE_UPDATED_AT = "note-updated-at";
    public static final String DATA_TAG_KEY = "tag-key";
    public static final String DATA_TAG_VALUE = "tag-value";

    public static final String DATA_TAG_ESSID = "essid";

    /**
     * Supplies per-segment iterators of matching model elements, numbering maps and the domain
     * repositories that back every value.
     */
    private final DataContext context;
    private final ProjectService projectService;

    public DataHelper(DataContext context, ProjectService projectService) {
        this.context = context;
        this.projectService = projectService;
    }

    /**
     * Resolves one data tag to a string and appends it as a run at the end of p. Most cases go
     * through getUniqueElement, so a tag placed where its context matches no element, or several
     * elements, throws DocxException instead of picking one. Project-level, network-configuration
     * and aggregate keys skip that check. A null value after the switch raises
     * NullPointerException naming the tag type.
     */
    public void addDataValue(WordprocessingMLPackage wmlPackage, P p, DocxTagSegment segment, DocxDataTag tag) {
        String value;
        DocxVisualization visualization;
        String type = tag.getDataType();

        // Keys that share a case block are aliases. Every block ends in break or throws, so the
        // order of the cases does not matter.
        switch (type) {
            case DATA_PROJECT_FILE_NAME:
                value = projectService.getCurrentProjectName();
                break;
            case DATA_PROJECT_NAME:
                // Project fields come from the current project information's notes and do not
                // depend on the segment, so they resolve to the same value anywhere in the
                // template.
                value = context.getDomain().getProjectInformationController().getCurrentProjectInformation()
                        .getProjectNotes().getName();
                break;
            case DATA_PROJECT_CUSTOMER:
                value = context.getDomain().getProjectInformationController().getCurrentProjectInformation()
                        .getProjectNotes().getCustomer();
                break;
            case DATA_PROJECT_LOCATION:
                value = context.getDomain().getProjectInformationController().getCurrentProjectInformation()
                        .getProjectNotes().getLocation();
                break;
            case DATA_PROJECT_OWNER:
                value = context.getDomain().getProjectInformationController().getCurrentProjectInformation()
                        .getProjectNotes().getResponsiblePerson();
                break;
            case DATA_PROJECT_NOTES:
                // getNoteTexts ends every note with a newline, and the run builder at the end of
                // this method turns each newline into a line break.
                value = getNoteTexts(
                        context.getDomain().getProjectInformationController().getCurrentProjectInformation()
                                .getProjectNotes());
                break;
            case DATA_PROJECT_OFFSET_ADAPTER:
                value = context.getWlanAdapterDescription();
                break;

            case DATA_BUILDING_NAME:
                // The context returns an iterator over the elements that match the segment, and
                // getUniqueElement insists on exactly one. A floor tag placed outside any floor
                // scope with several floors in the project therefore throws a not-unique
                // DocxException.
                value = getUniqueElement(segment, type, context.getBuildingsMatchingContext(segment, null)).getName();
                break;
            case DATA_FLOOR_NAME:
                value = getUniqueElement(segment, type, context.getFloorsMatchingContext(segment, null)).getName();
                break;
            case DATA_AP_NAME:
                // \p{C} removes every character in Unicode's Other category: control, format,
                // private-use, surrogate and unassigned code points.
                value = getUniqueElement(segment, type, context.getAccessPointsMatchingContext(segment, null))
                        .getAccessPointNote().getName().replaceAll("\\p{C}", "");
                break;
            case DATA_AP_VENDOR:
                Optional<AccessPointVendorModel> apVendorModel = getUniqueElement(segment, type,
                        context.getAccessPointsMatchingContext(segment, null)).getApVendorModel();
                // An access point with no vendor model prints an empty string rather than a
                // placeholder. The model and mounting cases below follow the same rule.
                value = apVendorModel.isPresent() ? apVendorModel.get().getVendor().getVendor() : "";
                break;
            case DATA_AP_MODEL:
                Optional<AccessPointVendorModel> apModel = getUniqueElement(segment, type,
                        context.getAccessPointsMatchingContext(segment, null)).getApVendorModel();
                value = apModel.isPresent() ? apModel.get().describe() : "";
                break;
            case DATA_AP_MOUNTING:
                Optional<Mounting> mounting = getUniqueElement(segment, type,
                        context.getAccessPointsMatchingContext(segment, null)).getMounting();
                value = mounting.isPresent() ? mounting.get().toString() : "";
                break;
            case DATA_TAGS:
                // Tags are joined by getTags with comma and space. An access point without tags
                // yields an empty string.
                value = getTags(getUniqueElement(segment, type, context.getAccessPointsMatchingContext(segment, null))
                        .getTags());
                break;
            case DATA_AP_NOTES:
                value = getNoteTexts(
                        getUniqueElement(segment, type, context.getAccessPointsMatchingContext(segment, null))
                                .getAccessPointNote());
                break;
            case DATA_NOTE_TEXT:
                value = getUniqueElement(segment, type, context.getNotesMatchingContext(segment, null)).getText();
                break;
            case DATA_NOTE_UPDATED_BY:
                value = getUniqueElement(segment, type, context.getNotesMatchingContext(segment, null)).getCreatedBy();
                break;
            case DATA_NOTE_UPDATED_AT:
                // Notes whose timestamp equals Note.DEFAULT_TIMESTAMP print N/A; all others print
                // a short date-time in the default locale.
                value = getNoteTimestampIfPresent(getUniqueElement(segment, type, context.getNotesMatchingContext(segment, null)));
                break;
            case DATA_CHANNEL:
                // getChannelForContext decides whether the radio's own channel or the context
                // network's channel is used. An empty result prints -.
                Optional<Channel> channelForContext = getChannelForContext(segment, tag);
                value = channelForContext.isPresent() ? channelForContext.get().describeWithLongSixGHzSuffix() : "-";
                break;
            case DATA_PRIMARY_CHANNEL:
                // Same channel resolution as the channel key, but prints only the primary channel
                // number as a plain integer.
                value = getChannelForContext(segment, tag).map(channel -> Integer.toString(channel.getPrimaryNumber())).orElse("-");
                break;
            case DATA_ANTENNA_TX_POWER:
            case DATA_ANTENNA_TX_POWER_IN_DB:
                // A disabled radio prints -. An enabled radio whose power cannot be found prints
                // the localized not-available text, so the two cases stay distinguishable in the
                // report.
                Radio radio1 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                if (radio1.isRadioEnabled()) {
                    Power power = UnknownPower.getInstance();
                    // Simulated radios carry their configured transmit power. Measured radios fall
                    // to the branch below, which succeeds only for Wi-Fi radios.
                    if (radio1.isSimulated()) {
                        power = ((SimulatedRadio) radio1).getTransmitPower();
                    } else {
                        // Measured Wi-Fi radios report power only through information elements in
                        // their measurements. getTransmitPower returns the first one it finds, and
                        // its absence maps to UnknownPower.
                        if (radio1.isWlanRadio() && !radio1.isSimulated()) {
                            power = getTransmitPower(((MeasuredWifiRadio) radio1).getMeasurements()).orElse(UnknownPower.getInstance());
                        }
                    }
                    // DATA_ANTENNA_TX_POWER gives toMilliWattString and the -in-db key gives
                    // toDbmFormat of the same Power value.
                    if (power.isKnown()) {
                        value = type.equals(DATA_ANTENNA_TX_POWER) ? power.toMilliWattString() : power.toDbmFormat();
                    } else {
                        value = Messages.getString("DataHelper.NotAvailable");
                    }
                } else {
                    value = "-";
                }
                break;
            case DATA_ANTENNA_TYPE:
                Radio radio2 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                // Only simulated radios carry an antenna type. Measured radios print the name of
                // the UnknownAntennaType singleton.
                AntennaType antennaType = UnknownAntennaType.getInstance();
                if (radio2 instanceof SimulatedRadio) {
                    antennaType = ((SimulatedRadio) radio2).getAntennaType();
                }
                value = antennaType.getName();
                break;
            case DATA_ANTENNA_HEIGHT_IN_METERS:
                Radio radio3 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                // Starts at the UnknownLength singleton and is compared by identity below, so only
                // simulated radios can produce a numeric height.
                Length height = UnknownLength.getInstance();
                if (radio3 instanceof SimulatedRadio) {
                    height = ((SimulatedRadio) radio3).getAntennaHeight();
                }
                // Known heights are displayed in metres with one decimal, for example 2.75 m shows
                // as 2.8 with the unit text supplied by LengthUnit.METERS.display.
                value = height == UnknownLength.getInstance() ? Messages.getString("DataHelper.NotAvailable")
                        : LengthUnit.METERS.display(height, numberFormat);
                break;
            case DATA_ANTENNA_HEIGHT_IN_FEET:
                Radio radio4 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                Length height2 = UnknownLength.getInstance();
                if (radio4 instanceof SimulatedRadio) {
                    height2 = ((SimulatedRadio) radio4).getAntennaHeight();
                }
                value = height2 == UnknownLength.getInstance() ? Messages.getString("DataHelper.NotAvailable")
                        : LengthUnit.FEET.display(height2, numberFormat);
                break;
            case DATA_ANTENNA_TILT:
                Radio radio5 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                // NaN marks measured radios, which have no tilt. A simulated tilt of 12.34 prints
                // as 12.3 followed by the degree sign, and the mounting offset is excluded.
                double tilt = Double.NaN;
                if (radio5 instanceof SimulatedRadio) {
                    tilt = ((SimulatedRadio) radio5).getAntennaTiltWithoutMountingOffset();
                }
                value = Double.isNaN(tilt) ? Messages.getString("DataHelper.NotAvailable")
                        : numberFormat.format(tilt) + "\u00b0";
                break;
            case DATA_SSID:
                // Networks are matched without a segment argument, so the SSID depends only on the
                // context's current state.
                Network network = getUniqueElement(segment, type, context.getNetworksMatchingContext(null)).getNetwork();
                if (network.isKnown()) {
                    // First removes characters in the three supplementary-plane ranges written as
                    // surrogate-pair escapes, then everything in Unicode's Other category.
                    value = network.getSsid().replaceAll(
                            "[\uD83C\uDF00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\uD83E\uDD00-\uD83E\uDDFF]", "")
                            .replaceAll("\\p{C}", "");
                } else {
                    // An unknown network prints the localized unknown-network label instead of an
                    // empty SSID.
                    value = Messages.getString("Network.unknown");
                }
                break;
            case DATA_SIMULATED_TECHNOLOGY:
                // A disabled radio prints the short disabled label, an enabled measured radio
                // prints an empty string, a simulated Bluetooth radio prints the Bluetooth label,
                // and a simulated Wi-Fi radio prints its Wi-Fi Alliance band name.
                Radio simulatedRadio = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                if (simulatedRadio.isRadioEnabled()) {
                    if (simulatedRadio.isSimulated()) {
                        if (simulatedRadio.isBluetooth()) {
                            value = RADIO_TECHNOLOGY_BLUETOOTH;
                        } else {
                            SimulatedWifiRadio simulatedWifiRadio = (SimulatedWifiRadio) simulatedRadio;
                            // The band name is derived from the simulated radio's WLAN band
                            // combined with its channel, so the channel can affect the name
                            // BandChannel reports.
                            value = new BandChannel(simulatedWifiRadio.getWlanBand(), simulatedWifiRadio.getChannel()).getBandWifiAllianceName();
                        }
                    } else {
                        value = "";
                    }
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;
            case DATA_TECHNOLOGY:
            case DATA_TECHNOLOGY_PHYSICAL:
                // Needs both a unique radio and a unique network. technology-phy prints the WLAN
                // band's band name and technology its Wi-Fi Alliance name.
                Radio radio6 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                if (radio6.isRadioEnabled()) {
                    WlanBand wlanBand = getUniqueElement(segment, type, context.getNetworksMatchingContext(null))
                            .getWlanBand();
                    value = DATA_TECHNOLOGY_PHYSICAL.equals(type) ? wlanBand.getBandName()
                            : wlanBand.getWifiAllianceName();
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;
            case DATA_MAC:
                // The MAC belongs to the unique matching network, and its toString supplies the
                // format.
                value = getUniqueElement(segment, type, context.getNetworksMatchingContext(null)).getMac().toString();
                break;
            case DATA_ENCRYPTION:
                Radio radio7 = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                // An enabled radio shows the display name that SelleniaCoreAdapters gives to the
                // unique network's security. A disabled radio shows the short disabled label.
                if (radio7.isRadioEnabled()) {
                    value = SelleniaCoreAdapters.getSecurityDisplayName(
                            getUniqueElement(segment, type, context.getNetworksMatchingContext(null)).getSecurity());
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;
            case DATA_CAP_DEVICE_COUNT:
            case DATA_CAP_DEVICE_COUNT_TOTAL:
                // Sums the devices of every matching capacity item, with no uniqueness check.
                // Items of 10 and 5 devices print 15, and no items print 0.
                int totalDevices = 0;
                Iterator<UserDefinedAreaItem> it = context.getCapacityDevicesMatchingContext();
                while (it.hasNext()) {
                    totalDevices += it.next().getNumberOfDevices();
                }
                value = Integer.toString(totalDevices);
                break;
            case DATA_CAP_DEVICE_NAME:
                value = getUniqueElement(segment, type, context.getCapacityDevicesMatchingContext())
                        .getDeviceProfile().getDisplayName();
                break;
            case DATA_CAP_DEVICE_APPLICATION:
                value = getUniqueElement(segment, type, context.getCapacityDevicesMatchingContext())
                        .getUsageProfile().getDisplayName();
                break;
            case DATA_CAP_DEVICE_BITRATE:
                double bitRateMbps = getUniqueElement(segment, type, context.getCapacityDevicesMatchingContext())
                        .getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
                // Mbps is scaled by 1024*1024 and truncated to long before formatting. For
                // example, 1.5 becomes 1572864 bits per second.
                long bitRateBps = (long) (bitRateMbps * 1024 * 1024);
                value = DataQuantityFormatter.toStringWithMultiplier(bitRateBps, DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
            case DATA_CAP_DEVICE_BITRATE_TOTAL:
                long bitRateBpsTotal = 0;
                Iterator<UserDefinedAreaItem> it2 = context.getCapacityDevicesMatchingContext();
                while (it2.hasNext()) {
                    UserDefinedAreaItem device = it2.next();
                    // Each item's per-device rate is truncated to long before it is multiplied by
                    // that item's device count. Three devices at 1.5 Mbps add 3 * 1572864 =
                    // 4718592.
                    bitRateBpsTotal += device.getNumberOfDevices() * (long) (device.getUsageProfile().calculateTotalBitRateMbpsForAllApplications() * 1024 * 1024);
                }
                value = DataQuantityFormatter.toStringWithMultiplier(bitRateBpsTotal, DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
            case DATA_AREA_NAME:
                // Areas are matched without a segment, so this relies on the context's current
                // area scope.
                value = getUniqueElement(segment, type, context.getAreasMatchingContext(null)).getName();
                break;
            case DATA_AREA_NOTE:
                value = getNoteTexts(getUniqueElement(segment, type, context.getAreasMatchingContext(null))
                        .getUserDefinedAreaNote());
                break;
            case DATA_REQ_NAME:
            case DATA_REQUIREMENT_NAME:
                // The requirement comes straight from the context without uniqueness checks. The
                // context decides which requirement is current.
                value = context.getRequirementForContext().getName().getDisplayName();
                break;
            case DATA_REQ_DESC:
            case DATA_CRITERION_DESC:
                // The matching element is cast to RequirementCriterion. The description joins the
                // quantity name and the function type with one space.
                RequirementCriterion criterion = (RequirementCriterion) getUniqueElement(segment, type, context.getRequirementCriterionMatchingContext(null));
                value = criterion.getQuantityName() + " " + criterion.getFunctionType().toString();
                break;
            case DATA_CRITERION_BAND:
                criterion = (RequirementCriterion) getUniqueElement(segment, type, context.getRequirementCriterionMatchingContext(null));
                // A criterion with FrequencyBand.UNKNOWN applies to every band, so it prints the
                // localized all-bands label instead of a band description.
                value = FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand()) ? Messages.getString("DataHelper.AllBands") : criterion.getFrequencyBand().describe();
                break;
            case DATA_REQ_LIMIT:
            case DATA_CRITERION_LIMIT:
                criterion = (RequirementCriterion) getUniqueElement(segment, type, context.getRequirementCriterionMatchingContext(null));
                value = criterion.describeLimitValue();
                break;
            case DATA_REQ_PARAMS:
            case DATA_CRITERION_PARAMS:
                criterion = (RequirementCriterion) getUniqueElement(segment, type, context.getRequirementCriterionMatchingContext(null));
                value = criterion.describeParameters();
                break;
            case DATA_REQ_VALUE_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SIG_STRENGTH_5GHZ:
                // Criterion value keys map to a criterion type string plus a band.
                // getCriterionValueOnBand prints - when no criterion matches or its value is NaN.
                value = getCriterionValueOnBand(segment, "signal_strength", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(segment, "signal_strength", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_SIG_STRENGTH_6GHZ:
                value = getCriterionValueOnBand(segment, "signal_strength", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_SECONDARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_5GHZ:
                value = getCriterionValueOnBand(segment, "secondary_signal_strength", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(segment, "secondary_signal_strength", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_6GHZ:
                value = getCriterionValueOnBand(segment, "secondary_signal_strength", FrequencyBand.SIX);
                break;
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_5GHZ:
                value = getCriterionValueOnBand(segment, "tertiary_signal_strength", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(segment, "tertiary_signal_strength", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_6GHZ:
                value = getCriterionValueOnBand(segment, "tertiary_signal_strength", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_CHANNEL_OVERLAP:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_5GHZ:
                value = getCriterionValueOnBand(segment, "channel_overlap", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_2GHZ:
                value = getCriterionValueOnBand(segment, "channel_overlap", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_6GHZ:
                value = getCriterionValueOnBand(segment, "channel_overlap", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_CHANNEL_OVERLAP_LIMIT:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT_2GHZ:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT_5GHZ:
                // Only the -2.4 key selects 2.4 GHz, and every other key here uses 5 GHz. A
                // missing criterion prints -.
                criterion = getCriterionOnBand(segment, "channel_overlap",
                        type.equals(DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT_2GHZ) ? FrequencyBand.TWO : FrequencyBand.FIVE);
                if (criterion == null) {
                    value = "-";
                } else {
                    // The criterion's function is cast to ChannelOverlapFunction to read its power
                    // limit in dBm. NaN prints -, and -82.3 prints -82.
                    double limit = ((ChannelOverlapFunction) criterion.getMeasurementListFunction()).getPowerLimitDBm();
                    value = Double.isNaN(limit) ? "-" : numberFormatNoDecimals.format(limit);
                }
                break;
            case DATA_REQ_VALUE_SNR:
            case DATA_CRITERION_VALUE_SNR:
            case DATA_CRITERION_VALUE_SNR_5GHZ:
                value = getCriterionValueOnBand(segment, "signal_to_noise_ratio", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_SNR_2GHZ:
                value = getCriterionValueOnBand(segment, "signal_to_noise_ratio", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_SNR_6GHZ:
                value = getCriterionValueOnBand(segment, "signal_to_noise_ratio", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_DATA_RATE:
            case DATA_CRITERION_VALUE_DATA_RATE:
            case DATA_CRITERION_VALUE_DATA_RATE_5GHZ:
                value = getCriterionValueOnBand(segment, "data_rate", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_DATA_RATE_2GHZ:
                value = getCriterionValueOnBand(segment, "data_rate", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_DATA_RATE_6GHZ:
                value = getCriterionValueOnBand(segment, "data_rate", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_NO_APS:
            case DATA_CRITERION_VALUE_NO_APS:
            case DATA_CRITERION_VALUE_NO_APS_5GHZ:
                value = getCriterionValueOnBand(segment, "number_of_access_points", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_NO_APS_2GHZ:
                value = getCriterionValueOnBand(segment, "number_of_access_points", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_NO_APS_6GHZ:
                value = getCriterionValueOnBand(segment, "number_of_access_points", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_NO_APS_LIMIT:
            case DATA_CRITERION_VALUE_NO_APS_LIMIT:
            case DATA_CRITERION_VALUE_NO_APS_LIMIT_2GHZ:
            case DATA_CRITERION_VALUE_NO_APS_LIMIT_5GHZ:
                criterion = getCriterionOnBand(segment, "number_of_access_points",
                        type.equals(DATA_CRITERION_VALUE_NO_APS_LIMIT_2GHZ) ? FrequencyBand.TWO : FrequencyBand.FIVE);
                if (criterion == null) {
                    value = "-";
                } else {
                    // The criterion's function is cast to NumberOfAccessPointsFunction, and its
                    // getPowerLimitDBm value is printed with no decimals, or - when NaN.
                    double limit = ((NumberOfAccessPointsFunction) criterion.getMeasurementListFunction())
                            .getPowerLimitDBm();
                    value = Double.isNaN(limit) ? "-" : numberFormatNoDecimals.format(limit);
                }
                break;
            case DATA_REQ_VALUE_RTT:
            case DATA_CRITERION_VALUE_RTT:
            case DATA_CRITERION_VALUE_RTT_5GHZ:
                value = getCriterionValueOnBand(segment, "ping_rtt", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_RTT_2GHZ:
                value = getCriterionValueOnBand(segment, "ping_rtt", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_RTT_6GHZ:
                value = getCriterionValueOnBand(segment, "ping_rtt", FrequencyBand.SIX);
                break;
            case DATA_REQ_VALUE_PACKET_LOSS:
            case DATA_CRITERION_VALUE_PACKET_LOSS:
            case DATA_CRITERION_VALUE_PACKET_LOSS_5GHZ:
                value = getCriterionValueOnBand(segment, "relative_ping_packet_loss", FrequencyBand.FIVE);
                break;
            case DATA_CRITERION_VALUE_PACKET_LOSS_2GHZ:
                value = getCriterionValueOnBand(segment, "relative_ping_packet_loss", FrequencyBand.TWO);
                break;
            case DATA_CRITERION_VALUE_PACKET_LOSS_6GHZ:
                value = getCriterionValueOnBand(segment, "relative_ping_packet_loss", FrequencyBand.SIX);
                break;
            case DATA_AP_NUMBER:
                AccessPoint ap = getUniqueElement(segment, type, context.getAccessPointsMatchingContext(segment, null));
                // Numbers come from the context's generated numbering. An access point the context
                // has not numbered prints an empty string. Bookmarks, cables and picture notes
                // below use the same rule.
                Integer apNumber = context.getAccessPointGeneratedNumber(ap);
                value = apNumber == null ? "" : apNumber.toString();
                break;
            case DATA_SURVEY_NAME:
                value = getUniqueElement(segment, type, context.getSurveysMatchingContext(null)).getSurveyNote()
                        .getName();
                break;
            case DATA_SURVEY_NOTES:
                value = getNoteTexts(getUniqueElement(segment, type, context.getSurveysMatchingContext(null))
                        .getSurveyNote());
                break;
            case DATA_TRACK_DEVICE_NAME:
                // The device name comes from the scanning unit of the unique matching track's
                // recording.
                value = getUniqueElement(segment, type, context.getTracksMatchingContext(null)).getTrack()
                        .getScanningUnit().getFormattedDeviceName();
                break;
            case DATA_TRACK_DEVICE_MAC:
                value = getUniqueElement(segment, type, context.getTracksMatchingContext(null)).getTrack()
                        .getScanningUnit().getMacAddress().toString();
                break;
            case DATA_SURVEY_LENGTH_IN_METERS:
                // Lengths are summed over every survey and floor in the context by
                // getContextSurveyLength and shown in metres or feet with one decimal.
                value = LengthUnit.METERS.display(getContextSurveyLength(segment), numberFormat);
                break;
            case DATA_SURVEY_LENGTH_IN_FEET:
                value = LengthUnit.FEET.display(getContextSurveyLength(segment), numberFormat);
                break;
            case DATA_SURVEY_DURATION:
                value = getContextSurveyDurationAsString(segment);
                break;
            case DATA_COVERAGE_AREA_IN_METERS:
                // The area is an int from calculateContextArea, shown with no decimals and locale
                // grouping, followed by a space and the localized square-unit abbreviation.
                value = numberFormatNoDecimals.format(calculateContextArea(segment, LengthUnit.METERS)) + " "
                        + Messages.getString("AreaUnit.SquareMetersAbbrev");
                break;
            case DATA_COVERAGE_AREA_IN_FEET:
                value = numberFormatNoDecimals.format(calculateContextArea(segment, LengthUnit.FEET)) + " "
                        + Messages.getString("AreaUnit.SquareFeetAbbrev");
                break;
            case DATA_SURVEY_BOOKMARK_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(segment, type, context.getSurveyBookmarksMatchingContext(segment, null)));
                break;
            case DATA_SURVEY_BOOKMARK_NUMBER:
                SurveyBookmark bookmark = getUniqueElement(segment, type, context.getSurveyBookmarksMatchingContext(segment, null));
                Integer bookmarkNumber = context.getSurveyBookmarkGeneratedNumber(bookmark);
                value = bookmarkNumber == null ? "" : bookmarkNumber.toString();
                break;
            case DATA_SURVEY_BOOKMARK_FREQUENCY:
                SurveyBookmark surveyBookmark = getUniqueElement(segment, type, context.getSurveyBookmarksMatchingContext(segment, null));
                // Describes which frequency bands the unique bookmark was recorded for.
                value = surveyBookmark.getFrequencyBandSelection().describe();
                break;
            case DATA_THROUGHPUT_SESSION_HOST:
                ThroughputSession session = getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext());
                // The port is appended only when it is positive. Port 5201 on server gives
                // server:5201, and port 0 gives just server.
                value = session.getHost() + (session.getPort() <= 0 ? "" : ":" + session.getPort());
                break;
            case DATA_CABLE_NOTE_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(segment, type, context.getCablesMatchingContext(segment, null)));
                break;
            case DATA_CABLE_NOTE_NUMBER:
                Cable cable = getUniqueElement(segment, type, context.getCablesMatchingContext(segment, null));
                Integer cableNumber = context.getCableGeneratedNumber(cable);
                value = cableNumber == null ? "" : cableNumber.toString();
                break;
            case DATA_CABLE_NOTE_LENGTH_IN_METERS:
                cable = getUniqueElement(segment, type, context.getCablesMatchingContext(segment, null));
                // CableTool computes the cable's length and formats it in the requested unit. The
                // feet case below uses the same call with LengthUnit.FEET.
                value = CableTool.createCableLengthString(CableTool.calculateCableLength(cable),
                        LengthUnit.METERS);
                break;
            case DATA_CABLE_NOTE_LENGTH_IN_FEET:
                cable = getUniqueElement(segment, type, context.getCablesMatchingContext(segment, null));
                value = CableTool.createCableLengthString(CableTool.calculateCableLength(cable),
                        LengthUnit.FEET);
                break;
            case DATA_PICTURE_NOTE_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(segment, type, context.getMapNotesMatchingContext(segment, null)));
                break;
            case DATA_PICTURE_NOTE_NUMBER:
                MapNoteContainer mapNote = getUniqueElement(segment, type, context.getMapNotesMatchingContext(segment, null));
                Integer pictureNoteNumber = context.getPictureNoteGeneratedNumber(mapNote);
                value = pictureNoteNumber == null ? "" : pictureNoteNumber.toString();
                break;
            case DATA_THROUGHPUT_SESSION_PROTOCOL:
                value = getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext()).getProtocol().toString();
                break;
            case DATA_THROUGHPUT_SESSION_DIRECTION:
                value = getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext()).getDirection().toString();
                break;
            case DATA_THROUGHPUT_SESSION_LIMIT:
                session = getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext());
                // A data rate of zero or less means no limit and prints -. Otherwise it is
                // formatted as bits per second with a unit multiplier.
                value = session.getDataRate() <= 0 ? "-" : DataQuantityFormatter.toStringWithMultiplier(session.getDataRate(), DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
            case DATA_THROUGHPUT_SESSION_BUFFER:
                // The buffer length is formatted as a byte quantity with a unit multiplier.
                value = DataQuantityFormatter.toStringWithMultiplier(getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext()).getBufferLength(), DataQuantityFormatter.BYTES_UNIT);
                break;
            case DATA_THROUGHPUT_SESSION_CYCLE:
                // The cycle is printed as an integer immediately followed by the localized seconds
                // abbreviation, with no space.
                value = Integer.toString(getUniqueElement(segment, type, context.getThroughputSessionsMatchingContext()).getCycle()) + Messages.getString("DataHelper.SecondsShort");
                break;
            case DATA_THROUGHPUT_NUMBER:
                ThroughputWithSession throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // Throughput numbers are assigned by the last visualization of the segment, so
                // they match the labels drawn in that image. An unmapped throughput prints an
                // empty string.
                visualization = EssDocxUtils.getLastVisualization(segment, context);
                Integer throughputNo = visualization.getThroughputsMapping(throughput.getThroughput());
                value = throughputNo == null ? "" : throughputNo.toString();
                break;
            case DATA_THROUGHPUT_START:
                // Start and end instants are printed with the fixed pattern of timeToString in the
                // default time zone, whatever the locale.
                value = timeToString(getUniqueElement(segment, type, context.getThroughputsMatchingContext()).getThroughput().getStartTime().asJavaUtilDate().getTime());
                break;
            case DATA_THROUGHPUT_END:
                value = timeToString(getUniqueElement(segment, type, context.getThroughputsMatchingContext()).getThroughput().getEndTime().asJavaUtilDate().getTime());
                break;
            case DATA_THROUGHPUT_DATA:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // Failed measurements print not-available instead of the transferred byte count.
                value = throughput.getThroughput().isSuccess() == false ? Messages.getString("DataHelper.NotAvailable") : DataQuantityFormatter.toStringWithMultiplier(throughput.getThroughput().getData(), DataQuantityFormatter.BYTES_UNIT);
                break;
            case DATA_THROUGHPUT_DURATION:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // The stream duration is rendered by millisDurationToString. A duration under one
                // second renders as an empty string.
                value = throughput.getThroughput().isSuccess() == false ? Messages.getString("DataHelper.NotAvailable") : millisDurationToString(throughput.getThroughput().getStreamDurationMillis());
                break;
            case DATA_THROUGHPUT_PACKETS:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // A failed run or a non-positive packet count prints not-available, so zero
                // packets never appear as a number.
                value = !throughput.getThroughput().isSuccess() || throughput.getThroughput().getPackets() <= 0 ? Messages.getString("DataHelper.NotAvailable") : Integer.toString(throughput.getThroughput().getPackets());
                break;
            case DATA_THROUGHPUT_PACKETS_LOST:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // TCP sessions never report lost packets. The same success and packet-count guard
                // as above applies to the other protocols.
                value = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP || (!throughput.getThroughput().isSuccess() || throughput.getThroughput().getPackets() <= 0) ? Messages.getString("DataHelper.NotAvailable") : Integer.toString(throughput.getThroughput().getErrors());
                break;
            case DATA_THROUGHPUT_PACKET_LOSS_PERCENT:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // The packets > 0 guard keeps the division finite. 5 errors out of 200 packets
                // give a ratio of 0.025, which Percentage then formats.
                value = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP || (!throughput.getThroughput().isSuccess() || throughput.getThroughput().getPackets() <= 0) ? Messages.getString("DataHelper.NotAvailable") : new Percentage((double) throughput.getThroughput().getErrors() / throughput.getThroughput().getPackets()).toString();
                break;
            case DATA_THROUGHPUT_JITTER:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // Jitter is stored in seconds and printed in milliseconds with three decimals
                // using the default locale. 0.0042 s becomes 4.200 plus the milliseconds suffix.
                // Negative or NaN jitter, TCP sessions and failed runs print not-available.
                value = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP || (!throughput.getThroughput().isSuccess() || throughput.getThroughput().getJitterInSeconds() < 0 || Double.isNaN(throughput.getThroughput().getJitterInSeconds())) ? Messages.getString("DataHelper.NotAvailable") : String.format("%1.3f " + Messages.getString("ThroughputTableView.MillisecondsShort"), throughput.getThroughput().getJitterInSeconds() * 1000);
                break;
            case DATA_THROUGHPUT_RATE:
                throughput = getUniqueElement(segment, type, context.getThroughputsMatchingContext());
                // Only a failed run or a negative rate prints not-available. A rate of exactly 0
                // is still formatted.
                value = !throughput.getThroughput().isSuccess() || throughput.getThroughput().getBitsPerSecond() < 0 ? Messages.getString("DataHelper.NotAvailable") : DataQuantityFormatter.toStringWithMultiplier(throughput.getThroughput().getBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
            case DATA_WALL_TYPE_NAME:
                // The name is an object whose display name is what gets printed.
                value = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null)).getName()
                        .getDisplayName();
                break;

            case DATA_WALL_TYPE_ATTENUATION:
                WallType wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                // Uses getMaxAttenuation with one decimal and the localized dB unit. A value of 12
                // prints as 12.0 followed by the unit.
                value = numberFormat.format(wallType.getMaxAttenuation().doubleValue()) + " " + Messages.getString("DefaultUnitFormat.DB");
                break;
            case DATA_WALL_TYPE_ATTENUATION_2GHZ:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                value = numberFormat
                        .format(wallType.getAttenuation(FrequencyBand.TWO).doubleValue())
                        + " " + Messages.getString("DefaultUnitFormat.DB");
                break;
            case DATA_WALL_TYPE_ATTENUATION_5GHZ:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                value = numberFormat
                        .format(wallType.getAttenuation(FrequencyBand.FIVE).doubleValue())
                        + " " + Messages.getString("DefaultUnitFormat.DB");
                break;
            case DATA_WALL_TYPE_ATTENUATION_6GHZ:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                value = numberFormat
                        .format(wallType.getAttenuation(FrequencyBand.SIX).doubleValue())
                        + " " + Messages.getString("DefaultUnitFormat.DB");
                break;
            case DATA_WALL_TYPE_WIDTH_IN_METERS:
            case DATA_WALL_TYPE_WIDTH_IN_FEET:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                // Width prints not-available when it is unknown or not finite. Otherwise it is
                // shown with two decimals in the unit chosen by the key.
                if (!wallType.getWidth().isKnown() || !Double.isFinite(wallType.getWidth().getValue())) {
                    value = Messages.getString("DataHelper.NotAvailable");
                } else {
                    value = (type.equals(DATA_WALL_TYPE_WIDTH_IN_METERS)) ? LengthUnit.METERS.display(wallType.getWidth(), numberFormatTwoDecimals) :
                            LengthUnit.FEET.display(wallType.getWidth(), numberFormatTwoDecimals);
                }
                break;
            case DATA_WALL_TYPE_HEIGHT_IN_METERS:
            case DATA_WALL_TYPE_HEIGHT_IN_FEET:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                // The upper edge height from the floor is guarded and formatted the same way as
                // the width.
                if (!wallType.getUpperEdgeHeightFromFloor().isKnown() || !Double.isFinite(wallType.getUpperEdgeHeightFromFloor().getValue())) {
                    value = Messages.getString("DataHelper.NotAvailable");
                } else {
                    value = (type.equals(DATA_WALL_TYPE_HEIGHT_IN_METERS)) ? LengthUnit.METERS.display(wallType.getUpperEdgeHeightFromFloor(), numberFormatTwoDecimals) :
                            LengthUnit.FEET.display(wallType.getUpperEdgeHeightFromFloor(), numberFormatTwoDecimals);
                }
                break;
            case DATA_WALL_TYPE_HOVER_IN_METERS:
            case DATA_WALL_TYPE_HOVER_IN_FEET:
                wallType = getUniqueElement(segment, type, context.getWallTypesMatchingContext(null));
                // The lower edge height from the floor uses the same guard and the same
                // two-decimal formatting.
                if (!wallType.getLowerEdgeHeightFromFloor().isKnown() || !Double.isFinite(wallType.getLowerEdgeHeightFromFloor().getValue())) {
                    value = Messages.getString("DataHelper.NotAvailable");
                } else {
                    value = (type.equals(DATA_WALL_TYPE_HOVER_IN_METERS)) ? LengthUnit.METERS.display(wallType.getLowerEdgeHeightFromFloor(), numberFormatTwoDecimals) :
                            LengthUnit.FEET.display(wallType.getLowerEdgeHeightFromFloor(), numberFormatTwoDecimals);
                }
                break;

            case DATA_TAG_KEY:
                // Tag keys and values come from the unique tag matching the segment.
                EntityTag<AccessPoint> tag1 = getUniqueElement(segment, type, context.getTagsMatchingContext(segment, null));
                value = tag1.getKeyString();
                break;
            case DATA_TAG_VALUE:
                EntityTag<AccessPoint> tag2 = getUniqueElement(segment, type, context.getTagsMatchingContext(segment, null));
                value = tag2.getValue();
                break;
            case DATA_TAG_ESSID:
                // The ESSID iterator yields strings, so the unique element is used as the value
                // directly.
                value = getUniqueElement(segment, type, context.getEssidsMatchingContext(segment, null));
                break;
            case NETWORK_CONF_MIN_RATE_2:
                // The lowest selected non-HT rate for the band is formatted by fetchRateValue.
                value = fetchRateValue(FrequencyBand.TWO);
                break;
            case NETWORK_CONF_MIN_RATE_5:
                value = fetchRateValue(FrequencyBand.FIVE);
                break;
            case NETWORK_CONF_MIN_RATE_6:
                value = fetchRateValue(FrequencyBand.SIX);
                break;
            case NETWORK_CONF_BAND_STEERING_2:
                // A present band-steering configuration prints its in-band traffic share as a
                // Percentage. An absent one prints not-available. The 5 and 6 GHz cases repeat
                // this for their bands.
                Optional<BandSteeringConfiguration> bandSteeringConfiguration2 = context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO)
                        .getBandSteeringConfiguration();
                if (bandSteeringConfiguration2.isPresent()) {
                    value = new Percentage(bandSteeringConfiguration2.get().getTrafficShareInBand()).toString();
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
            case NETWORK_CONF_BAND_STEERING_5:
                Optional<BandSteeringConfiguration> bandSteeringConfiguration5 = context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.FIVE)
                        .getBandSteeringConfiguration();
                if (bandSteeringConfiguration5.isPresent()) {
                    value = new Percentage(bandSteeringConfiguration5.get().getTrafficShareInBand()).toString();
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
            case NETWORK_CONF_BAND_STEERING_6:
                Optional<BandSteeringConfiguration> bandSteeringConfiguration6 = context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.SIX)
                        .getBandSteeringConfiguration();
                if (bandSteeringConfiguration6.isPresent()) {
                    value = new Percentage(bandSteeringConfiguration6.get().getTrafficShareInBand()).toString();
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
            case NETWORK_CONF_SSID_COUNT_2:
                // The SSID count of the band's capacity settings is printed as a plain integer.
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO)
                        .getNumberOfSSIDs());
                break;
            case NETWORK_CONF_SSID_COUNT_5:
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.FIVE)
                        .getNumberOfSSIDs());
                break;
            case NETWORK_CONF_SSID_COUNT_6:
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.SIX)
                        .getNumberOfSSIDs());
                break;
            case NETWORK_CONF_MAX_CLIENTS:
                // The maximum number of associated clients is taken from the 2.4 GHz settings
                // only.
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO)
                        .getMaxAssociatedClientsAmount());
                break;
            case NETWORK_CONF_RTS_CTS:
                // RTS/CTS is read from the 2.4 GHz settings and printed as the localized yes or
                // no.
                value = context.getDomain()
                        .getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO)
                        .isRTSCTSEnabled() ? Messages.getString("DataHelper.Yes") : Messages.getString("DataHelper.No");
                break;

            default:
                // Unknown keys abort rendering with a DocxException that names the segment and the
                // key.
                throw DocxException.createUnknownData(segment, type);
        }

        // Every case must produce a string. A null from a model getter surfaces here as an
        // exception naming the tag type rather than as an empty run.
        if (value == null) {
            throw new NullPointerException("Data tag \"" + type + "\" resulted in null value");
        }
        // The tag's run is deep-copied so the new run keeps its formatting while the template's
        // own run stays untouched. Its content is then emptied so that only the value's text
        // remains.
        R run = (R) XmlUtils.deepCopy(tag.getRun());
        run.getContent().clear();
        // String.split drops trailing empty strings, so the newline that getNoteTexts adds after
        // the last note makes no extra break. For example, a\nb\n becomes a, a break, then b.
        String[] lines = value.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i != 0) {
                // Each further line is preceded by a line break within the same run
                Br br = new Br();
                br.setParent(run);
                run.getContent().add(br);
            }

            // Each line is added as a text element of the same run, and line breaks separate them.
            EssDocxUtils.appendTextContentForRun(run, lines[i]);
        }

        // The run is appended at the end of the paragraph, so tags are filled in the order they
        // are processed.
        p.getContent().add(run);
    }

    /**
     * Prints the matching criterion's value with no decimals, for example -67.4 as -67. It prints
     * - when no criterion matches or the value is NaN.
     */
    private String getCriterionValueOnBand(DocxTagSegment segment,
                                           String criterionType, FrequencyBand band) {
        RequirementCriterion<?> criterion = getCriterionOnBand(segment, criterionType, band);
        return criterion == null || Double.isNaN(criterion.valueAsDouble()) ? "-"
                : numberFormatNoDecimals.format(criterion.valueAsDouble());
    }

    /**
     * Non-mandatory lookup: it returns null rather than throwing when the requirement has no
     * criterion of this type for the band.
     */
    private RequirementCriterion<?> getCriterionOnBand(DocxTagSegment segment,
                                                       String criterionType, FrequencyBand band) {
        return getCriterion(segment, criterionType, false, new Specification<>() {
            @Override
            public boolean matches(RequirementCriterion<?> criterion) {
                // A band-agnostic criterion (UNKNOWN) matches any requested band. Since
                // getCriterion returns the first match in list order, an earlier all-bands
                // criterion wins over a later band-specific one.
                if (FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand())
                        || band.equals(criterion.getFrequencyBand())) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Disabled and Bluetooth radios yield empty. Simulated radios, measured radios with an
     * overriding channel configuration, and contexts without a network use the radio's own
     * channel. Otherwise the context network's channel is used.
     */
    private Optional<Channel> getChannelForContext(DocxTagSegment segment, DocxDataTag tag) {
        Radio radio = getUniqueElement(segment, tag.getDataType(), context.getRadiosMatchingContext(segment, null));
        if (radio.isRadioEnabled() && !radio.isBluetooth()) {
            // The || order matters: isSimulated is tested first, so the cast to MeasuredWifiRadio
            // runs only for measured radios.
            if (radio.isSimulated() || ((MeasuredWifiRadio) radio).getChannelConfiguration() instanceof OverridingChannelConfiguration || context.getNetwork() == null) {
                return Optional.ofNullable(((WifiRadio) radio).getChannel());
            } else {
                return Optional.ofNullable(context.getNetwork().getChannel());
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Uses the short date-time style of the default locale. The literal N/A is returned whenever
     * the note holds the default timestamp.
     */
    private String getNoteTimestampIfPresent(Note note) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        return note.getUpdatedAtOrDefaultDate().equals(Note.DEFAULT_TIMESTAMP) ? "N/A" : df.format(note.getUpdatedAtOrDefaultDate());
    }

    /**
     * Looks up the minimum selected rate in the band's capacity settings and scales its Mbps by
     * 1024*1024. 6.0 becomes 6291456 bits per second before formatting.
     */
    private String fetchRateValue(FrequencyBand band) {
        Optional<IEEE80211NonHTRate> rate = context.getDomain().getNetworkCapacitySettingsRepository().getSettingsByFrequencyBand(band)
                .findMinimumSelectedRate();
        if (rate.isPresent()) {
            final long bitRateBps = (long) (rate.get().getBitRateMbps() * 1024 * 1024);
            return DataQuantityFormatter.toStringWithMultiplier(bitRateBps, DataQuantityFormatter.BITS_PER_SECOND_UNIT);
        }
        return null;
    }

    /**
     * Scans measurements in list order and, within each one, checks the Cisco DTPC element before
     * the TPC report element. The first element found supplies the dBm value, and a list with
     * neither gives empty.
     */
    private static Optional<Power> getTransmitPower(List<AccessPointMeasurement> measurements) {
        for (AccessPointMeasurement m : measurements) {
            CiscoDTPCInformationElement ciscoIE = m.getInformationElement(CiscoDTPCInformationElement.class);
            if (ciscoIE != null) {
                return Optional.of(Power.dBm(ciscoIE.getTxPower()));
            }
            TPCReportInformationElement IE = m.getInformationElement(TPCReportInformationElement.class);
            if (IE != null) {
                return Optional.of(Power.dBm(IE.txPower()));
            }
        }
        return Optional.empty();
    }

    /**
     * Walks the current requirement's criteria in listed order and returns the first whose type
     * equals criterionType and that the specification accepts. A null specification accepts any
     * criterion.
     */
    private RequirementCriterion<?> getCriterion(DocxTagSegment segment,
                                                 String criterionType, boolean mandatory, Specification<RequirementCriterion<?>> specification) {

        Requirement requirement = context.getRequirementForContext();
        for (RequirementCriterion<?> criterion : requirement.listCriteria()) {
            if (criterionType.equals(criterion.getType())) {
                if (specification == null || specification.matches(criterion)) {
                    return criterion;
                }
            }
        }
        // When nothing matches, a mandatory lookup throws a DocxException that names the
        // requirement, and an optional one returns null.
        if (mandatory) {
            throw DocxException.createCriterionNotFound(segment, requirement.getDisplayName());
        } else {
            return null;
        }
    }

    private RequirementCriterion<?> getCriterion(DocxTagSegment segment,
                                                 String criterionType, boolean mandatory) {
        // Doesn't support multiple criteria of same type:
        return getCriterion(segment, criterionType, mandatory, null);
    }

    /**
     * The raw List passes every matching area to the repository, which subtracts exclusion areas
     * and returns the size in the given unit as an int.
     */
    private int calculateContextArea(DocxTagSegment segment, LengthUnit unit) {
        List areas = CollectionUtils.listFrom(context.getAreasMatchingContext(null));
        return context.getDomain().getCapacityRelatedAreaRepository().getAreaSizeMinusExclusionAreas(areas, unit);
    }

    /**
     * Sums route lengths over every matching survey and, within each, over every floor in the
     * context. Two surveys covering 40 m and 25 m on a matched floor total 65 m.
     */
    private Length getContextSurveyLength(DocxTagSegment segment) {
        List<Map> floors = CollectionUtils.arrayListFrom(context.getFloorsMatchingContext(segment, null));
        Iterator<Survey> it = context.getSurveysMatchingContext(null);
        double totalMetres = 0;
        while (it.hasNext()) {
            Survey survey = it.next();
            SurveyRouteStatistics statistics = SurveyRouteStatisticsCollector.collectStatistics(survey);
            // Surveys without statistics are skipped. Floors without statistics, or whose route
            // length is null, are skipped as well, so they add nothing to the total.
            if (statistics != null && !statistics.isEmpty()) {
                // Might contain multiple floors:
                for (Map floor : floors) {
                    RouteSegmentStatistics surveyStatistics = statistics.getStatsForMap(floor);
                    if (surveyStatistics != null && !surveyStatistics.isEmpty()) {
                        Length length = surveyStatistics.getLenght();
                        if (length != null) {
                            totalMetres += length.toMetres();
                        }
                    }
                }
            }
        }
        // The total is kept as metres through toMetres() and passed to the Length constructor.
        return new Length(totalMetres);
    }

    /**
     * Follows the same survey and floor traversal as getContextSurveyLength, but sums durations in
     * milliseconds and formats the total once at the end.
     */
    private String getContextSurveyDurationAsString(DocxTagSegment segment) {
        List<Map> floors = CollectionUtils.arrayListFrom(context.getFloorsMatchingContext(segment, null));
        Iterator<Survey> it = context.getSurveysMatchingContext(null);
        long totalMillis = 0;
        while (it.hasNext()) {
            Survey survey = it.next();
            SurveyRouteStatistics statistics = SurveyRouteStatisticsCollector.collectStatistics(survey);
            if (statistics != null && !statistics.isEmpty()) {
                // Might contain multiple floors:
                for (Map floor : floors) {
                    RouteSegmentStatistics surveyStatistics = statistics.getStatsForMap(floor);
                    if (surveyStatistics != null && !surveyStatistics.isEmpty()) {
                        totalMillis += surveyStatistics.getDurationMilliSeconds();
                    }
                }
            }
        }
        return millisDurationToString(totalMillis);
    }

    /**
     * Drops sub-second remainders and prints only non-zero parts, separated by spaces. 3725000 ms
     * gives 1 hour, 2 minutes, 5 seconds with the localized abbreviations, and 0 ms gives an empty
     * string.
     */
    private static String millisDurationToString(long totalMillis) {
        long totalSeconds = totalMillis / 1000;
        long seconds = totalSeconds % 60;
        long totalMinutes = totalSeconds / 60;
        long minutes = totalMinutes % 60;
        long hours = totalMinutes / 60;

        StringBuilder b = new StringBuilder();
        if (hours > 0) {
            b.append(hours).append(Messages.getString("DataHelper.HoursShort"));
        }
        if (minutes > 0) {
            if (b.length() != 0) {
                b.append(" ");
            }
            b.append(minutes).append(Messages.getString("DataHelper.MinutesShort"));
        }
        if (seconds > 0) {
            if (b.length() != 0) {
                b.append(" ");
            }
            b.append(seconds).append(Messages.getString("DataHelper.SecondsShort"));
        }
        return b.toString();
    }

    /**
     * A new SimpleDateFormat is built per call with a fixed hyphenated pattern and the default
     * time zone.
     */
    private String timeToString(long timestampMillis) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        return df.format(new Date(timestampMillis));
    }

    /**
     * Adds an icon for one tag to p. Radio and access point colours become coloured circle glyph
     * runs, while wall types, criteria and unknown keys become inline images appended at the end
     * of the paragraph. Unknown keys get a question-mark icon instead of an exception.
     */
    public void addDataIcon(WordprocessingMLPackage wmlPackage, P p, DocxTagSegment segment, DocxDataTag tag) {
        final String type = tag.getDataType();
        switch (type) {
            case ICON_RADIO_COLOR:
            case ICON_RADIO_COLOR_SMALL:
            case DATA_AP_COLOR: {
                // The access point colour and the small radio key use the smaller glyph; the plain
                // radio colour key uses the larger one.
                boolean small = ICON_RADIO_COLOR_SMALL.equals(type) || DATA_AP_COLOR.equals(type);

                // The empty run is added to the paragraph before it has content, so it holds its
                // position even when its content is appended later by the deferred builder.
                ObjectFactory factory = new ObjectFactory();
                R r = factory.createR();
                r.setParent(p);
                p.getContent().add(r);

                if (type.equals(DATA_AP_COLOR)) {
                    // Color BLOB directly from AP
                    AccessPoint ap = getUniqueElement(segment, type, context.getAccessPointsMatchingContext(segment, null));
                    Optional<String> color = ap.getColor();
                    if (color.isPresent()) {
                        // The access point's colour string is parsed by JavaFX Color.web and
                        // converted to AWT. An access point without a colour leaves the run empty.
                        appendColorBlob(r, factory, ColorUtils.convertJavaFXColorToAwtColor(Color.web(color.get())), small);
                    }
                } else {
                    // Append content to run when generated:
                    Radio radio = getUniqueElement(segment, type, context.getRadiosMatchingContext(segment, null));
                    DocxVisualization visualization = EssDocxUtils.getLastVisualization(segment, context);
                    // The radio colour depends on the visualization, so the run is filled by a
                    // RunBuilder. build returns false until the visualization is ready, and true
                    // once the glyph has been appended.
                    visualization.addRunWhenGenerated(new RunBuilder() {

                        private Color awtColor;

                        @Override
                        public boolean build() {
                            if (!visualization.isReady()) {
                                return false;
                            }

                            java.awt.Color color = context.getDeviceColor(radio, awtColor);

                            appendColorBlob(r, factory, color, small);
                            return true;
                        }
                    });
                }
                break;
            }
            case ICON_WALL_TYPE_SMALL_COLOR:
                // Inserting at the current content size appends the image after everything already
                // in the paragraph. The two wall-type cases below differ only in size.
                addDataIconFinal(wmlPackage, p, p.getContent().size(), segment, createWallTypeIcon(
                        getUniqueElement(segment, type, context.getWallTypesMatchingContext(null)),
                        WALL_TYPE_ICON_SMALL_WIDTH, WALL_TYPE_ICON_SMALL_HEIGHT));
                break;
            case ICON_WALL_TYPE_COLOR:
                addDataIconFinal(wmlPackage, p, p.getContent().size(), segment, createWallTypeIcon(
                        getUniqueElement(segment, type, context.getWallTypesMatchingContext(null)),
                        WALL_TYPE_ICON_WIDTH, WALL_TYPE_ICON_HEIGHT));
                break;
            case ICON_WALL_TYPE_LARGE_COLOR:
                addDataIconFinal(wmlPackage, p, p.getContent().size(), segment, createWallTypeIcon(
                        getUniqueElement(segment, type, context.getWallTypesMatchingContext(null)),
                        WALL_TYPE_ICON_LARGE_WIDTH, WALL_TYPE_ICON_LARGE_HEIGHT));
                break;
            case ICON_REQ:
                // The icon depicts the criterion's measurement-list function as drawn by
                // CriteriaIconPainter.
                RequirementCriterion<?> criterion = (RequirementCriterion<?>) getUniqueElement(segment, type, context.getRequirementCriterionMatchingContext(null));
                BufferedImage icon = createCriteriaIcon(criterion);
                addDataIconFinal(wmlPackage, p, p.getContent().size(), segment, icon);
                break;

            default:
                // Unrecognised icon keys fall through to a generic question-mark icon rather than
                // failing the report.
                addDataIconFinal(wmlPackage, p, p.getContent().size(), segment, createDefaultIcon());
                break;
        }
    }

    /**
     * Writes one circle character into r and sets the run colour to the given AWT colour. Any run
     * properties r already had are replaced.
     */
    static void appendColorBlob(R r, ObjectFactory factory, java.awt.Color color, boolean small) {
        EssDocxUtils.appendTextContentForRun(r, small ? "\u25CF" : "\u26AB"); // round small or large
        RPr rpr = factory.createRPr();
        org.docx4j.wml.Color docxColor = new org.docx4j.wml.Color();
        // Each channel is written as two uppercase hex digits, so red 255, green 128, blue 0 gives
        // FF8000, the form that w:color expects.
        docxColor.setVal(String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
        rpr.setColor(docxColor);
        r.setRPr(rpr);
    }

    /**
     * Builds an inline image part in wmlPackage from the bitmap and places it at index within p's
     * content.
     */
    private void addDataIconFinal(WordprocessingMLPackage wmlPackage, P p, int index,
                                  DocxTagSegment segment, BufferedImage image) {
        EssDocxUtils.addInlineImageToParagraph(p, index, EssDocxUtils.createInlineImage(segment, wmlPackage, image));
    }

    /**
     * The painter gets the criterion's measurement-list function and draws onto an opaque square
     * of REQ_ICON_SIDE pixels that has been pre-filled with white.
     */
    private BufferedImage createCriteriaIcon(RequirementCriterion<?> criterion) {
        CriteriaIconPainter painter = new CriteriaIconPainter(criterion.getMeasurementListFunction(),
                REQ_ICON_SIDE);
        // TYPE_3BYTE_BGR has no alpha channel, so the white fill is the only thing keeping
        // unpainted pixels from showing as black.
        BufferedImage icon = new BufferedImage(REQ_ICON_SIDE, REQ_ICON_SIDE, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = icon.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, REQ_ICON_SIDE, REQ_ICON_SIDE);
        painter.paint(g);
        g.dispose();
        return icon;
    }

    /**
     * Draws a rounded swatch in the wall type's colour with a black outline, on a white
     * background, at the requested size.
     */
    private BufferedImage createWallTypeIcon(WallType wallType, int width, int height) {
        BufferedImage icon = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = icon.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);

        g.setColor(wallType.getColor());
        // Subtracting 1 keeps the outline's right and bottom edges inside the image. The arc size
        // of 6 rounds the corners the same way at every icon size.
        g.fillRoundRect(0, 0, width - 1, height - 1, 6, 6);
        g.setColor(java.awt.Color.BLACK);
        g.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);
        g.dispose();

        return icon;
    }

    /**
     * A 16x16 image with transparency: a black circle inset by one pixel and a red question mark
     * at (5, 13), roughly centred.
     */
    private BufferedImage createDefaultIcon() {
        BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = icon.createGraphics();
        g2d.setColor(java.awt.Color.BLACK);
        g2d.drawOval(1, 1, icon.getWidth() - 2, icon.getHeight() - 2);
        g2d.setColor(java.awt.Color.RED);
        g2d.drawString("?", icon.getWidth() / 2 - 3,
                icon.getHeight() / 2 + 5);
        g2d.dispose();

        return icon;
    }

    /**
     * Enforces the rule that a tag resolves to exactly one element. No element throws
     * data-unavailable, and a second element throws data-not-unique. At most two elements are read
     * from the iterator.
     */
    private static <E> E getUniqueElement(DocxTagSegment segment, String type, Iterator<E> it) {
        if (!it.hasNext()) {
            throw DocxException.createDataUnavailableInContext(segment, type);
        }
        E e = it.next();
        if (it.hasNext()) {
            throw DocxException.createDataNotUniqueInContext(segment, type);
        }

        return e;
    }

    /**
     * Concatenates the text of every note in the container's order, each followed by a newline. An
     * empty container yields an empty string.
     */
    private String getNoteTexts(NoteContainer notes) {
        StringBuilder sb = new StringBuilder();
        Iterator<Note> it = notes.getNotes().iterator();
        while (it.hasNext()) {
            Note note = it.next();
            sb.append(note.getText() + "\n");
        }
        return sb.toString();
    }

    /**
     * Joins each tag's toString with a comma and space, with no separator after the last one. Tags
     * a and b give a, b.
     */
    private String getTags(List<EntityTag<AccessPoint>> tags) {
        StringBuilder sb = new StringBuilder();
        Iterator<EntityTag<AccessPoint>> it = tags.iterator();
        while (it.hasNext()) {
            EntityTag<AccessPoint> tag = it.next();
            sb.append(tag.toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }
}
