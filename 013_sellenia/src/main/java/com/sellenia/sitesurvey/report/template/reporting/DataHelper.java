/*
 * Fills the data placeholders of a Word report template by turning each placeholder's data type
 * into either text or an inline icon for the current report context. A caller passes a paragraph,
 * the tag segment and the parsed data tag to addDataValue or addDataIcon, and the helper then
 * looks up matching model objects through the shared DataContext. Most lookups go through
 * getUniqueElement, which fails the report when a placeholder matches no object or more than one.
 * Text values are formatted with the shared number formats and localized messages, then written as
 * a copy of the template run with a line break for each newline. Radio color icons are appended as
 * empty runs and colored later, once the last visualization has been generated.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.specification.Specification;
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
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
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
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.CiscoDTPCInformationElement;
import com.sellenia.wifi.ie.TPCReportInformationElement;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.wifi.physics.UnknownPower;

import java.awt.Graphics2D;
import java.awt.Paint;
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
 * Holds no state of its own beyond the context and project service given at construction, so one
 * instance can serve every placeholder of the same report context. The public string constants are
 * the data type names that a template may use inside its tags. Each constant is matched exactly by
 * the switch statements in addDataValue and addDataIcon.
 */
public class DataHelper {
    /**
     * These three shared formatters are built once per class with the default locale at class
     * load, and the static block below fixes their fraction digits. The resulting formats give
     * exactly two decimals, exactly one decimal, and no decimals. For example, 1.5 becomes "1.50",
     * 2.04 becomes "2.0" and 2.6 becomes "3", with the decimal separator depending on the locale.
     */
    private final static NumberFormat numberFormatTwoDecimals = NumberFormat.getInstance();
    private final static NumberFormat numberFormat = NumberFormat.getInstance();
    private final static NumberFormat numberFormatNoDecimals = NumberFormat.getInstance();
    static {
        numberFormatTwoDecimals.setMinimumFractionDigits(2);
        numberFormatTwoDecimals.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        numberFormatNoDecimals.setMinimumFractionDigits(0);
        numberFormatNoDecimals.setMaximumFractionDigits(0);
    }

    /**
     * Reserved tag name for a forced line break. It is not handled in either switch of this class,
     * so an actual newline in the output comes from the "\n" splitting at the end of addDataValue.
     */
    public final static String DATA_NEW_LINE = "nl";

    public final static String DATA_PROJECT_FILE_NAME = "project-file-name";
    public final static String DATA_PROJECT_NAME = "project-name";
    public final static String DATA_PROJECT_CUSTOMER = "project-customer";
    public final static String DATA_PROJECT_LOCATION = "project-location";
    public final static String DATA_PROJECT_OWNER = "project-owner";
    public final static String DATA_PROJECT_NOTES = "project-notes";
    public final static String DATA_PROJECT_OFFSET_ADAPTER = "project-offset";

    public final static String DATA_BUILDING_NAME = "building-name";
    public final static String DATA_FLOOR_NAME = "floor-name";

    public final static String DATA_AP_NAME = "ap-name";
    public final static String DATA_AP_VENDOR = "ap-vendor";
    public final static String DATA_AP_MODEL = "ap-model";
    public final static String DATA_AP_NOTES = "ap-notes";
    public static final String DATA_AP_MOUNTING = "ap-mounting";
    public static final String DATA_AP_COLOR = "ap-color";
    public final static String DATA_TAGS = "tags";

    // Radio
    public final static String DATA_CHANNEL = "channel";
    public final static String DATA_PRIMARY_CHANNEL = "primary-channel";
    public final static String DATA_ANTENNA_TX_POWER = "antenna-tx-power";
    public static final String DATA_ANTENNA_TX_POWER_IN_DB = "antenna-tx-power-in-db";
    public final static String DATA_ANTENNA_TYPE = "antenna-type";
    public final static String DATA_ANTENNA_HEIGHT_IN_METERS = "antenna-height-in-meters";
    public final static String DATA_ANTENNA_HEIGHT_IN_FEET = "antenna-height-in-feet";
    public final static String DATA_ANTENNA_TILT = "antenna-tilt";

    // Network
    public final static String DATA_SSID = "ssid";

    // Radio and Network
    public final static String DATA_SIMULATED_TECHNOLOGY = "simulated-technology";
    public final static String DATA_TECHNOLOGY = "technology";
    public final static String DATA_MAC = "mac";
    public final static String DATA_ENCRYPTION = "encryption";
    /**
     * Resolved through Messages once, when the class loads, so a change of locale afterwards does
     * not change this label. It is the value that DATA_SIMULATED_TECHNOLOGY reports for simulated
     * Bluetooth radios.
     */
    public final static String RADIO_TECHNOLOGY_BLUETOOTH = Messages.getString("Bluetooth.RadioTechnology");

    // Capacity
    public final static String DATA_CAP_DEVICE_COUNT = "cap-device-count";
    public final static String DATA_CAP_DEVICE_COUNT_TOTAL = "cap-device-count-total";
    public final static String DATA_CAP_DEVICE_NAME = "cap-device-name";
    public final static String DATA_CAP_DEVICE_APPLICATION = "cap-device-application";
    public final static String DATA_CAP_DEVICE_BITRATE = "cap-device-bitrate";
    public final static String DATA_CAP_DEVICE_BITRATE_TOTAL = "cap-device-bitrate-total";

    // Capacity-related area
    public final static String DATA_AREA_NAME = "area-name";
    public final static String DATA_AREA_NOTE = "area-note";

    // Requirement and criterion
    public final static String DATA_REQ_NAME = "req-name";
    public final static String DATA_REQUIREMENT_NAME = "requirement-name";
    public final static String DATA_REQ_DESC = "req-desc";
    public final static String DATA_CRITERION_DESC = "criterion-desc";
    public final static String DATA_CRITERION_BAND = "criterion-band";
    public final static String DATA_REQ_LIMIT = "req-limit";
    public final static String DATA_CRITERION_LIMIT = "criterion-limit";
    public final static String DATA_REQ_PARAMS = "req-params";
    public final static String DATA_CRITERION_PARAMS = "criterion-params";
    public final static String DATA_REQ_VALUE_SIG_STRENGTH = "req-value-sig-strength";
    public final static String DATA_CRITERION_VALUE_SIG_STRENGTH = "criterion-value-sig-strength";
    /**
     * Band-specific criterion tags are the base tag name plus the "-2.4" or "-5" suffix defined in
     * BAND_SUFFIX_2GHZ and BAND_SUFFIX_5GHZ. In addDataValue the base name without a suffix falls
     * through to the 5 GHz lookup.
     */
    public final static String DATA_CRITERION_VALUE_SIG_STRENGTH_2GHZ = "criterion-value-sig-strength-2.4";
    public final static String DATA_CRITERION_VALUE_SIG_STRENGTH_5GHZ = "criterion-value-sig-strength-5";
    public final static String DATA_REQ_VALUE_SECONDARY_SIG_STRENGTH = "req-value-sig-strength-2nd";
    public final static String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH = "criterion-value-sig-strength-2nd";
    public final static String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_2GHZ = "criterion-value-sig-strength-2nd-2.4";
    public final static String DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_5GHZ = "criterion-value-sig-strength-2nd-5";
    public final static String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH = "criterion-value-sig-strength-3rd";
    public final static String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_2GHZ = "criterion-value-sig-strength-3rd-2.4";
    public final static String DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_5GHZ = "criterion-value-sig-strength-3rd-5";
    public final static String DATA_REQ_VALUE_SNR = "req-value-snr";
    public final static String DATA_CRITERION_VALUE_SNR = "criterion-value-snr";
    public final static String DATA_CRITERION_VALUE_SNR_2GHZ = "criterion-value-snr-2.4";
    public final static String DATA_CRITERION_VALUE_SNR_5GHZ = "criterion-value-snr-5";
    public final static String DATA_REQ_VALUE_DATA_RATE = "req-value-data-rate";
    public final static String DATA_CRITERION_VALUE_DATA_RATE = "criterion-value-data-rate";
    public final static String DATA_CRITERION_VALUE_DATA_RATE_2GHZ = "criterion-value-data-rate-2.4";
    public final static String DATA_CRITERION_VALUE_DATA_RATE_5GHZ = "criterion-value-data-rate-5";
    public final static String DATA_REQ_VALUE_NO_APS = "req-value-no-aps";
    public final static String DATA_CRITERION_VALUE_NO_APS = "criterion-value-no-aps";
    public final static String DATA_CRITERION_VALUE_NO_APS_2GHZ = "criterion-value-no-aps-2.4";
    public final static String DATA_CRITERION_VALUE_NO_APS_5GHZ = "criterion-value-no-aps-5";
    public final static String DATA_REQ_VALUE_NO_APS_LIMIT = "req-value-no-aps-limit";
    public final static String DATA_CRITERION_VALUE_NO_APS_LIMIT = "criterion-value-no-aps-limit";
    public final static String DATA_REQ_VALUE_RTT = "req-value-rtt";
    public final static String DATA_CRITERION_VALUE_RTT = "criterion-value-rtt";
    public final static String DATA_CRITERION_VALUE_RTT_2GHZ = "criterion-value-rtt-2.4";
    public final static String DATA_CRITERION_VALUE_RTT_5GHZ = "criterion-value-rtt-5";
    public final static String DATA_REQ_VALUE_PACKET_LOSS = "req-value-packet-loss";
    public final static String DATA_CRITERION_VALUE_PACKET_LOSS = "criterion-value-packet-loss";
    public final static String DATA_CRITERION_VALUE_PACKET_LOSS_2GHZ = "criterion-value-packet-loss-2.4";
    public final static String DATA_CRITERION_VALUE_PACKET_LOSS_5GHZ = "criterion-value-packet-loss-5";
    public final static String DATA_REQ_VALUE_CHANNEL_OVERLAP = "req-value-ch-overlap";
    public final static String DATA_CRITERION_VALUE_CHANNEL_OVERLAP = "criterion-value-ch-overlap";
    public final static String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_2GHZ = "criterion-value-ch-overlap-2.4";
    public final static String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_5GHZ = "criterion-value-ch-overlap-5";
    public final static String DATA_REQ_VALUE_CHANNEL_OVERLAP_LIMIT = "req-value-ch-overlap-limit";
    public final static String DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT = "criterion-value-ch-overlap-limit";

    // Generated context-specific numbers
    public final static String DATA_AP_NUMBER = "ap-number";

    // Survey
    public final static String DATA_SURVEY_NAME = "survey-name";
    public final static String DATA_SURVEY_NOTES = "survey-notes";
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

    // Survey bookmark
    public static final String DATA_SURVEY_BOOKMARK_DESCRIPTION = "survey-bookmark-description";
    public static final String DATA_SURVEY_BOOKMARK_NUMBER = "survey-bookmark-number";
    public static final String DATA_SURVEY_BOOKMARK_FREQUENCY = "survey-bookmark-frequency";

    // Cable tool
    public final static String DATA_CABLE_NOTE_DESCRIPTION = "cable-note-description";
    public final static String DATA_CABLE_NOTE_NUMBER = "cable-note-number";
    public final static String DATA_CABLE_NOTE_LENGTH_IN_METERS = "cable-note-length-in-meters";
    public final static String DATA_CABLE_NOTE_LENGTH_IN_FEET = "cable-note-length-in-feet";

    // Picture
    public final static String DATA_PICTURE_NOTE_DESCRIPTION = "picture-note-description";
    public final static String DATA_PICTURE_NOTE_NUMBER = "picture-note-number";

    // Throughput
    public final static String DATA_THROUGHPUT_SESSION_HOST = "throughput-session-host";
    public final static String DATA_THROUGHPUT_SESSION_PROTOCOL = "throughput-session-protocol";
    public final static String DATA_THROUGHPUT_SESSION_DIRECTION = "throughput-session-direction";
    public final static String DATA_THROUGHPUT_SESSION_LIMIT = "throughput-session-limit";
    public final static String DATA_THROUGHPUT_SESSION_BUFFER = "throughput-session-buffer";
    public final static String DATA_THROUGHPUT_SESSION_CYCLE = "throughput-session-cycle";
    public final static String DATA_THROUGHPUT_NUMBER = "throughput-number";
    public final static String DATA_THROUGHPUT_START = "throughput-start";
    public final static String DATA_THROUGHPUT_END = "throughput-end";
    public final static String DATA_THROUGHPUT_DATA = "throughput-data";
    public final static String DATA_THROUGHPUT_DURATION = "throughput-duration";
    public final static String DATA_THROUGHPUT_PACKETS = "throughput-packets";
    public final static String DATA_THROUGHPUT_PACKETS_LOST = "throughput-packets-lost";
    public final static String DATA_THROUGHPUT_PACKET_LOSS_PERCENT = "throughput-packet-loss-percent";
    public final static String DATA_THROUGHPUT_JITTER = "throughput-jitter";
    public final static String DATA_THROUGHPUT_RATE = "throughput-rate";

    public static final String DATA_WALL_TYPE_NAME = "wall-type-name";
    public static final String DATA_WALL_TYPE_ATTENUATION = "wall-type-attenuation";
    public static final String DATA_WALL_TYPE_WIDTH_IN_METERS = "wall-type-width-in-meters";
    public static final String DATA_WALL_TYPE_WIDTH_IN_FEET = "wall-type-width-in-feet";
    public static final String DATA_WALL_TYPE_HEIGHT_IN_METERS = "wall-type-height-in-meters";
    public static final String DATA_WALL_TYPE_HEIGHT_IN_FEET = "wall-type-height-in-feet";
    public static final String DATA_WALL_TYPE_HOVER_IN_METERS = "wall-type-hover-in-meters";
    public static final String DATA_WALL_TYPE_HOVER_IN_FEET = "wall-type-hover-in-feet";

    // Network Configuration
    public final static String NETWORK_CONF_MIN_RATE_2 = "network-conf-min-rate-2";
    public final static String NETWORK_CONF_MIN_RATE_5 = "network-conf-min-rate-5";
    public final static String NETWORK_CONF_BAND_STEERING_2 = "network-conf-band-steering-2";
    public final static String NETWORK_CONF_BAND_STEERING_5 = "network-conf-band-steering-5";
    public final static String NETWORK_CONF_SSID_COUNT_2 = "network-conf-ssid-count-2";
    public final static String NETWORK_CONF_SSID_COUNT_5 = "network-conf-ssid-count-5";
    public final static String NETWORK_CONF_MAX_CLIENTS = "network-conf-max-clients";
    public final static String NETWORK_CONF_RTS_CTS = "network-conf-rts-cts";

    // Icons
    public final static String ICON_RADIO_COLOR = "radio-color-icon";
    public final static String ICON_RADIO_COLOR_SMALL = "radio-color-small-icon";
    public final static String ICON_REQ = "criterion-icon";
    public static final String ICON_WALL_TYPE_SMALL_COLOR = "wall-type-color-small-icon";
    public static final String ICON_WALL_TYPE_COLOR = "wall-type-color-icon";
    public static final String ICON_WALL_TYPE_LARGE_COLOR = "wall-type-color-large-icon";
    /**
     * The numbers below are icon sizes in pixels. The criterion icon is a 15 by 15 square. The
     * wall type icons come in three width by height pairs, 12x8, 22x15 and 32x22, and are picked
     * by the small, normal and large wall type tags.
     */
    private final static int REQ_ICON_SIDE = 15;
    private static final int WALL_TYPE_ICON_SMALL_WIDTH = 12;
    private static final int WALL_TYPE_ICON_SMALL_HEIGHT = 8;
    private static final int WALL_TYPE_ICON_WIDTH = 22;
    private static final int WALL_TYPE_ICON_HEIGHT = 15;
    private static final int WALL_TYPE_ICON_LARGE_WIDTH = 32;
    private static final int WALL_TYPE_ICON_LARGE_HEIGHT = 22;

    // Note-specific
    public static final String DATA_NOTE_TEXT = "note-text";
    public static final String DATA_NOTE_UPDATED_BY = "note-updated-by";
    public static final String DATA_NOTE_UPDATED_AT = "note-updated-at";

    // Tag and ESSID-specific
    public static final String DATA_TAG_KEY = "tag-key";
    public static final String DATA_TAG_VALUE = "tag-value";
    public static final String DATA_TAG_ESSID = "essid";

    // Band-specific
    public static final String BAND_SUFFIX_2GHZ = "-2.4";
    public static final String BAND_SUFFIX_5GHZ = "-5";
    
    /**
     * Every lookup for buildings, floors, access points, radios, networks, surveys, criteria and
     * the other model objects goes through this context. What a placeholder resolves to therefore
     * depends on the context state at the moment of the call, not on when the helper was created.
     */
    private final DataContext context;
    /**
     * Used only for DATA_PROJECT_FILE_NAME, which reads the current project name from this service
     * instead of from the project notes in the domain.
     */
    private final ProjectService projectService;

    public DataHelper(DataContext context, ProjectService projectService) {
        this.context = context;
        this.projectService = projectService;
    }

    /**
     * Builds an inline drawing from the image and inserts it into the paragraph at the given
     * content index. Every caller passes the paragraph's current content size, so the icon always
     * lands after everything already in the paragraph.
     */
    private void addDataIconFinal(WordprocessingMLPackage wmlp, P p, int index, DocxTagSegment tag, BufferedImage image) {
        EssDocxUtils.addInlineImageToParagraph(p, index, EssDocxUtils.createInlineImage(tag, wmlp, image));
    }

    /**
     * Resolves an icon placeholder by its data type. Radio and access point colors become colored
     * text glyphs, wall types become rounded color swatches, and criteria become painted criterion
     * icons. Any unknown type gets a question-mark icon instead of an exception, which is unlike
     * addDataValue, where an unknown type throws.
     */
    public void addDataIcon(WordprocessingMLPackage wmlp, P p, DocxTagSegment tag, DocxDataTag data) {
        String dataType = data.getDataType();
        switch (dataType) {
            case DataHelper.ICON_RADIO_COLOR:
            case DataHelper.ICON_RADIO_COLOR_SMALL:
            case DataHelper.DATA_AP_COLOR:

                // The small glyph is used for the small radio icon and for the access point color.
                // Only ICON_RADIO_COLOR gets the larger glyph.
                final boolean isSmallColorBlob = dataType.equals(DataHelper.ICON_RADIO_COLOR_SMALL) || dataType.equals(DataHelper.DATA_AP_COLOR);

                // The run is added to the paragraph before its color is known. This fixes the
                // icon's position among the paragraph content, even when the deferred radio branch
                // fills the run in later.
                final ObjectFactory factory = new ObjectFactory();
                final R run = factory.createR();
                run.setParent(p);
                p.getContent().add(run);

                // Access point colors are stored as JavaFX web color strings and converted to an
                // AWT color here. When an access point has no color, the run added above stays
                // empty and no glyph appears.
                if (dataType.equals(DataHelper.DATA_AP_COLOR)) {
                    AccessPoint ap = getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null));
                    Optional<String> fxColor = ap.getColor();
                    if (fxColor.isPresent()) {
                        final java.awt.Color color = ColorUtils.convertJavaFXColorToAwtColor(Color.web(fxColor.get()));
                        appendColorBlob(run, factory, color, isSmallColorBlob);
                    }
                    break;
                }

                // The radio must match the tag context uniquely, which is checked immediately. The
                // paint itself is read only inside the callback, after the last visualization for
                // this tag has been generated.
                final Radio radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                DocxVisualization vis = EssDocxUtils.getLastVisualization(tag, context);
                // The radio's paint is only known once the visualization has been generated
                vis.addRunWhengenerated(new Runnable() {
                    @Override
                    public void run() {
                        // When the visualization has no paint for this radio, the run stays empty.
                        // The cast assumes the visualization hands back an AWT Color rather than
                        // another kind of Paint, such as a gradient.
                        final Paint paint = vis.getPaintForRadio(radio);
                        if (paint != null) {
                            final java.awt.Color color = (java.awt.Color) paint;
                            appendColorBlob(run, factory, color, isSmallColorBlob);
                        }
                    }
                });
                break;

            // The three wall type cases differ only in the icon size constants. Each one requires
            // a single wall type to match the context, otherwise getUniqueElement throws before
            // any image is drawn.
            case DataHelper.ICON_WALL_TYPE_SMALL_COLOR:
                addDataIconFinal(wmlp, p, p.getContent().size(), tag,
                        createWallTypeIcon(
                                getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null)),
                                DataHelper.WALL_TYPE_ICON_SMALL_WIDTH,
                                DataHelper.WALL_TYPE_ICON_SMALL_HEIGHT
                        ));
                break;

            case DataHelper.ICON_WALL_TYPE_COLOR:
                addDataIconFinal(wmlp, p, p.getContent().size(), tag,
                        createWallTypeIcon(
                                getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null)),
                                DataHelper.WALL_TYPE_ICON_WIDTH,
                                DataHelper.WALL_TYPE_ICON_HEIGHT
                        ));
                break;

            case DataHelper.ICON_WALL_TYPE_LARGE_COLOR:
                addDataIconFinal(wmlp, p, p.getContent().size(), tag,
                        createWallTypeIcon(
                                getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null)),
                                DataHelper.WALL_TYPE_ICON_LARGE_WIDTH,
                                DataHelper.WALL_TYPE_ICON_LARGE_HEIGHT
                        ));
                break;

            // The criterion must be unique in the current context. Its measurement list function
            // decides what CriteriaIconPainter draws.
            case DataHelper.ICON_REQ:
                RequirementCriterion<?> criterion = getUniqueElement(tag, dataType, context.getRequirementCriterionMatchingContext(null));
                BufferedImage icon = createCriteriaIcon(criterion);
                addDataIconFinal(wmlp, p, p.getContent().size(), tag, icon);
                break;

            // Unknown icon types still produce a visible placeholder icon, so a mistyped icon tag
            // shows up in the report instead of aborting generation.
            default:
                // Unknown data icon type
                addDataIconFinal(wmlp, p, p.getContent().size(), tag, createDefaultIcon());
                break;
        }
    }

    /**
     * Writes one of two glyph characters into the run and sets the run's text color to the given
     * color. The size of the dot comes from the glyph choice, not from a font size.
     */
    static void appendColorBlob(R run, ObjectFactory factory, java.awt.Color color, boolean isSmallColorBlob) {
        EssDocxUtils.appendTextContentForRun(run, isSmallColorBlob ? "\u25CF" : "\u26AB");
        RPr rpr = factory.createRPr();
        org.docx4j.wml.Color c = new org.docx4j.wml.Color();
        // Word stores colors as six hex digits with no prefix. For example, red 255, green 128 and
        // blue 0 gives "FF8000". Any alpha in the AWT color is dropped.
        c.setVal(String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue()));
        rpr.setColor(c);
        run.setRPr(rpr);
    }

    /**
     * Paints the criterion icon onto an opaque 15 by 15 image and returns it for insertion by
     * addDataIconFinal.
     */
    private BufferedImage createCriteriaIcon(RequirementCriterion<?> requirementCriterion) {
        CriteriaIconPainter painter = new CriteriaIconPainter(requirementCriterion.getMeasurementListFunction(), REQ_ICON_SIDE);
        // An opaque image starts with every pixel set to zero, which is black. The white fill that
        // follows is therefore needed so that the painter draws on a white background.
        BufferedImage image = new BufferedImage(REQ_ICON_SIDE, REQ_ICON_SIDE, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.setColor(java.awt.Color.WHITE);
        graphics2D.fillRect(0, 0, REQ_ICON_SIDE, REQ_ICON_SIDE);
        painter.paint(graphics2D);
        graphics2D.dispose();
        return image;
    }

    /**
     * Draws a swatch filled with the wall type's color and outlined in black, on a white
     * background, at the requested size.
     */
    private BufferedImage createWallTypeIcon(WallType wallType, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.setColor(java.awt.Color.WHITE);
        graphics2D.fillRect(0, 0, width, height);
        graphics2D.setColor(wallType.getColor());
        // The shape is drawn one pixel smaller than the image in each direction, because a drawn
        // outline's right and bottom edges would otherwise fall outside the image. With width 22,
        // for example, the outline spans x from 0 to 21. The value 6 is the corner arc for both
        // fill and outline.
        graphics2D.fillRoundRect(0, 0, width - 1, height - 1, 6, 6);
        graphics2D.setColor(java.awt.Color.BLACK);
        graphics2D.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);
        graphics2D.dispose();
        return image;
    }

    /**
     * Builds a 16 by 16 image with a transparent background, because ABGR pixels start fully
     * transparent, and draws a black circle with a red question mark in it.
     */
    private BufferedImage createDefaultIcon() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.setColor(java.awt.Color.BLACK);
        graphics2D.drawOval(1, 1, image.getWidth() - 2, image.getHeight() - 2);
        graphics2D.setColor(java.awt.Color.RED);
        // The offsets roughly center the glyph, since drawString places the text baseline at y.
        // For a 16 pixel image the text is drawn at x 5, y 13.
        graphics2D.drawString("?", image.getWidth() / 2 - 3, image.getHeight() / 2 + 5);
        graphics2D.dispose();
        return image;
    }

    /**
     * Returns the only element of the iterator. No elements throws "data unavailable in context",
     * and two or more throws "data not unique in context". At most two elements are consumed, so a
     * long iterator is never read to its end.
     */
    private static <E> E getUniqueElement(DocxTagSegment tag, String dataType, Iterator<E> iterator) {
        if (!iterator.hasNext())
            throw DocxException.createDataUnavailableInContext(tag, dataType);
        final E first = iterator.next();
        if (iterator.hasNext())
            throw DocxException.createDataNotUniqueInContext(tag, dataType);
        return first;
    }

    /**
     * Computes the text for one value placeholder and appends it to the paragraph as a single run.
     * Every case must assign a non-null value, and an unknown data type throws. The run copies the
     * formatting of the tag's own run, so the inserted text looks like the placeholder text it
     * replaces.
     */
    public void addDataValue(WordprocessingMLPackage wmlp, P p, DocxTagSegment tag, DocxDataTag data) {
        final String dataType = data.getDataType();
        String value;

        switch (dataType) {

            // Project
            case DATA_PROJECT_FILE_NAME:
                // This is the project's file name as known to the project service, which can
                // differ from the project name stored in the project notes and read in the next
                // case.
                value = projectService.getCurrentProjectName();
                break;
            case DATA_PROJECT_NAME:
                value = context.getDomain().getProjectInformation().getActiveProjectInformation()
                        .getProjectNotes().getName();
                break;
            case DATA_PROJECT_CUSTOMER:
                value = context.getDomain().getProjectInformation().getActiveProjectInformation()
                        .getProjectNotes().getCustomer();
                break;
            case DATA_PROJECT_LOCATION:
                value = context.getDomain().getProjectInformation().getActiveProjectInformation()
                        .getProjectNotes().getLocation();
                break;
            case DATA_PROJECT_OWNER:
                value = context.getDomain().getProjectInformation().getActiveProjectInformation()
                        .getProjectNotes().getResponsiblePerson();
                break;
            case DATA_PROJECT_NOTES:
                // Project notes, like the other note collections, are joined with one newline
                // after each entry. The output step further down turns these newlines into line
                // breaks in the document.
                value = getNoteTexts(context.getDomain().getProjectInformation().getActiveProjectInformation().getProjectNotes());
                break;
            case DATA_PROJECT_OFFSET_ADAPTER:
                value = context.getWlanAdapterDescription();
                break;

            // Building and floor
            case DATA_BUILDING_NAME:
                value = getUniqueElement(tag, dataType, context.getBuildingsMatchingContext(tag, null)).getName();
                break;
            case DATA_FLOOR_NAME:
                value = getUniqueElement(tag, dataType, context.getFloorsMatchingContext(tag, null)).getName();
                break;

            // Access point
            case DATA_AP_NAME:
                // The \p{C} class strips "other" characters, which covers control, format,
                // unassigned and private-use code points, so that they do not end up in the
                // document XML.
                value = getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null))
                        .getAccessPointNote().getName().replaceAll("\\p{C}", "");
                break;
            case DATA_AP_VENDOR:
                Optional<AccessPointVendorModel> avm = getUniqueElement(tag, dataType,
                                context.getAccessPointsMatchingContext(tag, null)).getApVendorModel();
                // When no vendor model is set, the vendor and model placeholders produce an empty
                // string, not the "not available" message used elsewhere in this class.
                value = avm.isPresent() ? avm.get().getVendor().getVendor() : "";
                break;
            case DATA_AP_MODEL:
                avm = getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null)).getApVendorModel();
                value = avm.isPresent() ? avm.get().describe() : "";
                break;
            case DATA_AP_MOUNTING:
                Optional<AntennaType.Mounting> mounting = getUniqueElement(tag, dataType,
                        context.getAccessPointsMatchingContext(tag, null)).getMounting();
                value = mounting.isPresent() ? mounting.get().toString() : "";
                break;
            case DATA_TAGS:
                value = getTags(getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null)).getTags());
                break;
            case DATA_AP_NOTES:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null)).getAccessPointNote());
                break;

            // Note
            case DATA_NOTE_TEXT:
                value = getUniqueElement(tag, dataType, context.getNotesMatchingContext(tag, null)).getText();
                break;
            case DATA_NOTE_UPDATED_BY:
                value = getUniqueElement(tag, dataType, context.getNotesMatchingContext(tag, null)).getUpdatedBy();
                break;
            case DATA_NOTE_UPDATED_AT:
                value = getNoteTimestampIfPresent(getUniqueElement(tag, dataType, context.getNotesMatchingContext(tag, null)));
                break;

            // Radio
            case DATA_CHANNEL:
                Optional<Channel> channel = getChannelForContext(tag, data);
                value = channel.isPresent() ? channel.get().describe() : "-";
                break;

            case DATA_PRIMARY_CHANNEL:
                Optional<Channel> primaryChannel = getChannelForContext(tag, data);
                value = primaryChannel.isPresent() ? Integer.toString(primaryChannel.get().getPrimaryNumber()) : "-";
                break;

            case DATA_ANTENNA_TX_POWER:
            case DATA_ANTENNA_TX_POWER_IN_DB:
                Radio radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                // A disabled radio gives "-". An enabled radio whose power cannot be found gives
                // the localized "not available" text. This keeps "switched off" apart from
                // "unknown" in the report.
                if(radio.isRadioEnabled()){
                    Power transmitPower = UnknownPower.getInstance();
                    // Simulated radios carry a configured transmit power. Measured Wi-Fi radios
                    // have their power recovered from information elements in the received
                    // measurements. Any other enabled radio keeps UnknownPower and so reports "not
                    // available".
                    if(radio.isSimulated()){
                        transmitPower = ((SimulatedRadio)radio).getTransmitPower();
                    } else if (radio.isWlanRadio() && !radio.isSimulated()) {
                        transmitPower = getTransmitPower(((MeasuredWifiRadio)radio).getMeasurements()).orElse(UnknownPower.getInstance());
                    }
                    // The same power value is given in milliwatts for DATA_ANTENNA_TX_POWER and in
                    // dBm for DATA_ANTENNA_TX_POWER_IN_DB, so both tag names share this one
                    // lookup.
                    if (transmitPower.isKnown()) {
                        value = dataType.equals(DATA_ANTENNA_TX_POWER) ?
                        transmitPower.toMilliWattString() : transmitPower.toDbmFormat();
                    } else {
                        value = Messages.getString("DataHelper.NotAvailable");
                    }
                }else{
                    value = "-";
                }
                break;
                
            case DATA_ANTENNA_TYPE:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                AntennaType antennaType = UnknownAntennaType.getInstance();
                // Only simulated radios have an antenna type. Measured radios report the name of
                // the unknown antenna type singleton.
                if(radio instanceof SimulatedRadio ) {
                    antennaType = ((SimulatedRadio)radio).getAntennaType();
                }
                value = antennaType.getName();
                break;
                
            case DATA_ANTENNA_HEIGHT_IN_METERS:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                Length heightFromFloor = UnknownLength.getInstance();
                if(radio instanceof SimulatedRadio ) {
                    heightFromFloor = ((SimulatedRadio)radio).getAntennaHeight();
                }
                // The comparison is by identity with the UnknownLength singleton. This relies on
                // non-simulated radios never having their height replaced above, so any other
                // Length object counts as known.
                value =  heightFromFloor == UnknownLength.getInstance()  ? 
                        Messages.getString("DataHelper.NotAvailable") : LengthUnit.METERS.display(heightFromFloor, numberFormat);
                break;
                
            case DATA_ANTENNA_HEIGHT_IN_FEET:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                heightFromFloor = UnknownLength.getInstance();
                if(radio instanceof SimulatedRadio ) {
                    heightFromFloor = ((SimulatedRadio)radio).getAntennaHeight();
                }
                value =  heightFromFloor == UnknownLength.getInstance() ? 
                        Messages.getString("DataHelper.NotAvailable") : LengthUnit.FEET.display(heightFromFloor, numberFormat);
                break;
                
            case DATA_ANTENNA_TILT:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                // NaN marks "no tilt" for radios that are not simulated. A simulated radio whose
                // tilt is itself NaN also shows "not available". Known tilts use one decimal and a
                // degree sign, for example 12.0°.
                double tilt = Double.NaN;
                if(radio instanceof SimulatedRadio ) {
                    tilt = ((SimulatedRadio)radio).getAntennaTiltWithoutMountingOffset();
                }
                value =  Double.isNaN(tilt) ? 
                        Messages.getString("DataHelper.NotAvailable") : numberFormat.format(tilt) + "°";
                break;

            // Network
            case DataHelper.DATA_SSID:
                Network network = getUniqueElement(tag, dataType, context.getNetworksMatchingContext(null)).getNetwork();
                // Strip emoji and control characters from the SSID
                value = network.isKnown() ?
                        network.getSsid()
                        .replaceAll("[\ud83c\udf00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\ud83e\udd00-\ud83e\uddff]", "")
                        .replaceAll("\\p{C}", "") : Messages.getString("Network.unknown");
                break;

            // Radio and network
            case DATA_SIMULATED_TECHNOLOGY:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                // For enabled radios, simulated ones report "Bluetooth" or their Wi-Fi band name.
                // Measured ones give an empty string, because this tag only describes simulated
                // technology. Disabled radios show the short disabled name.
                if(radio.isRadioEnabled()){
                    if (radio.isSimulated()) {
                        if (radio.isBluetooth()) {
                            value = RADIO_TECHNOLOGY_BLUETOOTH;
                        } else {
                            value = ((SimulatedWifiRadio)radio).getWlanBand().getBandName();
                        }
                    } else {
                        value = "";
                    }
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;
                
            case DATA_TECHNOLOGY:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                // The band comes from the unique matching network, but the radio must also match
                // the context uniquely. This is because the radio's enabled state is checked
                // first.
                if(radio.isRadioEnabled()) {
                    value = getUniqueElement(tag, dataType, context.getNetworksMatchingContext(null)).getWlanBand().getBandName();
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;
                
            case DATA_MAC:
                value = getUniqueElement(tag, dataType, context.getNetworksMatchingContext(null)).getMac().toString();
                break;
                
            case DATA_ENCRYPTION:
                radio = getUniqueElement(tag, dataType, context.getRadiosMatchingContext(tag, null));
                if(radio.isRadioEnabled()){
                    value = getUniqueElement(tag, dataType, context.getNetworksMatchingContext(null)).getSecurity().getDisplayString();
                } else {
                    value = RadioWlanBandState.getShortDisabledName();
                }
                break;

            // Capacity
            case DATA_CAP_DEVICE_COUNT:
            // Both tag names sum the device counts of every matching capacity item, with no
            // uniqueness check. For example, items with 10 and 5 devices give "15", and no items
            // give "0".
            case DATA_CAP_DEVICE_COUNT_TOTAL:
                int count = 0;
                for (Iterator<UserDefinedAreaItem> it = context.getCapacityDevicesMatchingContext(); it.hasNext(); ) {
                    count += it.next().getNumberOfDevices();
                }
                value = Integer.toString(count);
                break;
                
            case DATA_CAP_DEVICE_NAME:
                value = getUniqueElement(tag, dataType, context.getCapacityDevicesMatchingContext()).getDeviceProfile().getDisplayName();
                break;
                
            case DATA_CAP_DEVICE_APPLICATION:
                value = getUniqueElement(tag, dataType, context.getCapacityDevicesMatchingContext()).getUsageProfile().getDisplayName();
                break;
                
            case DATA_CAP_DEVICE_BITRATE:
                // The per-device rate in Mbps is scaled by 1024 times 1024 and truncated to a
                // whole number of bits per second before formatting. For example, 2.5 Mbps becomes
                // 2621440.
                value = DataQuantityFormatter.toStringWithMultiplier((long)(
                            getUniqueElement(tag, dataType, context.getCapacityDevicesMatchingContext()).getUsageProfile()
                            .calculateTotalBitRateMbpsForAllApplications() * 1024.0 * 1024.0),
                        DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
                
            case DATA_CAP_DEVICE_BITRATE_TOTAL:
                long totalBandwidth = 0;
                for (Iterator<UserDefinedAreaItem> it = context.getCapacityDevicesMatchingContext(); it.hasNext(); ) {
                    UserDefinedAreaItem capacityDevice = it.next();
                    // Each item's truncated per-device bit rate is multiplied by its device count,
                    // and the products are summed as longs. For example, 10 devices at 1 Mbps
                    // contribute 10485760.
                    totalBandwidth += ((long)capacityDevice.getNumberOfDevices() * (long)
                            (capacityDevice.getUsageProfile().calculateTotalBitRateMbpsForAllApplications() * 1024.0 * 1024.0));
                }
                value = DataQuantityFormatter.toStringWithMultiplier(totalBandwidth, DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;

            // Requirement
            case DATA_REQ_NAME:
            case DATA_REQUIREMENT_NAME:
                // Both tag names read the requirement that the context holds directly, without the
                // uniqueness check used for criteria.
                value = context.getRequirementForContext().getName().getDisplayName();
                break;

            case DATA_REQ_DESC:
            case DATA_CRITERION_DESC:
                RequirementCriterion<?> criterion = getUniqueElement(tag, dataType, context.getRequirementCriterionMatchingContext(null));
                value = criterion.getQuantityName() + " " + criterion.getFunctionType().toString();
                break;
            
            case DATA_CRITERION_BAND:
                criterion = getUniqueElement(tag, dataType, context.getRequirementCriterionMatchingContext(null));
                // A criterion with the unknown frequency band applies to all bands, so it is shown
                // with the localized "all bands" text instead of a band description.
                value = FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand())?
                        Messages.getString("DataHelper.AllBands"):criterion.getFrequencyBand().describe();
                break;

            case DATA_REQ_LIMIT:
            case DATA_CRITERION_LIMIT:
                value = getUniqueElement(tag, dataType, context.getRequirementCriterionMatchingContext(null)).describeLimitValue();
                break;

            case DATA_REQ_PARAMS:
            case DATA_CRITERION_PARAMS:
                value = getUniqueElement(tag, dataType, context.getRequirementCriterionMatchingContext(null)).describeParameters();
                break;

            // Requirement specific
            case DATA_REQ_VALUE_SIG_STRENGTH:
            // The band-less tag names resolve to the 5 GHz lookup, the same as their -5 variants.
            // The same pattern repeats for each measured quantity below.
            case DATA_CRITERION_VALUE_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SIG_STRENGTH_5GHZ:
                value = getCriterionValueOnBand(tag, "signal_strength", FrequencyBand.FIVE);
                break;

            case DATA_CRITERION_VALUE_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(tag, "signal_strength", FrequencyBand.TWO);
                break;
                
            case DATA_REQ_VALUE_SECONDARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_5GHZ:
                value = getCriterionValueOnBand(tag, "secondary_signal_strength", FrequencyBand.FIVE);
                break;
            
            case DATA_CRITERION_VALUE_SECONDARY_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(tag, "secondary_signal_strength", FrequencyBand.TWO);
                break;
            
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH:
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_5GHZ:
                value = getCriterionValueOnBand(tag, "tertiary_signal_strength", FrequencyBand.FIVE);
                break;
                
            case DATA_CRITERION_VALUE_TERTIARY_SIG_STRENGTH_2GHZ:
                value = getCriterionValueOnBand(tag, "tertiary_signal_strength", FrequencyBand.TWO);
                break;

            case DATA_REQ_VALUE_CHANNEL_OVERLAP:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_5GHZ:
                value = getCriterionValueOnBand(tag, "channel_overlap", FrequencyBand.FIVE);
                break;

            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_2GHZ:
                value = getCriterionValueOnBand(tag, "channel_overlap", FrequencyBand.TWO);
                break;

            case DATA_REQ_VALUE_CHANNEL_OVERLAP_LIMIT:
            case DATA_CRITERION_VALUE_CHANNEL_OVERLAP_LIMIT:
                // The overlap limit is read from the first channel overlap criterion of any band,
                // with no band filter. A missing criterion or a NaN limit shows "-", and any other
                // limit is rounded to a whole number.
                criterion = getCriterion(tag, "channel_overlap", false);
                if (criterion == null) {
                    value = "-";
                } else {
                    double dbm = ((ChannelOverlapFunction) criterion.getMeasurementListFunction()).getPowerLimitDBm();
                    value = Double.isNaN(dbm) ? "-" : numberFormatNoDecimals.format(dbm);
                }
                break;
                
            case DATA_REQ_VALUE_SNR:
            case DATA_CRITERION_VALUE_SNR:
            case DATA_CRITERION_VALUE_SNR_5GHZ:
                value = getCriterionValueOnBand(tag, "signal_to_noise_ratio", FrequencyBand.FIVE);
                break;

            case DATA_CRITERION_VALUE_SNR_2GHZ:
                value = getCriterionValueOnBand(tag, "signal_to_noise_ratio", FrequencyBand.TWO);
                break;

            case DATA_REQ_VALUE_DATA_RATE:
            case DATA_CRITERION_VALUE_DATA_RATE:
            case DATA_CRITERION_VALUE_DATA_RATE_5GHZ:
                value = getCriterionValueOnBand(tag, "data_rate", FrequencyBand.FIVE);
                break;

            case DATA_CRITERION_VALUE_DATA_RATE_2GHZ:
                value = getCriterionValueOnBand(tag, "data_rate", FrequencyBand.TWO);
                break;

            case DATA_REQ_VALUE_NO_APS:
            case DATA_CRITERION_VALUE_NO_APS:
            case DATA_CRITERION_VALUE_NO_APS_5GHZ:
                value = getCriterionValueOnBand(tag, "number_of_access_points", FrequencyBand.FIVE);
                break;

            case DATA_CRITERION_VALUE_NO_APS_2GHZ:
                value = getCriterionValueOnBand(tag, "number_of_access_points", FrequencyBand.TWO);
                break;

            case DATA_REQ_VALUE_NO_APS_LIMIT:
            case DATA_CRITERION_VALUE_NO_APS_LIMIT:
                criterion = getCriterion(tag, "number_of_access_points", false);
                if (criterion == null) {
                    value = "-";
                } else {
                    // The access point count criterion exposes its limit through the same power
                    // limit accessor as channel overlap, and it is formatted in the same way.
                    double dbm = ((NumberOfAccessPointsFunction) criterion.getMeasurementListFunction()).getPowerLimitDBm();
                    value = Double.isNaN(dbm) ? "-" : numberFormatNoDecimals.format(dbm);
                }
                break;

            case DATA_REQ_VALUE_RTT:
            case DATA_CRITERION_VALUE_RTT:
            case DATA_CRITERION_VALUE_RTT_5GHZ:
                value = getCriterionValueOnBand(tag, "ping_rtt", FrequencyBand.FIVE);
                break;
                
            case DATA_CRITERION_VALUE_RTT_2GHZ:
                value = getCriterionValueOnBand(tag, "ping_rtt", FrequencyBand.TWO);
                break;
                
            case DATA_REQ_VALUE_PACKET_LOSS:
            case DATA_CRITERION_VALUE_PACKET_LOSS:
            case DATA_CRITERION_VALUE_PACKET_LOSS_5GHZ:
                value = getCriterionValueOnBand(tag, "relative_ping_packet_loss", FrequencyBand.FIVE);
                break;
                
            case DATA_CRITERION_VALUE_PACKET_LOSS_2GHZ:
                value = getCriterionValueOnBand(tag, "relative_ping_packet_loss", FrequencyBand.TWO);
                break;

            // Generated context-specific numbers
            case DATA_AP_NUMBER:
                AccessPoint ap = getUniqueElement(tag, dataType, context.getAccessPointsMatchingContext(tag, null));
                // The number is the one the context generated for this access point. An access
                // point that has no generated number yields an empty string.
                Integer apGeneratedNumber = context.getAccessPointGeneratedNumber(ap);
                value = apGeneratedNumber == null ? "" : apGeneratedNumber.toString();
                break;

            // Survey
            case DATA_SURVEY_NAME:
                value = getUniqueElement(tag, dataType, context.getSurveysMatchingContext(null)).getSurveyNote().getName();
                break;
            case DATA_SURVEY_NOTES:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getSurveysMatchingContext(null)).getSurveyNote());
                break;

            case DATA_TRACK_DEVICE_NAME:
                value = getUniqueElement(tag, dataType, context.getTracksMatchingContext(null)).getTrack().getScanningUnit().getFormattedDeviceName();
                break;
                
            case DATA_TRACK_DEVICE_MAC:
                value = getUniqueElement(tag, dataType, context.getTracksMatchingContext(null)).getTrack().getScanningUnit().getMacAddress().toString();
                break;

            case DATA_SURVEY_LENGTH_IN_METERS:
                // The length is the total of every matching survey's route length on every
                // matching floor, converted to the requested unit with one decimal.
                value = LengthUnit.METERS.display(getContextSurveyLength(tag), numberFormat);
                break;

            case DATA_SURVEY_LENGTH_IN_FEET:
                value = LengthUnit.FEET.display(getContextSurveyLength(tag), numberFormat);
                break;
                
            case DATA_SURVEY_DURATION:
                value = getContextSurveyDurationAsString(tag);
                break;
                
            case DATA_COVERAGE_AREA_IN_METERS:
                // The area is an integer that the repository has already reduced by any exclusion
                // areas, so the no-decimals format only adds locale grouping before the unit
                // abbreviation.
                value =  numberFormatNoDecimals.format(calculateContextArea(tag, LengthUnit.METERS)) + " " +
                Messages.getString("AreaUnit.SquareMetersAbbrev");
                break;

            case DATA_COVERAGE_AREA_IN_FEET:
                value =  numberFormatNoDecimals.format(calculateContextArea(tag, LengthUnit.FEET)) + " " +
                    Messages.getString("AreaUnit.SquareFeetAbbrev");
                break;

            // Survey bookmark
            case DATA_SURVEY_BOOKMARK_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getSurveyBookmarksMatchingContext(tag, null)));
                break;
            case DATA_SURVEY_BOOKMARK_NUMBER:
                SurveyBookmark surveyBookmark = getUniqueElement(tag, dataType, context.getSurveyBookmarksMatchingContext(tag, null));
                Integer surveyBookmarkGeneratedNumber = context.getSurveyBookmarkGeneratedNumber(surveyBookmark);
                value = surveyBookmarkGeneratedNumber == null ? "" : surveyBookmarkGeneratedNumber.toString();
                break;
            case DATA_SURVEY_BOOKMARK_FREQUENCY:
                value = getUniqueElement(tag, dataType, context.getSurveyBookmarksMatchingContext(tag, null)).getFrequencyBandSelection().describe();
                break;
                
            // Capacity-related areas
            case DATA_AREA_NAME:
                value= getUniqueElement(tag, dataType, context.getAreasMatchingContext(null)).getName();
                break;
                
            case DATA_AREA_NOTE:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getAreasMatchingContext(null)).getUserDefinedAreaNote());
                break;

            // Cable tool note
            case DATA_CABLE_NOTE_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getCablesMatchingContext(tag, null)));
                break;

            case DATA_CABLE_NOTE_NUMBER:
                Cable cable = getUniqueElement(tag, dataType, context.getCablesMatchingContext(tag, null));
                Integer cableGeneratedNumber = context.getCableGeneratedNumber(cable);
                value = cableGeneratedNumber == null ? "" : cableGeneratedNumber.toString();
                break;

            case DATA_CABLE_NOTE_LENGTH_IN_METERS:
                value = CableTool.createCableLengthString(CableTool.calculateCableLength(getUniqueElement(tag, dataType, context.getCablesMatchingContext(tag, null))), LengthUnit.METERS);
                break;

            case DATA_CABLE_NOTE_LENGTH_IN_FEET:
                value = CableTool.createCableLengthString(CableTool.calculateCableLength(getUniqueElement(tag, dataType, context.getCablesMatchingContext(tag, null))), LengthUnit.FEET);
                break;

            // Picture note
            case DATA_PICTURE_NOTE_DESCRIPTION:
                value = getNoteTexts(getUniqueElement(tag, dataType, context.getPictureNotesMatchingContext(tag, null)));
                break;

            case DATA_PICTURE_NOTE_NUMBER:
                PictureNote pictureNote = getUniqueElement(tag, dataType, context.getPictureNotesMatchingContext(tag, null));
                Integer pictureNoteGeneratedNumber = context.getPictureNoteGeneratedNumber(pictureNote);
                value = pictureNoteGeneratedNumber == null ? "" : pictureNoteGeneratedNumber.toString();
                break;

            // Throughput
            case DATA_THROUGHPUT_SESSION_HOST:
                ThroughputSession throughputSession = getUniqueElement(tag, dataType, context.getThroughputSessionsMatchingContext());
                // A port of zero or less is left out, so the host is shown alone. Otherwise the
                // port follows a colon, for example "host:5201".
                value = throughputSession.getHost() + (throughputSession.getPort() <= 0 ? "" : ":" + throughputSession.getPort());
                break;
                
            case DATA_THROUGHPUT_SESSION_PROTOCOL:
                value = getUniqueElement(tag, dataType, context.getThroughputSessionsMatchingContext()).getProtocol().toString();
                break;
                
            case DATA_THROUGHPUT_SESSION_DIRECTION:
                value = getUniqueElement(tag, dataType, context.getThroughputSessionsMatchingContext()).getDirection().toString();
                break;
                
            case DATA_THROUGHPUT_SESSION_LIMIT:
                throughputSession = getUniqueElement(tag, dataType, context.getThroughputSessionsMatchingContext());
                // A session rate of zero or less shows "-". Any positive rate is cast to a long
                // before it is formatted as bits per second.
                value = throughputSession.getDataRate() <= 0 ? "-" : DataQuantityFormatter.toStringWithMultiplier(
                        (long) throughputSession.getDataRate(), DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;
                
            case DATA_THROUGHPUT_SESSION_BUFFER:
                value = DataQuantityFormatter.toStringWithMultiplier(getUniqueElement(tag, dataType,
                        context.getThroughputSessionsMatchingContext()).getBufferLength(), DataQuantityFormatter.BYTES_UNIT);
                break;
                
            case DATA_THROUGHPUT_SESSION_CYCLE:
                value = Integer.toString(getUniqueElement(tag, dataType, context.getThroughputSessionsMatchingContext()).getCycle())
                        + Messages.getString("DataHelper.SecondsShort");
                break;
                
            case DATA_THROUGHPUT_NUMBER:
                ThroughputWithSession throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                DocxVisualization vis = EssDocxUtils.getLastVisualization(tag, context);
                // Throughput numbers come from the last visualization's mapping for this tag, so
                // they match the labels drawn on that map. A throughput that is not in the mapping
                // yields an empty string.
                Integer throughputsMapping = vis.getThroughputsMapping(throughput.getThroughput());
                value = throughputsMapping == null ? "" : throughputsMapping.toString();
                break;
                
            case DATA_THROUGHPUT_START:
                value = timeToString(getUniqueElement(tag, dataType, context.getThroughputsMatchingContext())
                        .getThroughput().getStartTime().asJavaUtilDate().getTime());
                break;
                
            case DATA_THROUGHPUT_END:
                value = timeToString(getUniqueElement(tag, dataType, context.getThroughputsMatchingContext())
                        .getThroughput().getEndTime().asJavaUtilDate().getTime());
                break;
                
            case DATA_THROUGHPUT_DATA:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                value = !throughput.getThroughput().isSuccess() ? Messages.getString("DataHelper.NotAvailable") : DataQuantityFormatter.toStringWithMultiplier(
                        throughput.getThroughput().getData(),
                        DataQuantityFormatter.BYTES_UNIT);
                break;
                
            case DATA_THROUGHPUT_DURATION:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                value = !throughput.getThroughput().isSuccess() ? Messages.getString("DataHelper.NotAvailable") : millisDurationToString(
                        throughput.getThroughput().getStreamDurationMillis());
                break;
 
            case DATA_THROUGHPUT_PACKETS:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                // Packet counts are shown only for successful runs with at least one packet.
                // Otherwise the value is the "not available" text.
                value = (throughput.getThroughput().isSuccess() && (throughput.getThroughput().getPackets() > 0) ) ? Integer
                        .toString(throughput.getThroughput().getPackets()) : Messages.getString("DataHelper.NotAvailable");
                break;
                
            case DATA_THROUGHPUT_PACKETS_LOST:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                boolean tcp = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP;
                // Lost packets are not reported for TCP sessions, for failed runs, or when no
                // packets were counted. Only successful non-TCP runs with packets show the error
                // count.
                value = (!tcp && throughput.getThroughput().isSuccess() && (throughput.getThroughput().getPackets() > 0) ) ?
                        Integer.toString(throughput.getThroughput().getErrors()) : Messages.getString("DataHelper.NotAvailable");
                break;
                
            case DATA_THROUGHPUT_PACKET_LOSS_PERCENT:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                tcp = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP;
                // The packets greater than zero condition guards the division. For example, 5
                // errors out of 200 packets passes 0.025 to Percentage.
                value = (!tcp && throughput.getThroughput().isSuccess() && (throughput.getThroughput().getPackets() > 0) ) ?
                        new Percentage((double) throughput.getThroughput().getErrors() / throughput.getThroughput().getPackets()).toString() :
                        Messages.getString("DataHelper.NotAvailable");
                break;
                
            case DATA_THROUGHPUT_JITTER:                
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                tcp = throughput.getThroughputSession().getProtocol() == ActiveSurveyProtocol.TCP;
                // The jitter is shown only for successful non-TCP runs with a non-negative,
                // non-NaN value. It is converted from seconds to milliseconds with three decimals,
                // so 0.0042 s becomes "4.200" plus the milliseconds suffix.
                value = (tcp || !throughput.getThroughput().isSuccess() ||
                        throughput.getThroughput().getJitterInSeconds() < 0 || Double.isNaN(throughput.getThroughput().getJitterInSeconds()))
                        ? Messages.getString("DataHelper.NotAvailable") : String.format("%1.3f " + 
                                Messages.getString("ThroughputTableView.MillisecondsShort"),
                                (throughput.getThroughput().getJitterInSeconds() * 1000));
                break;
                
            case DATA_THROUGHPUT_RATE:
                throughput = getUniqueElement(tag, dataType, context.getThroughputsMatchingContext());
                // A negative bit rate is treated as "not available", the same as a failed run.
                value = (!throughput.getThroughput().isSuccess() || throughput.getThroughput().getBitsPerSecond() < 0)
                        ? Messages.getString("DataHelper.NotAvailable") : DataQuantityFormatter.
                                toStringWithMultiplier(throughput.getThroughput().getBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT);
                break;

            case DATA_WALL_TYPE_NAME:
                value = getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null)).getName().getDisplayName();
                break;
                
            case DATA_WALL_TYPE_ATTENUATION:
                WallType wallType = getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null));
                value = numberFormat.format(wallType.getAttenuation().doubleValue()) + " " + Messages.getString("DefaultUnitFormat.DB");
                break;
                
            case DATA_WALL_TYPE_WIDTH_IN_METERS:
            case DATA_WALL_TYPE_WIDTH_IN_FEET:
                wallType = getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null));
                // The width must be both known and finite. The meters or feet variant is chosen
                // from the tag name, and the result uses two decimals. The height and hover cases
                // below follow the same rule with the upper and lower edge heights.
                if (wallType.getWidth().isKnown() && Double.isFinite(wallType.getWidth().getValue())) {
                    value = (dataType.equals(DataHelper.DATA_WALL_TYPE_WIDTH_IN_METERS) ? LengthUnit.METERS : LengthUnit.FEET)
                            .display(wallType.getWidth(), numberFormatTwoDecimals);
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
                
            case DATA_WALL_TYPE_HEIGHT_IN_METERS:
            case DATA_WALL_TYPE_HEIGHT_IN_FEET:
                wallType = getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null));
                if (wallType.getUpperEdgeHeightFromFloor().isKnown() && Double.isFinite(wallType.getUpperEdgeHeightFromFloor().getValue())) {
                    value = (dataType.equals(DataHelper.DATA_WALL_TYPE_HEIGHT_IN_METERS) ? LengthUnit.METERS : LengthUnit.FEET).display(
                            wallType.getUpperEdgeHeightFromFloor(), numberFormatTwoDecimals);
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
                
            case DATA_WALL_TYPE_HOVER_IN_METERS:
            case DATA_WALL_TYPE_HOVER_IN_FEET:
                wallType = getUniqueElement(tag, dataType, context.getWallTypesMatchingContext(null));
                if (wallType.getLowerEdgeHeightFromFloor().isKnown() && Double.isFinite(wallType.getLowerEdgeHeightFromFloor().getValue())) {
                    value = (dataType.equals(DataHelper.DATA_WALL_TYPE_HOVER_IN_METERS) ? LengthUnit.METERS : LengthUnit.FEET).display(
                            wallType.getLowerEdgeHeightFromFloor(), numberFormatTwoDecimals);
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;

            // Tags
            case DATA_TAG_KEY:
                value = getUniqueElement(tag, dataType, context.getTagsMatchingContext(tag, null)).getKeyString();
                break;
                
            case DATA_TAG_VALUE:
                value = getUniqueElement(tag, dataType, context.getTagsMatchingContext(tag, null)).getValue();
                break;

            // ESSID
            case DATA_TAG_ESSID:
                // The ESSID iterator yields strings directly, so the unique element is itself the
                // value.
                Iterator<String> essidsMatchingContext = context.getEssidsMatchingContext(tag, null);
                value = getUniqueElement(tag, dataType, essidsMatchingContext);
                break;

            // Network Configuration
            case NETWORK_CONF_MIN_RATE_2:
                // fetchRateValue returns null when no minimum rate is selected for the band. The
                // null check after the switch then throws for this placeholder.
                value = fetchRateValue(FrequencyBand.TWO);
                break;
                
            case NETWORK_CONF_MIN_RATE_5:
                value = fetchRateValue(FrequencyBand.FIVE);
                break;
                
            case NETWORK_CONF_BAND_STEERING_2:
                Optional<BandSteeringConfiguration> bandSteeringConfig = context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO).getBandSteeringConfiguration();
                if (bandSteeringConfig.isPresent()) {
                    // The traffic share for the band is passed to Percentage unchanged. A band
                    // without a band steering configuration shows "not available".
                    value = new Percentage(bandSteeringConfig.get().getTrafficShareInBand()).toString();                    
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
                
            case NETWORK_CONF_BAND_STEERING_5:
                bandSteeringConfig = context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.FIVE).getBandSteeringConfiguration();
                if (bandSteeringConfig.isPresent()) {
                    value = new Percentage(bandSteeringConfig.get().getTrafficShareInBand()).toString();                    
                } else {
                    value = Messages.getString("DataHelper.NotAvailable");
                }
                break;
                
            case NETWORK_CONF_SSID_COUNT_2:
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO).getNumberOfSSIDs());
                break;
                
            case NETWORK_CONF_SSID_COUNT_5:
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.FIVE).getNumberOfSSIDs());
                break;
                
            // The client limit and the RTS/CTS flag are both read from the 2.4 GHz settings only,
            // and no 5 GHz variant of these tags exists.
            case NETWORK_CONF_MAX_CLIENTS:
                value = Integer.toString(context.getDomain().getNetworkCapacitySettingsRepository()
                        .getSettingsByFrequencyBand(FrequencyBand.TWO).getMaxAssociatedClientsAmount());
                break;
                
            case NETWORK_CONF_RTS_CTS:
                value = context.getDomain().getNetworkCapacitySettingsRepository()
                .getSettingsByFrequencyBand(FrequencyBand.TWO).isRTSCTSEnabled() ?
                        Messages.getString("DataHelper.Yes") : Messages.getString("DataHelper.No");
                break;

            // Unknown data types fail the whole placeholder here, unlike unknown icon types, which
            // fall back to a default icon.
            default:
                throw DocxException.createUnknownData(tag, dataType);
        }

        // A null value from any case stops generation here with the data type in the message,
        // rather than writing an empty run.
        if (value == null)
            throw new NullPointerException("Data tag \"" + dataType + "\" resulted in null value");
        // Deep copying keeps the template run's formatting for the new text. Clearing the content
        // drops the placeholder text itself, so that only the value is written.
        R run = XmlUtils.deepCopy(data.getRun());
        run.getContent().clear();
        // String.split drops trailing empty strings, so the trailing newline left by getNoteTexts
        // adds no final break. For example, "a\nb\n" gives two parts and one break. An empty value
        // still writes one empty text element.
        String[] split = value.split("\n");
        for (int i = 0; i < split.length; i++) {
            // A break is inserted before every part except the first, so n lines produce n minus 1
            // breaks inside the same run.
            if (i != 0) {
                Br br = new Br();
                br.setParent(run);
                run.getContent().add(br);
            }
            String s = split[i];
            EssDocxUtils.appendTextContentForRun(run, s);
        }
        p.getContent().add(run);
    }

    /**
     * Finds the criterion for the procedure on the band and formats its value with no decimals.
     * For example, -67.4 gives "-67". A missing criterion or a NaN value gives "-".
     */
    private String getCriterionValueOnBand(DocxTagSegment tag, String procedure, FrequencyBand band) {
        RequirementCriterion<?> criterion = getCriterionOnBand(tag, procedure, band);
        return criterion != null && !Double.isNaN(criterion.valueAsDouble()) ? numberFormatNoDecimals.format(criterion.valueAsDouble()) : "-";
    }

    private RequirementCriterion<?> getCriterionOnBand(DocxTagSegment tag, String procedure, FrequencyBand band) {
        // A criterion marked with the unknown band matches every band. Because getCriterion
        // returns the first match in list order, an all-bands criterion listed before a
        // band-specific one wins.
        Specification<RequirementCriterion<?>> spec = c -> FrequencyBand.UNKNOWN.equals(c.getFrequencyBand()) || band.equals(c.getFrequencyBand());
        return getCriterion(tag, procedure, false, spec);
    }

    /**
     * Returns the channel for the unique radio in the context. Disabled radios and Bluetooth
     * radios give an empty result, which the callers show as "-".
     */
    private Optional<Channel> getChannelForContext(DocxTagSegment tag, DocxDataTag data) {
        Radio radio = getUniqueElement(tag, data.getDataType(), context.getRadiosMatchingContext(tag, null));
        
        if (radio.isRadioEnabled() && !radio.isBluetooth()) {
            // For a measured radio without an overriding channel configuration, the channel of the
            // context network is preferred when one is set. Otherwise the channel stored on the
            // radio itself is used. The Bluetooth check above makes the casts to Wi-Fi radio types
            // possible.
            if (!radio.isSimulated() && !(((MeasuredWifiRadio)radio).getChannelConfiguration() instanceof OverridingChannelConfiguration)
                    && context.getNetwork() != null) {
                return Optional.ofNullable(context.getNetwork().getChannel());
            }
            return Optional.ofNullable(((WifiRadio)radio).getChannel());
        }
        return Optional.empty();
    }

    /**
     * A note that still carries the default timestamp shows the fixed text "N/A". Otherwise the
     * date and time are formatted in the short style of the default locale.
     */
    private String getNoteTimestampIfPresent(Note note) {
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
                SimpleDateFormat.SHORT, Locale.getDefault());
        return note.getUpdatedAtOrDefaultDate().equals(Note.DEFAULT_TIMESTAMP)
                ? "N/A" : dateFormat.format(note.getUpdatedAtOrDefaultDate());
    }

    /**
     * Formats the lowest selected rate for the band in bits per second, using the same 1024 times
     * 1024 scaling and truncation as the capacity bit rates. It returns null when no rate is
     * selected.
     */
    private String fetchRateValue(FrequencyBand frequencyBand) {
        Optional<IEEE80211NonHTRate> minRate = context.getDomain().getNetworkCapacitySettingsRepository()
                .getSettingsByFrequencyBand(frequencyBand).findMinimumSelectedRate();
        return minRate.isPresent() ? DataQuantityFormatter.toStringWithMultiplier((long)(minRate.get().getBitRateMbps() * 1024.0 * 1024.0),
                DataQuantityFormatter.BITS_PER_SECOND_UNIT) : null;
    }

    /**
     * Walks the measurements in order and returns the first transmit power found. Within one
     * measurement the Cisco DTPC element is checked before the TPC report. An empty list, or one
     * that has neither element, gives an empty result.
     */
    private static Optional<Power> getTransmitPower(List<AccessPointMeasurement> measurements) {
        for (AccessPointMeasurement m : measurements) {
            CiscoDTPCInformationElement cdtpc = m.getInformationElement(CiscoDTPCInformationElement.class);
            if (cdtpc != null) {
                return Optional.of(Power.dBm(cdtpc.getTxPower()));
            }
            TPCReportInformationElement tpcr = m.getInformationElement(TPCReportInformationElement.class);
            if (tpcr != null) {
                return Optional.of(Power.dBm(tpcr.getTxPower()));
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the first criterion of the context requirement whose type equals the procedure and
     * that satisfies the spec, where a null spec accepts any criterion. When none matches, it
     * throws only if required is set. Every call in this class passes false and handles null.
     */
    private RequirementCriterion<?> getCriterion(DocxTagSegment tag, String procedure, boolean required, Specification<RequirementCriterion<?>> spec) {
        Requirement requirement = context.getRequirementForContext();
        for (RequirementCriterion<?> criterion : requirement.listCriteria()) {
            if (procedure.equals(criterion.getType()) && (spec == null || spec.matches(criterion)))
                return criterion;
        }

        if (required)
            throw DocxException.createCriterionNotFound(tag, requirement.getDisplayName());
        else
            return null;
    }

    /**
     * This overload applies no band or other filter, so the first criterion of the given type is
     * returned.
     */
    private RequirementCriterion<?> getCriterion(DocxTagSegment tag, String procedure, boolean required) {
        return getCriterion(tag, procedure, required, null);
    }

    /**
     * Collects every matching area into a raw list and lets the capacity area repository compute
     * the total size minus exclusion areas in the given unit. The tag argument is not used.
     */
    private int calculateContextArea(DocxTagSegment tag, LengthUnit unit) {
        List list = CollectionUtils.listFrom(context.getAreasMatchingContext(null));
        return context.getDomain().getCapacityRelatedAreaRepository().getAreaSizeMinusExclusionAreas(list, unit);
    }

    /**
     * Sums the route length of every matching survey over every matching floor. The floors are
     * copied into a list first because they are read again for each survey. Statistics that are
     * null, empty or missing a length are skipped.
     */
    private Length getContextSurveyLength(DocxTagSegment tag) {
        List<Map> floors = CollectionUtils.arrayListFrom(context.getFloorsMatchingContext(tag, null));
        Iterator<Survey> surveysMatchingContext = context.getSurveysMatchingContext(null);

        double length = 0;
        while (surveysMatchingContext.hasNext()) {
            SurveyRouteStatistics statistics = SurveyRouteStatisticsCollector.collectStatistics(surveysMatchingContext.next());
            if (statistics != null && !statistics.isEmpty()) {
                for (Map floor : floors) {
                    RouteSegmentStatistics stats = statistics.getStatsForMap(floor);
                    if (stats != null && !stats.isEmpty()) {
                        Length lenght = stats.getLenght();
                        if (lenght != null) {
                            length += lenght.toMetres();
                        }
                    }
                }
            }
        }

        // The running total is in metres, as toMetres returns it, and it is wrapped in a Length
        // for the display call in the caller.
        return new Length(length);
    }

    /**
     * Adds the route durations of the matching surveys on the matching floors in milliseconds,
     * skipping surveys and floors with no statistics, and formats the total.
     */
    private String getContextSurveyDurationAsString(DocxTagSegment tag) {
        List<Map> floors = CollectionUtils.arrayListFrom(context.getFloorsMatchingContext(tag, null));
        Iterator<Survey> surveysMatchingContext = context.getSurveysMatchingContext(null);

        long duration = 0;
        while (surveysMatchingContext.hasNext()) {
            SurveyRouteStatistics statistics = SurveyRouteStatisticsCollector.collectStatistics(surveysMatchingContext.next());
            if (statistics != null && !statistics.isEmpty()) {
                for (Map floor : floors) {
                    RouteSegmentStatistics stats = statistics.getStatsForMap(floor);
                    if (stats != null && !stats.isEmpty()) {
                        duration += stats.getDurationMilliSeconds();
                    }
                }
            }
        }

        return millisDurationToString(duration);
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, dropping any parts that are zero
     * and any milliseconds left over. For example, 3725000 gives 1 hour, 2 minutes and 5 seconds,
     * each with its localized suffix and separated by spaces. Anything under one second gives an
     * empty string.
     */
    private static String millisDurationToString(long millis) {
        long seconds = millis / 1000;
        long s = seconds % 60;
        long minutes = seconds / 60;
        long m = minutes % 60;
        long h = minutes / 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append(Messages.getString("DataHelper.HoursShort"));
        }
        if (m > 0) {
            if (sb.length() != 0) {
                sb.append(" ");
            }
            sb.append(m).append(Messages.getString("DataHelper.MinutesShort"));
        }
        if (s > 0) {
            if (sb.length() != 0) {
                sb.append(" ");
            }
            sb.append(s).append(Messages.getString("DataHelper.SecondsShort"));
        }

        return sb.toString();
    }

    /**
     * Formats the epoch milliseconds with a fixed pattern in the default time zone, independent of
     * the report locale.
     */
    private String timeToString(long startTime) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        return formatter.format(new Date(startTime));
    }    

    /**
     * Joins every note's text with a newline after each entry, so a non-empty result always ends
     * in a newline. An empty note list gives an empty string.
     */
    private String getNoteTexts(CustomNote note) {
        StringBuilder text = new StringBuilder();
        for (Note n : note.getNotes()) {
            text.append(n.getText() + "\n");
        }
        return text.toString();
    }

    /**
     * Joins the tags' string forms with ", " and no trailing separator. An empty list gives an
     * empty string.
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
