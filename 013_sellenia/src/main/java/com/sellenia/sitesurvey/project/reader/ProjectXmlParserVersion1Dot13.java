/*
 * Loads a project XML document into the repositories of a SiteSurveyDomain. The document supplies
 * maps, antenna types, access points and their radios, alignment axes, floor types, buildings,
 * walls, attenuation areas, requirements, holes in floors, coverage areas, capacity data and
 * notes; the surveys come from separate XML streams in a BinaryStore. parse hands its work to an
 * Executor as a maps task, one task per survey plus a validation task, and then one task that
 * parses everything else in a fixed order. Later steps resolve references through repositories
 * that earlier steps filled, so results are complete only when the executor runs the tasks one
 * after another in submission order. Three pieces of state are shared between tasks: the
 * measurement overrides map, the invalidTracks map and the hasRtlsElements flag.
 */
package com.sellenia.sitesurvey.project.reader;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.RadioAntennaTypes;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.UnknownAttenuationAreaType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.survey.model.map.WcsRadioMappingData;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.Executor;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class ProjectXmlParserVersion1Dot13 implements ProjectXmlParser {
    /**
     * Shared logger for warnings about discarded orphaned elements.
     */
    private static final Logger LOGGER = Logger.getLogger(ProjectXmlParserVersion1Dot13.class);
    /**
     * Passed to list so that a missing container gives an empty result instead of an exception; it
     * also serves as a literal true for the last constructor argument of holes, coverage areas and
     * attenuation areas.
     */
    protected static final boolean OPTIONAL = true;
    /**
     * Target of every parse step, and also the lookup source for references between elements, so
     * the order of steps matters.
     */
    protected final SiteSurveyDomain siteSurveyDomain;
    private final NoteImageResourceLoader noteImageResourceLoader;
    private final WlanAdapterLookUp visualizationAdapterLookUp;
    /**
     * Resolves positions and map references against the map repository, which only works after
     * parseMaps has filled that repository.
     */
    protected final PositionParser positionParser;
    private final MapImageResourceLoader mapImageResourceLoader;
    /**
     * One instance is shared by positionParser and parseReferencePoint, so both read GPS points
     * the same way.
     */
    private final GpsParser gpsParser;
    private final TaskService taskService;
    private final AntennaTypeLookup antennaTypeLookup;
    /**
     * Filled by the validation task that parseSurveys queues, and exposed only through the
     * read-only view from getInvalidTracks.
     */
    private final Map<Survey, List<Track>> invalidTracks = new HashMap<>();
    /**
     * Written by the maps task, so it reads false until that task has run.
     */
    private boolean hasRtlsElements = false;

    public ProjectXmlParserVersion1Dot13(SiteSurveyDomain siteSurveyDomain,
            MapImageResourceLoader mapImageResourceLoader, NoteImageResourceLoader noteImageResourceLoader,
            WlanAdapterLookUp visualizationAdapterLookUp, TaskService taskService,
            AntennaTypeLookup antennaTypeLookup) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.mapImageResourceLoader = mapImageResourceLoader;
        this.noteImageResourceLoader = noteImageResourceLoader;
        this.visualizationAdapterLookUp = visualizationAdapterLookUp;
        this.taskService = taskService;
        this.antennaTypeLookup = antennaTypeLookup;
        // The GPS parser must exist before the position parser is built, because it is handed to
        // that parser's constructor.
        this.gpsParser = new GpsParser();
        this.positionParser = new PositionParser(siteSurveyDomain.getMapRepository(), gpsParser);
    }

    @Override
    public void parse(Document document, BinaryStore store, Executor executor) {
        // Every task reads from this one root element, so all project-level containers are looked
        // up as its direct children.
        Element rootElement = document.getRootElement();

        // Maps go first because positions, floors, areas and wall points all resolve their map
        // references against the map repository.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                parseMaps(rootElement, store);
                hasRtlsElements = hasRtlsElements(rootElement);
            }
        });
        
        // Surveys are not read from the project document. Each legacy id names a separate survey
        // XML stream in the store.
        final List<Long> surveyIdList = store.listLegacySurveyIds();
        // Maps each measurement as it is written in the project to the replacement that survey
        // parsing produced. Survey tasks fill it, and parseMeasuredRadio reads it later.
        final Map<AccessPointMeasurement, AccessPointMeasurement> overrides = new HashMap<>();
        // The survey tasks are queued before the main task below. With an in-order executor, the
        // overrides are therefore complete before any access point is parsed.
        parseSurveys(surveyIdList, store, executor, overrides);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Maps numeric radio ids from the document to radio objects. collectRadios fills
                // it and parseMyAccessPoints reads it in its legacy form, so it lives only for
                // this task.
                final IdManager<WifiRadio> radioIdManager = new IdManager<>();
                // Antenna types come before access points, because simulated radios resolve
                // antennaId, defaultAntennaId24 and defaultAntennaId5 against the antenna type
                // repository.
                parseAntennaTypes(rootElement);
                parseAccessPoints(rootElement, radioIdManager, overrides);
                parseMyAccessPoints(rootElement, radioIdManager);
                // Alignment axes must exist before map projections, which attach positions to them
                // through pointId.
                parseReferencePoints(rootElement);
                parseMapProjections(rootElement);
                // Floor types come before buildings, because each floor resolves floorTypeId and
                // may fall back to the default floor type that parseFloorTypes sets.
                parseFloorTypes(rootElement);
                parseBuildings(rootElement);
                // Wall types, then wall points, then wall segments: each segment resolves its type
                // and both end points from the repositories filled just before it.
                parseWallTypes(rootElement);
                parseWallPoints(rootElement);
                parseWallSegments(rootElement);
                // Deduplication runs only after all segments exist, because the wall segment
                // repository is handed to the filter.
                checkWallTypeRepositoryForDuplicates();
                parseAttenuationAreaTypes(rootElement);
                parseAttenuationAreas(rootElement);
                // Runs after the attenuation areas for the same reason: the area repository is
                // handed to the filter.
                checkAttenuationAreaTypeRepositoryForDuplicates();
                // Runs after the access points, whose repository is handed to the filter.
                checkAntennaTypeRepositoryForDuplicates();
                parseRequirements(rootElement);
                parseHolesInFloor(rootElement);
                parseCoverageAreas(rootElement);
                // Application profiles, device classes and capacity requirements are parsed in
                // that order, because each one is resolved against the repository of the one
                // before.
                parseCapacityStuff(rootElement);
                // Notes come last, because access point notes resolve access points and survey
                // bookmarks resolve surveys from the survey tasks queued earlier.
                parseCustomNotes(rootElement, store);
            }
        });
    }

    private void parseCableNotes(Element rootElement) {
        Element cableNotesRoot = rootElement.getFirstChildElement("cableNotes");
        // Without a cableNotes container, the cable lists are looked up directly under the element
        // that was passed in.
        Element parseElement = (cableNotesRoot != null) ? cableNotesRoot : rootElement;
        // Segments may name their cable by ID or by an older numeric id, so both lookups are built
        // while the cables are parsed.
        Map<Long, Cable> legacyIdToCableMap = new HashMap<>();
        Map<ID, Cable> idToCableMap = new HashMap<>();

        // Cables must be parsed first so that both maps are filled before any segment resolves its
        // cable.
        parseCables(parseElement, legacyIdToCableMap, idToCableMap);
        parseCablePoints(parseElement); // before segments
        parseCableSegments(parseElement, legacyIdToCableMap, idToCableMap);
    }

    protected void parseCustomNotes(Element rootElement, BinaryStore binaryStore) {
        Element customNotesRoot = rootElement.getFirstChildElement("customNotes");
        // Without a customNotes container, the note lists are searched directly under the project
        // root.
        Element parseElement = (customNotesRoot != null) ? customNotesRoot : rootElement;

        // separate AP note elements only exist under the custom notes root
        if (customNotesRoot != null) {
            parseAccessPointNotes(parseElement);
        }

        // Cables, pictures and bookmarks are all added to the same custom note repository, in this
        // order.
        parseCableNotes(parseElement);
        parsePictureNotes(parseElement, binaryStore);
        parseSurveyBookmarks(parseElement, binaryStore);
    }

    private void parsePictureNotes(Element rootElement, BinaryStore binaryStore) {
        // Reads pictureNote entries from a pictureNotes container; an empty or missing container
        // adds nothing.
        Elements elements = list(rootElement, "pictureNote", OPTIONAL);
        List<CustomNote> list = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // The name is XML-decoded and its HTML characters are replaced with whitespace before
            // it becomes the note text.
            PictureNote pictureNote = new PictureNote(
                    AttributeParsers.idFrom(element),
                    positionParser.positionFrom(element),
                    AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element))));
            // A pictureId attribute loads the image by its numeric id. The image joins the first
            // existing note, or becomes a new note when the picture note has none.
            if (AttributeParsers.hasAttribute(element, "pictureId")) {
                OptionalLong legacyPictureId = AttributeParsers.legacyIdFrom(element, "pictureId");
                Image noteImage = new Image(noteImageResourceLoader.loadNoteImageResource(legacyPictureId.getAsLong()));
                if (pictureNote.containsNotes()) {
                    pictureNote.getFirstNote().addImage(noteImage);
                }
                else {
                    pictureNote.addNote(noteImage);
                }
                pictureNote.getPictureResource().setLegacyId(legacyPictureId);
            }
            list.add(pictureNote);
        }
        // All picture notes are added in one call after the loop, so an exception in the loop adds
        // none of them.
        siteSurveyDomain.getCustomNoteRepository().addAll(list);
    }

    private void parseSurveyBookmarks(Element rootElement, BinaryStore binaryStore) {
        Elements elements = list(rootElement, "surveyBookmark", OPTIONAL);
        List<CustomNote> surveyBookmarks = new ArrayList<>(elements.size());
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // The description is XML-decoded, and its HTML characters are replaced with
            // whitespace.
            String description = AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(
                    AttributeParsers.xmlDecode(AttributeParsers.stringFrom(element, "description")));
            // Duration is in milliseconds and is read before the orphan check. A missing or
            // non-numeric value throws NumberFormatException even for a bookmark that would be
            // discarded.
            Duration duration = Duration.milliseconds(Long.valueOf(element.getAttributeValue("duration")));
            // Resolves the survey attribute against surveys that the earlier survey tasks added.
            Optional<Survey> survey = ProjectXmlParserUtil.getReferencedObject(element, "survey", siteSurveyDomain.getSurveyRepository());
            if (!survey.isPresent()) {
                LOGGER.warn("Project contained an orphaned survey bookmark. It will be discarded.");
            } else {
                String timePointString = element.getAttributeValue("timePoint");
                // timePoint is optional; without it, the bookmark is created with a null time
                // point.
                TimePoint timePoint = (timePointString != null) ?
                        AttributeParsers.timeFrom(timePointString) : null;
                FrequencyBand frequencyBand = FrequencyBand.fromString(element.getAttributeValue("frequencyBand"));
                SurveyBookmark bookmark = new SurveyBookmark(AttributeParsers.idFrom(element), survey.get(),
                        timePoint, duration, frequencyBand, description);
                bookmark.setLegacyId(AttributeParsers.legacyIdFrom(element));
                // The bookmark is registered with its survey and also goes into the custom note
                // repository, so it is reachable from both.
                bookmark.getSurvey().addSurveyBookmark(bookmark);
                surveyBookmarks.add(bookmark);
            }
        }
        siteSurveyDomain.getCustomNoteRepository().addAll(surveyBookmarks);
    }

    private void parseCablePoints(Element rootElement) {
        Elements elements = list(rootElement, "cablePoint", OPTIONAL);
        List<SegmentPoint> points = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            Element cablePointElement = elements.get(i);
            points.add(parseCablePoint(cablePointElement));
        }
        // Cable points must be in their repository before the segments, which resolve p1 and p2
        // there.
        siteSurveyDomain.getCablePointRepository().addAll(points);
    }

    private SegmentPoint parseCablePoint(Element cablePointElement) {
        // A cable point keeps both the parsed ID and the numeric id, so references in either form
        // can be matched.
        final SegmentPoint cablePoint = new SegmentPoint(AttributeParsers.idFrom(cablePointElement), positionParser.positionFrom(cablePointElement));
        cablePoint.setLegacyId(AttributeParsers.legacyIdFrom(cablePointElement));
        return cablePoint;
    }

    private void parseCableSegments(Element rootElement, Map<Long, Cable> legacyIdToCableMap, Map<ID, Cable> idToCableMap) {
        Elements elements = list(rootElement, "cableSegment", OPTIONAL);
        List<CableSegment> segments = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            Element cableSegmentElement = elements.get(i);
            segments.add(parseCableSegment(cableSegmentElement, legacyIdToCableMap, idToCableMap));
        }
        siteSurveyDomain.getCableSegmentRepository().addAll(segments);
    }

    private CableSegment parseCableSegment(Element element, Map<Long, Cable> legacyIdToCableMap, Map<ID, Cable> idToCableMap) {
        CableSegment cableSegment = parseCableSegmentElement(element, legacyIdToCableMap, idToCableMap);
        cableSegment.setLegacyId(AttributeParsers.legacyIdFrom(element));
        return cableSegment;
    }

    private CableSegment parseCableSegmentElement(Element element, Map<Long, Cable> legacyIdToCableMap, Map<ID, Cable> idToCableMap) {
        Optional<SegmentPoint> p1 = ProjectXmlParserUtil.getReferencedObject(element, "p1", siteSurveyDomain.getCablePointRepository());
        Optional<SegmentPoint> p2 = ProjectXmlParserUtil.getReferencedObject(element, "p2", siteSurveyDomain.getCablePointRepository());
        // The cable attribute is first treated as an ID. Failing that, it is read as a numeric id
        // and looked up in the legacy map.
        Cable cable = idToCableMap.get(AttributeParsers.idFrom(element, "cable"));
        
        if (cable == null) { // unconverted hence legacy id
            OptionalLong cableId = AttributeParsers.legacyIdFrom(element, "cable");
            if (cableId.isPresent()) {
                cable = legacyIdToCableMap.get(cableId.getAsLong());
            }
        }

        // An unresolvable cable throws IllegalStateException. This aborts the main parse task, not
        // just this segment.
        if (cable == null) {
            throw new IllegalStateException("Cable segment refers to a nonexistent cable");
        }

        // Both end points must resolve. On success, the segment is also added to its cable, so the
        // cable knows its own segments.
        if (p1.isPresent() && p2.isPresent()) {
            CableSegment cableSegment = new CableSegment(AttributeParsers.idFrom(element), cable, p1.get(), p2.get());
            cable.addCableSegment(cableSegment);
            return cableSegment;
        } else {
            throw new IllegalStateException("Cable segment refers to a nonexistent segment point");
        }
    }

    private List<Cable> parseCables(Element rootElement, Map<Long, Cable> legacyIdToCableMap, Map<ID, Cable> idToCableMap) {
        Elements elements = list(rootElement, "cable", OPTIONAL);
        List<Cable> cables = new ArrayList<>();
        List<CustomNote> list = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            Element cableElement = elements.get(i);
            Cable cable = parseCable(cableElement);
            idToCableMap.put(cable.getId(), cable);
            // The numeric id is recorded in the lookup map before the next step clears it on the
            // cable itself, so segments that use the old number still find this cable.
            if (cable.getLegacyId().isPresent()) {
                legacyIdToCableMap.put(cable.getLegacyId().getAsLong(), cable);
            }
            cable.setLegacyId(OptionalLong.empty()); // Don't chain legacy ids! This is important for legacy cableIds!
            list.add(cable);
        }
        // Cables are custom notes, so they share one repository with picture notes and bookmarks.
        siteSurveyDomain.getCustomNoteRepository().addAll(list);
        return cables;
    }

    private Cable parseCable(Element element) {
        Cable cable = parseCableElement(element);
        cable.setLegacyId(AttributeParsers.legacyIdFrom(element));
        return cable;
    }

    private Cable parseCableElement(Element element) {
        // The name gets the same decoding and HTML replacement as other note texts; the colour
        // comes from the required color attribute.
        Cable cable = new Cable(AttributeParsers.idFrom(element),
                AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(
                        AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element))),
                        colorFrom(element));
        return cable;
    }

    private void parseAccessPointNotes(Element parseElement) {
        // Notes written as separate apNote elements; access points must already be in their
        // repository for apId to resolve.
        Elements elements = list(parseElement, "apNote", OPTIONAL);

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            Optional<AccessPoint> ap = ProjectXmlParserUtil.getReferencedObject(element, "apId", siteSurveyDomain.getAccessPointRepository());
            // A note for an unknown access point is logged and skipped, and parsing continues.
            if (ap.isPresent()) {
                AccessPointNote apNote = ap.get().getAccessPointNote();
                parseNewApNotes(apNote, element);
            } else {
                Logger.getLogger(DeviceClassParser.class).warn("Found note that refers to nonexistent access point, it will be discarded");
            }
        }
    }

    protected void parseCapacityStuff(Element rootElement) {
        // The container may be missing, so this can be null. Each of the three methods below
        // handles a null root by adding nothing.
        final Element capacityRequirementsRoot = rootElement.getFirstChildElement("capacityRequirements");
        parseApplicationProfiles(capacityRequirementsRoot);
        parseDeviceClasses(capacityRequirementsRoot);
        parseCapacityRequirements(capacityRequirementsRoot);
    }

    protected void parseCapacityRequirements(Element capacityRequirementsRoot) {
        // Without a container, no capacity requirements are added.
        if (capacityRequirementsRoot == null) {
            return;
        }
        // Requirements resolve their device classes through the repository that parseDeviceClasses
        // has just filled.
        final CapacityRequirementParser capacityRequirementParser = new CapacityRequirementParser(siteSurveyDomain.getDeviceClassRepository());
        final Elements capacityRequirementsElements = capacityRequirementsRoot.getChildElements("capacityRequirement");
        for (final CapacityRequirement each : capacityRequirementParser.parse(capacityRequirementsElements)) {
            siteSurveyDomain.getCapacityRequirementRepository().add(each);
        }
    }

    protected void parseDeviceClasses(Element capacityRequirementsRoot) {
        // Device classes resolve application profiles through the repository that
        // parseApplicationProfiles has just filled.
        final DeviceClassParser deviceClassParser = new DeviceClassParser(visualizationAdapterLookUp,
                new DeviceClassParser.ApplicationProfileRepositoryLookup(siteSurveyDomain.getApplicationProfileRepository()), false);
        // A null root or a missing deviceClasses container gives an empty list through the
        // OPTIONAL flag, so nothing is added.
        for (final DeviceClass each : deviceClassParser.parse(list(capacityRequirementsRoot,
                "deviceClass", "deviceClasses", OPTIONAL))) {
            siteSurveyDomain.getDeviceClassRepository().add(each);
        }
    }

    protected void parseApplicationProfiles(Element capacityRequirementsRoot) {
        // Returns early when either the capacity container or its applicationProfiles child is
        // missing.
        if ((capacityRequirementsRoot == null) || (capacityRequirementsRoot.getFirstChildElement("applicationProfiles")) == null) {
            return;
        }
        final ApplicationProfileParser applicationProfileParser = new ApplicationProfileParser();
        for (final ApplicationProfile each : applicationProfileParser.parse(capacityRequirementsRoot.getFirstChildElement("applicationProfiles"))) {
            siteSurveyDomain.getApplicationProfileRepository().add(each);
        }
    }

    protected void parseHolesInFloor(Element rootElement) {
        Elements elements = list(rootElement, "holeInFloor", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // Every holeInFloor needs an area child, because parseArea reads child elements from
            // the element it receives.
            Area area = parseArea(element.getFirstChildElement("area"));
            // Holes whose area map did not resolve to a real map are skipped without a warning.
            if (!area.getMap().isNull()) {
                HoleInFloor holeInFloor = new HoleInFloor(AttributeParsers.idFrom(element), area, OPTIONAL);
                holeInFloor.setLegacyId(AttributeParsers.legacyIdFrom(element));
                siteSurveyDomain.getHoleInFloorRepository().add(holeInFloor);
            }
        }
    }

    protected void parseCoverageAreas(Element rootElement) {
        Elements elements = list(rootElement, "coverageArea", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // As with holes, an area child is needed, and areas on an unresolved map are skipped
            // without a warning.
            Area area = parseArea(element.getFirstChildElement("area"));
            if (!area.getMap().isNull()) {
                CoverageArea coverageArea = new CoverageArea(AttributeParsers.idFrom(element), area, OPTIONAL);
                coverageArea.setLegacyId(AttributeParsers.legacyIdFrom(element));
                siteSurveyDomain.getCoverageAreaRepository().add(coverageArea);
            }
        }
    }

    protected void parseFloorTypes(Element rootElement) {
        // An absolute query, so it matches only when the root element is named project; of several
        // matches, only the first is used.
        Nodes floorTypesElements = rootElement.query("/project/floorTypes");
        if (floorTypesElements.size() == 0) {
            return;
        }
        Element floorTypesElement = (Element) (floorTypesElements.get(0));
        FloorTypesParser floorTypesParser = new FloorTypesParser(floorTypesElement);
        List<FloorType> floorTypes = floorTypesParser.parse();
        for (FloorType floorType : floorTypes) {
            siteSurveyDomain.getFloorTypeRepository().add(floorType);
        }
        // Sets a static default on Floor, shared process-wide. getOrCreateDefaultFloorType copies
        // it when a project has no floor types.
        Floor.setDefaultFloorType(floorTypesParser.getDefaultFloorType());
    }

    protected void parseRequirements(Element rootElement) {
        final RequirementRepository requirementRepository = siteSurveyDomain.getRequirementsRepository();

        Element requirementsElement = rootElement.getFirstChildElement("requirements");
        // A missing or empty requirements element leaves the repository unchanged, including its
        // selection.
        if (requirementsElement == null || requirementsElement.getChildElements().size() == 0) {
            return;
        }
        RequirementsParser parser = new RequirementsParser(requirementsElement, visualizationAdapterLookUp);

        final List<Requirement> parsedRequirements = parser.parseRequirements();
        requirementRepository.addAll(parsedRequirements);
        // The default is selected only after all requirements are added, so the selection refers
        // to an entry in the repository.
        if (parser.hasDefault()) {
            requirementRepository.select(parser.getDefaultRequirement());
        }
    }

    private void parseMyAccessPoints(Element rootElement, IdManager<WifiRadio> radioIdManager) {
        final Element myAccessPointsElement = rootElement.getFirstChildElement("myAccessPoints");
        if (myAccessPointsElement == null) {
            return;
        }

        // first: current case - refer to APs directly
        final Elements apElements = myAccessPointsElement.getChildElements("ap");
        // When any ap child exists, the legacy member children are ignored completely, and ids
        // that do not resolve are skipped without notice.
        if (apElements.size() != 0) {
            for (int i = 0; i < apElements.size(); i++) {
                final Element member = apElements.get(i);
                final Optional<AccessPoint> ap = ProjectXmlParserUtil.getReferencedObject(member, "id", siteSurveyDomain.getAccessPointRepository());
                if (ap.isPresent()) {
                    ap.get().setMyAccessPoint(true);
                }
            }
            return;
        }

        // second: legacy case - refer to radios (take an AP that has the radio)
        final Elements radioElements = myAccessPointsElement.getChildElements("member");
        for (int i = 0; i < radioElements.size(); i++) {
            final Element member = radioElements.get(i);
            final String sId = member.getAttributeValue("id");
            // The member id must be numeric. The radio was registered under that number by
            // parseCommonRadioAttributes while the access points were parsed.
            final AccessPoint ap = findApForRadio(radioIdManager.getObject(Long.valueOf(sId)));
            // A radio that belongs to no access point throws IllegalStateException, which ends the
            // main parse task.
            if (ap == null) {
                throw new IllegalStateException("Radio refers to unknown AccessPoint");
            }
            ap.setMyAccessPoint(true);
        }
    }

    private AccessPoint findApForRadio(final WifiRadio radio) {
        // Linear scan that returns the first access point whose radio list contains the radio, or
        // null. Each call costs about the number of access points times their radios.
        final Iterator<AccessPoint> iterator = siteSurveyDomain.getAccessPointRepository().findAll();
        while (iterator.hasNext()) {
            final AccessPoint next = iterator.next();
            if (next.getRadios().contains(radio)) {
                return next;
            }
        }
        return null;
    }

    protected void parseAntennaTypes(Element rootElement) {
        final Element antennasElement = rootElement.getFirstChildElement("antennaTypes");
        if (antennasElement == null) {
            return;
        }
        AntennaTypeParser antennaTypeParser = new AntennaTypeParser(antennasElement);
        List<AntennaType> antennaTypes = antennaTypeParser.parse();
        addAntennaTypesToDomain(antennaTypes);
        AntennaType defaultAntennaType = antennaTypeParser.getDefaultAntennaType();
        // The repository's default changes only when the parsed list names a default.
        if (defaultAntennaType != null) {
            siteSurveyDomain.getAntennaTypeRepository().setDefaultAntennaType(defaultAntennaType);
        }
    }

    private void addAntennaTypesToDomain(List<AntennaType> antennaTypes) {
        for (AntennaType antennaType : antennaTypes) {
            // Types with alignment angles and a known default tilt are complete and go in
            // directly; the repository may merge them with a similar entry.
            if (antennaType.hasAlignmentAngles() && antennaType.getDefaultTiltAngle().isKnown()) {
                this.siteSurveyDomain.getAntennaTypeRepository().addWithSimilarityCheck(antennaType);
            } else {
                // This branch needs a numeric id, because getAsLong throws NoSuchElementException
                // when it is empty. If a known type already has that id, the parsed one is
                // dropped.
                AntennaType existing = this.siteSurveyDomain.getAntennaTypeRepository().getByLegacyId(antennaType.getLegacyId().getAsLong());
                if (existing == null || !existing.isKnown()) {
                    // An incomplete type is replaced by a known similar type from the lookup. The
                    // copy takes the parsed ID and numeric id, so radio references in the document
                    // resolve to it.
                    AntennaType similar = antennaTypeLookup.findSimilar(antennaType);
                    if (similar.isKnown()) {
                        AntennaType copy = similar.copyWithId(antennaType.getId());
                        copy.setLegacyId(antennaType.getLegacyId());
                        this.siteSurveyDomain.getAntennaTypeRepository().add(copy);
                    } else {
                        // When no known similar type exists, the incomplete parsed type is kept,
                        // subject to the repository's similarity check.
                        this.siteSurveyDomain.getAntennaTypeRepository().addWithSimilarityCheck(antennaType);
                    }
                }
            }
        }
    }

    protected void checkAntennaTypeRepositoryForDuplicates() {
        siteSurveyDomain.getAntennaTypeRepository().filterOutDuplicates(siteSurveyDomain.getAccessPointRepository());
    }

    private void parseAccessPoints(Element rootElement, IdManager<WifiRadio> radioIdManager,
        Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        // Not optional: a project without an accessPoints container throws
        // RuntimeException("Required element not found").
        final Elements elements = list(rootElement, "accessPoint");
        final List<AccessPoint> accessPoints = new ArrayList<>(elements.size());
        final List<AccessPointNote> accessPointNotes = new ArrayList<>();

        for (int i = 0; i < elements.size(); i++) {
            final Element accessPointElement = elements.get(i);
            // Radios are built first because the access point is created with them. Their ids also
            // go into radioIdManager for parseMyAccessPoints.
            final List<WifiRadio> radios = collectRadios(accessPointElement, radioIdManager, overrides);
            final AccessPoint accessPoint = AccessPoint.withWifiRadios(AttributeParsers.idFrom(accessPointElement), radios);
            accessPoint.setLegacyId(AttributeParsers.legacyIdFrom(accessPointElement));
            accessPoint.setPosition(positionParser.positionFrom(accessPointElement));
            // Reads notes stored as attributes on the access point; notes in separate elements are
            // added later by parseAccessPointNotes.
            parseOldApNotes(accessPoint, accessPointElement);
            accessPoint.setUserDefinedPosition(
                    AttributeParsers.booleanFrom(accessPointElement, "userDefinedPosition", OPTIONAL));
            accessPoints.add(accessPoint);
            accessPointNotes.add(accessPoint.getAccessPointNote());

            // Applied to each access point's radios once all their attributes are set.
            AccessPoint.disableTxPower0Radios(accessPoint.getRadios());
        }
        // All access points are added after the loop, so an exception part way through adds none
        // of them.
        siteSurveyDomain.getAccessPointRepository().addAll(accessPoints);
    }

    private void parseOldApNotes(AccessPoint ap, final Element accessPointElement) {
        AccessPointNote apNote = ap.getAccessPointNote();
        Element element = accessPointElement.getFirstChildElement("apNote");
        // The attribute form applies only when the access point has no nested apNote child. The
        // name is set only when present, and the description is always added as a note.
        if (element == null) {
            final String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(accessPointElement));
            if (name != null) {
                apNote.setName(AttributeParsers.xmlDecode(AttributeParsers.nameFrom(accessPointElement)));
            }
            apNote.addNote(AttributeParsers.xmlDecode(AttributeParsers.descriptionFrom(accessPointElement)));
        }
    }

    private void parseNewApNotes(AccessPointNote apNote, final Element apNoteElement) {
        if (apNoteElement != null) {
            apNote.setName(AttributeParsers.xmlDecode(AttributeParsers.nameFrom(apNoteElement)));
            // Unlike the attribute form, this description also has HTML characters replaced with
            // whitespace.
            apNote.addNote(AttributeParsers.replaceHtmlCharactersWithWhiteSpaceCharacters(
                    AttributeParsers.xmlDecode(AttributeParsers.descriptionFrom(apNoteElement))));

            parseAccessPointNoteImages(apNoteElement, apNote);
        }
    }

    private void parseAccessPointNoteImages(final Element apNoteElement, AccessPointNote apNote) {
        final Elements elements = apNoteElement.getChildElements("noteImage");
        // Notes without noteImage children stay text-only.
        if (elements == null || elements.size() == 0) {
            return;
        }

        for (int i = 0; i < elements.size(); i++) {
            final Element element = elements.get(i);
            ID id = AttributeParsers.idFrom(element);
            OptionalLong legacyId = AttributeParsers.legacyIdFrom(element);
            // Images are loaded by numeric id, so each noteImage must carry one, or getAsLong
            // throws NoSuchElementException.
            ImageResource imageResource = noteImageResourceLoader.loadNoteImageResource(legacyId.getAsLong());
            final Image noteImage = new Image(id, imageResource);
            noteImage.setLegacyId(AttributeParsers.legacyIdFrom(element));
            // On a note that has no text, the first image becomes the note and the others attach
            // to it. For example, three images give one note holding three images.
            if (apNote.containsNotes()) {
                apNote.getFirstNote().addImage(noteImage);
            }
            else {
                apNote.addNote(noteImage);
            }
        }
    }

    protected List<WifiRadio> collectRadios(Element accessPointElement, IdManager<WifiRadio> radioIdManager,
            Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        final List<WifiRadio> radios = new ArrayList<>();
        final Elements elements = accessPointElement.getChildElements("radio");
        for (int i = 0; i < elements.size(); i++) {
            final Element element = elements.get(i);
            // The type attribute selects the parser: "simulated" gives a simulated radio, and
            // "measured" or "default" gives a measured one. Any other or missing type is skipped
            // without notice.
            final String type = element.getAttributeValue("type");
            if (isSimulated(type)) {
                radios.add(parseSimulatedRadio(element, radioIdManager));
            } else if (isMeasured(type)) {
                final MeasuredWifiRadio measuredRadio = parseMeasuredRadio(element, radioIdManager, overrides);
                if (measuredRadio != null) {
                    radios.add(measuredRadio);
                }
            }
        }
        return radios;
    }

    private boolean isSimulated(final String type) {
        return "simulated".equals(type);
    }

    private boolean isMeasured(final String type) {
        return "measured".equals(type) || "default".equals(type);
    }

    private SimulatedWifiRadio parseSimulatedRadio(final Element element, IdManager<WifiRadio> radioIdManager) {
        Optional<AntennaType> antennaType = Optional.empty();
        final String antennaIdAttributeValue = element.getAttributeValue("antennaId");
        // antennaId is optional. When it is absent or unresolved, the radio later gets the
        // repository's default antenna.
        if (antennaIdAttributeValue != null) {
            antennaType = ProjectXmlParserUtil.
                    getReferencedObject(element, "antennaId", siteSurveyDomain.getAntennaTypeRepository());
        }
        final String radioTechnologyValue = element.getAttributeValue("radioTechnology");
        final RadioTechnology technology;
        if (radioTechnologyValue != null) {
            // Upper-cased and matched against the enum names; a name that does not match throws
            // IllegalArgumentException. Without the attribute, 802.11 is assumed.
            technology = RadioTechnology.valueOf(radioTechnologyValue.toUpperCase());
        } else {
            technology = RadioTechnology.IEEE802_11;
        }
        RadioAntennaTypes antennaTypes = new RadioAntennaTypes();
        Map<FrequencyBand, AntennaType> defaultAntennaTypes = new HashMap<>();
        Optional<AntennaType> defaultAntennaType24 = ProjectXmlParserUtil.
                getReferencedObject(element, "defaultAntennaId24", siteSurveyDomain.getAntennaTypeRepository());
        // For each band, an explicit default antenna wins. Otherwise the main antenna fills the
        // slot when its band is unknown or equal to this band. Example: a 5 GHz antennaId with no
        // per-band ids fills only the FIVE slot.
        if (defaultAntennaType24.isPresent()) {
            antennaTypes.set(technology, FrequencyBand.TWO, defaultAntennaType24.get());
        } else if (antennaType.isPresent() && (!antennaType.get().getFrequencyBand().isKnown() ||
                FrequencyBand.TWO.equals(antennaType.get().getFrequencyBand()))) {
            antennaTypes.set(technology, FrequencyBand.TWO, antennaType.get());
        }
        Optional<AntennaType> defaultAntennaType5 = ProjectXmlParserUtil.
                getReferencedObject(element, "defaultAntennaId5", siteSurveyDomain.getAntennaTypeRepository());
        if (defaultAntennaType5.isPresent()) {
            antennaTypes.set(technology, FrequencyBand.FIVE, defaultAntennaType5.get());
        } else if (antennaType.isPresent() && (!antennaType.get().getFrequencyBand().isKnown() ||
                FrequencyBand.FIVE.equals(antennaType.get().getFrequencyBand()))) {
            antennaTypes.set(technology, FrequencyBand.FIVE, antennaType.get());
        }
        // The radio's band is taken from the main antenna, or from the unknown antenna type's band
        // when there is none.
        final FrequencyBand frequencyBand =
                (antennaType.orElse(UnknownAntennaType.getInstance())).getFrequencyBand();
        // The radio gets a fresh ID; the document's numeric id is kept only in radioIdManager.
        final SimulatedWifiRadio radio = SimulatedWifiRadioImpl.create(new ID(), antennaTypes, frequencyBand);
        
        // Only an explicit "false" disables the radio; a missing attribute leaves the default state untouched.
        String enabledValue = element.getAttributeValue("radioEnabled");
        if (enabledValue != null && !Boolean.parseBoolean(enabledValue)) {
            radio.setRadioEnabled(false); // by default, if attribute doesn't exist, the enabled state is true
        }
        
        // Begin common attributes
        parseCommonRadioAttributes(element, radio, radioIdManager);
        // Transmit power is given in milliwatts, and UnknownPower is used when the attribute is
        // missing.
        radio.setTransmitPower(milliWattPowerValue(element));
        // Band and channel default to the unknown values when the attributes are missing.
        radio.setBandChannel(new BandChannel(AttributeParsers.bandFrom(element, WlanBand.UNKNOWN),
                AttributeParsers.channelFrom(element, UnknownChannel.getInstance())));
        if (!antennaType.isPresent()) {
            radio.setAntenna(siteSurveyDomain.getAntennaTypeRepository().getDefaultAntennaType());
        } else {
            radio.setAntenna(antennaType.get());
        }

        // Direction, tilt, height, stream count, greenfield and short guard interval are each set
        // only when present, so the radio's own defaults remain otherwise.
        final String antennaDirectionAttributeValue = element.getAttributeValue("antennaDirection");
        if (antennaDirectionAttributeValue != null) {
            radio.setAntennaDirection(Double.parseDouble(antennaDirectionAttributeValue));
        }
        final String tiltValue = element.getAttributeValue("antennaTilt");
        if (tiltValue != null) {
            radio.setAntennaTilt(Double.valueOf(tiltValue));
        }

        final String antennaHeightValue = element.getAttributeValue("antennaHeight");
        if (antennaHeightValue != null) {
            // Height is read in metres; for example, "2.5" becomes Length.metres(2.5).
            radio.setAntennaHeight(Length.metres(Double.valueOf(antennaHeightValue)));
        }

        final String spatialStreamCountValue = element.getAttributeValue("spatialStreamCount");
        if (spatialStreamCountValue != null) {
            radio.setSpatialStreamCount(Integer.parseInt(spatialStreamCountValue));
        }

        final String greenfieldValue = element.getAttributeValue("greenfield");
        if (greenfieldValue != null) {
            radio.setGreenField(Boolean.parseBoolean(greenfieldValue));
        }

        final String sgiValue = element.getAttributeValue("sgi");
        if (sgiValue != null) {
            radio.setShortGuardInterval(Boolean.parseBoolean(sgiValue));
        }
        //end common attributes
        
        if(radio.getAntennaType().getDefaultMounting().equals(AntennaType.Mounting.WALL)) {
        	radio.setMounting(AntennaType.Mounting.WALL);
        }

        return radio;
    }

    @Deprecated
    private void parseCommonRadioAttributes(final Element element, WifiRadio radio, IdManager<WifiRadio> radioIdManager) {
        // Registers the radio under its numeric id, if it has one; this is all that the shared
        // attribute step does.
        final String sId = element.getAttributeValue("id");
        if (sId != null) {
            radioIdManager.put(Long.valueOf(sId), radio);
        }
    }

    private MeasuredWifiRadio parseMeasuredRadio(Element element, IdManager<WifiRadio> radioIdManager, 
            Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        final MeasuredWifiRadio radio = new MeasuredWifiRadio();

        parseCommonRadioAttributes(element, radio, radioIdManager);
        // The channel configuration is set before the measurements, as the radio's own setting
        // rather than one derived from them.
        parseConfiguredChannel(element, radio);

        final Elements measurementElements = element.getChildElements("accessPointMeasurement");
        for (int i = 0; i < measurementElements.size(); i++) {
            AccessPointMeasurement original = AccessPointMeasurementParser
                    .parse(measurementElements.get(i));
            // The HashMap lookup matches on AccessPointMeasurement equality. A measurement that
            // survey parsing replaced is swapped for its replacement, and all others are kept as
            // written.
            AccessPointMeasurement override = overrides.get(original);
            if (override != null) {
                radio.addMeasurement(override);
            }
            else {
                radio.addMeasurement(original);
            }
        }

        return radio;
    }

    private void parseConfiguredChannel(final Element element, final MeasuredWifiRadio radio) {
        Elements overrides = element.getChildElements("overridingChannel");
        // The child-element form counts only when there is exactly one overridingChannel child. A
        // channel that cannot be read there comes back null and is ignored.
        if (overrides.size() == 1) {
            Channel channel = AttributeParsers
                    .channelFrom(overrides.get(0), null);
            if (channel != null) {
                radio.setChannelConfiguration(new OverridingChannelConfiguration(channel));
            }
        }
        String channelAttribute = element.getAttributeValue("overridingChannel");
        // The attribute form is applied last, so when both forms are present, the attribute wins.
        if (channelAttribute != null) {
            radio.setChannelConfiguration(new OverridingChannelConfiguration(Channel.parse(channelAttribute)));
        }
    }

    protected void parseSurveys(final List<Long> surveyIdList,
            final BinaryStore store, final Executor executor, 
            Map<AccessPointMeasurement, AccessPointMeasurement> overrides) {
        // Progress task for survey parsing. Every path completes it: either in the final queued
        // task or in the catch below.
        final Task task = taskService.start("PARSE_SURVEYS", Messages.getString("ProjectXmlParser.SurveyParsingProgressTitle"));
        try {
            final int surveyElementCount = surveyIdList.size();
            // Starts at zero progress, with the range set to the number of surveys.
            task.update(0, surveyElementCount, 0);
            int index = 0;
            // A single parser instance is shared by every survey task, which lets the validation
            // task at the end see all parsed surveys.
            final SurveyXmlParser parser = new SurveyXmlParser(siteSurveyDomain, store, positionParser, store);
            for (final Long eachLegacyId : surveyIdList) {
                // A final copy of the loop counter, so that each queued task reports its own
                // position.
                final int currentIndex = index;
                try {
                    InputStream in = store.openSurveyXmlInputStream(eachLegacyId);
                    try {
                        // The XML is built on the calling thread, so parse errors surface here;
                        // only the domain work runs in the executor.
                        final Document document = new Builder().build(in);
                        executor.execute(new Runnable() {
                            public void run() {
                                // Collects this survey's measurement replacements for the access
                                // point step. Progress runs to count minus one; with three
                                // surveys, the second reports 1 of range 2, and the message gets 2
                                // and 3.
                                overrides.putAll(parser.parse(document.getRootElement()));
                                task.update(0, surveyElementCount - 1, currentIndex,
                                        createSurveyTaskStatusMessage(currentIndex + 1, surveyElementCount));
                            }
                        });
                    }
                    catch (final ValidityException e) {
                        // Checked XML errors are wrapped so that the outer catch completes the
                        // task and rethrows them.
                        throw new RuntimeException(e);
                    }
                    catch (final ParsingException e) {
                        throw new RuntimeException(e);
                    }
                    finally {
                        // The stream is closed once building ends, whether it succeeded or failed;
                        // the queued task needs only the built document.
                        in.close();
                    }
                    // Advances only after a survey was read and queued, so the indexes match
                    // queued surveys.
                    index++;
                }
                catch (final RecordNotFoundException e) {
                    // A listed survey without a stored stream aborts survey parsing.
                    throw new RuntimeException(e);
                }
                catch (final IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // Invalid tracks reported by the survey parser are kept for getInvalidTracks. This is
            // queued after the survey tasks so validation sees every parsed survey.
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        invalidTracks.putAll(parser.validateAndFlushParsedSurveys());
                    }
                    finally {
                        task.complete();
                    }
                }
            });
        }
        catch (final RuntimeException e) {
            // Completing here closes the progress task when a survey fails before it is queued.
            task.complete();
            // Rethrown after completing the progress task, so the caller of parse sees the
            // failure.
            throw e;
        }
    }

    private String createSurveyTaskStatusMessage(final int currentSurvey, final int totalSurveys) {
        // Formats the localised pattern with the current survey number, counted from one, and the
        // total.
        return MessageFormat.format(
                Messages.getString("ProjectXmlParser.SurveyTaskStatusMessage"),
                        Integer.valueOf(currentSurvey), Integer.valueOf(totalSurveys));
    }
    
    protected void parseReferencePoints(Element rootElement) {
        // Each referencePoint entry becomes an alignment axis with its decoded name; its position
        // is set later by parseMapProjections.
        Elements elements = list(rootElement, "referencePoint", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(e));
            AlignmentAxis alignmentAxis = new AlignmentAxis(AttributeParsers.idFrom(e), name);
            alignmentAxis.setLegacyId(AttributeParsers.legacyIdFrom(e));
            siteSurveyDomain.getAlignmentAxisRepository().add(alignmentAxis);
        }
    }

    protected void parseMapProjections(Element rootElement) {
        Elements elements = list(rootElement, "mapProjection", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            Position position = positionParser.positionFrom(e);
            // Attaches the parsed position to the axis named by pointId; projections naming an
            // unknown axis are logged and skipped.
            Optional<AlignmentAxis> alignmentAxis = ProjectXmlParserUtil.getReferencedObject(e, "pointId", siteSurveyDomain.getAlignmentAxisRepository());
            if (alignmentAxis.isPresent()) {
                alignmentAxis.get().setPosition(position);
            } else {
                Logger.getLogger(DeviceClassParser.class).warn("Found map projection that refers to nonexistent alignment axis, it will be discarded");
            }
        }
    }

    protected void parseBuildings(Element rootElement) {
        Elements buildingElements = list(rootElement, "building", OPTIONAL);

        for (int i = 0; i < buildingElements.size(); i++) {
            Element buildingElement = buildingElements.get(i);
            String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(buildingElement));
            // A building named singleton, in any letter case, gets the localised default building
            // name instead.
            if (name.equalsIgnoreCase("singleton")) {
                name = Messages.getString("ProjectXmlParser.legacyDefaultBuildingName");
            }
            Building building = new Building(AttributeParsers.idFrom(buildingElement), name);
            building.setLegacyId(AttributeParsers.legacyIdFrom(buildingElement));
            // The building is added before its floors, and each floor is created with a reference
            // to it.
            siteSurveyDomain.getBuildingRepository().add(building);
            addFloorsToBuildingFromElements(buildingElement, building);
        }

    }

    private void addFloorsToBuildingFromElements(Element buildingElement, Building building) {
        Elements floorElements = buildingElement.getChildElements("floor");

        for (int i = 0; i < floorElements.size(); i++) {
            Element floorElement = floorElements.get(i);
            // Height and thickness are optional metres. A missing attribute or an empty string
            // leaves the floor's own default.
            Double floorHeightInMeters = optionalDoubleFrom(floorElement, "height");
            Double floorThicknessInMeters = optionalDoubleFrom(floorElement, "floorThickness");
            Floor floor = createFloorForBuilding(building);

            if (floorHeightInMeters != null) {
                floor.setHeight(Length.metres(floorHeightInMeters));
            }
            if (floorThicknessInMeters != null) {
                floor.setFloorThickness(Length.metres(floorThicknessInMeters));
            }
            // The floor type is resolved before the map is attached; floors without a mapReference
            // keep no map.
            setFloorTypeForFloor(floorElement, floor);
            addMapToFloorFromElements(floor, floorElement);
        }
    }

    private Floor createFloorForBuilding(Building building) {
        // Floors get fresh IDs. Each is registered both in the floor repository and in its
        // building, in document order.
        Floor floor = new Floor(new ID(), building);
        siteSurveyDomain.getFloorRepository().add(floor);
        building.addFloor(floor);

        return floor;
    }

    private void setFloorTypeForFloor(Element floorElement, Floor floor) {
        Optional<FloorType> floorType = ProjectXmlParserUtil.getReferencedObject(
                floorElement, "floorTypeId", siteSurveyDomain.getFloorTypeRepository());
        if (!floorType.isPresent()) {
            // A floor without a resolvable floorTypeId gets the project's default floor type.
            floor.setFloorType(getOrCreateDefaultFloorType());
        } else {
            floor.setFloorType(floorType.get());
        }
    }

    private FloorType getOrCreateDefaultFloorType() {
        // Three cases. With no floor types, a copy of the static Floor default is marked default
        // and added. Otherwise the type flagged default is used, or failing that, the first type
        // in the repository.
        if (siteSurveyDomain.getFloorTypeRepository().isEmpty()) {
            FloorType defaultFloorType = Floor.getDefaultFloorType().copy();
            defaultFloorType.setDefault(true);
            siteSurveyDomain.getFloorTypeRepository().add(defaultFloorType);
            return defaultFloorType;
        }
        Optional<FloorType> defaultFloorType = siteSurveyDomain.getFloorTypeRepository().stream().filter(ft -> ft.isDefault()).findFirst();
        if (defaultFloorType.isPresent()) {
            return defaultFloorType.get();
        }
        return siteSurveyDomain.getFloorTypeRepository().iterator().next();
    }

    private void addMapToFloorFromElements(Floor floor, Element floorElement) {
        Elements mapRefElements = floorElement.getChildElements("mapReference");
        // Only the first mapReference child is used.
        if (mapRefElements.size() > 0) {
            Element mapRefElement = mapRefElements.get(0);
            floor.setMap(positionParser.mapFrom(mapRefElement));
        }
    }

    protected Area parseArea(Element element) {
        Elements pointElements = element.getChildElements("point");
        // The area belongs to the map resolved from the area element itself, and its points are
        // added in document order.
        Area area = positionParser.mapFrom(element).createArea();
        for (int i = 0; i < pointElements.size(); i++)
        {
            area.addPoint(AttributeParsers.pointFrom(pointElements.get(i)));
        }
        return area;
    }
    
    private boolean hasRtlsElements(Element rootElement) {
        // True when any of these lists has at least one entry. Each is looked up in a container
        // named after it with an s added, for example zone entries inside zones.
        return hasAnyOfElements(rootElement, "zone", "openSpace", "railPoint", "railSegment", "link",
                "railPointOpenSpaceLinks", "infraredTransmitter");
    }
    
    private boolean hasAnyOfElements(Element rootElement, String... elements) {
        for (String elem : elements) {
            // Stops at the first non-empty list.
            if (list(rootElement, elem, OPTIONAL).size() != 0) return true;
        }
        return false;
    }

    void parseMaps(Element rootElement, BinaryStore binaryStore) {
        // Not optional: a project without a maps container throws RuntimeException inside the maps
        // task.
        final Elements mapElements = list(rootElement, "map");
        for (int i = 0; i < mapElements.size(); i++) {
            final Element mapElement = mapElements.get(i);
            siteSurveyDomain.getMapRepository().add(parseMap(mapElement, binaryStore));
        }
    }

    private com.sellenia.survey.model.map.Map parseMap(final Element mapElement, BinaryStore binaryStore) {
        final String name = AttributeParsers.xmlDecode(AttributeParsers.nameFrom(mapElement));
        // Maps without pixelsPerMeter keep a null scale. With it, for example, 20 gives a scale of
        // 20 pixels per metre.
        Scale scale = NullScale.getInstance();

        if (mapElement.getAttribute("pixelsPerMeter") != null) {
            double pixelsPerMeter = AttributeParsers.doubleFrom(mapElement, "pixelsPerMeter");
            scale = Scale.pixelsPerMeter(pixelsPerMeter);
        }

        ID id = AttributeParsers.idFrom(mapElement);
        OptionalLong legacyId = AttributeParsers.legacyIdFrom(mapElement);
        com.sellenia.survey.model.map.Map map = new DefaultMap(id, name, scale);
        map.setLegacyId(legacyId);
        String typeString = mapElement.getAttributeValue("type");
        // Maps without a type attribute are treated as custom maps.
        if (typeString != null ) {
            map.setType(MapType.parse(typeString));
        }
        else {
            map.setType(MapType.CUSTOM);
        }

        
        final Elements projectionElements = mapElement.getChildElements("projection");
        // A projection is read only when there is exactly one projection child; none or several
        // leave the map without one.
        if (projectionElements.size() == 1) {
            map.setProjection(parseProjection(projectionElements.get(0)));
        }

        // The image is loaded by legacy id; a map without one keeps no image.
        if (legacyId.isPresent()) {
            map.setImageResource(mapImageResourceLoader.loadMapImageResource(legacyId.getAsLong()));
        }
        
        final String attenuationString = mapElement.getAttributeValue("attenuation");
        // Attenuation is set only when present; it is read in dB per metre through
        // attenuationFrom.
        if (attenuationString != null) {
            map.setAttenuationFactor(attenuationFrom(mapElement));
        }
        
        if (legacyId.isPresent()) {
            // WCS mapping data is stored under the wcs sub-component, keyed by the numeric id as a
            // decimal string; for example, 42 gives "42". The stream is closed by
            // try-with-resources.
            try (InputStream is = binaryStore.openSubComponentDataInputStream("wcs", Long.toString(legacyId.getAsLong()))) {
                map.setWcsMappingData(WcsRadioMappingData.createFromStream(new ID(), is));
            } catch (RecordNotFoundException e) {
                // doesn't exist (allowed)
            } catch (IOException ex) {
                // Unlike a missing record, a read error aborts map parsing.
                throw new RuntimeException("I/O error when reading WCS mapping data", ex); 
            }
        }

        return map;
    }

    private Projection parseProjection(Element projectionElement) {
        ArrayList<ReferencePoint> referencePoints = new ArrayList<>();

        final Elements refPointElements = projectionElement.getChildElements("referencePoint");
        // A projection always has exactly three reference points. Missing ones are filled with
        // NullReferencePoint, and extra elements are ignored; two elements give [p0, p1,
        // NullReferencePoint].
        for (int i = 0; i < 3; i++) {
            if (i >= refPointElements.size()) {
                referencePoints.add(NullReferencePoint.INSTANCE);
            }
            else {
                referencePoints.add(parseReferencePoint(refPointElements.get(i)));
            }
        }
        return new Projection(referencePoints);
    }

    private ReferencePoint parseReferencePoint(Element element) {
        // Pairs a point on the map image with the GPS point read from the same element.
        return new ReferencePoint(AttributeParsers.pointFrom(element),
            gpsParser.parseGpsPoint(element));
    }

    protected void parseAttenuationAreas(Element rootElement) {
        Elements elements = list(rootElement, "attenuationArea", OPTIONAL);

        for (int i = 0; i < elements.size(); i++) {
            final Element element = elements.get(i);

            // A missing or unresolved type leaves the unknown attenuation area type.
            AttenuationAreaType attenuationAreaType = UnknownAttenuationAreaType.getInstance();
            if (element.getAttribute("type") != null) {
                Optional<AttenuationAreaType> attenuationAreaTypeRef = ProjectXmlParserUtil
                        .getReferencedObject(element, "type", siteSurveyDomain.getAttenuationAreaTypeRepository());
                if (attenuationAreaTypeRef.isPresent()) {
                    attenuationAreaType = attenuationAreaTypeRef.get();
                }
            }

            double lowerEdge = Double.NaN;
            double upperEdge = Double.NaN;

            if (element.getAttribute("lowerEdge") != null) {
                lowerEdge = AttributeParsers.doubleFrom(element, "lowerEdge");
            }
            if (element.getAttribute("upperEdge") != null) {
                upperEdge = AttributeParsers.doubleFrom(element, "upperEdge");
            }

            AttenuationAreaType newAttenuationAreaType = null;
            // A variant type is made when at least one edge is given and either edge differs from
            // the type's edge; Double.compare treats NaN as equal to NaN. Example: the type has 0
            // and NaN, and the element has only lowerEdge 0.5. Then 0 differs from 0.5, and the
            // variant gets lower 0.5 and upper NaN.
            if (!(Double.isNaN(lowerEdge) && Double.isNaN(upperEdge)) &&
                    (Double.compare(attenuationAreaType.getLowerEdgeHeightFromFloor().getValue(), lowerEdge) != 0
                            || Double.compare(attenuationAreaType.getUpperEdgeHeightFromFloor().getValue(), upperEdge) != 0)) {
                newAttenuationAreaType = new AttenuationAreaType(attenuationAreaType.getName(),
                        attenuationAreaType.getColor(),
                        attenuationAreaType.getAttenuationFactor(),
                        Length.metres(lowerEdge),
                        Length.metres(upperEdge));
                // The repository returns the instance to use, which can be an existing similar
                // type instead of the new one. This happens before the area check, so a variant
                // can be added even when its area is skipped later.
                newAttenuationAreaType = siteSurveyDomain.getAttenuationAreaTypeRepository()
                        .addWithSimilarityCheck(newAttenuationAreaType);
            }

            final Area area = parseArea(element.getFirstChildElement("area"));
            // Areas whose map did not resolve are skipped without a warning.
            if (!area.getMap().isNull()) {
                AttenuationArea attenuationArea;
                if (newAttenuationAreaType == null) {
                    attenuationArea = new AttenuationArea(AttributeParsers.idFrom(element), area, attenuationAreaType, OPTIONAL);
                } else {
                    attenuationArea = new AttenuationArea(AttributeParsers.idFrom(element), area, newAttenuationAreaType, OPTIONAL);
                }
                attenuationArea.setLegacyId(AttributeParsers.legacyIdFrom(element));
                siteSurveyDomain.getAttenuationAreaRepository().add(attenuationArea);
            }
        }
    }

    protected void parseAttenuationAreaTypes(Element rootElement) {
        Elements elements = list(rootElement, "attenuationAreaType", OPTIONAL);
        List<AttenuationAreaType> attenuationAreaTypes = new ArrayList<>();

        for (int i = 0; i < elements.size(); i++) {
            Element attenuationAreaTypeElement = elements.get(i);
            attenuationAreaTypes.add(parseAttenuationAreaType(attenuationAreaTypeElement));
        }

        // Types are parsed first and then added, each one only if the repository does not already
        // contain an equal type.
        addAttenuationAreaTypesToDomain(attenuationAreaTypes);
    }

    private void addAttenuationAreaTypesToDomain(List<AttenuationAreaType> attenuationAreaTypes) {
        for (AttenuationAreaType attenuationAreaType : attenuationAreaTypes) {
            if (! this.siteSurveyDomain.getAttenuationAreaTypeRepository().contains(attenuationAreaType)) {
                this.siteSurveyDomain.getAttenuationAreaTypeRepository().add(attenuationAreaType);
            }
        }
    }

    protected void checkAttenuationAreaTypeRepositoryForDuplicates() {
        siteSurveyDomain.getAttenuationAreaTypeRepository().filterOutDuplicates(siteSurveyDomain.getAttenuationAreaRepository());
    }

    private AttenuationAreaType parseAttenuationAreaType(Element element) {
        final AttenuationAreaType attenuationAreaType = createAttenuationAreaType(element);
        attenuationAreaType.setLegacyId(AttributeParsers.legacyIdFrom(element));
        return attenuationAreaType;
    }

    private AttenuationAreaType createAttenuationAreaType(Element element) {
        final String localizationKey = element.getAttributeValue("key");
        // A key attribute gives a localisable name built from the key and the decoded name;
        // otherwise the decoded name is used as written. Lower edge defaults to 0 and upper edge
        // to NaN.
        if (localizationKey != null) {
            return new AttenuationAreaType(AttributeParsers.idFrom(element),
                    new LocalizableName(localizationKey, AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element))),
                    colorFrom(element),
                    attenuationFrom(element),
                    lowerEdgeFrom(element),
                    upperEdgeFrom(element));
        }
        return new AttenuationAreaType(AttributeParsers.idFrom(element),
                AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element)),
                colorFrom(element),
                attenuationFrom(element),
                lowerEdgeFrom(element),
                upperEdgeFrom(element));
    }

    protected void parseWallTypes(Element rootElement) {
        Elements elements = list(rootElement, "wallType", OPTIONAL);
        List<WallType> wallTypes = new ArrayList<>();

        for (int i = 0; i < elements.size(); i++) {
            Element wallTypeElement = elements.get(i);
            wallTypes.add(parseWallType(wallTypeElement));
        }

        addWallTypesToDomain(wallTypes);
    }

    private void addWallTypesToDomain(List<WallType> wallTypes) {
        for (WallType wallType : wallTypes) {
            // Skips types the repository already contains; the duplicates that remain are filtered
            // after the wall segments exist.
            if (! siteSurveyDomain.getWallTypeRepository().contains(wallType)) {
                siteSurveyDomain.getWallTypeRepository().add(wallType);
            }
        }
    }

    protected void checkWallTypeRepositoryForDuplicates() {
        siteSurveyDomain.getWallTypeRepository().filterOutDuplicates(siteSurveyDomain.getWallSegmentRepository());
    }

    private WallType parseWallType(Element element) {
        final WallType wallType = createWallType(element);
        wallType.setLegacyId(AttributeParsers.legacyIdFrom(element));
        return wallType;
    }

    private WallType createWallType(Element element) {
        final String localizationKey = element.getAttributeValue("key");
        final String totalAttenuation = element.getAttributeValue("totalAttenuation");
        // Four cases: with or without a localisation key, and with either the totalAttenuation
        // value or the per-metre attenuation attribute. Width is required in metres in all four.
        if (localizationKey != null) {
            if (totalAttenuation == null) {
                return new WallType(AttributeParsers.idFrom(element),
                        new LocalizableName(localizationKey, AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element))),
                        colorFrom(element),
                        attenuationFrom(element),
                        Length.metres(AttributeParsers.doubleFrom(element, "width")),
                        lowerEdgeFrom(element),
                        upperEdgeFrom(element));
            } else {
                return new WallType(AttributeParsers.idFrom(element),
                        new LocalizableName(localizationKey, AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element))),
                        colorFrom(element),
                        Double.valueOf(AttributeParsers.doubleFrom(element, "totalAttenuation")),
                        Length.metres(AttributeParsers.doubleFrom(element, "width")),
                        lowerEdgeFrom(element),
                        upperEdgeFrom(element));
            }
        } else {
            if (totalAttenuation == null) {
                return new WallType(AttributeParsers.idFrom(element),
                        AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element)),
                        colorFrom(element),
                        attenuationFrom(element),
                        Length.metres(AttributeParsers.doubleFrom(element, "width")),
                        lowerEdgeFrom(element),
                        upperEdgeFrom(element));
            } else {
                return new WallType(AttributeParsers.idFrom(element),
                        AttributeParsers.xmlDecode(AttributeParsers.nameFrom(element)),
                        colorFrom(element),
                        Double.valueOf(AttributeParsers.doubleFrom(element, "totalAttenuation")),
                        Length.metres(AttributeParsers.doubleFrom(element, "width")),
                        lowerEdgeFrom(element),
                        upperEdgeFrom(element));
            }
        }
    }

    protected void parseWallPoints(Element rootElement) {
        Elements elements = list(rootElement, "wallPoint", OPTIONAL);

        for (int i = 0; i < elements.size(); i++) {
            Element wallPointElement = elements.get(i);

            SegmentPoint wallPoint = parseWallPoint(wallPointElement);
            // Points with an unknown position or an unresolved map are dropped without notice.
            // Segments that reference them are then discarded with a warning.
            if (!wallPoint.getPosition().isUnknown() && !wallPoint.getPosition().getMap().isNull()) {
                siteSurveyDomain.getWallPointRepository().add(wallPoint);
            }
        }
    }

    private SegmentPoint parseWallPoint(Element wallPointElement) {
        final SegmentPoint wallPoint = new SegmentPoint(
                AttributeParsers.idFrom(wallPointElement), positionParser.positionFrom(wallPointElement));
        wallPoint.setLegacyId(AttributeParsers.legacyIdFrom(wallPointElement));
        return wallPoint;
    }

    protected void parseWallSegments(final Element rootElement) {
        Elements elements = list(rootElement, "wallSegment", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element wallSegmentElement = elements.get(i);
            Optional<WallSegment> wallSegment = parseWallSegment(wallSegmentElement);
            if (wallSegment.isPresent()) {
                siteSurveyDomain.getWallSegmentRepository().add(wallSegment.get());
            } else {
                LOGGER.warn("Found wall segment that refers to nonexistent segment points, it will be discarded");
            }
        }
    }

    private Optional<WallSegment> parseWallSegment(Element element) {
        final Optional<WallSegment> wallSegment = parseWallSegmentElement(element);
        if (wallSegment.isPresent()) {
            wallSegment.get().setLegacyId(AttributeParsers.legacyIdFrom(element));
        }
        return wallSegment;
    }

    private Optional<WallSegment> parseWallSegmentElement(Element element) {
        final Optional<SegmentPoint> p1 = wallPointFromElementAttribute(element, "p1");
        final Optional<SegmentPoint> p2 = wallPointFromElementAttribute(element, "p2");
        if (p1.isPresent() && p2.isPresent()) {
            WallType wallType = UnknownWallType.getInstance();
            // A missing or unresolved type gives the unknown singleton, which is then swapped for
            // the repository's own unknown wall type entry.
            if (element.getAttribute("type") != null) {
                wallType = ProjectXmlParserUtil
                        .getReferencedObject(element, "type", siteSurveyDomain.getWallTypeRepository())
                        .orElseGet(() -> UnknownWallType.getInstance());
            }
            if (UnknownWallType.getInstance().equals(wallType)) {
                wallType = siteSurveyDomain.getWallTypeRepository().findOrCreateUnknownWallType();
            }

            double lowerEdge = Double.NaN;
            double upperEdge = Double.NaN;

            if (element.getAttribute("lowerEdge") != null) {
                lowerEdge = AttributeParsers.doubleFrom(element, "lowerEdge");
            }
            if (element.getAttribute("upperEdge") != null) {
                upperEdge = AttributeParsers.doubleFrom(element, "upperEdge");
            }

            WallType newWallType = null;
            // The same edge rule as for attenuation areas. If only one edge is given, the other
            // becomes NaN in the variant, and the variant gets a fresh ID before the similarity
            // check.
            if (!(Double.isNaN(lowerEdge) && Double.isNaN(upperEdge)) &&
                    (Double.compare(wallType.getLowerEdgeHeightFromFloor().getValue(), lowerEdge) != 0 || Double.compare(wallType.getUpperEdgeHeightFromFloor().getValue(), upperEdge) != 0)) {
                newWallType = new WallType(new ID(),
                        wallType.getName(),
                        wallType.getColor(),
                        wallType.getAttenuation(),
                        wallType.getWidth(),
                        Length.metres(lowerEdge),
                        Length.metres(upperEdge));
                newWallType = siteSurveyDomain.getWallTypeRepository().addWithSimilarityCheck(newWallType);
            }

            String layerName = null;
            // The layer name is optional and stays null without the attribute.
            if (element.getAttribute("layer") != null) {
                layerName = element.getAttributeValue("layer");
            }

            WallSegment wallSegment;
            if (newWallType == null) {
                wallSegment = new WallSegment(AttributeParsers.idFrom(element), p1.get(), p2.get(), wallType, layerName);
            } else {
                wallSegment = new WallSegment(AttributeParsers.idFrom(element), p1.get(), p2.get(), newWallType, layerName);
            }
            return Optional.ofNullable(wallSegment);
        }

        return Optional.empty();
    }

    @Override
    public boolean hasRtlsElements() {
        // Reads false until the maps task has run.
        return hasRtlsElements;
    }
    
    @Override
    public Map<Survey, List<Track>> getInvalidTracks() {
        // A read-only view of the live map, so it shows tracks added once the validation task has
        // run.
        return Collections.unmodifiableMap(invalidTracks);
    }

    private Optional<SegmentPoint> wallPointFromElementAttribute(Element wallSegmentElement, String name) {
        return ProjectXmlParserUtil.getReferencedObject(wallSegmentElement, name, siteSurveyDomain.getWallPointRepository());
    }

    private static Power milliWattPowerValue(final Element element) {
        final String value = element.getAttributeValue("transmitPower");
        // Without the attribute, the power is unknown; otherwise the value is in milliwatts, for
        // example "100" gives 100 mW.
        if (value == null) {
            return UnknownPower.getInstance();
        }
        return Power.milliWatts(Double.valueOf(value));
    }

    private static Color colorFrom(final Element element) {
        // The color attribute is required and is read as a decimal, octal or hex integer; for
        // example, "#FF8000" gives RGB 255, 128, 0.
        return Color.decode(element.getAttributeValue("color"));
    }

    private static AttenuationFactor attenuationFrom(final Element element) {
        return AttenuationFactor.dBPerMeter(AttributeParsers.doubleFrom(element, "attenuation"));
    }

    private static Length lowerEdgeFrom(final Element element) {
        final String lowerEdge = element.getAttributeValue("lowerEdge");
        // A missing lower edge means 0, and a missing upper edge means NaN, the value the edge
        // comparisons treat as unset.
        return lowerEdge == null ? new Length(0.0) : new Length(Double.parseDouble(lowerEdge));
    }

    private static Length upperEdgeFrom(final Element element) {
        final String lowerEdge = element.getAttributeValue("upperEdge");
        return lowerEdge == null ? new Length(Double.NaN) : new Length(Double.parseDouble(lowerEdge));
    }

    protected static Double optionalDoubleFrom(Element element, String attributeName) {
        final String value = element.getAttributeValue(attributeName);
        // A missing attribute or an empty string both give null. Any other value that is not a
        // number throws NumberFormatException.
        if (value == null || value.equals("")) {
            return null;
        }

        return Double.parseDouble(value);
    }

    protected static Elements list(Element rootElement, String elementName) {
        // The container name is the entry name plus s, for example map entries inside maps. A
        // missing container throws.
        return list(rootElement, elementName, elementName + "s");
    }

    protected static Elements list(Element rootElement, String elementName, boolean optional) {
        return list(rootElement, elementName, elementName + "s", optional);
    }

    private static Elements list(Element root, String elementName, String listName) {
        return list(root, elementName, listName, !OPTIONAL);
    }

    protected static Elements list(Element root, String elementName, String listName, boolean optional) {
        // With optional set, a null root gives an empty Elements taken from a throwaway element;
        // without it, a null root throws NullPointerException.
        if (optional && root == null) {
            // return an Elements with no children
            return new Element("nonexistent").getChildElements(); // fast and dirty way to get empty list
        }
        final Element listElement = root.getFirstChildElement(listName);
        // Only the first container with this name is used. When none exists, the optional case
        // returns the empty child list of that name, and the required case throws.
        if (listElement == null) {
            if (optional) {
                final Elements emptyList = root.getChildElements(listName); // return an Elements with no children
                return emptyList;
            }
            throw new RuntimeException("Required element not found");
        }
        // Only children with the entry name count; other children in the container are ignored.
        return listElement.getChildElements(elementName);
    }
}
