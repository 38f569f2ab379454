/*
 * Renders one floor-plan picture for a visualization tag in a Word report template and inserts it
 * into the tag's paragraph. The constructor resolves a single floor from the data context and
 * gathers, for each layer the tag asks for, the items to draw and their display numbers. It throws
 * when the floor is missing or not unique. validate checks the heatmap parameters against the
 * options the heatmap type exposes. generate builds the heatmap properties, has a
 * ReportMapImageBuilder paint the base map, the heatmap and then each overlay, and blocks until an
 * image callback has inserted the scaled picture; afterwards the getters expose the heatmap, its
 * statistics and the association paint per radio.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.performance.PerformanceAnalyzer;
import com.sellenia.sitesurvey.heatmap.HeatmapProperties;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem;
import com.sellenia.sitesurvey.heatmap.HeatmapReportingSystem.ReportingAnalysisMode;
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
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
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
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.options.EnabledFrequencyBandsEnumType;
import com.sellenia.visualization.options.SupportedVisualizationOptions;
import com.sellenia.visualization.options.VisualizationVariableValue;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.LengthUnitSetting;

import java.awt.Font;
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

import org.apache.log4j.Logger;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.Graphic;
import org.docx4j.dml.GraphicData;
import org.docx4j.dml.picture.Pic;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.P;

/**
 * Holds the layers chosen for one visualization tag. A list or mapping field left null after
 * construction means that layer is not drawn, and a null floor makes generate do nothing at all.
 */
public class DocxVisualization {

	/**
	 * Reference width passed to the map image builder when rendering
	 * the base map image.
	 */
	private static final double VISUALIZATION_SCALE_REFERENCE = 1024;

	/**
	 * Bold sans-serif font, 11 pt.
	 */
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 11);

	public static final Logger LOGGER = Logger.getLogger(DocxVisualization.class);

	/**
	 * Tag names used in the template's heatmap type attribute; the template may prefix them with
	 * "ss-", which getHeatmapTypeName strips before the lookup.
	 */
	public static final String SS_ASSOCIATED_AP = "associated-ap";
	public static final String SS_CAP_CLI_PER_AP_ = "cap-cli-per-ap";
	public static final String SS_CAP_HEALTH = "cap-health";
	public static final String SS_CH_BANDWIDTH = "ch-bandwidth";
	public static final String SS_CH_COVERAGE = "ch-coverage";
	public static final String SS_CH_INTERFERENCE = "ch-interference";
	/**
	 * "ch-overlap" is not a primary key of the lookup table; it is only added as an alias, so
	 * reverse lookups for the channel overlap heatmap give "ch-interference".
	 */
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
	public static final String SS_DIFF_INTERFERENCE = "diff-interference";
	public static final String SS_DIFF_SIG_STRENGTH = "diff-sig-strength";
	public static final String SS_DIFF_NUMBER_OF_APS = "diff-number-of-aps";
	public static final String SS_AIRTIME_UTILIZATION = "airtime-utilization";
	public static final String SS_BLUETOOTH_SIG_STRENGTH = "bluetooth-sig-strength";
	public static final String SS_BLUETOOTH_COVERAGE = "bluetooth-coverage";
	public static final String SS_INTERFERERS = "interferers";

	/**
	 * Heatmap parameter read by the constructor to switch contour lines; generate also copies it
	 * into the heatmap properties along with every other parameter.
	 */
	public static final String SHOW_CONTOURS_PARAM = "show-contours";

    /**
     * Tag name, without the "ss-" prefix, to heatmap type name; unmodifiable after static
     * initialization.
     */
    public static final Map<String, String> HEATMAP_NAME_BY_TAG_NAME;
    /**
     * Reverse lookup, e.g. InterferenceHeatmapType.NAME gives back "noise", never the alias
     * "interference".
     */
    public static final Map<String, String> TAG_NAME_BY_HEATMAP_NAME;
    /**
     * Renames template parameter keys to visualization variable names; checkForKeyAlias applies it
     * in both validate and generate.
     */
    public static final HashMap<String, String> VISUALIZATION_VARIABLE_NAME_BY_ALIAS = new HashMap<String, String>();
	static {
		// Filled in a temporary map so the public fields can be wrapped as unmodifiable once all
		// entries are in.
		Map<String, String> tmp = new HashMap<String, String>();
        tmp.put(SS_ASSOCIATED_AP, AssociatedAccessPointHeatmapType.NAME);
        tmp.put(SS_CAP_CLI_PER_AP_, CapacityDistributionHeatmapType.NAME);
        tmp.put(SS_CAP_HEALTH, CapacityHealthHeatmapType.NAME);
        tmp.put(SS_CH_BANDWIDTH, MaximumChannelBandwidthHeatmapType.NAME );
        tmp.put(SS_CH_COVERAGE, ChannelColoringHeatmapType.NAME);
        tmp.put(SS_CH_INTERFERENCE, ChannelOverlapHeatmapType.NAME );
        tmp.put(SS_DATA_RATE, DataRateHeatmapType.NAME);
        tmp.put(SS_NOISE, InterferenceHeatmapType.NAME);
        tmp.put(SS_NW_HEALTH, NetworkHealthHeatmapType.NAME);
        tmp.put(SS_NW_ISSUES, NetworkIssuesHeatmapType.NAME);
        tmp.put(SS_NUMBER_OF_APS, NumberOfAccessPointsHeatmapType.NAME );
        tmp.put(SS_PACKET_LOSS, PingPacketLossHeatmapType.NAME);
        tmp.put(SS_RTT, PingRoundTripTimeHeatmapType.NAME);
        tmp.put(SS_SIG_STRENGTH, SignalStrengthHeatmapType.NAME);
        // The secondary and tertiary names are trimmed, so the reverse map is keyed by the trimmed
        // form.
        tmp.put(SS_SECONDARY_SIG_STRENGTH, SecondarySignalStrengthHeatmapType.NAME.trim());
        tmp.put(SS_TERTIARY_SIG_STRENGTH, TertiarySignalStrengthHeatmapType.NAME.trim());
        tmp.put(SS_SNR, SignalToNoiseHeatmapType.NAME);
        tmp.put(SS_THROUGHPUT, MaxThroughputHeatmapType.NAME);
        tmp.put(SS_JITTER, ThroughputJitterHeatmapType.NAME);
        tmp.put(SS_SPECTRUM_UTILIZATION, SpectrumUtilizationHeatmapType.NAME);
        tmp.put(SS_SPECTRUM_CHANNEL_POWER, SpectrumChannelPowerHeatmapType.NAME);
        tmp.put(SS_DIFF_SIG_STRENGTH, DiffSignalStrengthHeatmapType.NAME);
        tmp.put(SS_AIRTIME_UTILIZATION, UniformApplMediumUsageHeatmapType.PRODUCTION_NAME);
        tmp.put(SS_INTERFERERS, InterfererHeatmapType.NAME);
        tmp.put(SS_BLUETOOTH_COVERAGE, BluetoothCoverageHeatmapType.NAME);
        Map<String, String> reverseTmp = new HashMap<String, String>();
        // Each primary tag maps to a distinct heatmap name, so inverting loses nothing; a second
        // primary tag for the same heatmap would leave the kept tag up to HashMap iteration order.
        for(String key : tmp.keySet()) {
        	reverseTmp.put(tmp.get(key), key);
        }

        // Alias tag names, added after building the reverse map so it keeps the primary tag names
        tmp.put("ch-overlap", ChannelOverlapHeatmapType.NAME);
        tmp.put("interference", InterferenceHeatmapType.NAME);

		HEATMAP_NAME_BY_TAG_NAME = Collections.unmodifiableMap(tmp);
		TAG_NAME_BY_HEATMAP_NAME = Collections.unmodifiableMap(reverseTmp);
		// Lets templates write "ch-overlap-mode" for the variable named "ch-interference-mode".
		VISUALIZATION_VARIABLE_NAME_BY_ALIAS.put("ch-overlap-mode", "ch-interference-mode");
    }

    private final DocxTagSegment tagSeg;
	private final P paragraph;
	private final DocxVisualizationTag tag;
	private final DataContext dataContext;
	private final com.sellenia.survey.model.map.Map map;
	private final String heatmapTypeName;
	/**
	 * Enabled radios the heatmap is built for; null when no heatmap is requested or no floor was
	 * found.
	 */
	private final Set<Radio> heatmapRadios;
	private final List<AccessPoint> accessPoints;
	/**
	 * Access point id to display number, with null values when numbering is off; the map itself
	 * being null is what makes generate skip the access point layer.
	 */
	private final Map<ID, Integer> apsMapping;
	private final List<SurveyBookmark> bookmarks;
	/**
	 * Unlike the access point mapping, this and the other note number maps fall back to an empty
	 * map, and only the item lists decide whether the layer is painted.
	 */
	private final Map<ID, Integer> bookmarkNumberMapping;
	private final List<Cable> cables;
	private final Map<ID, Integer> cableNoteNumberMapping;
	private final List<PictureNote> pictureNotes;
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
	 * Running throughput number starting at 1 across all surveys of the floor; null unless
	 * throughput numbering is on.
	 */
	private final Map<Throughput, Integer> throughputsMapping;
	private final LengthUnitSetting lengthUnitSelection;
	/**
	 * Assigned by validate and again by generate; null until one of them runs.
	 */
	private HeatmapType heatmapType = null;
	private final Requirement requirement;
	/**
	 * Content count of the paragraph at construction time; generate passes it to
	 * addInlineImageToParagraph as the insertion index.
	 */
	private final int index;
	private final Executor uiExecutor;
    private boolean showContours = false;

	/**
	 * Starts as Heatmap.EMPTY rather than null, so the area painters and the radio paint
	 * extraction get a value even when no heatmap is requested.
	 */
	private Heatmap heatmap = Heatmap.EMPTY;
	/**
	 * Filled only when the generated heatmap uses the associated access point unit format; stays
	 * empty otherwise.
	 */
	private final Map<Radio, Paint> associatedAccessPointRadioPaintMap = new HashMap<Radio, Paint>();
	/**
	 * Null until generate has built a heatmap.
	 */
	private VisualizationStatisticsData statistics = null;

	/**
	 * Resolves the floor and loads every requested layer eagerly, so repository queries and
	 * numbering happen here and generate only paints; each final field is assigned on every
	 * branch.
	 */
	public DocxVisualization(DataContext dataContext, DocxTagSegment tagSeg, P paragraph, DocxVisualizationTag tag, LengthUnitSetting lengthUnitSelection, Executor uiExecutor) {
	    this.dataContext = dataContext;
		this.tagSeg = tagSeg;
		this.paragraph = paragraph;
		this.tag = tag;
		this.lengthUnitSelection = lengthUnitSelection;
		this.uiExecutor = uiExecutor;
		this.index = paragraph.getContent().size();

		com.sellenia.survey.model.map.Map map = null;

		Radio radio = dataContext.getRadio();
		// A radio in the context takes precedence over an access point; the radio's owner then
		// supplies the floor.
		AccessPoint accessPoint = radio != null ? radio.getOwner() : dataContext.getAccessPoint();
		if (accessPoint != null) {
			Position position = accessPoint.getPosition();
			// An access point without a known position leaves the floor null, which turns off
			// every layer and makes generate return without inserting a picture.
			map = (position == null || position.isUnknown()) ? null : position.getMap();
		} else {
			// Without an access point exactly one floor must match: none throws a data-unavailable
			// error, two or more throw a data-not-unique error.
			Iterator<com.sellenia.survey.model.map.Map> mapIter = dataContext.getFloorsMatchingContext(tagSeg, null);
			if (!mapIter.hasNext()) {
				throw DocxException.createDataUnavailableInContext(tagSeg, "floor");
			}
			map = mapIter.next();
			if (mapIter.hasNext()) {
				throw DocxException.createDataNotUniqueInContext(tagSeg, "floor");
			}
		}
		ID mapID = map == null ? null : map.getId();

		if (map != null && tag.getHeatmap() != null) {
			DocxVisuHeatmap heatmap = tag.getHeatmap();
			// Throws for an unknown heatmap type before any radio is collected.
			heatmapTypeName = getHeatmapTypeName(heatmap);

			heatmapRadios = new HashSet<Radio>();
			List<Radio> radios = new LinkedList<Radio>();
			// Candidates are the context radio alone, else all radios of the context access point,
			// else all radios of every access point in the repository.
			if (radio != null) {
				radios.add(radio);
			} else if (accessPoint != null) {
				radios.addAll(accessPoint.getRadios());
			} else {
				Iterator<AccessPoint> apsIt = dataContext.getDomain().getAccessPointRepository().findAll();
				while (apsIt.hasNext()) {
					AccessPoint ap = apsIt.next();
					// With an ESSID in the context, an access point is kept only if one of its
					// measured Wi-Fi radios has a measurement on a known network with that SSID;
					// without an ESSID every access point qualifies.
					if (dataContext.getEssid() == null || ap.getMeasuredWifiRadios().stream()
							.anyMatch(mr -> mr.accessPointMeasurements()
									.anyMatch(a -> a.getNetwork().isKnown() && dataContext.getEssid().equals(a.getNetwork().getSsid()))
					                )) {
						radios.addAll(ap.getRadios());
					}
				}
			}

			// The tag's own radio selection narrows the candidates, and disabled radios are
			// dropped, so the set may end up empty.
			Iterator<Radio> radioIter = heatmap.getIncludedRadios(dataContext, radios, heatmapTypeName);
			while (radioIter.hasNext()) {
				Radio r = radioIter.next();
				if (r.isRadioEnabled()) {
					heatmapRadios.add(r);
				}
			}
			// Contours default to on when the parameter is absent; otherwise Boolean.parseBoolean
			// applies, so any value except "true" in any letter case turns them off, e.g. "yes"
			// gives false.
			String showContoursParam = heatmap.getParameters().get(SHOW_CONTOURS_PARAM);
			if (showContoursParam==null) {
			    this.showContours = true;
			} else {
			    this.showContours = Boolean.parseBoolean(showContoursParam);
			}
		} else {
			heatmapTypeName = null;
			heatmapRadios = null;
		}

		// The coverage-areas flag takes precedence: it loads every user-defined area of the floor
		// and ignores the tag's own area selection.
		if (map != null && tag.isCoverageAreas()) {
			areas = dataContext.getDomain().getCapacityRelatedAreaRepository().getAllUserDefinedAreasForMap(map);
		} else if (map != null && tag.getAreas() != null) {
			areas = CollectionUtils.listFrom(tag.getAreas().getIncludedAreas(dataContext));
		} else {
			areas = null;
		}
                // Same precedence for exclusion areas: coverage areas load all of them for the
                // floor.
                if (map != null && tag.isCoverageAreas()) {
                        exclusionAreas = dataContext.getDomain().getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(map);
                } else if (map != null && tag.getExclusionAreas() != null) {
                        exclusionAreas = CollectionUtils.listFrom(tag.getExclusionAreas().getIncludedExclusionAreas(dataContext));
                } else {
                        exclusionAreas = null;
                }

		if (map != null && tag.getAps() != null) {
			apsMapping = new HashMap<ID, Integer>();
			DocxVisuAps apsTag = tag.getAps();
			accessPoints = new ArrayList<AccessPoint>();
			// An access point in the context limits the layer to that one, ignoring the tag's
			// access point selection.
			if (accessPoint != null) {
				accessPoints.add(accessPoint);
			} else {
				Iterator<AccessPoint> apsIt = apsTag.getIncludedAccessPoints(dataContext);
				while (apsIt.hasNext()) {
					AccessPoint ap = apsIt.next();
					accessPoints.add(ap);
				}
			}
			for (AccessPoint ap : accessPoints) {
				// When numbering is on the generated number is unboxed, so the data context must
				// supply one for each access point; when off the value is null, which HashMap
				// accepts.
				apsMapping.put(ap.getId(), apsTag.isShowNumbers() ? dataContext.getAccessPointGeneratedNumber(ap).intValue() : null);
			}
		} else {
			apsMapping = null;
			accessPoints = null;
		}

		if (map != null && tag.getSurveyBookmarks() != null) {
		    bookmarkNumberMapping = new HashMap<ID, Integer>();
			bookmarks = new ArrayList<SurveyBookmark>();
			DocxVisuSurveyBookmarks bookmarksTag = tag.getSurveyBookmarks();
			Iterator<SurveyBookmark> bookmarksIt = bookmarksTag.getIncludedSurveyBookmarks(dataContext);
			while (bookmarksIt.hasNext()) {
				SurveyBookmark b = bookmarksIt.next();
				bookmarks.add(b);
			}
			for (SurveyBookmark b : bookmarks) {
				bookmarkNumberMapping.put(b.getId(), bookmarksTag.isShowNumber() ? dataContext.getSurveyBookmarkGeneratedNumber(b).intValue() : null);
			}
		} else {
			bookmarks = null;
			// Empty instead of null so lookups by id need no null check.
			bookmarkNumberMapping = Collections.emptyMap();
		}

		if (map != null && tag.getCableNotes() != null) {
			cables = new ArrayList<Cable>();
			cableNoteNumberMapping = new HashMap<ID, Integer>();
			DocxVisuCableNotes cablesTag = tag.getCableNotes();
			Iterator<Cable> bookmarksIt = cablesTag.getIncludedCableNotes(dataContext);
			while (bookmarksIt.hasNext()) {
				cables.add(bookmarksIt.next());
			}
			for (Cable c : cables) {
				cableNoteNumberMapping.put(c.getId(), cablesTag.isShowNumbers() ? dataContext.getCableGeneratedNumber(c).intValue() : null);
			}
		} else {
			cables = null;
			cableNoteNumberMapping = Collections.emptyMap();
		}

		if (map != null && tag.getPictureNotes() != null) {
			pictureNotes = new ArrayList<PictureNote>();
			pictureNoteNumberMapping = new HashMap<ID, Integer>();
			DocxVisuPictureNotes pictureNotesTag = tag.getPictureNotes();
			Iterator<PictureNote> pictureNotesIt = pictureNotesTag.getIncludedPictureNotes(dataContext);
			while (pictureNotesIt.hasNext()) {
				pictureNotes.add(pictureNotesIt.next());
			}
			for (PictureNote p : pictureNotes) {
				pictureNoteNumberMapping.put(p.getId(), pictureNotesTag.isShowNumbers() ? dataContext.getPictureNoteGeneratedNumber(p).intValue() : null);
			}
		} else {
			pictureNotes = null;
			pictureNoteNumberMapping = Collections.emptyMap();
		}

		if (map != null && tag.isSurveys()) {
			surveys = CollectionUtils.listFrom(dataContext.getDomain().getSurveyRepository().findAll(new SurveyByMapSpecification(map)));
		} else {
			surveys = null;
		}

		if (map != null && tag.isThroughputs()) {
			// Reuses the survey list when the survey layer already loaded it, saving a second
			// repository query.
			surveysForThroughput = (surveys != null) ? surveys : CollectionUtils.listFrom(dataContext.getDomain().getSurveyRepository().findAll(new SurveyByMapSpecification(map)));
			if (tag.isThroughputNumbering()) {
				throughputsMapping = new HashMap<Throughput, Integer>();
				// Numbers follow survey order, then session order, then throughput order; e.g. two
				// surveys with two throughputs each give 1, 2, 3, 4. This local shadows the index
				// field.
				int index = 1;
				for (Survey s : surveysForThroughput) {
					Iterator<ThroughputSession> throughputSessionIter = s.getRecording().throughputSessionIterator();
					while (throughputSessionIter.hasNext()) {
						ThroughputSession throughputSession = throughputSessionIter.next();
						Iterator<Throughput> throughputIter = throughputSession.getThroughputsIterator();
						while (throughputIter.hasNext()) {
							Throughput throughput = throughputIter.next();
							throughputsMapping.put(throughput, index++);
						}
					}
				}
			} else {
				throughputsMapping = null;
			}
		} else {
			surveysForThroughput = null;
			throughputsMapping = null;
		}

		// The anonymous specifications below need an effectively final id; it is non-null whenever
		// the floor is.
		final ID mid = mapID;
		if (map != null && tag.isWalls()) {
			walls = CollectionUtils.arrayListFrom(dataContext.getDomain().getWallSegmentRepository().findAll(new Specification<WallSegment>() {
				@Override
				public boolean matches(WallSegment e) {
					// A wall belongs to the floor of its first endpoint.
					return mid.equals(e.getP1().getPosition().getMap().getId());
				}
			}));
		} else {
			walls = null;
		}

		if (map != null && tag.getAttenuationAreas() != null) {
			attenuationAreas = CollectionUtils.arrayListFrom(dataContext.getDomain().getAttenuationAreaRepository().findAll(new Specification<AttenuationArea>() {
				@Override
				public boolean matches(AttenuationArea e) {
					return mid.equals(e.getMap().getId());
				}
			}));
		} else {
			attenuationAreas = null;
		}

		if (map != null && tag.isHolesInFloor()) {
			holesInFloor = CollectionUtils.arrayListFrom(dataContext.getDomain().getHoleInFloorRepository().findAll(new Specification<HoleInFloor>() {
				@Override
				public boolean matches(HoleInFloor e) {
					return mid.equals(e.getMap().getId());
				}
			}));
		} else {
			holesInFloor = null;
		}

		if (map != null && tag.getInterferers() != null) {
			interferers = new ArrayList<Interferer>();
			Iterator<Interferer> interferersIt = tag.getInterferers().getIncludedInterferers(dataContext);
			while (interferersIt.hasNext()) {
				interferers.add(interferersIt.next());
			}
		} else {
			interferers = null;
		}

		// Read even when no heatmap is drawn; generate uses it only for heatmap types that support
		// the global coverage requirement.
		this.requirement = dataContext.getDefaultRequirement();

		// Stored last; until here the constructor works with a local of the same name.
		this.map = map;
	}

	/**
	 * Run inside the image callback after the picture has been inserted, in the order they were
	 * added.
	 */
	private final List<Runnable> runWhenGenerated = new LinkedList<Runnable>();

	/**
	 * Only callbacks registered before generate's image callback runs are invoked for this
	 * picture.
	 */
	public void addRunWhengenerated(Runnable r) {
		this.runWhenGenerated.add(r);
	}

	/**
	 * Strips an optional "ss-" prefix and looks up the rest; e.g. "ss-snr" and "snr" both give
	 * SignalToNoiseHeatmapType.NAME, and an unknown type throws quoting the text as written in the
	 * template.
	 */
	private String getHeatmapTypeName(DocxVisuHeatmap heatmap) {
		String type = heatmap.getType();
		String heatmapTypeName = null;
		if (type.startsWith("ss-")) {
			type = type.substring(3);
		}
		heatmapTypeName = HEATMAP_NAME_BY_TAG_NAME.get(type);
		if (heatmapTypeName == null) {
			throw DocxException.createUnknownFieldValue(tagSeg, "heatmap", "type", heatmap.getType());
		}
		return heatmapTypeName;
	}

	/**
	 * Runs only when a floor and a heatmap are present. Each key is aliased first; a supported
	 * option must accept its value or an exception names the aliased key and value, while
	 * unsupported keys are only logged and still reach the properties in generate.
	 */
	public void validate(HeatmapReportingSystem heatmapReportingSystem, ReportingAnalysisMode analysisMode) {
		if (map != null && heatmapTypeName != null) {
			heatmapType = heatmapReportingSystem.findHeatmapTypeByName(analysisMode, heatmapTypeName);
			SupportedVisualizationOptions endUserOptions = heatmapReportingSystem.getEndUserConfigurableOptionsFor(heatmapType);
			for (String key : tag.getHeatmap().getParameters().keySet()) {
				String value = tag.getHeatmap().getParameters().get(key);
				key= checkForKeyAlias(key);
				if (endUserOptions.getByName(key) != null) {
					 if (!endUserOptions.validate(key, value)) {
						 endUserOptions.validate(key, value);
						throw DocxException.createUnknownFieldValue(tagSeg, "heatmap", key, value);
					}
				} else {
					LOGGER.warn("Report template attempted to set visualization parameter \"" + key + "\" that is not supported by \"" + heatmapTypeName + "\" heatmap");
				}
			}
		}
	}

	/**
	 * Returns the aliased variable name, or the key unchanged when it has no alias.
	 */
	private String checkForKeyAlias(String key){
		if (VISUALIZATION_VARIABLE_NAME_BY_ALIAS.containsKey(key)) {
			return VISUALIZATION_VARIABLE_NAME_BY_ALIAS.get(key);
		}
		return key;
	}

	/**
	 * Returns without inserting anything when no floor was resolved; otherwise paints the base
	 * map, the optional heatmap and the overlays, then blocks until the picture is in the
	 * paragraph.
	 */
	public void generate(HeatmapReportingSystem heatmapReportingSystem, ReportingAnalysisMode analysisMode,
	        WordprocessingMLPackage wmlp, PerformanceAnalyzer performanceAnalyzer) {

		if (map == null) {
			return;
		}

		// Rendered at the tag's resolution width with 1024 as the scale reference.
		ReportMapImageBuilder builder = new ReportMapImageBuilder(map, lengthUnitSelection,
		        tag.getResolutionWidth(), Optional.of(VISUALIZATION_SCALE_REFERENCE), uiExecutor);
		builder.paintMapImage();

		if (heatmapTypeName != null) {
			performanceAnalyzer.startTiming("create-heatmap-" + TextUtil.makeValidFilename(heatmapTypeName));
			// Looked up again so generate does not depend on validate having been called.
			heatmapType = heatmapReportingSystem.findHeatmapTypeByName(analysisMode, heatmapTypeName);
			HeatmapProperties properties = heatmapReportingSystem.createProperties(heatmapType);
			// Every template parameter is copied under its aliased name, including unsupported
			// ones and the contour switch.
			Iterator<String> paramIt = tag.getHeatmap().getParameters().keySet().iterator();
			while (paramIt.hasNext()) {
				String key = paramIt.next();
				String value = tag.getHeatmap().getParameters().get(key);
				properties.set(checkForKeyAlias(key), value);
			}
			if (heatmapType.getEndUserConfigurableOptions().isSupported(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT)) {
				// The requirement is identified by its name key, falling back to its display name
				// when the key is null.
				properties.set(ApplicationVisualizationVariables.GLOBAL_COVERAGE_REQUIREMENT.getName(), (requirement.getName().getKey() == null) ? requirement.getName().getDisplayName() : requirement.getName().getKey());
			}
			if (heatmapType.getEndUserConfigurableOptions().isSupported(ApplicationVisualizationVariables.TARGET_RADIOS)) {
				// Limits the heatmap to the radios collected in the constructor.
				properties.set(ApplicationVisualizationVariables.TARGET_RADIOS.getName(), TargetRadioSetType.TargetRadioSetTypeValue.createRadioSet(heatmapRadios));
			}
			if (heatmapType.getEndUserConfigurableOptions().isSupported(VisualizationVariables.FREQUENCY_BANDS)) {
				Set frequencyBands = tag.getHeatmap().getFilteredBands(dataContext, heatmapTypeName);
				properties.set(VisualizationVariables.FREQUENCY_BANDS.getName(), new EnabledFrequencyBandsEnumType().valueFor(frequencyBands));
			}
			heatmap = heatmapReportingSystem.getHeatmap(heatmapType, map, properties);
			// Statistics and radio paints are captured right after building, so the getters are
			// valid once generate returns.
			statistics = heatmap.getVisualizationStatisticsData().getMapStatistics();
			extractRadioPaintsFromAssociationVisualization(heatmap);

			// Alpha is on a 0 to 255 scale and dividing by 255d gives the opacity fraction; the
			// default 180 becomes about 0.706.
			int alpha = getAlpha(properties);
			builder.paintHeatmap(heatmap, showContours, alpha/255d);

			performanceAnalyzer.endTiming();
		}

		// Overlays are requested in this fixed order after the heatmap: holes, attenuation areas,
		// walls, areas, exclusion areas, surveys, throughputs, cable notes, picture notes,
		// bookmarks, access points, interferers.
		if (holesInFloor != null) {
			builder.paintHolesInFloor(holesInFloor, true);
		}
		if (attenuationAreas != null) {
			builder.paintAttenualtionAreas(attenuationAreas, tag.getAttenuationAreas().isShowLabel());
		}
		if (walls != null) {
			builder.paintWalls(walls);
		}
		if (areas != null) {
			// The area painters are told whether the heatmap is empty; with no heatmap requested
			// the field is still Heatmap.EMPTY.
			boolean heatmapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
			// Names are shown only when the tag has an area selection, so areas loaded through the
			// coverage-areas flag are painted without names.
			builder.paintAreas(new ArrayList<>(areas), (tag.getAreas() != null ? tag.getAreas().isShowName() : false), heatmapEmpty);
		}
		if (exclusionAreas != null) {
			boolean heatmapEmpty = CapacityRelatedAreaService.isHeatmapEmpty(heatmap);
			builder.paintExclusionAreas(new ArrayList<>(exclusionAreas), heatmapEmpty);
		}
		if (surveys != null) {
			builder.paintSurveys(surveys);
		}
		if (surveysForThroughput != null) {
			builder.paintThroughputs(surveysForThroughput, throughputsMapping);
		}
		if (cables != null) {
			DocxVisuCableNotes cablesTag = tag.getCableNotes();
			// Cable and picture notes share one painter; each call passes null for the other kind
			// of note.
			builder.paintCustomNotes(cables, cableNoteNumberMapping, null, null, cablesTag.isShowDescription(), cablesTag.getLengthUnit());
		}
		if (pictureNotes != null) {
			DocxVisuPictureNotes pictureNotesTag = tag.getPictureNotes();
			builder.paintCustomNotes(null, null, pictureNotes, pictureNoteNumberMapping, pictureNotesTag.isShowDescription(), null);
		}
		if (bookmarks != null) {
			DocxVisuSurveyBookmarks surveyBookmarkTag = tag.getSurveyBookmarks();
			builder.paintSurveyBookmarks(bookmarks, bookmarkNumberMapping, surveyBookmarkTag.isShowDescription());
		}
		if (apsMapping != null) {
			DocxVisuAps apsTag = tag.getAps();
			builder.paintAccessPoints(accessPoints, apsMapping, apsTag.getScale(), apsTag.isShowAntennas(), apsTag.isShowName(), apsTag.isShowRadios(), true);
		}
		if (interferers != null) {
			builder.paintInterferers(interferers);
		}

		// writeToImage hands the image to a callback; the latch makes generate wait until that
		// callback has finished.
		CountDownLatch latch = new CountDownLatch(1);
		builder.writeToImage(image -> {
			try {
				// Inserts the picture, scales it by the image's height-to-width ratio, then runs
				// the registered callbacks.
				Inline inline = EssDocxUtils.createInlineImage(tagSeg, wmlp, image);
				double aspectRatio = ((double)image.getHeight()) / ((double)image.getWidth());
				scaleIamge(tag.getWidthInMillis(), tag.getHeightInMillis(), aspectRatio, inline);
				EssDocxUtils.addInlineImageToParagraph(paragraph, index, inline);
				for (Runnable r : runWhenGenerated) r.run();
			} finally {
				// Counting down in finally releases the waiting thread even when inserting the
				// picture throws.
				latch.countDown();
			}
		});
		try {
			// Waits at most ten minutes; a timeout or an interrupt becomes a RuntimeException, so
			// report generation fails instead of hanging.
			if (!latch.await(10, TimeUnit.MINUTES)) {
				throw new RuntimeException("Timed out while rendering image");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted while rendering image", e);
		}
	}

	/**
	 * Defaults to 180 of 255; only a HeatmapPropertiesImp holding an opacity value overrides it,
	 * by parsing the value's string form with Opacity.
	 */
	private int getAlpha(HeatmapProperties properties) {
		int alpha=180;

		if (properties instanceof HeatmapPropertiesImp) {
			VisualizationVariableValue opacityVariable = ((HeatmapPropertiesImp)properties).get(ApplicationVisualizationVariables.VISUALIZATION_OPACITY);
			if (opacityVariable!=null) {
				String opacity = opacityVariable.toString();
				alpha = (new Opacity(opacity)).getAlpha();
			}
		}
		return alpha;
	}

	/**
	 * Fits the picture into the requested box while keeping its aspect ratio (height divided by
	 * width), converting millimetres to EMU; with both sizes given, comparing the box ratio to the
	 * image ratio decides which side binds.
	 */
	public static void scaleIamge(Optional<Double> widthMillis, Optional<Double> heightMillis, double aspectRatio, Inline inline) {
		// Scale image to match given size
		final int EMU = 36000; // English Metric Units per millimetre

		double width = Double.NaN;
		double height = Double.NaN;

		if (widthMillis.isPresent() && heightMillis.isPresent()) {
			// E.g. a 160 by 100 mm box and a 1024 by 768 image (ratio 0.75): 100/160 = 0.625 is
			// below 0.75, so height binds at 3,600,000 EMU and width becomes 4,800,000 EMU, about
			// 133 mm.
			if (heightMillis.get()/widthMillis.get() < aspectRatio) {
				// Defining height as the relevant length
				height = heightMillis.get()*EMU;
				width = height/aspectRatio;
			} else {
				// Defining width as the relevant length
				width = widthMillis.get()*EMU;
				height = width*aspectRatio;
			}
		} else if (heightMillis.isPresent()) {
			height = heightMillis.get()*EMU;
			width = height/aspectRatio;
		} else if (widthMillis.isPresent()) {
			width = widthMillis.get()*EMU;
			height = width*aspectRatio;
		}

		// With neither size given both stay NaN and the inline keeps the size it was created with.
		if (Double.isNaN(width) || Double.isNaN(height)) {
			return;
		}

		// The inline extent and, when present, the picture's shape transform extent are both set
		// so the two sizes agree.
		inline.getExtent().setCx((int) Math.round(width));
		inline.getExtent().setCy((int) Math.round(height));
		Graphic graphic = inline.getGraphic();
		// Any link in this chain may be absent; the first null stops it and only the inline extent
		// is changed.
		GraphicData graphicData = graphic == null ? null : graphic.getGraphicData();
		Pic pic = graphicData == null ? null : graphicData.getPic();
		CTShapeProperties shProps = pic == null ? null : pic.getSpPr();
		CTTransform2D xfrm = shProps == null ? null : shProps.getXfrm();
		CTPositiveSize2D ext = xfrm == null ? null : xfrm.getExt();
		if (ext != null) {
			ext.setCx(Math.round(width));
			ext.setCy(Math.round(height));
		}
	}

	/**
	 * Acts only on heatmaps whose levels use the associated access point unit format; each level
	 * tied to a radio records that level's paint, so callers can colour a radio as the heatmap
	 * does.
	 */
	private void extractRadioPaintsFromAssociationVisualization(Heatmap heatmap) {

		if (heatmap == Heatmap.EMPTY) {
			return;
		}

		Levels levels = heatmap.getLevels();
		if (!(levels.getUnitFormat() instanceof AssociatedAccessPointUnitFormat)) {
			return;
		}

		AssociatedAccessPointUnitFormat unitFormat = (AssociatedAccessPointUnitFormat) levels.getUnitFormat();

		for (int i=0; i<levels.getLevelCount(); i++) {
			Level level = levels.getLevel(i);
			Radio radio = unitFormat.getRadioForLevel(level);
			if (radio != null) {
				associatedAccessPointRadioPaintMap.put(radio, level.getPaint());
			}
		}
	}

	/**
	 * Null for radios without an association level, and for every radio before generate has run.
	 */
	public Paint getPaintForRadio(Radio radio) {
		return associatedAccessPointRadioPaintMap.get(radio);
	}

	public String getHeatmapTypeName() {
		return heatmapTypeName;
	}

    public VisualizationStatisticsData getVisualizationStatistics() {
        return statistics;
    }

    /**
     * Null when throughput numbering is off or the throughput was not numbered for this floor.
     */
    public Integer getThroughputsMapping(Throughput throughput) {
    	return (throughputsMapping == null) ? null : throughputsMapping.get(throughput);
    }

	/**
	 * A heatmap type beginning with "pos-" means not site-survey mode; a tag without a heatmap
	 * also gives false.
	 */
	public boolean isSiteSurveyAnalysisMode() {
	    if ( tag.getHeatmap() != null ) {
	        return !tag.getHeatmap().getType().startsWith("pos-");
	    }

		return false;
	}

	public Heatmap getHeatmap() {
		return heatmap;
	}

	public HeatmapType getHeatmapType() {
		return heatmapType;
	}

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
}
