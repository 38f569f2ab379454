/*
 * Turns one visualization tag in a Word report template into a floor map image placed inline in a
 * paragraph. The constructor resolves a single floor from the data context and collects what each
 * tag option asks to paint: heatmap radios, access points, bookmarks, cable and picture notes,
 * surveys, throughputs, walls, areas and interferers, with their number mappings. validate checks
 * the heatmap parameters and rewrites aliased names and values in the tag's own parameter map.
 * generate then builds the heatmap, paints the layers in a fixed order on a ReportMapImageBuilder,
 * and blocks until the image callback has inserted the picture. Static maps translate template
 * heatmap tag names to heatmap type names and back, and getters expose the heatmap, statistics,
 * radio paints and throughput numbers after generation.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.performance.PerformanceAnalyzer;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.options.ApplicationVisualizationVariables;
import com.sellenia.sitesurvey.heatmap.options.HeatmapPropertiesImp;
import com.sellenia.sitesurvey.heatmap.options.type.TargetRadioSetType;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelColoringHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ChannelOverlapHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterferenceHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterfererHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.MaximumChannelBandwidthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NetworkIssuesHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.ThroughputJitterHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityDistributionHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.CapacityHealthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.diff.DiffSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.heatmap.unitformat.AssociatedAccessPointUnitFormat;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyByMapSpecification;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.report.ReportMapImageBuilder;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.report.template.tags.DocxVisuAps;
import com.sellenia.sitesurvey.report.template.tags.DocxVisuCableNotes;
import com.sellenia.sitesurvey.report.template.tags.DocxVisuHeatmap;
import com.sellenia.sitesurvey.report.template.tags.DocxVisuPictureNotes;
import com.sellenia.sitesurvey.report.template.tags.DocxVisuSurveyBookmarks;
import com.sellenia.sitesurvey.report.template.tags.DocxVisualizationTag;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.collections.CollectionUtils;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;
import com.google.common.collect.ImmutableMap;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.commons.collections4.ListUtils;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls run in this order: construct, optionally addRunWhenGenerated and validate, then generate,
 * then read results through the getters.
 */
public class DocxVisualization {
    
    /**
     * Passed to ReportMapImageBuilder as its optional scale reference each time generate creates a
     * builder.
     */
    private static final double VISUALIZATION_SCALE_REFERENCE = 1024;

    /**
     * Used by validate to report template parameters that the chosen heatmap type does not
     * support.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(DocxVisualization.class);
    
    /**
     * Heatmap tag type values, matched after getHeatmapTypeName strips an optional "ss-" prefix,
     * so "ss-snr" and "snr" select the same heatmap.
     */
    public static final String SS_ASSOCIATED_AP = "associated-ap";
    public static final String SS_CAP_CLI_PER_AP_ = "cap-cli-per-ap";
    public static final String SS_CAP_HEALTH = "cap-health";
    public static final String SS_CH_BANDWIDTH = "ch-bandwidth";
    public static final String SS_CH_COVERAGE = "ch-coverage";
    public static final String SS_CH_INTERFERENCE = "ch-interference";
    public static final String SS_CH_OVERLAP = "ch-overlap";
    public static final String SS_DATA_RATE = "data-rate";
    public static final String SS_NOISE = "noise";
    public static final String SS_INTERFERENCE = "interference";
    public static final String SS_NW_HEALTH = "nw-health";
    public static final String SS_NW_ISSUES = "nw-issues";
    public static final String SS_NUMBER_OF_APS = "number-of-aps";
    public static final String SS_PACKET_LOSS = "packet-loss";
    public static final String SS_RTT = "rtt";
    public static final String SS_SIG_STRENGTH = "sig-strength";
    public static final String SS_SECONDARY_SIG_STRENGTH = "sig-strength-2nd";
    public static final String SS_TERTIARY_SIG_STRENGTH = "sig-strength-3rd";
    public static final String SS_SNR = "snr";
    public static final String SS_THROUGHPUT = "throughput";
    public static final String SS_JITTER = "jitter";
    public static final String SS_SPECTRUM_UTILIZATION = "spectrum-utilization";
    public static final String SS_SPECTRUM_CHANNEL_POWER = "spectrum-ch-power";
    public static final String SS_DIFF_SIG_STRENGTH = "diff-sig-strength";
    public static final String SS_AIRTIME_UTILIZATION = "airtime-utilization";
    public static final String SS_BLUETOOTH_COVERAGE = "bluetooth-coverage";
    public static final String SS_INTERFERERS = "interferers";
    /**
     * When a heatmap tag omits this parameter, contours are shown; otherwise Boolean.parseBoolean
     * applies, so any value other than "true" in any letter case turns them off.
     */
    public static final String SHOW_CONTOURS_PARAM = "show-contours";

    /**
     * Tag name to heatmap type name, including the two alias tag names; the reverse map below
     * holds only the primary tag names.
     */
    public static final Map<String, String> HEATMAP_NAME_BY_TAG_NAME;
    public static final Map<String, String> TAG_NAME_BY_HEATMAP_NAME;
    /**
     * Old visualization parameter name to current name, applied to the tag's parameter map by
     * handleAndGetKeyAlias during validate.
     */
    public static final HashMap<String, String> VISUALIZATION_VARIABLE_NAME_BY_ALIAS = new HashMap<>();
    
    /**
     * Friendly parameter values to the values the options expect, for example "accurate" becomes
     * "normal". handleAndGetValueAlias applies this to every parameter, whatever its name.
     */
    public static final ImmutableMap<String, String> VISUALIZATION_VARIABLE_VALUE_BY_ALIAS = 
            ImmutableMap.<String, String>builder()
            .put("rough", "low")
            .put("sketch", "fair")
            .put("accurate", "normal")
            .put("very", "high")
            .put("super", "max")
            .build();
    
    static {
        // Primary tag names, one per heatmap type, so the reverse map built from them is one to
        // one.
        Map<String, String> heatmapNameByTagName = new HashMap<>();
        heatmapNameByTagName.put(SS_ASSOCIATED_AP, AssociatedAccessPointHeatmapType.NAME);
        heatmapNameByTagName.put(SS_CAP_CLI_PER_AP_, CapacityDistributionHeatmapType.NAME);
        heatmapNameByTagName.put(SS_CAP_HEALTH, CapacityHealthHeatmapType.NAME);
        heatmapNameByTagName.put(SS_CH_BANDWIDTH, MaximumChannelBandwidthHeatmapType.NAME);
        heatmapNameByTagName.put(SS_CH_COVERAGE, ChannelColoringHeatmapType.NAME);
        heatmapNameByTagName.put(SS_CH_INTERFERENCE, ChannelOverlapHeatmapType.NAME);
        heatmapNameByTagName.put(SS_DATA_RATE, DataRateHeatmapType.NAME); 
        heatmapNameByTagName.put(SS_NOISE, InterferenceHeatmapType.NAME);
        heatmapNameByTagName.put(SS_NW_HEALTH, NetworkHealthHeatmapType.NAME);
        heatmapNameByTagName.put(SS_NW_ISSUES, NetworkIssuesHeatmapType.NAME);
        heatmapNameByTagName.put(SS_NUMBER_OF_APS, NumberOfAccessPointsHeatmapType.NAME);
        heatmapNameByTagName.put(SS_PACKET_LOSS, PingPacketLossHeatmapType.NAME);
        heatmapNameByTagName.put(SS_RTT, PingRoundTripTimeHeatmapType.NAME);
        heatmapNameByTagName.put(SS_SIG_STRENGTH, SignalStrengthHeatmapType.NAME);
        // These two names are stored trimmed, so any lookup by heatmap name must use the trimmed
        // form.
        heatmapNameByTagName.put(SS_SECONDARY_SIG_STRENGTH, SecondarySignalStrengthHeatmapType.NAME.trim());
        heatmapNameByTagName.put(SS_TERTIARY_SIG_STRENGTH, TertiarySignalStrengthHeatmapType.NAME.trim());
        heatmapNameByTagName.put(SS_SNR, SignalToNoiseHeatmapType.NAME);
        heatmapNameByTagName.put(SS_THROUGHPUT, MaxThroughputHeatmapType.NAME);
        heatmapNameByTagName.put(SS_JITTER, ThroughputJitterHeatmapType.NAME);
        heatmapNameByTagName.put(SS_SPECTRUM_UTILIZATION, SpectrumUtilizationHeatmapType.NAME);
        heatmapNameByTagName.put(SS_SPECTRUM_CHANNEL_POWER, SpectrumChannelPowerHeatmapType.NAME);
        heatmapNameByTagName.put(SS_DIFF_SIG_STRENGTH, DiffSignalStrengthHeatmapType.NAME);
        heatmapNameByTagName.put(SS_AIRTIME_UTILIZATION, UniformApplMediumUsageHeatmapType.PRODUCTION_NAME);
        heatmapNameByTagName.put(SS_INTERFERERS, InterfererHeatmapType.NAME);
        heatmapNameByTagName.put(SS_BLUETOOTH_COVERAGE, BluetoothCoverageHeatmapType.NAME);
   
        // Built before the aliases are added, so ChannelOverlapHeatmapType.NAME maps back to
        // "ch-interference" and never to "ch-overlap", and InterferenceHeatmapType.NAME maps back
        // to "noise".
        Map<String, String> tagNameByHeatmapName = new HashMap<>();
        for (String tagName : heatmapNameByTagName.keySet()) {
            tagNameByHeatmapName.put(heatmapNameByTagName.get(tagName), tagName);
        }
        
        // Alias tag names, added after the reverse mapping so they are not part of it
        heatmapNameByTagName.put(SS_CH_OVERLAP, ChannelOverlapHeatmapType.NAME);
        heatmapNameByTagName.put(SS_INTERFERENCE, InterferenceHeatmapType.NAME);
    
        // Matches the "ch-overlap" tag alias: its mode parameter is renamed to the
        // "ch-interference" one.
        VISUALIZATION_VARIABLE_NAME_BY_ALIAS.put("ch-overlap-mode", "ch-interference-mode");
        
        // Both maps are published read-only once every entry, aliases included, is in place.
        HEATMAP_NAME_BY_TAG_NAME = Collections.unmodifiableMap(heatmapNameByTagName);
        TAG_NAME_BY_HEATMAP_NAME = Collections.unmodifiableMap(tagNameByHeatmapName);
    }

    private final DocxTagSegment tagSeg;
    private final P paragraph;
    private final DocxVisualizationTag tag;
    private final int index; //index in the paragraph where the image is inserted
    private final DataContext dataContext;
    private final com.sellenia.survey.model.map.Map map;
    private final String heatmapTypeName;
    /**
     * Enabled radios chosen for the heatmap; null when there is no floor or no heatmap tag.
     */
    private final Set<Radio> heatmapRadios;
    private final List<AccessPoint> accessPoints;
    /**
     * Its presence also marks that the access point layer is wanted; a value is null when numbers
     * are hidden, yet the key still makes the access point paint.
     */
    private final Map<ID, Integer> apsMapping;
    private final List<SurveyBookmark> bookmarks;
    /**
     * Empty rather than null when the tag has no bookmarks, and the same holds for the cable and
     * picture note mappings.
     */
    private final Map<ID, Integer> bookmarkNumberMapping;
    private final List<Cable> cables;
    private final Map<ID, Integer> cableNoteNumberMapping;
    private final List<MapNoteContainer> pictureNotes;
    private final Map<ID, Integer> pictureNoteNumberMapping;
    private final List<Interferer> interferers;
    private final List<Survey> surveys;
    private final List<WallSegment> walls;
    private final List<AttenuationArea> attenuationAreas;
    private final List<HoleInFloor> holesInFloor;
    private final List<Survey> surveysForThroughput;
    private final List<UserDefinedArea> areas;
    private final List<ExclusionArea> exclusionAreas;
    /**
     * Throughput to running number starting at 1; null when throughputs are off or numbering is
     * not requested.
     */
    private final Map<Throughput, Integer> throughputsMapping;
    private final Requirement requirement;

    /**
     * Filled by generate from an associated access point heatmap, and read through
     * getPaintForRadio.
     */
    private final Map<Radio, Paint> associatedAccessPointRadioPaintMap = new HashMap<>();
    /**
     * Callbacks run inside the image callback, only after the image has been added to the
     * paragraph.
     */
    private final List<Runnable> runWhenGenerated = new LinkedList<>();
    private final LengthUnitSetting lengthUnitSelection;
    private final Executor uiExecutor;

    /**
     * Set by validate and set again by generate, so it stays null until one of them has run with a
     * heatmap.
     */
    private HeatmapType heatmapType = null;
    private boolean showContours = false;

    /**
     * Starts as Heatmap.EMPTY so area painting and getHeatmap work even when no heatmap is built.
     */
    private Heatmap heatmap = Heatmap.EMPTY;
    /**
     * Null until generate builds a heatmap.
     */
    private VisualizationStatisticsData statistics = null;

    /**
     * Builds every list and mapping in one pass and performs no painting. Each layer is left null,
     * or its mapping empty, when the floor is unknown or the tag does not ask for it.
     */
    public DocxVisualization(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxVisualizationTag tag, LengthUnitSetting lengthUnitSelection, Executor uiExecutor) {
        this.dataContext = dataContext;
        this.tagSeg = tagSeg;
        this.paragraph = paragraph;
        this.tag = tag;
        this.lengthUnitSelection = lengthUnitSelection;
        this.uiExecutor = uiExecutor;
        // The paragraph's content size at construction becomes the insertion index that generate
        // passes along with the image.
        this.index = paragraph.getContent().size();

        DocxVisuHeatmap heatmapTag = tag.getHeatmap();
        Radio maybeRadio = dataContext.getRadio();
        // A radio in the context takes precedence, and its owning access point then stands in for
        // the context access point.
        AccessPoint maybeAccessPoint = maybeRadio != null ? maybeRadio.getOwner() : dataContext.getAccessPoint();
        
        // Figure out the context map
        if (maybeAccessPoint != null) {
            Position position = maybeAccessPoint.getPosition();
            if (position != null && !position.isUnknown()) {
                this.map = position.getMap();
            } else {
                try {
                    this.map = getUniqueFloorInContext();
                } catch (DocxException e) {
                    // Replaces the generic floor error with one that names the access point whose
                    // floor could not be found.
                    throw DocxException.createUnknownMapForVisualization(tagSeg, maybeAccessPoint.getAccessPointNote().getName());
                }
            }
        } else {
            // With no access point in the context, errors from getUniqueFloorInContext propagate
            // unchanged.
            this.map = getUniqueFloorInContext();
        }
        ID mapId = map == null ? null : map.getId();
        // Must get this after defining our map context
        this.heatmapTypeName = (map == null || heatmapTag == null) ? null : getHeatmapTypeName(heatmapTag);

        // Init radios to use in the heatmap
        if (map != null && heatmapTag != null) {
            // A HashSet keeps each radio once, even if the tag's filter yields it more than once.
            this.heatmapRadios = new HashSet<>();
            List<Radio> allApplicableRadios = new LinkedList<>();

            if (maybeRadio != null) {
                // Radio explicitly set
                allApplicableRadios.add(maybeRadio);
            } else if (maybeAccessPoint != null) {
                // Access point explicitly set
                allApplicableRadios.addAll(maybeAccessPoint.getRadios());
            } else {
                // find all radios in the context
                for (AccessPoint accessPoint : CollectionUtils.iterable(dataContext.getNotGeneratedAndNotHiddenAccessPointIterator())) {
                    // With an ESSID in the context, an access point counts only if any of its
                    // measured Wi-Fi radios has a measurement of that known network.
                    if (dataContext.getEssid() != null) {
                        boolean accessPointHasNetwork = accessPoint.getMeasuredWifiRadios().stream()
                                .anyMatch(measuredWifi -> measuredWifi.accessPointMeasurements()
                                        .anyMatch(measurementMatchesRequestedEssid(dataContext)));
                        if (!accessPointHasNetwork) {
                            continue;
                        }
                    }
                    allApplicableRadios.addAll(accessPoint.getRadios());
                }
            }

            // The heatmap tag narrows the candidates for the heatmap type. Only enabled radios are
            // kept, so a disabled but selected radio never reaches TARGET_RADIOS.
            for (Radio radio : CollectionUtils.iterable(heatmapTag.getIncludedRadios(dataContext, allApplicableRadios, heatmapTypeName))) {
                if (radio.isRadioEnabled()) {
                    heatmapRadios.add(radio);
                }
            }

            String showContoursString = heatmapTag.getParameters().get(SHOW_CONTOURS_PARAM);
            if (showContoursString == null) {
                showContours = true;
            } else {
                showContours = Boolean.parseBoolean(showContoursString);
            }
        } else {
            this.heatmapRadios = null;
        }

        // The coverage areas flag wins over an areas tag: it takes every user-defined area of the
        // floor and ignores any selection in the tag.
        if (map != null && tag.isCoverageAreas()) {
            this.areas = dataContext.getDomain().getCapacityRelatedAreaRepository().getAllUserDefinedAreasForMap(map);
        } else if (map != null && tag.getAreas() != null) {
            this.areas = com.sellenia.commons.collections.CollectionUtils.listFrom(tag.getAreas().getIncludedAreas(dataContext));
        } else {
            this.areas = null;
        }

        // Follows the same priority as the areas above, using exclusion areas.
        if (map != null && tag.isCoverageAreas()) {
            this.exclusionAreas = dataContext.getDomain().getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(map);
        } else if (map != null && tag.getExclusionAreas() != null) {
            this.exclusionAreas = com.sellenia.commons.collections.CollectionUtils.listFrom(
                    tag.getExclusionAreas().getIncludedExclusionAreas(dataContext));
        } else {
            this.exclusionAreas = null;
        }

        if (map != null && tag.getAps() != null) {
            this.apsMapping = new HashMap<>();
            DocxVisuAps apsTag = tag.getAps();
            this.accessPoints = new ArrayList<>();
            // An access point from the context is painted alone, and the network filter is not
            // applied to it.
            if (maybeAccessPoint != null) {
                // Access point explicitly set
                this.accessPoints.add(maybeAccessPoint);
            } else {
                for (AccessPoint accessPoint : CollectionUtils.iterable(apsTag.getIncludedAccessPoints(dataContext))) {
                    // The network filter applies only to access points selected by the tag,
                    // dropping those the context marks as not visible.
                    if (dataContext.useNetworkFilter) {
                        if (!dataContext.isVisible(accessPoint)) {
                            continue;
                        }
                    }
                    this.accessPoints.add(accessPoint);
                }
            }
            for (AccessPoint accessPoint : this.accessPoints) {
                // The number comes from the data context, so it matches the numbering used
                // elsewhere in the report.
                apsMapping.put(accessPoint.getId(),
                        (apsTag.isShowNumbers()) ? dataContext.getAccessPointGeneratedNumber(accessPoint) : null);
            }
        } else {
            this.apsMapping = null;
            this.accessPoints = null;
        }

        if (map != null && tag.getSurveyBookmarks() != null) {
            this.bookmarkNumberMapping = new HashMap<>();
            this.bookmarks = new ArrayList<>();
            DocxVisuSurveyBookmarks bmsTag = tag.getSurveyBookmarks();
            // Bookmarks keep the tag's order, and the mapping uses their IDs with a null number
            // when numbers are hidden.
            for (SurveyBookmark bookmark : CollectionUtils.iterable(bmsTag.getIncludedSurveyBookmarks(dataContext))) {
                bookmarks.add(bookmark);
                bookmarkNumberMapping.put(bookmark.getId(),
                        (bmsTag.isShowNumber()) ? dataContext.getSurveyBookmarkGeneratedNumber(bookmark) : null);
            }
        } else {
            this.bookmarkNumberMapping = Collections.emptyMap();
            this.bookmarks = null;
        }

        if (map != null && tag.getCableNotes() != null) {
            this.cables = new ArrayList<>();
            this.cableNoteNumberMapping = new HashMap<>();
            DocxVisuCableNotes cablesTag = tag.getCableNotes();
            for (Cable cable : CollectionUtils.iterable(cablesTag.getIncludedCableNotes(dataContext))) {
                cables.add(cable);
                cableNoteNumberMapping.put(cable.getId(),
                        (cablesTag.isShowNumbers()) ? dataContext.getCableGeneratedNumber(cable) : null);
            }
        } else {
            this.cables = null;
            this.cableNoteNumberMapping = Collections.emptyMap();
        }

        if (map != null && tag.getPictureNotes() != null) {
            this.pictureNotes = new ArrayList<>();
            this.pictureNoteNumberMapping = new HashMap<>();
            DocxVisuPictureNotes pictureNotesTag = tag.getPictureNotes();
            for (MapNoteContainer pictureNote : CollectionUtils.iterable(pictureNotesTag.getIncludedPictureNotes(dataContext))) {
                pictureNotes.add(pictureNote);
                pictureNoteNumberMapping.put(pictureNote.getId(),
                        (pictureNotesTag.isShowNumbers()) ? dataContext.getPictureNoteGeneratedNumber(pictureNote) : null);
            }
        } else {
            this.pictureNotes = null;
            this.pictureNoteNumberMapping = Collections.emptyMap();
        }

        if (map != null && tag.isSurveys()) {
            this.surveys = com.sellenia.commons.collections.CollectionUtils.listFrom(
                    dataContext.getNotGeneratedSurveyIterator(new SurveyByMapSpecification(map)));
        } else {
            this.surveys = null;
        }

        if (map != null && tag.isThroughputs()) {
            // Reuses the survey list when surveys are also painted, so both layers see the same
            // surveys.
            this.surveysForThroughput = (surveys != null) ? surveys :
                    com.sellenia.commons.collections.CollectionUtils.listFrom(
                            dataContext.getNotGeneratedSurveyIterator(new SurveyByMapSpecification(map)));
            if (tag.isThroughputNumbering()) {
                this.throughputsMapping = new HashMap<>();
                // Numbers run across surveys, then sessions, then throughputs. For example,
                // sessions holding 3 and 2 throughputs give 1–3 and then 4–5.
                int running = 1;
                for (Survey survey : surveysForThroughput) {
                    for (ThroughputSession session : CollectionUtils.iterable(survey.getRecording().throughputSessionIterator())) {
                        for (Throughput throughput : CollectionUtils.iterable(session.getThroughputsIterator())) {
                            throughputsMapping.put(throughput, running++);
                        }
                    }
                }
            } else {
                this.throughputsMapping = null;
            }
        } else {
            this.surveysForThroughput = null;
            this.throughputsMapping = null;
        }

        if (map != null && tag.isWalls()) {
            // A wall belongs to this floor when the map of its first point P1 matches; mapId is
            // non-null here because map is.
            this.walls = com.sellenia.commons.collections.CollectionUtils.arrayListFrom(dataContext.getDomain().getWallSegmentRepository()
                    .findAll(wall -> mapId.equals(wall.getP1().getPosition().getMap().getId())));
        } else {
            this.walls = null;
        }

        if (map != null && tag.getAttenuationAreas() != null) {
            // Every attenuation area on the floor is taken; the tag only switches the layer on
            // and, in generate, sets whether labels show.
            this.attenuationAreas = com.sellenia.commons.collections.CollectionUtils.arrayListFrom(dataContext.getDomain().getAttenuationAreaRepository()
                    .findAll(attenuationArea -> mapId.equals(attenuationArea.getMap().getId())));
        } else {
            this.attenuationAreas = null;
        }

        if (map != null && tag.isHolesInFloor()) {
            // Holes in the floor are filtered by their own map ID, the same way as attenuation
            // areas.
            this.holesInFloor = com.sellenia.commons.collections.CollectionUtils.arrayListFrom(dataContext.getDomain().getHoleInFloorRepository().findAll(
                    holeInFloor -> mapId.equals(holeInFloor.getMap().getId())));
        } else {
            this.holesInFloor = null;  
        }

        if (map != null && tag.getInterferers() != null) {
            this.interferers = new ArrayList<>();
            // Interferers are copied from the tag's selection in iteration order, with no
            // numbering.
            for (Interferer interferer : CollectionUtils.iterable(tag.getInterferers().getIncludedInterferers(dataContext))) {
                interferers.add(interferer);
            }
        } else {
            this.interferers = null;  
        }

        // Read even when no heatmap is drawn; generate uses it only for heatmaps that support the
        // global coverage requirement.
        this.requirement = dataContext.getDefaultRequirement();
    }

    /**
     * Requires exactly one floor in the context. None raises a data-unavailable error, and two or
     * more raise a not-unique error.
     */
    private com.sellenia.survey.model.map.Map getUniqueFloorInContext() throws DocxException {
        Iterator<com.sellenia.survey.model.map.Map> iter = dataContext.getFloorsMatchingContext(tagSeg, null);
        if (!iter.hasNext()) {
            throw DocxException.createDataUnavailableInContext(tagSeg, "floor");
        }
        com.sellenia.survey.model.map.Map floor = iter.next();
        if (iter.hasNext()) {
            throw DocxException.createDataNotUniqueInContext(tagSeg, "floor");
        }
        return floor;
    }

    /**
     * Register runnables before generate, since the list is read when the image callback runs;
     * they run in the order added.
     */
    public void addRunWhenGenerated(Runnable runnable) {
        runWhenGenerated.add(runnable);
    }

    /**
     * Strips one "ss-" prefix and then looks the rest up. For example, "ss-snr" becomes "snr" and
     * then SignalToNoiseHeatmapType.NAME. The error reports the type as written in the tag, prefix
     * included.
     */
    private String getHeatmapTypeName(DocxVisuHeatmap heatmapTag) {
        String hmType = heatmapTag.getType();
        if (hmType.startsWith("ss-")) {
            hmType = hmType.substring(3);
        }

        String hmName = HEATMAP_NAME_BY_TAG_NAME.get(hmType);
        if (hmName == null) {
            throw DocxException.createUnknownFieldValue(tagSeg, "heatmap", 
                    "type", heatmapTag.getType());
        }
        return hmName;
    }

    /**
     * Does nothing without a floor or a heatmap. Supported parameters with bad values throw, and
     * unsupported ones are only logged. generate copies parameters as they are, so aliases take
     * effect only if this runs first.
     */
    public void validate(HeatmapReportingSystem reportingSystem, HeatmapReportingSystem.ReportingAnalysisMode mode) {
        if (map == null || heatmapTypeName == null) {
            return;
        }

        // The type found here lets getHeatmapType answer before generate runs.
        heatmapType = reportingSystem.findHeatmapTypeByName(mode, heatmapTypeName);
        SupportedVisualizationOptions visualizationOptions = reportingSystem.getEndUserConfigurableOptionsFor(heatmapType);

        // Iterates over a copy of the key set, because renaming an alias removes and adds keys in
        // the same map.
        for (String paramName : Set.copyOf(tag.getHeatmap().getParameters().keySet())) {
            // The value alias is resolved first, while the old key still exists. The key alias
            // then moves that rewritten value; in reverse order the lookup would find nothing
            // under the removed key.
            String paramValue = handleAndGetValueAlias(paramName);
            paramName = handleAndGetKeyAlias(paramName);
            if (visualizationOptions.getByName(paramName) != null) {
                if (!visualizationOptions.validate(paramName, paramValue)) {
                    throw DocxException.createUnknownFieldValue(tagSeg, "heatmap", paramName, paramValue);
                }
            } else {
                LOGGER.warn("Report template attempted to set visualization parameter \"" + paramName + "\" that is not supported by \"" + heatmapTypeName + "\" heatmap");
            }
        }
    }

    /**
     * Rewrites the stored value in place when it is an alias, for example "very" to "high", so
     * that generate later sees the real value too.
     */
    private String handleAndGetValueAlias(String paramName) {
        String paramValue = tag.getHeatmap().getParameters().get(paramName);
        if (VISUALIZATION_VARIABLE_VALUE_BY_ALIAS.containsKey(paramValue)) {
            String value = VISUALIZATION_VARIABLE_VALUE_BY_ALIAS.get(paramValue);
            tag.getHeatmap().getParameters().put(paramName, value);
            return value;
        }
        return paramValue;
    }

    /**
     * Moves the value from the old name to the new one. If the template already set the new name,
     * the value from the old name overwrites it.
     */
    private String handleAndGetKeyAlias(String paramName) {
        if (VISUALIZATION_VARIABLE_NAME_BY_ALIAS.containsKey(paramName)) {
            Map<String, String> parameters = tag.getHeatmap().getParameters();
            String value = parameters.remove(paramName);
            String key = VISUALIZATION_VARIABLE_NAME_BY_ALIAS.get(paramName);
            parameters.put(key, value);
            return key;
        }
        return paramName;
    }

    /**
     * Returns without an image when no floor was resolved. Otherwise it paints the base map, then
     * the heatmap, then each requested layer in the order written below, and waits for the
     * rendered image.
     */
    public void generate(HeatmapReportingSystem reportingSystem, HeatmapReportingSystem.ReportingAnalysisMode mode,
                         WordprocessingMLPackage wmlp, PerformanceAnalyzer analyzer) {
        if (map == null) {
            return;
        }

        // The tag's resolution width sets the pixel width of the rendered map.
        ReportMapImageBuilder builder = new ReportMapImageBuilder(map, lengthUnitSelection,
                tag.getResolutionWidth(), Optional.of(VISUALIZATION_SCALE_REFERENCE), uiExecutor);
        
        builder.paintMapImage();
        
        if (heatmapTypeName != null) {
            // Timing covers only heatmap creation and painting, under a name made safe for file
            // names.
            analyzer.startTiming("create-heatmap-" + TextUtil.makeValidFilename(heatmapTypeName));
            // The type is looked up again, so generate does not depend on validate having run.
            heatmapType = reportingSystem.findHeatmapTypeByName(mode, heatmapTypeName);
            HeatmapProperties properties = reportingSystem.createProperties(heatmapType);
            // Template parameters go in as strings, after any alias rewriting done by validate.
            for (String paramName :  tag.getHeatmap().getParameters().keySet()) {
                properties.set(paramName, tag.getHeatmap().getParameters().get(paramName));
            }

            SupportedVisualizationOptions visualizationOptions = heatmapType.getEndUserConfigurableOptions();
            if (visualizationOptions.isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)) {
                // The requirement's key is preferred, and its display name is used only when the
                // key is null.
                properties.set(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT.getName(), 
                        requirement.getName().getKey() == null ? requirement.getName().getDisplayName() : requirement.getName().getKey());
            }
            
            if (visualizationOptions.isSupported(ApplicationVisualizationVariables.TARGET_RADIOS)) {
                // heatmapRadios is non-null here, because a heatmap type name is only set when
                // both the floor and the heatmap tag exist.
                properties.set(ApplicationVisualizationVariables.TARGET_RADIOS.getName(), 
                        TargetRadioSetType.TargetRadioSetTypeValue.createRadioSet(heatmapRadios));
            }

            if (visualizationOptions.isSupported(VisualizationVariables.FREQUENCY_BANDS)) {
                // The frequency band filter is supplied only for heatmap types that support it.
                Set filteredBands = tag.getHeatmap().getFilteredBands(dataContext, heatmapTypeName);
                EnabledFrequencyBandsEnumType enabledFrequencyBandsEnumType = new EnabledFrequencyBandsEnumType();
                properties.set(VisualizationVariables.FREQUENCY_BANDS.getName(), enabledFrequencyBandsEnumType.valueFor(filteredBands));
            }
            
            heatmap = reportingSystem.getHeatmap(heatmapType, map, properties);
            // Map-level statistics are kept for getVisualizationStatistics, and radio colours are
            // recorded before painting.
            statistics = heatmap.getVisualizationStatisticsData().getMapStatistics();
            extractRadioPaintsFromAssociationVisualization(heatmap);

            // With no opacity set, alpha stays 179, giving 179/255 ≈ 0.70 opacity.
            int alpha = getAlpha(properties);
            double opacity = alpha/255.0;
            builder.paintHeatmap(heatmap, showContours, opacity);
            analyzer.endTiming();
        }

        if (holesInFloor != null) {
            builder.paintHolesInFloor(holesInFloor, true);
        }

        if (attenuationAreas != null) {
            // attenuationAreas tag can't be null at the same all attenuationAreas is missing.
            boolean showLabel = tag.getAttenuationAreas().isShowLabel();
            builder.paintAttenuationAreas(attenuationAreas, showLabel);
        }

        if (walls != null) {
            builder.paintWalls(walls);
        }
        
        if (areas != null) {
            // Tells the builder whether a heatmap was painted; heatmap remains Heatmap.EMPTY when
            // the tag had none.
            boolean isHeatMapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
            builder.paintAreas(new ArrayList<>(areas), isHeatMapEmpty);
            if (tag.getAreas() != null && tag.getAreas().isShowName()) {
                // Labels combine the painted areas with every exclusion area of the floor, fetched
                // fresh whatever exclusion areas were selected.
                List<ExclusionArea> exclusionAreasForMap = dataContext.getDomain().getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(map);
                builder.paintLabels(ListUtils.union(areas, exclusionAreasForMap));
            }
        }

        if (exclusionAreas != null) {
            boolean isHeatMapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
            builder.paintExclusionAreas(new ArrayList<>(exclusionAreas), isHeatMapEmpty);
        }

        if (surveys != null) {
            builder.paintSurveys(surveys);
        }

        if (surveysForThroughput != null) {
            builder.paintThroughputs(surveysForThroughput, throughputsMapping);
        }

        if (cables != null) {
            // cables tag can't be null at the same all cableNotes is missing.
            DocxVisuCableNotes tagCableNotes = tag.getCableNotes();
            // Cable notes and picture notes share one builder method, each passing null for the
            // other kind; only cables take a length unit.
            builder.paintNoteContainers(cables, cableNoteNumberMapping, null, null, 
                    tagCableNotes.isShowDescription(), tagCableNotes.getLengthUnit());
        }
        
        if (pictureNotes != null) {
            // pictureNotes tag can't be null at the same all pictureNotes is missing.
            DocxVisuPictureNotes tagPictureNotes = tag.getPictureNotes();
            builder.paintNoteContainers(null, null, pictureNotes, pictureNoteNumberMapping, 
                    tagPictureNotes.isShowDescription(), null);
        }
        
        if (bookmarks != null) {
            DocxVisuSurveyBookmarks tagBookmarks = tag.getSurveyBookmarks();
            builder.paintSurveyBookmarks(bookmarks, bookmarkNumberMapping, tagBookmarks.isShowDescription());
        }

        if (apsMapping != null) {
            DocxVisuAps tagAps = tag.getAps();
            // The two literal flags are fixed for every report and are not taken from the tag.
            builder.paintAccessPoints(accessPoints, apsMapping, tagAps.getScale(), tagAps.isShowAntennas(),
                    tagAps.isShowName(), tagAps.isShowRadios(), tagAps.isShowCustomColors(), true, 
                    tagAps.isShowWideChannels(), false);
        }
        
        if (interferers != null) {
            builder.paintInterferers(interferers);
        }

        // The latch lets generate block until the image callback finishes, whether the builder
        // calls it on this thread or later on another, such as one reached through uiExecutor.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        // Render final image
        builder.writeToImage(image -> {
            try {
                Inline inlineImage = EssDocxUtils.createInlineImage(tagSeg, wmlp, image);
                // The aspect ratio is height over width, for example 768/1024 = 0.75, so scaling
                // to the tag's size keeps the image's proportions.
                double aspectRatio = (double) image.getHeight() / image.getWidth();
                EssDocxUtils.scaleImage(tag.getWidthInMillis(), tag.getHeightInMillis(), aspectRatio, inlineImage);
                EssDocxUtils.addInlineImageToParagraph(paragraph, index, inlineImage);
                // Runs only after a successful insertion; an exception above skips the runnables
                // but still releases the latch.
                for (Runnable runnable : runWhenGenerated) {
                    runnable.run();
                }
            } finally {
                // Counting down in finally keeps generate from waiting the full timeout when
                // building or inserting the image throws.
                countDownLatch.countDown();
            }
        });

        try {
            // A render that has not finished after 10 minutes, or an interrupt, is turned into a
            // RuntimeException.
            if (!countDownLatch.await(10, TimeUnit.MINUTES)) {
                throw new RuntimeException("Timed out while rendering image");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while rendering image", e);
        }
    }

    /**
     * Starts at 179 and is replaced only when the properties are a HeatmapPropertiesImp carrying
     * an opacity value, parsed by Opacity from its string form.
     */
    private int getAlpha(HeatmapProperties properties) {
        int alpha = 179;
        if (properties instanceof HeatmapPropertiesImp) {
            HeatmapPropertiesImp heatmapPropertiesImp = (HeatmapPropertiesImp) properties;
            VisualizationVariableValue opacity = heatmapPropertiesImp.get(ApplicationVisualizationVariables.VISUALIZATION_OPACITY);
            if (opacity != null) {
                String opacityString = opacity.toString();
                Opacity opacity1 = new Opacity(opacityString);
                alpha = opacity1.getAlpha();
            }
        }
        return alpha;
    }

    /**
     * Acts only on heatmaps whose levels use AssociatedAccessPointUnitFormat. Each level with a
     * radio records that level's paint, and a later level for the same radio overwrites an earlier
     * one.
     */
    private void extractRadioPaintsFromAssociationVisualization(Heatmap heatmap) {
        if (heatmap == Heatmap.EMPTY) {
            return;
        }

        Levels levels = heatmap.getLevels();
        Object unitFormat = levels.getUnitFormat();
        if (unitFormat instanceof AssociatedAccessPointUnitFormat) {
            AssociatedAccessPointUnitFormat associationVisualization = (AssociatedAccessPointUnitFormat) unitFormat;
            for (int i = 0; i < levels.getLevelCount(); i++) {
                Level level = levels.getLevel(i);
                Radio associatedRadio = associationVisualization.getRadioForLevel(level);
                if (associatedRadio != null) {
                    associatedAccessPointRadioPaintMap.put(associatedRadio, level.getPaint());
                }
            }
        }
    }

    /**
     * Null for radios without a level, and for every radio until generate has built an associated
     * access point heatmap.
     */
    public Paint getPaintForRadio(Radio radio) {
        return associatedAccessPointRadioPaintMap.get(radio);
    }

    /**
     * Null when there was no floor or no heatmap tag.
     */
    public String getHeatmapTypeName() {
        return heatmapTypeName;
    }

    public VisualizationStatisticsData getVisualizationStatistics() {
        return statistics;
    }

    /**
     * Null when numbering is off or the throughput was not numbered in the constructor.
     */
    public Integer getThroughputsMapping(Throughput throughput) {
        return throughputsMapping == null ? null : throughputsMapping.get(throughput);
    }

    /**
     * Any heatmap type without a "pos-" prefix counts as site survey mode; without a heatmap tag
     * the answer is false.
     */
    public boolean isSiteSurveyAnalysisMode() {
        if (tag.getHeatmap() != null) {
            return !tag.getHeatmap().getType().startsWith("pos-");
        }
        return false;
    }
    
    /**
     * Heatmap.EMPTY until generate builds a heatmap.
     */
    public Heatmap getHeatmap() {
        return heatmap;
    }
    
    /**
     * Null until validate or generate has looked the type up.
     */
    public HeatmapType getHeatmapType() {
        return heatmapType;
    }

    /**
     * The floor resolved by the constructor, or null when none was found.
     */
    public com.sellenia.survey.model.map.Map getFloor() {
        return map;
    }

    public DocxTagSegment getTagSeg() {
        return tagSeg;
    }

    public P getParagraph() {
        return paragraph;
    }

    public DocxVisualizationTag getTag() {
        return tag;
    }

    /**
     * Used only when the context ESSID is non-null. It matches measurements of known networks
     * only, and equals makes the SSID comparison exact and case-sensitive.
     */
    private static Predicate<AccessPointMeasurement> measurementMatchesRequestedEssid(DataContext dataContext) {
        return apm -> apm.getNetwork().isKnown() && dataContext.getEssid().equals(apm.getNetwork().getSsid());
    }
}
