/*
 * Tracks the current report context for filling a DOCX report template and answers "which items
 * apply here" queries against the site survey domain. A set of nullable context fields (building,
 * floor map, access point, radio, measurement, survey, track, bookmark, cable, picture note, note,
 * area, tag, SSID and others) records what the caller is currently inside. Most
 * getXxxMatchingContext methods check these fields in a fixed priority order. If the item of that
 * kind is already set, they return it alone. Otherwise they narrow repository contents to the
 * innermost set container, usually the floor before the building, and fall back to the whole
 * project. An optional Specification filter is applied on top, and a null filter accepts
 * everything. The constructor snapshots non-generated access points and surveys and builds 1-based
 * numberings, callers fill the context through setters, and reset clears it between uses.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNoteContainer;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNoteContainer;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNoteContainer;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputWithSession;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.DocxTagSegment;
import com.sellenia.sitesurvey.ui.survey.list.SurveyTrack;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * One instance carries state across a sequence of setter calls and queries, so the answer of every
 * query depends on which context fields the caller has set since the last reset.
 */
public class DataContext {

    /**
     * Read only by getWlanAdapterDescription, which asks it for the currently selected adapter.
     */
    private final ViewOffsetManager viewOffsetManager;
    /**
     * Source of every repository queried here: buildings, maps, floors, note containers, capacity
     * areas, interferers, wall segments, surveys and project information.
     */
    private final SiteSurveyDomain domain;
    /**
     * Supplies the active requirement that reset copies into defaultRequirement, and the
     * requirement list that getRequirementByIdentifier searches.
     */
    private final RequirementsService requirementsService;
    
    /**
     * The four numbering maps are built once in the constructor and hold 1-based positions in a
     * sorted order, keyed by entity. A lookup for an entity that was not present at construction
     * returns null.
     */
    private final java.util.Map<AccessPoint, Integer> accessPointNumberingMap;
    private final java.util.Map<SurveyBookmark, Integer> surveyBookmarkNumberingMap;
    private final java.util.Map<Cable, Integer> cableNumberingMap;
    private final java.util.Map<MapNoteContainer, Integer> pictureNoteNumberingMap;
    /**
     * Collected once from the access point supplier, so later additions or removals in the domain
     * are not seen by this context. The access point numbering and every access point, radio and
     * measurement query iterate this list.
     */
    private final List<AccessPoint> notGeneratedAndNotHiddenAccessPoints;
    /**
     * Surveys whose isGenerated flag was false at construction; the survey, track, throughput and
     * SSID queries all draw from this list instead of the repository.
     */
    private final List<Survey> notGeneratedSurveys;
    /**
     * Favourite SSIDs from the project configuration, read at construction and consulted only by
     * isMyNetworkAccessPoint.
     */
    private final Set<String> mySsids;
    /**
     * Passed to the access point supplier so the snapshot is built with the same network filter
     * setting; public so callers can read which mode the context was built with.
     */
    public final boolean useNetworkFilter;
    
    /**
     * Requirement used whenever the context does not resolve to exactly one user-defined area.
     * reset sets it to the service's active requirement, and setActiveRequirement replaces it
     * until the next reset.
     */
    private Requirement defaultRequirement = null;
    /**
     * Stored and handed back without interpretation; reset clears it together with the entity
     * fields.
     */
    private DocxVisualization lastVisualization = null;
    
    // The _main_ context data
    Building building = null;
    /**
     * Current floor map. In most list queries it is checked before building, so when both are set
     * the floor decides the result.
     */
    Map floor = null;
    private AccessPoint accessPoint = null;
    private Radio radio = null;
    private AccessPointMeasurement network = null;
    private SurveyBookmark surveyBookmark = null;
    private Cable cable = null;
    private MapNoteContainer pictureNote = null;
    private UserDefinedArea area = null;
    private ExclusionArea exclusionArea = null;
    private Survey survey = null;
    private SurveyTrack track = null;
    private Interferer interferer = null;
    private WallType wallType = null;
    private ThroughputSession throughputSession = null;
    private ThroughputWithSession throughput = null;
    private UserDefinedAreaItem capacityDevice = null;
    private RequirementCriterion<?> requirementCriterion = null;
    private Note note = null;
    private Image noteImage = null;
    private EntityTag<?> tag = null;
    
    /**
     * When non-null, access point, radio and measurement queries keep only items that have a known
     * network whose SSID equals this value, and getEssidsMatchingContext returns it alone.
     */
    private String essid = null;
    /**
     * Fetched once at construction; getProjectNotes iterates the notes of this object.
     */
    private ProjectNotes projectNotes;
    /**
     * Supplies the access point snapshot at construction and the filtered list that isVisible
     * checks at call time.
     */
    private AccessPointEditor accessPointService;

    public DataContext(SiteSurveyDomain domain, AccessPointEditor accessPointService, RequirementsService requirementsService,
                       ViewOffsetManager viewOffsetManager, boolean useNetworkFilter) {
        this.domain = domain;
        this.requirementsService = requirementsService;
        // Project notes are resolved here once, so switching the current project information
        // afterwards does not change what getProjectNotes returns.
        this.projectNotes = domain.getProjectInformationController().getCurrentProjectInformation().getProjectNotes();
        this.viewOffsetManager = viewOffsetManager;
        this.accessPointService = accessPointService;
        this.useNetworkFilter = useNetworkFilter;
        // This snapshot must exist before generateSortedAccessPointNumbering runs, because that
        // method iterates it rather than the service.
        this.notGeneratedAndNotHiddenAccessPoints = accessPointService.accessPointSupplier(useNetworkFilter).get().collect(Collectors.toList());
        this.mySsids =  domain.getProjectInformationController().getCurrentProjectInformation().getProjectConfiguration().getFavoriteSsids();
        // Generated surveys are dropped here, so no later survey query needs to test isGenerated
        // again.
        this.notGeneratedSurveys = domain.getSurveyRepository().listAll().stream().filter(s -> !s.isGenerated()).collect(Collectors.toList());
        // reset runs only after requirementsService is assigned, because it reads the active
        // requirement from it; this is how defaultRequirement gets its first value.
        reset();
        // The numberings are computed last, after the access point snapshot, so the numbers
        // describe exactly the access points this context will report.
        this.accessPointNumberingMap = generateSortedAccessPointNumbering();
        this.surveyBookmarkNumberingMap = generateSortedSurveyBookmarkNumbering();
        this.cableNumberingMap = generateSortedCableNumbering();
        this.pictureNoteNumberingMap = generateSortedPictureNoteNumbering();
    }

    /**
     * Tests the service's filtered list at call time rather than the constructor snapshot, so the
     * answer follows later changes in the service.
     */
    public boolean isVisible(AccessPoint accessPoint) {
        return accessPointService.getFilteredAccessPoints().contains(accessPoint);
    }

    /**
     * Numbers all survey bookmarks from 1, sorted by the name of their map and then by time point.
     * For example, bookmarks on map "A" at time 5, map "B" at time 1 and map "A" at time 2 get A/2
     * → 1, A/5 → 2 and B/1 → 3.
     */
    private java.util.Map<SurveyBookmark, Integer> generateSortedSurveyBookmarkNumbering() {
        List<SurveyBookmark> surveyBookmarks = domain.getNoteContainerRepository().getAllSurveyBookmarks();
        Collections.sort(surveyBookmarks, new Comparator<SurveyBookmark>() {
            @Override
            public int compare(SurveyBookmark a, SurveyBookmark b) {
                int result = a.getPosition().getMap().getName().compareTo(
                    b.getPosition().getMap().getName());
                if (result != 0) {
                    return result;
                }
                // Bookmarks on equally named maps are ordered by time point. Collections.sort is
                // stable, so bookmarks equal on both keys keep their repository order and
                // therefore their relative numbers.
                return a.getTimePoint().compareTo(b.getTimePoint());
            }
        });
        // List index i becomes number i+1, so an empty repository gives an empty map and
        // getSurveyBookmarkGeneratedNumber then returns null for any bookmark.
        java.util.Map<SurveyBookmark, Integer> map = new HashMap<>();
        for (int i = 0; i < surveyBookmarks.size(); i++) {
            map.put(surveyBookmarks.get(i), i+1);
        }
        return map;
    }

    /**
     * Numbers all picture notes from 1, sorted by map name and then by the X coordinate of their
     * position. Notes on the same map are thus numbered from left to right.
     */
    private java.util.Map<MapNoteContainer, Integer> generateSortedPictureNoteNumbering() {
        List<MapNoteContainer> pictureNotes = domain.getNoteContainerRepository().getAllMapNotes();
        Collections.sort(pictureNotes, new Comparator<MapNoteContainer>() {
            @Override
            public int compare(MapNoteContainer a, MapNoteContainer b) {
                int result = a.getPosition().getMap().getName().compareTo(
                        b.getPosition().getMap().getName());
                if (result != 0) {
                    return result;
                }
                // Boxing to Double uses Double.compareTo, which orders -0.0 before 0.0 and places
                // NaN after every other value, so the comparison stays consistent for the sort.
                return ((Double) a.getPosition().getPoint().getX()).compareTo(
                        b.getPosition().getPoint().getX());
            }
        });
        java.util.Map<MapNoteContainer, Integer> map = new HashMap<>();
        for (int i = 0; i < pictureNotes.size(); i++) {
            map.put(pictureNotes.get(i), i+1);
        }
        return map;
    }

    /**
     * Orders cables by their first point: map name, then X. Cables whose first point is a
     * NullPosition sort after all others and are compared by X only.
     */
    private java.util.Map<Cable, Integer> generateSortedCableNumbering() {
        // The cable order and numbering follow the rule in the comment above; an empty cable list
        // yields an empty map.
        List<Cable> cables = domain.getNoteContainerRepository().getAllCables();
        Collections.sort(cables, new Comparator<Cable>() {
            @Override
            public int compare(Cable a, Cable b) {
                // The cast to Object lets the instanceof check compile whatever type
                // getFirstPointPosition declares.
                boolean aNull = (Object) a.getFirstPointPosition() instanceof NullPosition;
                boolean bNull = (Object) b.getFirstPointPosition() instanceof NullPosition;
                if (aNull || bNull) {
                    if (aNull != bNull) {
                        // Exactly one side is a NullPosition: that side returns 1 and sorts later.
                        // For example, a placed cable compared with an unplaced one gives -1, so
                        // the placed cable gets the lower number.
                        return aNull ? 1 : -1;
                    }

                    // If both cables have a null position,
                    // sort based on X position
                    return  ((Double) a.getFirstPointPosition().getPoint().getX()).compareTo(
                            b.getFirstPointPosition().getPoint().getX());
                }

                // Both cables are placed: they are ordered by map name first, and the X comparison
                // below only breaks ties on the same map.
                int result = a.getFirstPointPosition().getMap().getName().compareTo(
                        b.getFirstPointPosition().getMap().getName());
                if (result != 0) {
                    return result;
                }
                return ((Double) a.getFirstPointPosition().getPoint().getX()).compareTo(
                        b.getFirstPointPosition().getPoint().getX());
            }
        });
        // As with bookmarks, the position in the sorted list plus one becomes the cable's number.
        java.util.Map<Cable, Integer> map = new HashMap<>();
        for (int i = 0; i < cables.size(); i++) {
            map.put(cables.get(i), i+1);
        }
        return map;
    }

    /**
     * Numbers the snapshot access points from 1 in this order: known position on a map with no
     * floor (by map name, then AP name), then floor maps (by building name, floor index, AP name),
     * then unknown position (by AP name). Null names sort after set names in each group. For
     * example, Q on a floorless map, P on floor index 1 of building "B", and R with unknown
     * position get Q=1, P=2, R=3.
     */
    private java.util.Map<AccessPoint, Integer> generateSortedAccessPointNumbering() {
        // Create a HashMap to easy finding of floors
        // of access points
        java.util.Map<Object, Floor> floorByMap = new HashMap<>();

        Iterator<Floor> floorIterator = domain.getFloorRepository().findAll();
        while(floorIterator.hasNext()) {
            Floor floor = floorIterator.next();
            // Keyed by map id rather than by Map, so the comparator finds an access point's floor
            // through the id of its position's map.
            floorByMap.put(floor.getMap().getId(), floor);
        }

        // Get iterator of all APs
        List<AccessPoint> sortedAPList = new ArrayList<>();

        // Only the snapshot is numbered, so generated or hidden access points get null from
        // getAccessPointGeneratedNumber.
        Iterator<AccessPoint> accessPointIterator = getNotGeneratedAndNotHiddenAccessPointIterator();

        while (accessPointIterator.hasNext()) {
            AccessPoint ap = accessPointIterator.next();
            sortedAPList.add(ap);
        }

        Collections.sort(sortedAPList, new Comparator<AccessPoint>() {
            @Override
            public int compare(AccessPoint a, AccessPoint b) {
                // The XOR is true when exactly one position is unknown; that access point sorts
                // after the other.
                if (a.getPosition().isUnknown() ^ b.getPosition().isUnknown()) {
                    return a.getPosition().isUnknown() ? 1 : -1;
                }
                else if (a.getPosition().isUnknown() && b.getPosition().isUnknown()) {
                    // Both positions are unknown: order by access point name, with a null name
                    // sorting last and two null names comparing equal.
                    if (a.getAccessPointNote().getName() == null ^ b.getAccessPointNote().getName() == null) {
                        return a.getAccessPointNote().getName() == null ? 1 : -1;
                    } else {
                        return a.getAccessPointNote().getName() == null ? 0 : a.getAccessPointNote().getName().compareTo(
                            b.getAccessPointNote().getName());
                    }
                }

                // A map with no entry in floorByMap gives a null Floor, which selects the
                // floorless branches below.
                Floor aFloor = floorByMap.get(a.getPosition().getMap().getId());
                Floor bFloor = floorByMap.get(b.getPosition().getMap().getId());

                if (aFloor == null ^ bFloor == null) {
                    // Exactly one map has a floor: the one with a floor returns 1, so access
                    // points on floorless maps come before those on building floors.
                    return aFloor != null ? 1 : -1;
                }
                else if  (aFloor == null && bFloor == null ) {
                    // APs on maps without a floor are compared by map name
                    int mapCompare = a.getPosition().getMap().getName().compareTo(b.getPosition().getMap().getName());
                    if (mapCompare != 0) {
                        return mapCompare;
                    }

                    if (a.getAccessPointNote().getName() == null ^ b.getAccessPointNote().getName() == null) {
                        return a.getAccessPointNote().getName() == null ? 1 : -1;
                    } else {
                        return a.getAccessPointNote().getName() == null ? 0 : a.getAccessPointNote().getName().compareTo(
                                b.getAccessPointNote().getName());
                    }
                }
                else {
                    // Both have floors: the building name is compared first, so all access points
                    // of building "A" precede those of building "B".
                    int buildingCompare = aFloor.getBuilding().getName().compareTo(bFloor.getBuilding().getName());
                    if (buildingCompare != 0) {
                        return buildingCompare;
                    }
                    else {
                        // Within one building, the floor's index in the building's floor list
                        // decides; indices 0 and 2 give -2, so the lower index comes first.
                        int aFloorIndex = aFloor.getBuilding().indexOfFloor(aFloor);
                        int bFloorIndex = bFloor.getBuilding().indexOfFloor(bFloor);
                        if (aFloorIndex != bFloorIndex) {
                            return aFloorIndex - bFloorIndex;
                        }

                        // Same floor: the tie falls to the access point name, with the same
                        // null-last rule as above.
                        if (a.getAccessPointNote().getName() == null ^ b.getAccessPointNote().getName() == null) {
                            return a.getAccessPointNote().getName() == null ? 1 : -1;
                        } else {
                            return a.getAccessPointNote().getName() == null ? 0 : a.getAccessPointNote().getName().compareTo(
                                    b.getAccessPointNote().getName());
                        }
                    }
                }
            }
        });

        java.util.Map<AccessPoint, Integer> map = new HashMap<>();

        // Add numbering
        for (int i = 0; i < sortedAPList.size(); i++) {
            // Sorted position i maps to number i+1.
            map.put(sortedAPList.get(i), i+1);
        }

        return map;
    } // generateSortedAccessPointNumbering

    /**
     * Null when the access point was not in the snapshot at construction.
     */
    public Integer getAccessPointGeneratedNumber(AccessPoint ap) {
        return accessPointNumberingMap.get(ap);
    }

    /**
     * Null when the bookmark was not in the repository at construction.
     */
    public Integer getSurveyBookmarkGeneratedNumber(SurveyBookmark sb) {
        return surveyBookmarkNumberingMap.get(sb);
    }

    /**
     * Null when the cable was not in the repository at construction.
     */
    public Integer getCableGeneratedNumber(Cable c) {
        return cableNumberingMap.get(c);
    }

    /**
     * Null when the picture note was not in the repository at construction.
     */
    public Integer getPictureNoteGeneratedNumber(MapNoteContainer pn) {
        return pictureNoteNumberingMap.get(pn);
    }

    /**
     * Clears the context fields listed below and the last visualization, then reloads the default
     * requirement from the service. Any value given through setActiveRequirement is therefore
     * discarded.
     */
    public void reset() {
        building = null;
        floor = null;
        accessPoint = null;
        radio = null;
        network = null;
        capacityDevice = null;
        surveyBookmark = null;
        survey = null;
        track = null;
        cable = null;
        pictureNote = null;
        note = null;
        noteImage = null;
        area = null;
        exclusionArea = null;
        wallType = null;
        interferer = null;
        tag = null;
        essid = null;
        throughputSession = null;
        throughput = null;
        lastVisualization = null;

        // The requirement is read fresh on every reset, so a change of the service's active
        // requirement is picked up here.
        defaultRequirement = requirementsService.getActiveRequirement();
    }

    public void setLastVisualization(DocxVisualization visualization) {
        lastVisualization = visualization;
    }

    public DocxVisualization getLastVisualization() {
        return lastVisualization;
    }

    public Requirement getDefaultRequirement() {
        return defaultRequirement;
    }

    /**
     * Writes the same field that getDefaultRequirement and getRequirementForContext read; it lasts
     * until the next reset.
     */
    public void setActiveRequirement(Requirement activeRequirement) {
        this.defaultRequirement = activeRequirement;
    }

    public SiteSurveyDomain getDomain() {
        return domain;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    /**
     * Priority is building, then floor, then access point, then radio. Network context throws, and
     * an empty context gives all buildings, filtered when a filter is given. The single-item cases
     * apply the filter through singleElementIteratorWithSpec.
     */
    public Iterator<Building> getBuildingsMatchingContext(DocxTagSegment segment, Specification<Building> filter){
        if (building != null) {
            return singleElementIteratorWithSpec(filter, building);
        }
        if (floor != null) {
            // The floor context is turned into the building that owns that map.
            return singleElementIteratorWithSpec(filter, domain.getBuildingRepository().buildingForMap(floor));
        }
        if (accessPoint != null) {
            Position position = accessPoint.getPosition();
            Map map = position == null ? null : position.getMap();
            // An access point without a usable map yields no building, rather than an exception.
            if (map == null || map.isNull()) {
                return Collections.<Building>emptyList().iterator();
            }
            return singleElementIteratorWithSpec(filter, domain.getBuildingRepository().buildingForMap(map));
        }
        if (radio != null) {
            Position position = radio.getPosition();
            Map map = position == null ? null : position.getMap();
            if (map == null || map.isNull()) {
                return Collections.<Building>emptyList().iterator();
            }
            // A radio is resolved through its own position in the same way as an access point.
            return singleElementIteratorWithSpec(filter, domain.getBuildingRepository().buildingForMap(map));
        }

        // The below case will fail, because buildings
        // cannot be reported in network context..
        if (network != null) {
            throw DocxException.createDataUnavailableInContext(segment,"network");
        }
        // With no context, the repository's filtered findAll is used when a filter is given, and
        // its plain findAll otherwise.
        return (filter == null) ? domain.getBuildingRepository().findAll() : domain.getBuildingRepository().findAll(filter);
    }

    public Map getFloor() {
        return floor;
    }

    public void setFloor(Map floor) {
        this.floor = floor;
    }

    /**
     * Priority is floor, area, exclusion area, capacity device, picture note, cable, access point,
     * radio, building, then network (throws) and finally all maps. Each single-map case passes
     * through singleElementIteratorWithSpec, so a filter can reduce it to nothing.
     */
    public Iterator<Map> getFloorsMatchingContext(DocxTagSegment segment, Specification<Map> filter) {
        if (floor != null) {
            return singleElementIteratorWithSpec(filter, floor);
        }
        if (area != null) {
            return singleElementIteratorWithSpec(filter, area.getMap());
        }
        if (exclusionArea != null) {
            return singleElementIteratorWithSpec(filter, exclusionArea.getMap());
        }
        // A capacity device does not hold its map, so every user-defined area is scanned and the
        // device is matched by id. The first area that contains it gives the map; no match gives
        // an empty iterator.
        if (capacityDevice != null) {
            // Search for a map containing capacity device
            for (UserDefinedArea area: domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas() ) {
                for (UserDefinedAreaItem cd : area.listUserDefinedAreaItems()) {
                    if (cd.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(filter, area.getMap());
                    }
                }
            }
            return Collections.<Map>emptyList().iterator();
        }
        if (pictureNote != null) {
            // A picture note contributes the map of its own position.
            return singleElementIteratorWithSpec(filter, pictureNote.getPosition().getMap());
        }
        if (cable != null){
            // A cable is placed on the map of its first point.
            return singleElementIteratorWithSpec(filter, cable.getFirstPointPosition().getMap());
        }
        if (area != null) {
            return singleElementIteratorWithSpec(filter, area.getMap());
        }
        if (exclusionArea != null) {
            return singleElementIteratorWithSpec(filter, exclusionArea.getMap());
        }
        if (capacityDevice != null) {
            // Search for a map containing capacity device
            for (UserDefinedArea area: domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas() ) {
                for (UserDefinedAreaItem cd : area.listUserDefinedAreaItems()) {
                    if (cd.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(filter, area.getMap());
                    }
                }
            }
            return Collections.<Map>emptyList().iterator();
        }
        if (pictureNote != null) {
            return singleElementIteratorWithSpec(filter, pictureNote.getPosition().getMap());
        }
        if (cable != null){
            return singleElementIteratorWithSpec(filter, cable.getFirstPointPosition().getMap());
        }
        if (accessPoint != null) {
            Position position = accessPoint.getPosition();
            Map map = position == null ? null : position.getMap();
            if (map == null || map.isNull()) {
                // An access point without a map still yields a floor when the project has exactly
                // one map, which is then returned. With zero or several maps the result is empty.
                if ( domain.getMapRepository().size() == 1) {
                    return domain.getMapRepository().findAll();
                }
                return Collections.<Map>emptyList().iterator();
            }
            return singleElementIteratorWithSpec(filter, map);
        }
        if (radio != null) {
            Position position = radio.getPosition();
            Map map = position == null ? null : position.getMap();
            if (map == null || map.isNull()) {
                return Collections.<Map>emptyList().iterator();
            }
            return singleElementIteratorWithSpec(filter, map);
        }
        if (building != null) {
            // The building's maps are copied into a new list so that removing filtered-out maps
            // does not touch the building's own collection.
            List<Map> matchingFLoors = new LinkedList<>(building.getAllMaps());

            // Use filter to reduce set to matching items
            if (filter != null) {
                Iterator<Map> delFloors = matchingFLoors.iterator();
                while (delFloors.hasNext()) {
                    if (!filter.matches(delFloors.next())) {
                        delFloors.remove();
                    }
                }
            }

            return matchingFLoors.iterator();
        }

        // The below case will fail, because floors
        // cannot be reported in network context..
        if (network != null) {
            // A measurement carries no map here, so floor reporting inside a network context is
            // refused with a data-unavailable error.
            throw DocxException.createDataUnavailableInContext(segment,"network");
        }
        return (filter == null) ? domain.getMapRepository().findAll() : domain.getMapRepository().findAll(filter);
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public Iterator<AccessPoint> getAccessPointsMatchingContext(DocxTagSegment segment, Specification<AccessPoint> filter){
        // With an SSID in context, the filter is wrapped: an access point must also have at least
        // one measurement on a measured Wi-Fi radio whose network is known and whose SSID equals
        // essid. For example, with essid "Guest", an access point that only measured "Office" is
        // rejected.
        final Specification<AccessPoint> fSpec = essid == null ? filter :
            ap -> (filter == null || filter.matches(ap)) &&
                ap.getMeasuredWifiRadios().stream()
                .flatMap(r -> r.accessPointMeasurements())
                .anyMatch(m -> m.getNetwork().isKnown() && essid.equals(m.getNetwork().getSsid()));
        
        if (accessPoint != null) {
            // Even a set access point passes through the wrapped filter, so an SSID context can
            // make this return nothing.
            return singleElementIteratorWithSpec(fSpec, accessPoint);
        }
        if (radio != null) {
            // A radio context reports the access point that owns it.
            return singleElementIteratorWithSpec(fSpec, radio.getOwner());
        }
        if (floor != null) {
            // Floor context: snapshot access points on exactly this map. Access points whose
            // position or map is missing or null are skipped.
            return getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    if (fSpec != null && !fSpec.matches(ap)) {
                        return false;
                    }
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return floor.equals(map);
                }
            });
        }

        if (building != null) {
            // Building context: the same test, but the map only has to be one of the building's
            // maps.
            return getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    if (fSpec != null && !fSpec.matches(ap)) {
                        return false;
                    }
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return building.getAllMaps().contains(map);
                }
            });
        }

        // The below cases will fail, because ap's
        // cannot be reported in network context..
        if (network != null) {
            // Measurements cannot be mapped back to access points here, so network context is
            // rejected.
            throw DocxException.createDataUnavailableInContext(segment,"network");
        }
        // Fallback is the whole snapshot, run through findBy only when there is something to test.
        return (fSpec == null) ? getNotGeneratedAndNotHiddenAccessPointIterator() : getNotGeneratedAndNotHiddenAccessPointIterator(fSpec);
    }


    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public Iterator<Radio> getRadiosMatchingContext(DocxTagSegment segment, Specification<Radio> filter) {
        // The SSID wrapper tests !isSimulated and isWlanRadio before the cast; because && stops at
        // the first false, the cast to MeasuredWifiRadio is reached only for measured WLAN radios.
        // Any other radio fails the SSID test.
        final Specification<Radio> essidFilter = essid == null ? filter :
            r -> (filter == null || filter.matches(r)) &&
                !r.isSimulated() && r.isWlanRadio() &&
                ((MeasuredWifiRadio)r).measurements()
                .anyMatch(m -> m.getNetwork().isKnown() && essid.equals(m.getNetwork().getSsid()));
        // If a radio set in context check it matches the filter before returning it
        if (radio != null) {
            return singleElementIteratorWithSpec(essidFilter, radio);
        }
        if (accessPoint != null) {
            // The access point's radios are copied so that filtered-out radios can be removed
            // through the iterator without changing the access point.
            List<Radio> reportRadios = new LinkedList<>(accessPoint.getRadios());

            // Use filter to reduce set to matching items
            if (essidFilter != null) {
                Iterator<Radio> delRadios = reportRadios.iterator();
                while (delRadios.hasNext()) {
                    if (!essidFilter.matches(delRadios.next())) {
                        delRadios.remove();
                    }
                }
            }

            return reportRadios.iterator();
        }

        if (floor != null) {
            List<Radio> returnRadios = new LinkedList<>();

            // Find all APs with known positions on this floor
            Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return (map.equals(floor));
                }
            });

            // Iterate through APs and their radios and add matching items to returnRadios
            while (aps.hasNext()) {
                for (Radio r : aps.next().getRadios()) {
                    if (essidFilter != null && !essidFilter.matches(r)) {
                        continue;
                    }
                    returnRadios.add(r);
                }
            }
            return returnRadios.iterator();
        }

        if (building != null) {
            List<Radio> returnRadios = new LinkedList<>();

            // Find all APs with known positions on floors of this building
            Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return building.getAllMaps().contains(map);
                }
            });

            // Iterate through APs and their radios and add matching items to returnRadios
            while (aps.hasNext()) {
                for (Radio r : aps.next().getRadios()) {
                    if (essidFilter != null && !essidFilter.matches(r)) {
                        continue;
                    }
                    returnRadios.add(r);
                }
            }
            return returnRadios.iterator();
        }
        // The below cases will fail, because radios
        // cannot be reported in network context..
        if (network != null) {
            // Network context is refused, as in the other access point based queries.
            throw DocxException.createDataUnavailableInContext(segment,"network");
        }

        List<Radio> returnRadios = new LinkedList<>();

        // No building or floor or AP context, so search all APs for matching radios
        Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator();
        while (aps.hasNext()) {
            for (Radio r : aps.next().getRadios()) {
                if (essidFilter != null && !essidFilter.matches(r)) {
                    continue;
                }
                returnRadios.add(r);
            }
        }
        return returnRadios.iterator();
     }

    public AccessPointMeasurement getNetwork() {
        return network;
    }

    public void setNetwork(AccessPointMeasurement network) {
        this.network = network;
    }

    public Iterator<AccessPointMeasurement> getNetworksMatchingContext(Specification<AccessPointMeasurement> filter) {
        // With an SSID in context, a measurement must also have a known network with exactly that
        // SSID, on top of any given filter.
        final Specification<AccessPointMeasurement> essidFilter = essid == null ? filter :
        n -> (filter == null || filter.matches(n)) &&
            n.getNetwork().isKnown() && essid.equals(n.getNetwork().getSsid());
        // If a network set then check the single item matches filter
        // before returning it
        if (network != null) {
            return singleElementIteratorWithSpec(essidFilter, network);
        }
        if (radio != null) {
            // Only a measured WLAN radio has measurements to report; any other radio in context
            // gives an empty result.
            if (radio instanceof MeasuredRadio && radio.isWlanRadio()) {
                MeasuredWifiRadio wlanRadio = (MeasuredWifiRadio)radio;
                // Sort for deterministic order based on MAC, network and channel.
                Set<AccessPointMeasurement> reportNetworks =
                    new TreeSet<>(
                        Comparator.comparing(AccessPointMeasurement::getMac).
                            thenComparing((Function<AccessPointMeasurement, Network>) AccessPointMeasurement::getNetwork).
                            thenComparing((Function<AccessPointMeasurement, Channel>) AccessPointMeasurement::getChannel));
                // The TreeSet drops measurements that compare equal on MAC, network and channel,
                // keeping the first one added. The explicit Function casts fix the key types that
                // thenComparing compares.
                reportNetworks.addAll(wlanRadio.getMeasurements());

                // Use filter to reduce set to matching items
                if (essidFilter != null) {
                    Iterator<AccessPointMeasurement> delNetworks = reportNetworks.iterator();
                    while (delNetworks.hasNext()) {
                        if (!essidFilter.matches(delNetworks.next())) {
                            delNetworks.remove();
                        }
                    }
                }

                return reportNetworks.iterator();
            }
            return Collections.emptyIterator();
        }
        // Access point context: measurements of all its measured Wi-Fi radios, in radio order.
        // Unlike the radio case, nothing is sorted or de-duplicated here.
        if (accessPoint != null) {
            List<AccessPointMeasurement> reportNetworks = new LinkedList<>();

            // Iterate the radios and add matching items to reportNetworks
            Iterator<MeasuredWifiRadio> radios = new LinkedList<>(accessPoint.getMeasuredWifiRadios()).iterator();
            while (radios.hasNext()) {
                Radio r = radios.next();
                for (AccessPointMeasurement an : ((MeasuredWifiRadio)r).getMeasurements()) {
                    //  if a filter, check the item matches filter before adding
                    if (essidFilter != null && !essidFilter.matches(an)) {
                        continue;
                    }

                    reportNetworks.add(an);
                }
            }
            return reportNetworks.iterator();
        }

        // Floor context: measurements from every snapshot access point whose position lies on this
        // map.
        if (floor != null) {
            List<AccessPointMeasurement> reportNetworks = new LinkedList<>();

            // Find all APs with known positions on this floor
            Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return (map.equals(floor));
                }
            });

            // Iterate through APs and their radios and add matching items to reportNetworks
            while (aps.hasNext()) {
                AccessPoint ap = aps.next();
                Iterator<MeasuredWifiRadio> radios = new LinkedList<>(ap.getMeasuredWifiRadios()).iterator();
                while (radios.hasNext()) {
                    Radio r = radios.next();
                    for (AccessPointMeasurement an : ((MeasuredWifiRadio)r).getMeasurements()) {
                        //  if a filter, check the item matches filter before adding
                        if (essidFilter != null && !essidFilter.matches(an)) {
                            continue;
                        }

                        reportNetworks.add(an);
                    }
                }
            }
            return reportNetworks.iterator();
        }

        // Building context: the same as the floor case over all maps of the building.
        if (building != null) {
            List<AccessPointMeasurement> reportNetworks = new LinkedList<>();

            // Find all APs with known positions on floors of this building
            Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint ap) {
                    Position position = ap.getPosition();
                    Map map = position == null ? null : position.getMap();
                    if (map == null || map.isNull()) {
                        return false;
                    }
                    return building.getAllMaps().contains(map);
                }
            });

            // Iterate through APs and their radios and add matching items to reportNetworks
            while (aps.hasNext()) {
                AccessPoint ap = aps.next();
                Iterator<MeasuredWifiRadio> radios = new LinkedList<>(ap.getMeasuredWifiRadios()).iterator();
                while (radios.hasNext()) {
                    Radio r = radios.next();
                    for (AccessPointMeasurement an : ((MeasuredWifiRadio)r).getMeasurements()) {
                        //  if a filter, check the item matches filter before adding
                        if (essidFilter != null && !essidFilter.matches(an)) {
                            continue;
                        }

                        reportNetworks.add(an);
                    }
                }
            }
            return reportNetworks.iterator();
        }

        // No building or floor or AP context, so search all APs for matching nets
        List<AccessPointMeasurement> reportNetworks = new LinkedList<>();
        // Fallback: every measurement of every snapshot access point. Unlike the other list
        // queries, a network context does not throw here, since it was already answered above.
        Iterator<AccessPoint> aps = getNotGeneratedAndNotHiddenAccessPointIterator();
        while (aps.hasNext()) {
            AccessPoint ap = aps.next();
            Iterator<MeasuredWifiRadio> radios = ap.getMeasuredWifiRadios().iterator();
            while (radios.hasNext()) {
                Radio r = radios.next();
                for (AccessPointMeasurement an : ((MeasuredWifiRadio)r).getMeasurements()) {
                    //  if a filter, check the item matches filter before adding
                    if (essidFilter != null && !essidFilter.matches(an)) {
                        continue;
                    }

                    reportNetworks.add(an);
                }
            }
        }
        return reportNetworks.iterator();
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    /**
     * Priority is survey, the survey of the current track, floor, building, then every
     * non-generated survey. For floor and building the route must lie within the context maps
     * according to Route.isWithinMaps.
     */
    public Iterator<Survey> getSurveysMatchingContext(Specification<Survey> spec) {
        if (survey != null) {
            return singleElementIteratorWithSpec(spec, survey);
        }
        if (track != null) {
            return singleElementIteratorWithSpec(spec, track.getSurvey());
        }
        if (floor != null) {
            Set<Map> contextMaps = Collections.singleton(floor);
            return getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    if (spec != null && !spec.matches(s)) {
                        return false;
                    }
                    Route route = s.getRecording().getRoute();
                    // A survey with no recorded route cannot be placed on any map, so it is left
                    // out of floor and building results.
                    if (route == null) {
                        return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
        }
        
        if (building != null) {
            Set<Map> contextMaps = new HashSet<Map>(building.getAllMaps());
            return getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    if (spec != null && !spec.matches(s)) {
                        return false;
                    }
                    Route route = s.getRecording().getRoute();
                    if (route == null) {
                        return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
        }
        // Without context, the snapshot is filtered only when a spec is given.
        if (spec != null) {
            return getNotGeneratedSurveyIterator(spec);
        }

        return getNotGeneratedSurveyIterator();
    }

    public SurveyTrack getTrack() {
        return track;
    }

    public void setTrack(SurveyTrack track) {
        this.track = track;
    }

    /**
     * Priority is track, survey, floor, building, all. A SurveyTrack wrapper is created on every
     * call for every recorded track, so the filter sees new wrapper objects each time.
     */
    public Iterator<SurveyTrack> getTracksMatchingContext(Specification<SurveyTrack> filter) {
        // If a track passed check the single item matches filter before
        // returning it
        if (track != null) {
            return singleElementIteratorWithSpec(filter, track);
        }
        // Survey context: all tracks of that survey's recording, pairing each one with the survey.
        if (survey != null) {
            List<SurveyTrack> surveyTracks = new LinkedList<>();
            for (Iterator<Track>trackIterator = survey.getRecording().trackIterator(); trackIterator.hasNext();) {
                Track track = trackIterator.next();
                SurveyTrack surveyTrack = new SurveyTrack(survey, track);
                if (filter != null && !filter.matches(surveyTrack)) {
                    continue;
                }
                surveyTracks.add(surveyTrack);
            }
            return surveyTracks.iterator();
        }
        
        // Floor context: tracks of every non-generated survey whose route lies within this floor.
        // Only the track filter applies; surveys themselves are not filtered.
        if (floor != null) {
            List<SurveyTrack> surveyTracks = new LinkedList<>();
            final Set<Map> contextMaps = Collections.singleton(floor);

            // Only surveys confined to the floor
            Iterator<Survey> surveys = getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    Route route = s.getRecording().getRoute();
                    if (route == null) {
                        return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
            while (surveys.hasNext()) {
                Survey survey = surveys.next();
                for (Iterator<Track>trackIterator = survey.getRecording().trackIterator(); trackIterator.hasNext();) {
                    SurveyTrack surveyTrack = new SurveyTrack(survey, trackIterator.next());
                    if (filter != null && !filter.matches(surveyTrack)) {
                        continue;
                    }
                    surveyTracks.add(surveyTrack);
                }
            }
            return surveyTracks.iterator();
        }
        
        // Building context: the same as the floor case with all maps of the building as the
        // allowed set.
        if (building != null) {
            List<SurveyTrack> surveyTracks = new LinkedList<>();
            final Set<Map> contextMaps = new HashSet<Map>(building.getAllMaps());

            // Only surveys confined to the floors of the building
            Iterator<Survey> surveys = getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    Route route = s.getRecording().getRoute();
                    if (route == null) {
                        return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
            while (surveys.hasNext()) {
                Survey survey = surveys.next();
                for (Iterator<Track>trackIterator = survey.getRecording().trackIterator(); trackIterator.hasNext();) {
                    SurveyTrack surveyTrack = new SurveyTrack(survey, trackIterator.next());
                    if (filter != null && !filter.matches(surveyTrack)) {
                        continue;
                    }
                    surveyTracks.add(surveyTrack);
                }
            }
            return surveyTracks.iterator();
        }
        
        // Without context, tracks of every non-generated survey are listed.
        List<SurveyTrack> surveyTracks = new LinkedList<>();
        Iterator<Survey> surveys = getNotGeneratedSurveyIterator();
        while (surveys.hasNext()) {
            Survey survey = surveys.next();
            for (Iterator<Track>trackIterator = survey.getRecording().trackIterator(); trackIterator.hasNext();) {
                SurveyTrack surveyTrack = new SurveyTrack(survey, trackIterator.next());
                if (filter != null && !filter.matches(surveyTrack)) {
                    continue;
                }
                surveyTracks.add(surveyTrack);
            }
        }
        return surveyTracks.iterator();
    }
    
    public WallType getWallType() {
        return wallType;
    }

    public void setWallType(WallType wallType) {
        this.wallType = wallType;
    }

    /**
     * Collects the distinct wall types used by wall segments in the context: the floor if set,
     * else the building's maps, else the whole project. A HashSet removes duplicates, so the
     * iteration order is unspecified.
     */
    public Iterator<WallType> getWallTypesMatchingContext(Specification<WallType> filter) {
        if (wallType != null) {
            return singleElementIteratorWithSpec(filter, wallType);
        }
        Set<WallType> wallTypes = new HashSet<>();
        Set<Map> maps = null;
        if (floor != null) {
            maps = Collections.singleton(floor);
        }
        else if (building != null) {
            maps = new HashSet<>(building.getAllMaps());
        }
        Iterator<WallSegment> wallSegments = domain.getWallSegmentRepository().findAll();
        while (wallSegments.hasNext()) {
            WallSegment segment = wallSegments.next();
            if (maps != null) {
                // A segment counts for a map when the position of its first point lies on it; the
                // second point is not checked.
                if (!maps.contains(segment.getP1().getPosition().getMap())) {
                    continue;
                }
            }
            // The filter is tested per segment, so the same wall type may be tested several times,
            // but the set still keeps it once.
            if (filter != null && !filter.matches(segment.getWallType())) {
                continue;
            }
            
            wallTypes.add(segment.getWallType());
        }
        return wallTypes.iterator();
    }
    
    public ThroughputSession getThroughputSession() {
        return throughputSession;
    }

    public void setThroughputSession(ThroughputSession throughputSession) {
        this.throughputSession = throughputSession;
    }

    /**
     * No filter is taken. Priority is throughput (its own session), throughput session, survey,
     * floor, building, then sessions of all non-generated surveys.
     */
    public Iterator<ThroughputSession> getThroughputSessionsMatchingContext() {
        if (throughput != null) {
            return Collections.singletonList(throughput.getThroughputSession()).iterator();
        }
        if (throughputSession != null) {
            return Collections.singletonList(throughputSession).iterator();
        }
        if (survey != null) {
            // Survey context returns the recording's own session iterator directly, without
            // copying it.
            return survey.getRecording().throughputSessionIterator();
        }
        if (floor != null) {
            List<ThroughputSession> sessions = new LinkedList<>();
            final Set<Map> contextMaps = Collections.singleton(floor);
            // Floor context: sessions of every non-generated survey whose route lies within this
            // floor, collected in survey order.
            Iterator<Survey> surveys = getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    Route route = s.getRecording().getRoute();
                    if (route == null) {
                        return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
            while (surveys.hasNext()) {
                Survey survey = surveys.next();
                Iterator<ThroughputSession> surveySessions = survey.getRecording().throughputSessionIterator();
                while (surveySessions.hasNext()) {
                    sessions.add(surveySessions.next());
                }
            }
            return sessions.iterator();
        }
        if (building != null) {
            List<ThroughputSession> sessions = new LinkedList<>();
            Set<Map> contextMaps = new HashSet<Map>(building.getAllMaps());
            Iterator<Survey> surveys = getNotGeneratedSurveyIterator(new Specification<Survey>() {
                @Override
                public boolean matches(Survey s) {
                    Route route = s.getRecording().getRoute();
                    if (route == null) {
                       return false;
                    }
                    return route.isWithinMaps(contextMaps);
                }
            });
            while (surveys.hasNext()) {
                Survey survey = surveys.next();
                Iterator<ThroughputSession> surveySessions = survey.getRecording().throughputSessionIterator();
                while (surveySessions.hasNext()) {
                    sessions.add(surveySessions.next());
                }
            }
            return sessions.iterator();
        }
        List<ThroughputSession> sessions = new LinkedList<>();
        Iterator<Survey> surveys = getNotGeneratedSurveyIterator();
        while (surveys.hasNext()) {
            Survey survey = surveys.next();
            Iterator<ThroughputSession> surveySessions = survey.getRecording().throughputSessionIterator();
            while (surveySessions.hasNext()) {
                sessions.add(surveySessions.next());
            }
        }
        return sessions.iterator();
    }

    public ThroughputWithSession getThroughput() {
        return throughput;
    }

    public void setThroughput(ThroughputWithSession throughput) {
        this.throughput = throughput;
    }

    /**
     * A throughput in context is returned alone. Otherwise the throughputs of every session from
     * getThroughputSessionsMatchingContext are listed, so the narrowing follows the same survey,
     * floor and building rules.
     */
    public Iterator<ThroughputWithSession> getThroughputsMatchingContext() {
        if (this.throughput != null) {
            return Collections.singletonList(this.throughput).iterator();
        }
        List<ThroughputWithSession> throughputs = new LinkedList<>();
        Iterator<ThroughputSession> tSessions = getThroughputSessionsMatchingContext();
        while (tSessions.hasNext()) {
            ThroughputSession tSession = tSessions.next();
            Iterator<Throughput> tIter = tSession.getThroughputsIterator();
            while (tIter.hasNext()) {
                // Each throughput is paired with the session it came from, so later code can reach
                // the session from the item.
                ThroughputWithSession t = new ThroughputWithSession(tIter.next(), tSession);
                throughputs.add(t);
            }
        }
        return throughputs.iterator();
    }

    public UserDefinedAreaItem getCapacityDevice() {
        return capacityDevice;
    }

    public void setCapacityDevice(UserDefinedAreaItem capacityDevice) {
        this.capacityDevice = capacityDevice;
    }

    /**
     * No filter is taken. Priority is capacity device, area, floor, building, then the items of
     * all user-defined areas.
     */
    public Iterator<UserDefinedAreaItem> getCapacityDevicesMatchingContext() {
        if (capacityDevice != null) {
            return Collections.singletonList(capacityDevice).iterator();
        }
        if (area != null) {
            // The area's items are copied before iteration, so the caller gets its own list.
            List<UserDefinedAreaItem> devices = new ArrayList<>(area.listUserDefinedAreaItems());
            return devices.iterator();
        }
        if (floor != null) {
            List<UserDefinedAreaItem> devices = new ArrayList<>();
            // Floor context: items of every user-defined area whose map equals the floor; areas
            // without a map are skipped.
            for (UserDefinedArea area: domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas() ) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map)) {
                    devices.addAll(area.listUserDefinedAreaItems());
                }
            }
            return devices.iterator();
        }
        if (building != null) {
            List<UserDefinedAreaItem> devices = new ArrayList<>();
            for (UserDefinedArea area: domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas() ) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map)) {
                    devices.addAll(area.listUserDefinedAreaItems());
                }
            }
            return devices.iterator();
        }
        List<UserDefinedAreaItem> devices = new ArrayList<>();
        domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().forEach(a -> {
            devices.addAll(a.listUserDefinedAreaItems());
        });

        return devices.iterator();
    }

    public RequirementCriterion<?> getRequirementCriterion() {
        return requirementCriterion;
    }

    public void setRequirementCriterion(RequirementCriterion<?> requirementCriterion) {
        this.requirementCriterion = requirementCriterion;
    }

    /**
     * A criterion in context is returned alone if it passes the filter. Otherwise the criteria of
     * the requirement that applies to the context are listed, filtered when a filter is given.
     */
    public Iterator<RequirementCriterion<?>> getRequirementCriterionMatchingContext(Specification<RequirementCriterion<?>> filter) {
        if (requirementCriterion != null) {
            return singleElementIteratorWithSpec(filter, requirementCriterion);
        }
        Requirement r = getRequirementForContext();
        
        // Only the unfiltered case with a requirement that applies to all bands is collapsed to
        // one criterion per function.
        if (filter == null && r.appliesToAllBands()) {
            return getIteratorForMultiBandCriterion(r);
        }
        
        List<RequirementCriterion<?>> list = r.listCriteria().stream().
            filter(criterion -> filter == null || filter.matches(criterion)).
            collect(Collectors.toList());
        return list.iterator();
    }
    
    // Keep only the first criterion of each function
    private Iterator<RequirementCriterion<?>> getIteratorForMultiBandCriterion(Requirement r) {
        // toMap keys by function, and the merge function keeps the earlier criterion. For example,
        // criteria [F1 on band X, F1 on band Y, F2 on band X] leave F1/X and F2/X. toMap builds a
        // HashMap, so the order of the values is not the list order.
        java.util.Map<Object, RequirementCriterion<?>> filteredMap = r.listCriteria().stream().
            collect(Collectors.toMap(criterion -> criterion.getFunction(), Function.identity(),
                                     (object1, object2) -> object1));
        return filteredMap.values().iterator();
    }

    public SurveyBookmark getSurveyBookmark() {
        return surveyBookmark;
    }
    
    public void setSurveyBookmark(SurveyBookmark surveyBookmark) {
        this.surveyBookmark = surveyBookmark;
    }

    /**
     * Priority is bookmark, survey (its own bookmarks, any map), floor, building, then all
     * bookmarks.
     */
    public Iterator<SurveyBookmark> getSurveyBookmarksMatchingContext(DocxTagSegment segment, Specification<SurveyBookmark> filter) {
        // If a survey bookmark set in context check it matches the filter before returning it
        if (surveyBookmark != null) {
            return singleElementIteratorWithSpec(filter, surveyBookmark);
        }

        if (survey != null) {
            List<SurveyBookmark> bookmarks = new ArrayList<>();
            for (SurveyBookmark bookmark : survey.getSurveyBookmarks()) {
                if (filter != null && !filter.matches(bookmark)) {
                    continue;
                }
                bookmarks.add(bookmark);
            }
            return bookmarks.iterator();
        }

        if (floor != null) {
            List<SurveyBookmark> bookmarks = new ArrayList<>();
            // Floor context: the filter is checked before the position, then bookmarks without a
            // map are skipped and the rest must be on this floor.
            for (SurveyBookmark bookmark: domain.getNoteContainerRepository().getAllSurveyBookmarks() ) {
                if (filter != null && !filter.matches(bookmark)) {
                    continue;
                }
                Position position = bookmark.getPosition();
                Map map = position == null ? null: position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map)) {
                    bookmarks.add(bookmark);
                }
            }
            return bookmarks.iterator();
        }

        if (building != null) {
            List<SurveyBookmark> bookmarks = new ArrayList<>();
            // Building context: the same as the floor case, but any map of the building is
            // accepted.
            for (SurveyBookmark bookmark: domain.getNoteContainerRepository().getAllSurveyBookmarks() ) {
                if (filter != null && !filter.matches(bookmark)) {
                    continue;
                }
                Position position = bookmark.getPosition();
                Map map = position == null ? null: position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map)) {
                    bookmarks.add(bookmark);
                }
            }
            return bookmarks.iterator();
        }

        if ( filter == null ) {
            return domain.getNoteContainerRepository().getAllSurveyBookmarks().iterator();
        }

        // With no context and a filter, a lazy stream over all bookmarks is filtered as the
        // iterator advances.
        return domain.getNoteContainerRepository().getAllSurveyBookmarks().stream()
                .filter(sb -> filter.matches(sb)).iterator();
    }

    public Cable getCable() {
        return cable;
    }

    public void setCable(Cable cable) {
        this.cable = cable;
    }

    /**
     * Priority is cable, floor, building, then all cables, with the filter applied throughout.
     */
    public Iterator<Cable> getCablesMatchingContext(DocxTagSegment segment, Specification<Cable> filter) {
        // If a cable set in context check it matches the filter before returning it
        if (cable != null) {
            return singleElementIteratorWithSpec(filter, cable);
        }

        if (floor != null) {
            List<Cable> cables = new ArrayList<>();
            for (Cable cable: domain.getNoteContainerRepository().getAllCables() ) {
                if (filter != null && !filter.matches(cable)) {
                    continue;
                }
                Position position = null;
                // A cable whose first point is a NullPosition is treated as having no position and
                // so never matches a floor.
                if (!((Object) cable.getFirstPointPosition() instanceof NullPosition)) {
                    position = cable.getFirstPointPosition();
                }
                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map)) {
                    cables.add(cable);
                }
            }
            return cables.iterator();
        }

        if (building != null) {
            List<Cable> cables = new ArrayList<>();
            for (Cable cable: domain.getNoteContainerRepository().getAllCables() ) {
                if (filter != null && !filter.matches(cable)) {
                    continue;
                }
                // In building context the first point's map decides, as for floors.
                Position position = cable.getFirstPointPosition();
                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map)) {
                    cables.add(cable);
                }
            }
            return cables.iterator();
        }

        if ( filter == null ) {
            // Without context and filter, the repository's full cable list is iterated directly.
            return domain.getNoteContainerRepository().getAllCables().iterator();
        }

        return domain.getNoteContainerRepository().getAllCables().stream()
                .filter(cable -> filter.matches(cable)).iterator();
    }

    public MapNoteContainer getMapNote() {
        return pictureNote;
    }

    public void setPictureNote(MapNoteContainer pn) {
        pictureNote = pn;
    }

    /**
     * Priority is picture note, floor, building, then all map notes. Each note is placed by the
     * map of its own position.
     */
    public Iterator<MapNoteContainer> getMapNotesMatchingContext(DocxTagSegment segment, Specification<MapNoteContainer> filter) {
        // If a picture note set in context check it matches the filter before returning it
        if (pictureNote != null) {
            return singleElementIteratorWithSpec(filter, pictureNote);
        }

        if (floor != null) {
            List<MapNoteContainer> mapNotes = new ArrayList<>();
            for (MapNoteContainer pn: domain.getNoteContainerRepository().getAllMapNotes() ) {
                if (filter != null && !filter.matches(pn)) {
                    continue;
                }
                Position position = pn.getPosition();
                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map)) {
                    mapNotes.add(pn);
                }
            }
            return mapNotes.iterator();
        }

        if (building != null) {
            List<MapNoteContainer> mapNotes = new ArrayList<>();
            for (MapNoteContainer mapNote: domain.getNoteContainerRepository().getAllMapNotes() ) {
                if (filter != null && !filter.matches(mapNote)) {
                    continue;
                }
                Position position = mapNote.getPosition();
                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map)) {
                    mapNotes.add(mapNote);
                }
            }
            return mapNotes.iterator();
        }

        if ( filter == null ) {
            return domain.getNoteContainerRepository().getAllMapNotes().iterator();
        }

        return domain.getNoteContainerRepository().getAllMapNotes().stream()
                .filter(pn -> filter.matches(pn)).iterator();
    }

    /**
     * Priority is note, access point, survey bookmark, survey, area, picture note, cable, floor,
     * building, then every note in the project. The first set owner supplies its own notes, run
     * through the filter.
     */
    public Iterator<Note> getNotesMatchingContext(DocxTagSegment segment, Specification<Note> filter) {
        // If a note set in context, then use it
        if (note != null) {
            return singleElementIteratorWithSpec(filter, note);
        }

        if (accessPoint != null) {
            List<Note> accessPointNotes = new ArrayList<>();
            for (Note note : accessPoint.getAccessPointNote().getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                accessPointNotes.add(note);
            }
            return accessPointNotes.iterator();
        }

        if (surveyBookmark != null) {
            List<Note> surveyBookmarkNotes = new ArrayList<>();
            for (Note note : surveyBookmark.getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                surveyBookmarkNotes.add(note);
            }
            return surveyBookmarkNotes.iterator();
        }

        if (survey != null) {
            List<Note> surveyNotes = new ArrayList<>();
            for (Note note : survey.getSurveyNote().getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                surveyNotes.add(note);
            }
            return surveyNotes.iterator();
        }

        if (area != null) {
            List<Note> areaNotes = new ArrayList<>();
            for (Note note : area.getUserDefinedAreaNote().getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                areaNotes.add(note);
            }
            return areaNotes.iterator();
        }

        if (pictureNote != null) {
            List<Note> pictureNotes = new ArrayList<>();
            for (Note note : pictureNote.getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                pictureNotes.add(note);
            }
            return pictureNotes.iterator();
        }
        if (cable != null) {
            List<Note> cableNotes = new ArrayList<>();
            for (Note note : cable.getNotes()) {
                if (filter != null && !filter.matches(note)) {
                    continue;
                }
                cableNotes.add(note);
            }
            return cableNotes.iterator();
        }

        if (floor != null) {
            // Floor context collects the notes of every note container located on this map.
            return getAllNotesFromFloor(floor, filter).iterator();
        }

        if (building != null) {
            List<Note> buildingNotes = new ArrayList<>();
            // Building context runs the floor scan once per map and concatenates the results in
            // the order of the building's maps.
            for (Map map : building.getAllMaps()) {
                buildingNotes.addAll(getAllNotesFromFloor(map, filter));
            }
            return buildingNotes.iterator();
        }

        // If no building/floor etc, then return all project notes
        if (filter == null) {
            return domain.getNoteContainerRepository().getAllNotes().iterator();
        }

        return domain.getNoteContainerRepository().getAllNotes().stream()
                .filter(n -> filter.matches(n)).iterator();
    }

    /**
     * Scans every note container, works out the map it belongs to from its kind, keeps the
     * containers on the given floor, and then filters their notes. Container kinds not listed
     * below leave both position and map null and are skipped.
     */
    private List<Note> getAllNotesFromFloor(Map floor, Specification<Note> filter) {
        List<Note> allNoteContainersOnTheFloor = new ArrayList<>();
        for (NoteContainer noteContainer :  domain.getNoteContainerRepository().listAll()) {
            Position notePosition = null;
            Map noteContainerMap = null;
            if (noteContainer instanceof Cable) {
                Cable cable = (Cable)noteContainer;
                // A cable's notes belong to the map of its first point.
                notePosition = cable.getFirstPointPosition();

            } else if (noteContainer instanceof AccessPointNoteContainer) {
                AccessPointNoteContainer noteContainerContainer = (AccessPointNoteContainer)noteContainer;
                // An access point note container is located through its access point's position.
                notePosition = noteContainerContainer.getAccessPoint().getPosition();

            } else if (noteContainer instanceof MapNoteContainer) {
                MapNoteContainer mapNoteContainer = (MapNoteContainer)noteContainer;
                notePosition = mapNoteContainer.getPosition();

            } else if (noteContainer instanceof SurveyNoteContainer) {
                SurveyNoteContainer surveyNoteContainer = (SurveyNoteContainer)noteContainer;
                final Route route = surveyNoteContainer.getSurvey().getRecording().getRoute();
                // Survey notes are located by the first point of the survey's route; a survey
                // without a route is skipped.
                notePosition = route == null ? null : route.getRoutePointAt(0).getPosition();

            } else if (noteContainer instanceof SurveyBookmark) {
                SurveyBookmark surveyBookmark = (SurveyBookmark)noteContainer;
                final Route route = surveyBookmark.getSurvey().getRecording().getRoute();
                // A survey bookmark is also located by its survey's first route point, not by its
                // own position.
                notePosition = route == null ? null : route.getRoutePointAt(0).getPosition();

            } else if (noteContainer instanceof UserDefinedAreaNoteContainer) {
                UserDefinedAreaNoteContainer surveyNoteContainer = (UserDefinedAreaNoteContainer)noteContainer;
                // Area notes have no position; the parent area's map is used directly.
                noteContainerMap =  surveyNoteContainer.getParent().getMap();
            }

            // A position, when one was found, takes precedence; otherwise the map taken directly
            // from the area container is used.
            Map positionMap = notePosition == null ? noteContainerMap : notePosition.getMap();
            if (positionMap == null || positionMap.isNull()) {
                continue;
            }
            if (floor.equals(positionMap)) {
                // All notes of a matching container are added first, and the filter is applied to
                // them afterwards in one pass.
                allNoteContainersOnTheFloor.addAll(noteContainer.getNotes());
            }
        }
        List<Note> notesMatchingFilter = new ArrayList<>();
        for (Note note : allNoteContainersOnTheFloor) {
            if (filter != null && !filter.matches(note)) {
                continue;
            }
            notesMatchingFilter.add(note);
        }
        return notesMatchingFilter;
    }

    /**
     * Priority is note image, then the images of the note in context, then every note image in the
     * project.
     */
    public Iterator<Image> getNoteImagesMatchingContext(DocxTagSegment segment, Specification<Image> filter) {
        // If a note image set in context check it matches the filter before returning it
        if (noteImage != null) {
            return singleElementIteratorWithSpec(filter, noteImage);
        }

        if (note != null) {
            List<Image> noteImages = new ArrayList<>();
            // The note's images are copied into a new list before they are returned.
            for (Image image : note.getImages()) {
                noteImages.add(image);
            }
            return noteImages.iterator();
        }
        return domain.getNoteContainerRepository().getAllNoteImages().iterator();
    }

    public Iterator<Note> getProjectNotes() {
        // Iterates the project notes captured at construction, independently of the context
        // fields.
        return projectNotes.getNotes().iterator();
    }

    public UserDefinedArea getArea() {
        return area;
    }

    public void setArea(UserDefinedArea area) {
        this.area = area;
    }

    /**
     * Priority is area, capacity device (the area that contains it, by id), floor, building, then
     * all user-defined areas.
     */
    public Iterator<UserDefinedArea> getAreasMatchingContext(Specification<UserDefinedArea> filter) {
        // If a area set then check the single item matches filter before
        // returning it
        if (area != null) {
            return singleElementIteratorWithSpec(filter, area);
        }

        if (capacityDevice != null) {
            // Search for an area containing capacity device
            for (UserDefinedArea area: domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas() ) {
                for (UserDefinedAreaItem cd : area.listUserDefinedAreaItems()) {
                    if (cd.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(filter, area);
                    }
                }
            }
            return Collections.<UserDefinedArea>emptyList().iterator();
        }

        if (floor != null) {
            List<UserDefinedArea> areas = new ArrayList<>();
            for (UserDefinedArea area : domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                // Areas must both lie on this floor and pass the filter; areas without a map are
                // skipped first.
                if (floor.equals(map) && (filter == null || filter.matches(area))) {
                    areas.add(area);
                }
            }
            return areas.iterator();
        }
        if (building != null) {
            List<UserDefinedArea> areas = new ArrayList<>();
            for (UserDefinedArea area : domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map) && (filter == null || filter.matches(area))) {
                    areas.add(area);
                }
            }
            return areas.iterator();
        }
        if (filter == null) {
            return domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
        }

        return domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().
                filter(area -> filter.matches(area)).
                iterator();
    }

    public ExclusionArea getExclusionArea() {
        return exclusionArea;
    }

    public void setArea(ExclusionArea area) {
        this.exclusionArea = area;
    }

    /**
     * Same scheme as getAreasMatchingContext, but for exclusion areas and without a capacity
     * device step: exclusion area, floor, building, all.
     */
    public Iterator<ExclusionArea> getExclusionAreasMatchingContext(Specification<ExclusionArea> filter) {
        // If a area set then check the single item matches filter before
        // returning it
        if (exclusionArea != null) {
            return singleElementIteratorWithSpec(filter, exclusionArea);
        }


        if (floor != null) {
            List<ExclusionArea> areas = new ArrayList<>();
            for (ExclusionArea area : domain.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map) && (filter == null || filter.matches(area))) {
                    areas.add(area);
                }
            }
            return areas.iterator();
        }
        if (building != null) {
            List<ExclusionArea> areas = new ArrayList<>();
            for (ExclusionArea area : domain.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
                Map map = area.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map) && (filter == null || filter.matches(area))) {
                    areas.add(area);
                }
            }
            return areas.iterator();
        }
        if (filter == null) {
            return domain.getCapacityRelatedAreaRepository().getAllExclusionAreas().iterator();
        }

        return domain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().
                filter(area -> filter.matches(area)).
                iterator();
    }

    public Interferer getInterferer() {
        return interferer;
    }

    public void setInterferer(Interferer interferer) {
        this.interferer = interferer;
    }

    /**
     * Priority is interferer, floor, building, then all interferers.
     */
    public Iterator<Interferer> getInterferersMatchingContext(DocxTagSegment segment, Specification<Interferer> filter) {
        // If a interferer set in context check it matches the filter before returning it
        if (interferer != null) {
            return singleElementIteratorWithSpec(filter, interferer);
        }

        if (floor != null) {
            List<Interferer> interferers = new ArrayList<>();
            for (Interferer i: domain.getInterfererRepository().listAll() ) {
                if (filter != null && !filter.matches(i)) {
                    continue;
                }
                Position position = null;
                // On a floor, only interferers that report hasPosition are placed; the others are
                // skipped.
                if (i.hasPosition()) {
                    position = i.getPosition();
                }

                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (floor.equals(map)) {
                    interferers.add(i);
                }
            }
            return interferers.iterator();
        }
        if (building != null) {
            List<Interferer> interferers = new ArrayList<>();
            for (Interferer i: domain.getInterfererRepository().listAll() ) {
                if (filter != null && !filter.matches(i)) {
                    continue;
                }
                // In building context the position is read directly and a null position or map
                // skips the interferer.
                Position position = i.getPosition();
                Map map = position == null ? null : position.getMap();
                if (map == null || map.isNull()) {
                    continue;
                }
                if (building.getAllMaps().contains(map)) {
                    interferers.add(i);
                }
            }
            return interferers.iterator();

        }

        if ( filter == null ) {
            // Without context or filter, the repository's own findAll iterator is returned.
            return domain.getInterfererRepository().findAll();
        }

        return domain.getInterfererRepository().listAll().stream().
                filter(i -> filter.matches(i)).
                iterator();
    }

    /**
     * Uses the unfiltered area query for the current context. Zero matching areas give the default
     * requirement, and exactly one gives that area's requirement. For example, with no context
     * fields set and a project holding a single user-defined area, that area's requirement is
     * used.
     */
    public Requirement getRequirementForContext() {
        Iterator<UserDefinedArea> areaIterator = getAreasMatchingContext(null);
        if (!areaIterator.hasNext()) {
            return defaultRequirement;
        }
        UserDefinedArea requirementArea = areaIterator.next();
        if (areaIterator.hasNext()) {
            // More than one matching area: fall back to the default requirement
            return defaultRequirement;
        }
        return requirementArea.getRequirement();
    }

    /**
     * Resolves a requirement by identifier in three passes, stopping at the first hit: the
     * reserved identifier for the project's active requirement, then the requirement key, then the
     * display name. A null name fails at the first equals call.
     */
    public Optional<Requirement> getRequirementByIdentifier(String name){
        Optional<Requirement> found = Optional.empty();

        // This literal is the one reserved identifier; it always yields the service's active
        // requirement.
        if ( name.equals("ProjectActiveRequirement") ) {
            found = Optional.of(requirementsService.getActiveRequirement());
        }

        // Return, if found
        if ( found.isPresent() == true ) {
            return found;
        }
        // else if still not found, match by key
        for ( Requirement r : requirementsService.listRequirements() ) {
            String tmpName = r.getName().getKey();
            // Requirements without a key are skipped in the key pass, but they can still match by
            // display name below.
            if ( tmpName == null ) {
                continue;
            }
            // The key may match as given or with the "Requirements." prefix, so the name "Basic"
            // finds a requirement keyed "Requirements.Basic".
            if ( tmpName.equals(name) || tmpName.equals("Requirements."+name) ) {
                found = Optional.of(r);
                break;
            }
        }

        // If still not found, match by display name
        if ( found.isPresent() == false ) {
            for ( Requirement r : requirementsService.listRequirements() ) {
                // The display-name pass runs only if neither earlier pass found a requirement, and
                // the first equal name in list order wins.
                if ( r.getName().getDisplayName().equals(name)) {
                    found = Optional.of(r);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Wraps one context item as a one-element iterator, or an empty one when the filter rejects
     * it; a null filter accepts the item.
     */
    private <E> Iterator<E> singleElementIteratorWithSpec(Specification<E> filter, E object) {
        if (filter != null && !filter.matches(object)) {
            return Collections.emptyIterator();
        }
        return Collections.singletonList(object).iterator();
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void setNoteImage(Image noteImage) {
        this.noteImage = noteImage;
    }

    public Image getNoteImage() {
        return this.noteImage;
    }

    /**
     * Priority is tag, radio (tags of its owning access point), access point, otherwise empty.
     * Tags are never gathered from floors, buildings or the whole project.
     */
    public Iterator<EntityTag<?>> getTagsMatchingContext(DocxTagSegment segment, Specification<EntityTag<?>> filter){
        // If tag in context check it matches the filter before returning it
        if (tag != null) {
            return singleElementIteratorWithSpec(filter, tag);
        }
        
        if (radio != null) {
            List<EntityTag<?>> tags = new ArrayList<>();
            // A radio has no tags of its own here; those of its access point are used.
            for (EntityTag<?> tag : radio.getOwner().getTags() ) {
                if ( filter == null || filter.matches(tag) ) {
                    tags.add(tag);
                }
            }
            return tags.iterator();            
        }

        if ( accessPoint != null ) {
            List<EntityTag<?>> tags = new ArrayList<>();
            for ( EntityTag<?> tag : accessPoint.getTags() ) {
                if ( filter == null || filter.matches(tag) ) {
                    tags.add(tag);
                }
            }            
            return tags.iterator();
        }
        
        return Collections.emptyIterator();
    }
    
    public void setTag(EntityTag<?> tag) {
        this.tag = tag;
    }

    public String getWlanAdapterDescription() {
        // Reads the currently selected adapter from the property at call time, so the text follows
        // later selection changes.
        return viewOffsetManager.getSelectedAdapterProperty().get().getAdapterNameWithConversion();
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getEssid() {
        return essid;
    }

    /**
     * An SSID in context is returned alone if it passes the filter. Otherwise the distinct SSIDs
     * of known networks are collected from all access point measurements of the surveys that match
     * the context.
     */
    public Iterator<String> getEssidsMatchingContext(DocxTagSegment segment, Specification<String> filter) {
        // If essid in context check it matches the filter before returning it
        if (essid != null) {
            return singleElementIteratorWithSpec(filter, essid);
        }
        // The surveys' iterators are wrapped as sequential streams of unknown size. Everything
        // after getSurveysMatchingContext runs lazily, as the returned iterator advances.
        Stream<String> essids = StreamSupport.stream(Spliterators.spliteratorUnknownSize(getSurveysMatchingContext(null), Spliterator.ORDERED), false)
            .flatMap(s -> StreamSupport.stream(Spliterators.spliteratorUnknownSize(s.findAllAccessPointMeasurements(), Spliterator.ORDERED), false))
            .filter(n -> n.getNetwork().isKnown())
            .map(n -> n.getNetwork().getSsid())
            .distinct();

        if ( filter != null ) {
            // The filter is added as one more lazy stage on the stream of distinct SSIDs.
            essids = essids.filter(filter::matches);
        }

        return essids.iterator();
    }

    public List<AccessPoint> getNotGeneratedAndNotHiddenAccessPoints() {
        return notGeneratedAndNotHiddenAccessPoints;
    }

    public Iterator<AccessPoint> getNotGeneratedAndNotHiddenAccessPointIterator() {
        // The unmodifiable wrapper makes remove on the returned iterator throw instead of changing
        // the snapshot.
        return Collections.unmodifiableCollection(notGeneratedAndNotHiddenAccessPoints).iterator();
    }
    
    public Iterator<AccessPoint> getNotGeneratedAndNotHiddenAccessPointIterator(Specification<AccessPoint> spec) {
        // Lazily yields the snapshot access points that satisfy spec; every context query with an
        // access point filter goes through here.
        return CollectionUtils.findBy(notGeneratedAndNotHiddenAccessPoints.iterator(), spec);
    }

    public Iterator<Survey> getNotGeneratedSurveyIterator() {
        // Same protection as the access point iterator: callers cannot remove surveys from the
        // snapshot.
        return  Collections.unmodifiableCollection(notGeneratedSurveys).iterator();
    }
    
    public Iterator<Survey> getNotGeneratedSurveyIterator(Specification<Survey> spec) {
        return  CollectionUtils.findBy(notGeneratedSurveys.iterator(), spec);
    }
    
    /**
     * Returns true when any measured Wi-Fi radio of the access point has a measurement on a known
     * network whose SSID is in the favourite list. For example, favourites {"Office"} and a radio
     * that measured "Office" give true, while only "Guest" gives false.
     */
    public boolean isMyNetworkAccessPoint(AccessPoint ap) {
        boolean match = ap.getAllMeasuredRadios().isEmpty();
        if ( !match ) {     // An AP without measured radios counts as one of my networks
            match = ap.getMeasuredWifiRadios().stream().anyMatch(
                    r -> r.containsMatchingMeasurements(
                    m -> m.getNetwork().isKnown() && mySsids.contains(m.getNetwork().getSsid())));
        }

        return match;
    }
} // DataContext
