/*
 * Supplies the entities a DOCX report template iterates over, narrowed to whatever the renderer is
 * currently inside of. While rendering, the context entity (building, floor map, access point,
 * radio, survey, area, note, ESSID and so on) is stored through the setters. Each
 * get…MatchingContext method then checks those fields from most to least specific. It returns the
 * single in-context entity, the members of the narrowest enclosing entity, or everything in the
 * domain, and most of these methods also filter by an optional Specification. reset() clears the
 * scope and reloads the default requirement, while the report numbers for access points,
 * bookmarks, cables and picture notes are built once in the constructor and never change
 * afterwards.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNote;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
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
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class DataContext {

    /**
     * Used only by getWlanAdapterDescription, which reads the adapter currently selected in it.
     */
    private final ViewOffsetManager viewOffsetManager;
    private final SiteSurveyDomain domain;
    private final RequirementsService requirementsService;
    /**
     * Captured once in the constructor from the active project information. reset() does not
     * re-read it, and getProjectNotes iterates its notes.
     */
    private ProjectNotes projectNotes;
    /**
     * Fallback returned by getRequirementForContext. reset() overwrites it with the service's
     * active requirement, so a value stored by setActiveRequirement lasts only until the next
     * reset.
     */
    private Requirement defaultRequirement = null;
    /**
     * Report numbers keyed by entity. Each value is the entity's 1-based position in the order
     * built by the matching generateSorted… method. The four maps are filled only in the
     * constructor, so an entity added to the domain later has no entry and its number getter
     * returns null.
     */
    private final java.util.Map<AccessPoint, Integer> accessPointNumberingMap;
    private final java.util.Map<SurveyBookmark, Integer> surveyBookmarkNumberingMap;
    private final java.util.Map<Cable, Integer> cableNumberingMap;
    private final java.util.Map<PictureNote, Integer> pictureNoteNumberingMap;

    // --------------------------------------------------------------------------
    // Context Entities - Null by default

    private DocxVisualization lastVisualization = null;

    /**
     * Package-private, unlike most other context fields, so classes in this package can use it
     * without the accessor. Many lookups fall back to it when no floor or narrower entity is set,
     * testing positions against building.getAllMaps().
     */
    Building building = null;

    /**
     * The floor scope is a survey map, not a Floor object. Lookups compare an entity's position
     * map against it with Objects.equals.
     */
    Map floor = null;

    /**
     * When set, access point, radio, network, note, tag, building and floor lookups scope to this
     * access point.
     */
    private AccessPoint accessPoint = null;

    private Radio radio = null;

    /**
     * A single measured network. Building, floor, access point and radio lookups throw
     * DocxException when this is set and none of their higher-priority fields are.
     */
    private AccessPointMeasurement network = null;

    private SurveyBookmark surveyBookmark = null;

    private Cable cable = null;

    private PictureNote pictureNote = null;

    private UserDefinedArea area = null;

    private ExclusionArea exclusionArea = null;

    private Survey survey = null;

    /**
     * Pairs a recorded track with its survey; getSurveysMatchingContext returns that survey when
     * no survey is set.
     */
    private SurveyTrack track = null;

    private Interferer interferer = null;

    private WallType wallType = null;

    private ThroughputSession throughputSession = null;

    /**
     * Takes priority over throughputSession: session lookups return this throughput's own session.
     */
    private ThroughputWithSession throughput = null;

    /**
     * A device item inside a user-defined area. Floor and area lookups find its owning area by
     * scanning all user-defined areas for an item with an equal id.
     */
    private UserDefinedAreaItem capacityDevice = null;

    /**
     * Not cleared by reset(). When set, getRequirementCriterionMatchingContext returns just this
     * criterion.
     */
    private RequirementCriterion<?> requirementCriterion = null;

    private Note note = null;

    private Image noteImage = null;

    /**
     * When set, tag lookups return only this tag, subject to the spec.
     */
    private EntityTag<?> tag = null;

    /**
     * When non-null, access point, radio and network lookups keep only entities with a known
     * network whose SSID equals it, and getEssidsMatchingContext returns just this value.
     */
    private String essid = null;

    public DataContext(SiteSurveyDomain aDomain, final RequirementsService aRequirementsService, ViewOffsetManager viewOffsetManager) {
        domain = aDomain;
        requirementsService = aRequirementsService;
        // Only this ProjectNotes object is kept, so getProjectNotes reflects it rather than
        // whatever project information becomes active later.
        projectNotes = aDomain.getProjectInformation().getActiveProjectInformation().getProjectNotes();
        this.viewOffsetManager = viewOffsetManager;
        // reset() reads requirementsService, so it must run after that field is assigned; it is
        // also what first sets defaultRequirement.
        reset();

        // The four numbering maps are snapshots of the repositories at construction time. They are
        // final, and reset() leaves them untouched.
        accessPointNumberingMap = generateSortedAccessPointNumbering();
        surveyBookmarkNumberingMap = generateSortedSurveyBookmarkNumbering();
        cableNumberingMap = generateSortedCableNumbering();
        pictureNoteNumberingMap = generateSortedPictureNoteNumbering();
    }

    /**
     * Numbers survey bookmarks by map name, then by time point within one map. Bookmarks on map
     * "B" at t0 and on map "A" at t2 and t1 sort as A/t1 = 1, A/t2 = 2, B/t0 = 3. Bookmarks with
     * equal map name and time point keep their list order, because Collections.sort is stable.
     */
    private java.util.Map<SurveyBookmark, Integer> generateSortedSurveyBookmarkNumbering() {
        List<SurveyBookmark> allSurveyBookmarks = domain.getCustomNoteRepository().getAllSurveyBookmarks();
        Collections.sort(allSurveyBookmarks, new Comparator<SurveyBookmark>() {

            @Override
            public int compare(SurveyBookmark o1, SurveyBookmark o2) {
                int mapNameCompare = o1.getPosition().getMap().getName().compareTo(o2.getPosition().getMap().getName());
                if (mapNameCompare != 0) {
                    return mapNameCompare;
                }
                return o1.getTimePoint().compareTo(o2.getTimePoint());
            }
        });
        java.util.Map<SurveyBookmark, Integer> result = new HashMap<SurveyBookmark, Integer>();
        // Index i becomes number i + 1, so numbering starts at 1.
        for (int i = 0; i < allSurveyBookmarks.size(); i++) {
            result.put(allSurveyBookmarks.get(i), i + 1);
        }
        return result;
    }

    /**
     * Numbers picture notes by map name, then by the X coordinate of their position, so on one map
     * they run by ascending X. Notes at X 40 and X 10 on map "Office" and at X 5 on "Annex" get
     * Annex/5 = 1, Office/10 = 2, Office/40 = 3. Ties keep list order.
     */
    private java.util.Map<PictureNote, Integer> generateSortedPictureNoteNumbering() {
        List<PictureNote> allPictureNotes = domain.getCustomNoteRepository().getAllPictureNotes();
        Collections.sort(allPictureNotes, new Comparator<PictureNote>() {

            @Override
            public int compare(PictureNote o1, PictureNote o2) {
                int mapNameCompare = o1.getPosition().getMap().getName().compareTo(o2.getPosition().getMap().getName());
                if (mapNameCompare != 0) {
                    return mapNameCompare;
                }
                return o1.getPosition().getPoint().getX().compareTo(o2.getPosition().getPoint().getX());
            }
        });
        java.util.Map<PictureNote, Integer> result = new HashMap<PictureNote, Integer>();
        for (int i = 0; i < allPictureNotes.size(); i++) {
            result.put(allPictureNotes.get(i), i + 1);
        }
        return result;
    }

    /**
     * Numbers cables by the map and X coordinate of their first point. Cables on "Ground" at X 5
     * and X 2, plus one whose first point is a NullPosition, give Ground/2 = 1, Ground/5 = 2, and
     * the NullPosition cable = 3.
     */
    private java.util.Map<Cable, Integer> generateSortedCableNumbering() {
        List<Cable> allCables = domain.getCustomNoteRepository().getAllCables();
        Collections.sort(allCables, new Comparator<Cable>() {
            @Override
            public int compare(Cable o1, Cable o2) {
                // A NullPosition first point cannot supply a map name, so such cables sort after
                // all others and are compared by their X coordinates only.
                boolean o1Null = o1.getFirstPointPosition() instanceof NullPosition;
                if (o1Null != (o2.getFirstPointPosition() instanceof NullPosition)) {
                    return o1Null ? 1 : -1;
                }
                if (o1Null) {
                    return o1.getFirstPointPosition().getPoint().getX().compareTo(o2.getFirstPointPosition().getPoint().getX());
                }
                int mapNameCompare = o1.getFirstPointPosition().getMap().getName().compareTo(o2.getFirstPointPosition().getMap().getName());
                if (mapNameCompare != 0) {
                    return mapNameCompare;
                }
                return o1.getFirstPointPosition().getPoint().getX().compareTo(o2.getFirstPointPosition().getPoint().getX());
            }
        });
        java.util.Map<Cable, Integer> result = new HashMap<Cable, Integer>();
        for (int i = 0; i < allCables.size(); i++) {
            result.put(allCables.get(i), i + 1);
        }
        return result;
    }

    /**
     * Orders access points by building, floor and name, trying keys in turn. Known positions come
     * before unknown ones, and unknown positions are ordered by name. Among known positions, APs
     * whose map belongs to no Floor come first, ordered by map name then name. Floor-backed APs
     * follow, ordered by building name, floor index in that building, then name. At every name
     * step, null names sort after non-null ones.
     */
    private java.util.Map<AccessPoint, Integer> generateSortedAccessPointNumbering() {
        // Index from map id to Floor, so an AP's position map can be related to its Floor and
        // building. Maps without a Floor are absent and yield null below.
        java.util.Map<Object, Floor> mapIdToFloor = new HashMap<Object, Floor>();
        Iterator<Floor> iter = domain.getFloorRepository().findAll();
        while (iter.hasNext()) {
            Floor floor = iter.next();
            mapIdToFloor.put(floor.getMap().getId(), floor);
        }
        // The repository's iterator is drained into a list so it can be sorted.
        List<AccessPoint> allAccessPoints = new ArrayList<AccessPoint>();
        Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll();
        while (apIter.hasNext()) {
            allAccessPoints.add(apIter.next());
        }
        Collections.sort(allAccessPoints, new Comparator<AccessPoint>() {
            @Override
            public int compare(AccessPoint o1, AccessPoint o2) {
                // The XOR is true when exactly one position is unknown; the unknown one sorts
                // last.
                if (o1.getPosition().isUnknown() ^ o2.getPosition().isUnknown()) {
                    return o1.getPosition().isUnknown() ? 1 : -1;
                }
                if (o1.getPosition().isUnknown() && o2.getPosition().isUnknown()) {
                    if ((o1.getAccessPointNote().getName() == null) ^ (o2.getAccessPointNote().getName() == null)) {
                        return o1.getAccessPointNote().getName() == null ? 1 : -1;
                    }
                    // Two null names compare equal. Otherwise compareTo runs on the first name,
                    // which the XOR check just above guarantees is non-null here.
                    return o1.getAccessPointNote().getName() == null ? 0 : o1.getAccessPointNote().getName().compareTo(o2.getAccessPointNote().getName());
                }

                // Both positions are known at this point, so both maps are looked up in the Floor
                // index.
                Floor o1Floor = mapIdToFloor.get(o1.getPosition().getMap().getId());
                Floor o2Floor = mapIdToFloor.get(o2.getPosition().getMap().getId());
                // Exactly one AP has a Floor. The one without a Floor sorts first: a null o1Floor
                // returns -1.
                if ((o1Floor == null) ^ (o2Floor == null)) {
                    return o1Floor != null ? 1 : -1;
                }
                // Neither map has a Floor, so APs are ordered by map name, then by AP name.
                if (o1Floor == null && o2Floor == null) {
                    int mapNameCompare = o1.getPosition().getMap().getName().compareTo(o2.getPosition().getMap().getName());
                    if (mapNameCompare != 0) {
                        return mapNameCompare;
                    }
                    if ((o1.getAccessPointNote().getName() == null) ^ (o2.getAccessPointNote().getName() == null)) {
                        return o1.getAccessPointNote().getName() == null ? 1 : -1;
                    }
                    return o1.getAccessPointNote().getName() == null ? 0 : o1.getAccessPointNote().getName().compareTo(o2.getAccessPointNote().getName());
                }
                // Both have Floors, so building name decides first, then the floor's index within
                // its building. APs in one building on floor index 0 and floor index 2 compare as
                // 0 - 2 = -2, so the lower index comes first.
                int buildingNameCompare = o1Floor.getBuilding().getName().compareTo(o2Floor.getBuilding().getName());
                if (buildingNameCompare != 0) {
                    return buildingNameCompare;
                }
                int o1FloorIdx = o1Floor.getBuilding().indexOfFloor(o1Floor);
                int o2FloorIdx = o2Floor.getBuilding().indexOfFloor(o2Floor);
                if (o1FloorIdx != o2FloorIdx) {
                    return o1FloorIdx - o2FloorIdx;
                }
                // Same building and floor: the AP name decides, with nulls last.
                if ((o1.getAccessPointNote().getName() == null) ^ (o2.getAccessPointNote().getName() == null)) {
                    return o1.getAccessPointNote().getName() == null ? 1 : -1;
                }
                return o1.getAccessPointNote().getName() == null ? 0 : o1.getAccessPointNote().getName().compareTo(o2.getAccessPointNote().getName());
            }
        });
        java.util.Map<AccessPoint, Integer> result = new HashMap<AccessPoint, Integer>();
        for (int i = 0; i < allAccessPoints.size(); i++) {
            result.put(allAccessPoints.get(i), i + 1);
        }
        return result;
    }

    /**
     * Returns null for an access point absent from the numbering, such as one added to the domain
     * after this context was built.
     */
    public Integer getAccessPointGeneratedNumber(AccessPoint ap) {
        return accessPointNumberingMap.get(ap);
    }

    public Integer getSurveyBookmarkGeneratedNumber(SurveyBookmark surveyBookmark) {
        return surveyBookmarkNumberingMap.get(surveyBookmark);
    }

    public Integer getCableGeneratedNumber(Cable cable) {
        return cableNumberingMap.get(cable);
    }

    public Integer getPictureNoteGeneratedNumber(PictureNote pictureNote) {
        return pictureNoteNumberingMap.get(pictureNote);
    }

    /**
     * Clears the entity scope before a new region is rendered. requirementCriterion is not among
     * the cleared fields, and the numbering maps and projectNotes stay as built.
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
        // Re-reads the service's active requirement, discarding any value stored by
        // setActiveRequirement.
        defaultRequirement = requirementsService.getActiveRequirement();
    }

    public void setLastVisualization(DocxVisualization visualization) {
        this.lastVisualization = visualization;
    }

    public DocxVisualization getLastVisualization() {
        return lastVisualization;
    }

    public Requirement getDefaultRequirement() {
        return defaultRequirement;
    }

    /**
     * Only replaces the fallback used by getRequirementForContext; this method does not touch
     * requirementsService, and the next reset() restores the service's value.
     */
    public void setActiveRequirement(Requirement requirement) {
        this.defaultRequirement = requirement;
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
     * Returns an iterator for any buildings that meet the provided specification
     */
    public Iterator<Building> getBuildingsMatchingContext(DocxTagSegment segment, Specification<Building> spec) {
        // Uses the first set field among building, floor, accessPoint, radio and network; other
        // context fields are ignored here. A floor, access point or radio resolves through
        // buildingForMap to the building owning its map. With none of them set, all buildings are
        // returned, filtered by spec when one is given.
        if (building != null) {
            return singleElementIteratorWithSpec(spec, building);
        } else if (floor != null) {
            return singleElementIteratorWithSpec(spec, domain.getBuildingRepository().buildingForMap(floor));
        } else if (accessPoint != null) {
            // An access point with a null position, a null map or a null-object map belongs to no
            // building, so the result is empty rather than an error.
            final Position pos = accessPoint.getPosition();
            final Map map = pos == null ? null : pos.getMap();
            if (map != null && !map.isNull()) {
                return singleElementIteratorWithSpec(spec, domain.getBuildingRepository().buildingForMap(map));
            } else {
                return Collections.EMPTY_LIST.iterator();
            }
        } else if (radio != null) {
            final Position pos = radio.getPosition();
            final Map map = pos == null ? null : pos.getMap();
            if (map != null && !map.isNull()) {
                return singleElementIteratorWithSpec(spec, domain.getBuildingRepository().buildingForMap(map));
            } else {
                return Collections.EMPTY_LIST.iterator();
            }
        } else if (network != null) {
            // In a network-only scope there is no building to derive, so the request is reported
            // as a template error naming the segment.
            throw DocxException.createDataUnavailableInContext(segment, "network");
        }
        // With no scope the repository does the filtering, and the unfiltered findAll is used when
        // spec is null.
        return (spec == null) ? domain.getBuildingRepository().findAll() : domain.getBuildingRepository().findAll(spec);
    }

    public Map getFloor() {
        return floor;
    }

    public void setFloor(Map floor) {
        this.floor = floor;
    }

    /**
     * Checks floor first, then area, exclusionArea, capacityDevice, pictureNote and cable, then
     * accessPoint, radio and building, and finally network, which throws. Every scope except
     * building yields at most one map, while building yields all of its maps that satisfy spec.
     * With nothing set, all maps from the repository are returned.
     */
    public Iterator<Map> getFloorsMatchingContext(DocxTagSegment segment, Specification<Map> spec) {
        if (floor != null) {
            return singleElementIteratorWithSpec(spec, floor);
        }
        if (area != null) {
            return singleElementIteratorWithSpec(spec, area.getMap());
        } else if (exclusionArea != null) {
            return singleElementIteratorWithSpec(spec, exclusionArea.getMap());
        } else if (capacityDevice != null) {
            // The device's map comes from the area that owns it. The first area holding an item
            // with the same id supplies the map, and if no area holds it the result is empty.
            Iterator<UserDefinedArea> iter = domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
            while (iter.hasNext()) {
                UserDefinedArea curArea = iter.next();
                Iterator<UserDefinedAreaItem> itemIter = curArea.listUserDefinedAreaItems().iterator();
                while (itemIter.hasNext()) {
                    UserDefinedAreaItem item = itemIter.next();
                    if (item.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(spec, curArea.getMap());
                    }
                }
            }
            return Collections.EMPTY_LIST.iterator();
        } else if (pictureNote != null) {
            return singleElementIteratorWithSpec(spec, pictureNote.getPosition().getMap());
        } else if (cable != null) {
            // A cable is placed on the map of its first point.
            return singleElementIteratorWithSpec(spec, cable.getFirstPointPosition().getMap());
        }
        if (area != null) {
            return singleElementIteratorWithSpec(spec, area.getMap());
        } else if (exclusionArea != null) {
            return singleElementIteratorWithSpec(spec, exclusionArea.getMap());
        } else if (capacityDevice != null) {
            Iterator<UserDefinedArea> iter = domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
            while (iter.hasNext()) {
                UserDefinedArea curArea = iter.next();
                Iterator<UserDefinedAreaItem> itemIter = curArea.listUserDefinedAreaItems().iterator();
                while (itemIter.hasNext()) {
                    UserDefinedAreaItem item = itemIter.next();
                    if (item.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(spec, curArea.getMap());
                    }
                }
            }
            return Collections.EMPTY_LIST.iterator();
        } else if (pictureNote != null) {
            return singleElementIteratorWithSpec(spec, pictureNote.getPosition().getMap());
        } else if (cable != null) {
            return singleElementIteratorWithSpec(spec, cable.getFirstPointPosition().getMap());
        } else if (accessPoint != null) {
            Position pos = accessPoint.getPosition();
            final Map map = pos == null ? null : pos.getMap();
            if (map != null && !map.isNull()) {
                return singleElementIteratorWithSpec(spec, map);
            } else {
                return Collections.EMPTY_LIST.iterator();
            }
        } else if (radio != null) {
            Position pos = radio.getPosition();
            final Map map = pos == null ? null : pos.getMap();
            if (map != null && !map.isNull()) {
                return singleElementIteratorWithSpec(spec, map);
            } else {
                return Collections.EMPTY_LIST.iterator();
            }
        } else if (building != null) {
            // The building's maps are copied into a LinkedList, so removing maps that fail spec
            // through the iterator changes only the copy, not the building.
            List<Map> result = new LinkedList<>(building.getAllMaps());
            if (spec != null) {
                final Iterator<Map> iter = result.iterator();
                while (iter.hasNext()) {
                    final Map map = iter.next();
                    if (!spec.matches(map)) {
                        iter.remove();
                    }
                }
            }
            return result.iterator();
        } else if (network != null) {
            throw DocxException.createDataUnavailableInContext(segment, "network");
        }
        return (spec == null) ? domain.getMapRepository().findAll() : domain.getMapRepository().findAll(spec);
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public Iterator<AccessPoint> getAccessPointsMatchingContext(DocxTagSegment segment, Specification<AccessPoint> spec) {
        // Folds the ESSID filter into the spec. With essid set, an access point passes only if
        // spec (when present) matches and one of its measured Wi-Fi radios has a measurement on a
        // known network whose SSID equals essid. With essid null, fSpec is just spec and may be
        // null, which every branch below treats as accept-all.
        final Specification<AccessPoint> fSpec = essid == null
                ? spec
                : (point -> (spec == null || spec.matches(point)) && point.getMeasuredWifiRadios().stream()
                        .flatMap(MeasuredWifiRadio::accessPointMeasurements)
                        .anyMatch(m -> m.getNetwork().isKnown() && essid.equals(m.getNetwork().getSsid())));

        // Checks accessPoint, then the radio's owning access point, then APs positioned on floor,
        // then APs on any of building's maps, then network (which throws), and otherwise returns
        // all access points.
        if (accessPoint != null) {
            return singleElementIteratorWithSpec(fSpec, accessPoint);
        } else if (radio != null) {
            return singleElementIteratorWithSpec(fSpec, radio.getOwner());
        } else if (floor != null) {
            // The floor and building scopes are repository specifications that apply fSpec first.
            // They then require a non-null, non-null-object position map that equals the floor or
            // is contained in the building's maps.
            return domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {

                @Override
                public boolean matches(AccessPoint obj) {
                    if (fSpec != null && !fSpec.matches(obj)) {
                        return false;
                    }
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        return Objects.equals(floor, map);
                    } else {
                        return false;
                    }
                }
            });
        } else if (building != null) {
            return domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint obj) {
                    if (fSpec != null && !fSpec.matches(obj)) {
                        return false;
                    }
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        // building.getAllMaps() is fetched again for each access point tested.
                        return building.getAllMaps().contains(map);
                    } else {
                        return false;
                    }
                }
            });
        } else if (network != null) {
            throw DocxException.createDataUnavailableInContext(segment, "network");
        } else {
            return (fSpec == null) ? domain.getAccessPointRepository().findAll() : domain.getAccessPointRepository().findAll(fSpec);
        }
    }

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
    }

    public Iterator<Radio> getRadiosMatchingContext(DocxTagSegment segment, Specification<Radio> spec) {
        // With essid set, a radio passes only if spec matches (when present), it is not simulated,
        // it is a WLAN radio, and one of its measurements is on a known network whose SSID equals
        // essid. The && chain reaches the cast to MeasuredWifiRadio only after the simulated and
        // WLAN checks pass.
        final Specification<Radio> fSpec = essid == null
                ? spec
                : (radio -> (spec == null || spec.matches(radio)) && !radio.isSimulated() && radio.isWlanRadio()
                        && ((MeasuredWifiRadio) radio).measurements().anyMatch(m -> m.getNetwork().isKnown() && essid.equals(m.getNetwork().getSsid())));

        // Checks radio, then the access point's radios, then radios of APs on floor, then radios
        // of APs on building's maps, then network (which throws), and otherwise returns the radios
        // of every access point.
        if (radio != null) {
            return singleElementIteratorWithSpec(fSpec, radio);
        } else if (accessPoint != null) {
            // Copies the access point's radio list, so filtering by iterator removal leaves the
            // access point's own list intact.
            List<Radio> result = new LinkedList<Radio>(accessPoint.getRadios());
            if (fSpec != null) {
                final Iterator<Radio> iter = result.iterator();
                while (iter.hasNext()) {
                    final Radio curRadio = iter.next();
                    if (!fSpec.matches(curRadio)) {
                        iter.remove();
                    }
                }
            }
            return result.iterator();
        } else if (floor != null) {
            List<Radio> result = new LinkedList<Radio>();
            // Access points are selected by position only; fSpec is applied afterwards to each
            // radio, not to the access point.
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint obj) {
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        return Objects.equals(map, floor);
                    } else {
                        return false;
                    }
                }

            });
            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<Radio> radioIter = curAP.getRadios().iterator();
                while (radioIter.hasNext()) {
                    Radio curRadio = radioIter.next();
                    if (fSpec != null && !fSpec.matches(curRadio)) {
                        continue;
                    }
                    result.add(curRadio);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<Radio> result = new LinkedList<Radio>();
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint obj) {
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        return building.getAllMaps().contains(map);
                    } else {
                        return false;
                    }
                }

            });
            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<Radio> radioIter = curAP.getRadios().iterator();
                while (radioIter.hasNext()) {
                    Radio curRadio = radioIter.next();
                    if (fSpec != null && !fSpec.matches(curRadio)) {
                        continue;
                    }
                    result.add(curRadio);
                }
            }
            return result.iterator();
        } else if (network != null) {
            throw DocxException.createDataUnavailableInContext(segment, "network");
        } else {
            List<Radio> result = new LinkedList<Radio>();
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll();
            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<Radio> radioIter = curAP.getRadios().iterator();
                while (radioIter.hasNext()) {
                    Radio curRadio = radioIter.next();
                    if (fSpec != null && !fSpec.matches(curRadio)) {
                        continue;
                    }
                    result.add(curRadio);
                }
            }
            return result.iterator();
        }
    }

    public AccessPointMeasurement getNetwork() {
        return network;
    }

    public void setNetwork(AccessPointMeasurement network) {
        this.network = network;
    }

    /**
     * Takes no segment and has no throwing branch: a set network is returned directly. The ESSID
     * filter keeps only measurements of a known network whose SSID equals essid.
     */
    public Iterator<AccessPointMeasurement> getNetworksMatchingContext(Specification<AccessPointMeasurement> spec) {
        final Specification<AccessPointMeasurement> fSpec = essid == null
                ? spec
                : (measurement -> (spec == null || spec.matches(measurement)) && measurement.getNetwork().isKnown()
                        && essid.equals(measurement.getNetwork().getSsid()));

        // Checks network, then the radio's measurements, then every measurement of the access
        // point's measured Wi-Fi radios, then the same for APs on floor, then for APs on
        // building's maps, and otherwise covers all access points.
        if (network != null) {
            return singleElementIteratorWithSpec(fSpec, network);
        } else if (radio != null) {
            // Only a measured WLAN radio has measurements to return; any other radio yields an
            // empty iterator. The cast to MeasuredWifiRadio follows these two checks.
            if (radio instanceof MeasuredRadio && radio.isWlanRadio()) {
                final MeasuredWifiRadio mradio = (MeasuredWifiRadio) radio;
                List<AccessPointMeasurement> result = new LinkedList<>(mradio.getMeasurements());
                if (fSpec != null) {
                    final Iterator<AccessPointMeasurement> iter = result.iterator();
                    while (iter.hasNext()) {
                        final AccessPointMeasurement curNetwork = iter.next();
                        if (!fSpec.matches(curNetwork)) {
                            iter.remove();
                        }
                    }
                }
                return result.iterator();
            }
            return Collections.EMPTY_LIST.iterator();
        } else if (accessPoint != null) {
            // Measurements are collected into a list before returning, so the iterator reflects
            // the domain at call time rather than reading it lazily.
            List<AccessPointMeasurement> result = new LinkedList<>();
            final Iterator<MeasuredWifiRadio> radioIter = new LinkedList<MeasuredWifiRadio>(accessPoint.getMeasuredWifiRadios()).iterator();
            while (radioIter.hasNext()) {
                final MeasuredWifiRadio curRadio = radioIter.next();
                Iterator<AccessPointMeasurement> netIter = curRadio.getMeasurements().iterator();
                while (netIter.hasNext()) {
                    AccessPointMeasurement curMeasurement = netIter.next();
                    if (fSpec != null && !fSpec.matches(curMeasurement)) {
                        continue;
                    }
                    result.add(curMeasurement);
                }
            }
            return result.iterator();
        } else if (floor != null) {
            List<AccessPointMeasurement> result = new LinkedList<>();
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint obj) {
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        return Objects.equals(map, floor);
                    } else {
                        return false;
                    }
                }
            });

            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<MeasuredWifiRadio> radioIter = new LinkedList<MeasuredWifiRadio>(curAP.getMeasuredWifiRadios()).iterator();
                while (radioIter.hasNext()) {
                    MeasuredWifiRadio curRadio = radioIter.next();
                    Iterator<AccessPointMeasurement> netIter = curRadio.getMeasurements().iterator();
                    while (netIter.hasNext()) {
                        AccessPointMeasurement curMeasurement = netIter.next();
                        if (fSpec != null && !fSpec.matches(curMeasurement)) {
                            continue;
                        }
                        result.add(curMeasurement);
                    }
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<AccessPointMeasurement> result = new LinkedList<>();
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll(new Specification<AccessPoint>() {
                @Override
                public boolean matches(AccessPoint obj) {
                    Position pos = obj.getPosition();
                    final Map map = pos == null ? null : pos.getMap();
                    if (map != null && !map.isNull()) {
                        return building.getAllMaps().contains(map);
                    } else {
                        return false;
                    }
                }
            });

            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<MeasuredWifiRadio> radioIter = new LinkedList<MeasuredWifiRadio>(curAP.getMeasuredWifiRadios()).iterator();
                while (radioIter.hasNext()) {
                    MeasuredWifiRadio curRadio = radioIter.next();
                    Iterator<AccessPointMeasurement> netIter = curRadio.getMeasurements().iterator();
                    while (netIter.hasNext()) {
                        AccessPointMeasurement curMeasurement = netIter.next();
                        if (fSpec != null && !fSpec.matches(curMeasurement)) {
                            continue;
                        }
                        result.add(curMeasurement);
                    }
                }
            }
            return result.iterator();
        } else {
            List<AccessPointMeasurement> result = new LinkedList<>();
            final Iterator<AccessPoint> apIter = domain.getAccessPointRepository().findAll();
            while (apIter.hasNext()) {
                AccessPoint curAP = apIter.next();
                Iterator<MeasuredWifiRadio> radioIter = curAP.getMeasuredWifiRadios().iterator();
                while (radioIter.hasNext()) {
                    MeasuredWifiRadio curRadio = radioIter.next();
                    Iterator<AccessPointMeasurement> netIter = curRadio.getMeasurements().iterator();
                    while (netIter.hasNext()) {
                        AccessPointMeasurement curMeasurement = netIter.next();
                        if (fSpec != null && !fSpec.matches(curMeasurement)) {
                            continue;
                        }
                        result.add(curMeasurement);
                    }
                }
            }
            return result.iterator();
        }
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    /**
     * Checks survey, then the track's survey, then surveys whose route lies within the floor map,
     * then surveys within the building's maps, and otherwise returns all surveys filtered by spec.
     * A survey without a route is excluded from the floor and building scopes.
     */
    public Iterator<Survey> getSurveysMatchingContext(final Specification<Survey> spec) {
        if (survey != null) {
            return singleElementIteratorWithSpec(spec, survey);
        } else if (track != null) {
            return singleElementIteratorWithSpec(spec, track.getSurvey());
        } else if (floor != null) {
            // isWithinMaps takes a set, so the single floor is wrapped in a one-element set. The
            // building branch builds a HashSet of its maps once, outside the specification.
            final Set<Map> set = Collections.singleton(floor);
            return domain.getSurveyRepository().findAll(new Specification<Survey>() {

                @Override
                public boolean matches(Survey obj) {
                    if (spec != null && !spec.matches(obj)) {
                        return false;
                    }
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }
            });
        } else if (building != null) {
            final HashSet<Map> set = new HashSet<>(building.getAllMaps());
            return domain.getSurveyRepository().findAll(new Specification<Survey>() {
                @Override
                public boolean matches(Survey obj) {
                    if (spec != null && !spec.matches(obj)) {
                        return false;
                    }
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }

            });
        }
        if (spec != null) {
            return domain.getSurveyRepository().findAll(spec);
        } else {
            return domain.getSurveyRepository().findAll();
        }
    }

    public SurveyTrack getTrack() {
        return track;
    }

    public void setTrack(SurveyTrack track) {
        this.track = track;
    }

    /**
     * Each recorded Track is wrapped in a new SurveyTrack with its survey before spec is tested,
     * so spec sees the pair. The lookup checks track, then the survey's tracks, then tracks of
     * surveys on floor, then on building's maps, and otherwise uses all surveys. In the floor and
     * building scopes spec filters tracks, not surveys.
     */
    public Iterator<SurveyTrack> getTracksMatchingContext(Specification<SurveyTrack> spec) {
        if (track != null) {
            return singleElementIteratorWithSpec(spec, track);
        } else if (survey != null) {
            List<SurveyTrack> result = new LinkedList<>();
            Iterator<Track> iter = survey.getRecording().trackIterator();
            while (iter.hasNext()) {
                Track curTrack = iter.next();
                SurveyTrack scurTrack = new SurveyTrack(survey, curTrack);
                if (spec != null && !spec.matches(scurTrack)) {
                    continue;
                }
                result.add(scurTrack);
            }
            return result.iterator();
        } else if (floor != null) {
            List<SurveyTrack> result = new LinkedList<>();
            final Set<Map> set = Collections.singleton(floor);
            final Iterator<Survey> iter = domain.getSurveyRepository().findAll(new Specification<Survey>() {
                @Override
                public boolean matches(Survey obj) {
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }
            });
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<Track> trackIter = curSurvey.getRecording().trackIterator();
                while (trackIter.hasNext()) {
                    SurveyTrack curTrack = new SurveyTrack(curSurvey, trackIter.next());
                    if (spec != null && !spec.matches(curTrack)) {
                        continue;
                    }
                    result.add(curTrack);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<SurveyTrack> result = new LinkedList<>();
            final HashSet<Map> set = new HashSet<>(building.getAllMaps());
            final Iterator<Survey> iter = domain.getSurveyRepository().findAll(new Specification<Survey>() {
                @Override
                public boolean matches(Survey obj) {
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }
            });
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<Track> trackIter = curSurvey.getRecording().trackIterator();
                while (trackIter.hasNext()) {
                    SurveyTrack curTrack = new SurveyTrack(curSurvey, trackIter.next());
                    if (spec != null && !spec.matches(curTrack)) {
                        continue;
                    }
                    result.add(curTrack);
                }
            }
            return result.iterator();
        } else {
            List<SurveyTrack> result = new LinkedList<>();
            final Iterator<Survey> iter = domain.getSurveyRepository().findAll();
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<Track> trackIter = curSurvey.getRecording().trackIterator();
                while (trackIter.hasNext()) {
                    SurveyTrack curTrack = new SurveyTrack(curSurvey, trackIter.next());
                    if (spec != null && !spec.matches(curTrack)) {
                        continue;
                    }
                    result.add(curTrack);
                }
            }
            return result.iterator();
        }
    }

    public WallType getWallType() {
        return wallType;
    }

    public void setWallType(WallType wallType) {
        this.wallType = wallType;
    }

    /**
     * Collects wall types from wall segments, so only types used by some segment appear, each
     * once. A segment is placed by the map of its P1 endpoint. A floor restricts to that one map
     * and a building to all its maps; otherwise every segment counts. Three floor segments typed
     * Concrete, Concrete and Glass give Concrete and Glass once each, in HashSet order.
     */
    public Iterator<WallType> getWallTypesMatchingContext(Specification<WallType> spec) {
        if (wallType != null) {
            return singleElementIteratorWithSpec(spec, wallType);
        } else {
            final Set<WallType> result = new HashSet<>();
            Set<Map> mapsToRestrictTo = null;
            if (floor != null) {
                mapsToRestrictTo = Collections.singleton(floor);
            } else if (building != null) {
                mapsToRestrictTo = new HashSet<>(building.getAllMaps());
            }
            Iterator<WallSegment> wallIter = domain.getWallSegmentRepository().findAll();
            while (wallIter.hasNext()) {
                final WallSegment w = wallIter.next();
                if (mapsToRestrictTo != null && !mapsToRestrictTo.contains(w.getP1().getPosition().getMap())) {
                    continue;
                }
                if (spec != null && !spec.matches(w.getWallType())) {
                    continue;
                }
                result.add(w.getWallType());
            }
            return result.iterator();
        }
    }

    public ThroughputSession getThroughputSession() {
        return throughputSession;
    }

    public void setThroughputSession(ThroughputSession throughputSession) {
        this.throughputSession = throughputSession;
    }

    /**
     * Has no spec parameter. Checks the throughput's own session, then throughputSession, then the
     * survey's sessions, then sessions of surveys on floor, then on building's maps, and otherwise
     * uses sessions of all surveys. A survey without a route is skipped in the floor and building
     * scopes.
     */
    public Iterator<ThroughputSession> getThroughputSessionsMatchingContext() {
        if (throughput != null) {
            return (Collections.singletonList(throughput.getThroughputSession())).iterator();
        } else if (throughputSession != null) {
            return (Collections.singletonList(throughputSession)).iterator();
        } else if (survey != null) {
            // Returns the recording's own iterator instead of a copied list.
            return survey.getRecording().throughputSessionIterator();
        } else if (floor != null) {
            List<ThroughputSession> result = new LinkedList<>();
            final Set<Map> set = Collections.singleton(floor);
            final Iterator<Survey> iter = domain.getSurveyRepository().findAll(new Specification<Survey>() {
                @Override
                public boolean matches(Survey obj) {
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }
            });
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<ThroughputSession> sessionIter = curSurvey.getRecording().throughputSessionIterator();
                while (sessionIter.hasNext()) {
                    ThroughputSession curSession = sessionIter.next();
                    result.add(curSession);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<ThroughputSession> result = new LinkedList<>();
            final HashSet<Map> set = new HashSet<>(building.getAllMaps());
            final Iterator<Survey> iter = domain.getSurveyRepository().findAll(new Specification<Survey>() {
                @Override
                public boolean matches(Survey obj) {
                    final Route route = obj.getRecording().getRoute();
                    return route != null && route.isWithinMaps(set);
                }
            });
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<ThroughputSession> sessionIter = curSurvey.getRecording().throughputSessionIterator();
                while (sessionIter.hasNext()) {
                    ThroughputSession curSession = sessionIter.next();
                    result.add(curSession);
                }
            }
            return result.iterator();
        } else {
            List<ThroughputSession> result = new LinkedList<>();
            Iterator<Survey> iter = domain.getSurveyRepository().findAll();
            while (iter.hasNext()) {
                Survey curSurvey = iter.next();
                Iterator<ThroughputSession> sessionIter = curSurvey.getRecording().throughputSessionIterator();
                while (sessionIter.hasNext()) {
                    ThroughputSession curSession = sessionIter.next();
                    result.add(curSession);
                }
            }
            return result.iterator();
        }
    }

    public ThroughputWithSession getThroughput() {
        return throughput;
    }

    public void setThroughput(ThroughputWithSession throughput) {
        this.throughput = throughput;
    }

    /**
     * Pairs each Throughput with the session it came from. With only throughputSession set, the
     * session lookup yields that one session, so the result is its throughputs. With a survey set,
     * the result is the throughputs of all that survey's sessions.
     */
    public Iterator<ThroughputWithSession> getThroughputsMatchingContext() {
        if (throughput != null) {
            return (Collections.singletonList(throughput)).iterator();
        } else {
            List<ThroughputWithSession> result = new LinkedList<>();
            Iterator<ThroughputSession> sessionIter = getThroughputSessionsMatchingContext();
            while (sessionIter.hasNext()) {
                ThroughputSession curSession = sessionIter.next();
                Iterator<Throughput> throughputIter = curSession.getThroughputsIterator();
                while (throughputIter.hasNext()) {
                    Throughput curThroughput = throughputIter.next();
                    // A new wrapper is built on every call, so repeated calls return distinct
                    // ThroughputWithSession objects.
                    ThroughputWithSession curThroughputWithSession = new ThroughputWithSession(curThroughput, curSession);
                    result.add(curThroughputWithSession);
                }
            }
            return result.iterator();
        }
    }

    public UserDefinedAreaItem getCapacityDevice() {
        return capacityDevice;
    }

    public void setCapacityDevice(UserDefinedAreaItem capacityDevice) {
        this.capacityDevice = capacityDevice;
    }

    /**
     * Has no spec parameter. Checks capacityDevice, then the area's items, then items of areas on
     * floor, then on building's maps, and otherwise returns the items of every user-defined area.
     * Results are copied into lists.
     */
    public Iterator<UserDefinedAreaItem> getCapacityDevicesMatchingContext() {
        if (capacityDevice != null) {
            return Collections.singletonList(capacityDevice).iterator();
        }
        if (area != null) {
            return new ArrayList<>(area.listUserDefinedAreaItems()).iterator();
        } else if (floor != null) {
            List<UserDefinedAreaItem> items = new ArrayList<>();
            Iterator<UserDefinedArea> iter = domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
            while (iter.hasNext()) {
                // This loop variable hides the area field; the field is null by this point, and
                // the map tests use the loop's area.
                UserDefinedArea area = iter.next();
                final Map map = area.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                    items.addAll(area.listUserDefinedAreaItems());
                }
            }
            return items.iterator();
        } else if (building != null) {
            List<UserDefinedAreaItem> items = new ArrayList<>();
            Iterator<UserDefinedArea> iter = domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
            while (iter.hasNext()) {
                UserDefinedArea area = iter.next();
                final Map map = area.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map)) {
                    items.addAll(area.listUserDefinedAreaItems());
                }
            }
            return items.iterator();
        }
        List<UserDefinedAreaItem> items = new ArrayList<>();
        domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().forEach(a -> items.addAll(a.listUserDefinedAreaItems()));
        return items.iterator();
    }

    public RequirementCriterion<?> getRequirementCriterion() {
        return requirementCriterion;
    }

    public void setRequirementCriterion(RequirementCriterion<?> requirementCriterion) {
        this.requirementCriterion = requirementCriterion;
    }

    public Iterator<RequirementCriterion<?>> getRequirementCriterionMatchingContext(Specification<RequirementCriterion<?>> spec) {
        if (requirementCriterion != null) {
            return singleElementIteratorWithSpec(spec, requirementCriterion);
        }
        // The requirement comes from the single user-defined area in context, or from the default
        // requirement otherwise.
        Requirement activeRequirement = getRequirementForContext();
        // With no spec and a requirement that applies to all bands, criteria are reduced to one
        // per function. With a spec, the full criteria list is filtered instead, so criteria
        // sharing a function can all appear.
        if (spec == null && activeRequirement.appliesToAllBands()) {
            return getIteratorForMultiBandCriterion(activeRequirement);
        }
        List<RequirementCriterion<?>> result = activeRequirement.listCriteria().stream()
                .filter(rc -> spec == null || spec.matches(rc))
                .collect(Collectors.toList());
        return result.iterator();
    }

    /**
     * Keeps the first criterion seen for each getFunction value, because the merge function
     * returns the old value on a key collision. Criteria A and B sharing a function, plus C with
     * another, give A and C. The map from Collectors.toMap makes no ordering promise, so the
     * output order need not follow listCriteria.
     */
    private Iterator<RequirementCriterion<?>> getIteratorForMultiBandCriterion(Requirement activeRequirement) {
        return activeRequirement.listCriteria().stream()
                .collect(Collectors.<RequirementCriterion<?>, Object, RequirementCriterion<?>>toMap(RequirementCriterion::getFunction, v -> v, (oldV, newV) -> oldV))
                .values().iterator();
    }

    public SurveyBookmark getSurveyBookmark() {
        return surveyBookmark;
    }

    public void setSurveyBookmark(SurveyBookmark surveyBookmark) {
        this.surveyBookmark = surveyBookmark;
    }

    /**
     * Checks surveyBookmark, then the survey's bookmarks, then bookmarks on floor, then bookmarks
     * on building's maps, and otherwise returns all bookmarks. In the floor and building scopes
     * spec is tested before the position, and bookmarks without a position or map are dropped.
     */
    public Iterator<SurveyBookmark> getSurveyBookmarksMatchingContext(DocxTagSegment segment, Specification<SurveyBookmark> spec) {
        if (surveyBookmark != null) {
            return singleElementIteratorWithSpec(spec, surveyBookmark);
        } else if (survey != null) {
            // Lazy stream: the survey's bookmark list is read as the returned iterator advances.
            return survey.getSurveyBookmarks().stream().filter(surveyBookmark -> spec == null || spec.matches(surveyBookmark)).iterator();
        } else if (floor != null) {
            List<SurveyBookmark> result = new ArrayList<>();
            for (SurveyBookmark curBookmark : domain.getCustomNoteRepository().getAllSurveyBookmarks()) {
                if (spec != null && !spec.matches(curBookmark)) {
                    continue;
                }
                final Position pos = curBookmark.getPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                    result.add(curBookmark);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<SurveyBookmark> result = new ArrayList<>();
            for (SurveyBookmark curBookmark : domain.getCustomNoteRepository().getAllSurveyBookmarks()) {
                if (spec != null && !spec.matches(curBookmark)) {
                    continue;
                }
                final Position pos = curBookmark.getPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map)) {
                    result.add(curBookmark);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCustomNoteRepository().getAllSurveyBookmarks().iterator();
        }
        return domain.getCustomNoteRepository().getAllSurveyBookmarks().stream().filter(surveyBookmark -> spec.matches(surveyBookmark)).iterator();
    }

    public Cable getCable() {
        return cable;
    }

    public void setCable(Cable cable) {
        this.cable = cable;
    }

    /**
     * Checks cable, then cables whose first point is on floor, then cables on building's maps, and
     * otherwise returns all cables. A cable is placed by the map of its first point.
     */
    public Iterator<Cable> getCablesMatchingContext(DocxTagSegment segment, Specification<Cable> spec) {
        if (cable != null) {
            return singleElementIteratorWithSpec(spec, cable);
        } else if (floor != null) {
            List<Cable> result = new ArrayList<>();
            for (Cable curCable : domain.getCustomNoteRepository().getAllCables()) {
                if (spec != null && !spec.matches(curCable)) {
                    continue;
                }
                Position pos = null;
                // A NullPosition first point is treated as no position, so such cables never match
                // a floor.
                if (!(curCable.getFirstPointPosition() instanceof NullPosition)) {
                    pos = curCable.getFirstPointPosition();
                }
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                    result.add(curCable);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<Cable> result = new ArrayList<>();
            for (Cable curCable : domain.getCustomNoteRepository().getAllCables()) {
                if (spec != null && !spec.matches(curCable)) {
                    continue;
                }
                // The first point's map is read as is here; a null or null-object map excludes the
                // cable.
                Position pos = curCable.getFirstPointPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map)) {
                    result.add(curCable);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCustomNoteRepository().getAllCables().iterator();
        }
        return domain.getCustomNoteRepository().getAllCables().stream().filter(cbl -> spec.matches(cbl)).iterator();
    }

    public PictureNote getPictureNote() {
        return pictureNote;
    }

    public void setPictureNote(PictureNote pictureNote) {
        this.pictureNote = pictureNote;
    }

    /**
     * Follows the same pattern as the cable lookup, with the picture note's own position giving
     * its map.
     */
    public Iterator<PictureNote> getPictureNotesMatchingContext(DocxTagSegment segment, Specification<PictureNote> spec) {
        if (pictureNote != null) {
            return singleElementIteratorWithSpec(spec, pictureNote);
        } else if (floor != null) {
            List<PictureNote> result = new ArrayList<>();
            for (PictureNote curPictureNote : domain.getCustomNoteRepository().getAllPictureNotes()) {
                if (spec != null && !spec.matches(curPictureNote)) {
                    continue;
                }
                Position pos = curPictureNote.getPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                    result.add(curPictureNote);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<PictureNote> result = new ArrayList<>();
            for (PictureNote curPictureNote : domain.getCustomNoteRepository().getAllPictureNotes()) {
                if (spec != null && !spec.matches(curPictureNote)) {
                    continue;
                }
                Position pos = curPictureNote.getPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map)) {
                    result.add(curPictureNote);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCustomNoteRepository().getAllPictureNotes().iterator();
        }
        return domain.getCustomNoteRepository().getAllPictureNotes().stream().filter(pn -> spec.matches(pn)).iterator();
    }

    /**
     * Checks note, then the notes attached to accessPoint, surveyBookmark, survey, area,
     * pictureNote or cable, in that order. After those come notes of everything on floor, then on
     * each building map, and finally all notes. Radio, exclusionArea and the remaining fields are
     * not consulted.
     */
    public Iterator<Note> getNotesMatchingContext(DocxTagSegment segment, Specification<Note> spec) {
        if (note != null) {
            return singleElementIteratorWithSpec(spec, note);
        } else if (accessPoint != null) {
            List<Note> result = new ArrayList<>();
            // An access point's notes live on its AccessPointNote, a survey's on its SurveyNote
            // and an area's on its UserDefinedAreaNote. Bookmarks, picture notes and cables hold
            // their notes directly.
            for (Note item : accessPoint.getAccessPointNote().getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (surveyBookmark != null) {
            List<Note> result = new ArrayList<>();
            for (Note item : surveyBookmark.getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (survey != null) {
            List<Note> result = new ArrayList<>();
            for (Note item : survey.getSurveyNote().getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (area != null) {
            List<Note> result = new ArrayList<>();
            for (Note item : area.getUserDefinedAreaNote().getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (pictureNote != null) {
            List<Note> result = new ArrayList<>();
            for (Note item : pictureNote.getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (cable != null) {
            List<Note> result = new ArrayList<>();
            for (Note item : cable.getNotes()) {
                if (spec != null && !spec.matches(item)) {
                    continue;
                }
                result.add(item);
            }
            return result.iterator();
        } else if (floor != null) {
            // Floor and building scopes gather notes from every custom note located on the map. A
            // building's notes are collected map by map in getAllMaps order.
            return getAllNotesFromFloor(floor, spec).iterator();
        } else if (building != null) {
            List<Note> result = new ArrayList<>();
            for (Map map : building.getAllMaps()) {
                result.addAll(getAllNotesFromFloor(map, spec));
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCustomNoteRepository().getAllNotes().iterator();
        }
        return domain.getCustomNoteRepository().getAllNotes().stream().filter(x -> spec.matches(x)).iterator();
    }

    /**
     * Places each custom note on a map and keeps the notes of those on the given floor, then
     * applies spec to the individual notes. Cables use their first point and access point notes
     * their access point's position. Survey notes and survey bookmarks use the first point of
     * their survey's route, and user-defined area notes use their parent area's map. Other custom
     * note kinds get no map and contribute nothing.
     */
    private List<Note> getAllNotesFromFloor(final Map floor, Specification<Note> spec) {
        List<Note> notes = new ArrayList<>();

        for (CustomNote customNote : domain.getCustomNoteRepository().listAll()) {
            Position pos = null;
            Map positionMap = null;
            if (customNote instanceof Cable) {
                pos = ((Cable) customNote).getFirstPointPosition();
            } else if (customNote instanceof AccessPointNote) {
                pos = ((AccessPointNote) customNote).getAccessPoint().getPosition();
            } else if (customNote instanceof PictureNote) {
                pos = ((PictureNote) customNote).getPosition();
            } else if (customNote instanceof SurveyNote) {
                final Route route = ((SurveyNote) customNote).getSurvey().getRecording().getRoute();
                // A survey without a route gives no position, so its notes are left out.
                pos = route == null ? null : route.getRoutePointAt(0).getPosition();
            } else if (customNote instanceof SurveyBookmark) {
                final Route route = ((SurveyBookmark) customNote).getSurvey().getRecording().getRoute();
                pos = route == null ? null : route.getRoutePointAt(0).getPosition();
            } else if (customNote instanceof UserDefinedAreaNote) {
                positionMap = ((UserDefinedAreaNote) customNote).getParent().getMap();
            }

            // A position wins when present; positionMap is used only for area notes, which set no
            // position.
            final Map map = pos == null ? positionMap : pos.getMap();
            if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                notes.addAll(customNote.getNotes());
            }

        }

        // spec is tested on the collected notes, not on the custom notes that own them.
        List<Note> filteredNotes = new ArrayList<>();
        for (Note note : notes) {
            if (spec != null && !spec.matches(note)) {
                continue;
            }
            filteredNotes.add(note);
        }
        return filteredNotes;
    }

    /**
     * Checks noteImage, then the note's images, and otherwise returns every note image in the
     * repository. spec is consulted only for a noteImage in context; the other branches return
     * every image they find.
     */
    public Iterator<Image> getNoteImagesMatchingContext(DocxTagSegment segment, Specification<Image> spec) {
        if (noteImage != null) {
            return singleElementIteratorWithSpec(spec, noteImage);
        } else if (note != null) {
            List<Image> result = new ArrayList<>();
            for (Image image : note.getImages()) {
                result.add(image);
            }
            return result.iterator();
        }
        return domain.getCustomNoteRepository().getAllNoteImages().iterator();
    }

    /**
     * Iterates the ProjectNotes captured in the constructor, regardless of any context field.
     */
    public Iterator<Note> getProjectNotes() {
        return projectNotes.getNotes().iterator();
    }

    public UserDefinedArea getArea() {
        return area;
    }

    public void setArea(UserDefinedArea area) {
        this.area = area;
    }

    /**
     * Checks area, then the area holding capacityDevice (found by item id, empty if none), then
     * areas on floor, then areas on building's maps, and otherwise returns all user-defined areas.
     * getRequirementForContext counts the results of this lookup with a null spec.
     */
    public Iterator<UserDefinedArea> getAreasMatchingContext(Specification<UserDefinedArea> spec) {
        if (area != null) {
            return singleElementIteratorWithSpec(spec, area);
        }
        if (capacityDevice != null) {
            Iterator<UserDefinedArea> iter = domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
            while (iter.hasNext()) {
                UserDefinedArea curArea = iter.next();
                Iterator<UserDefinedAreaItem> itemIter = curArea.listUserDefinedAreaItems().iterator();
                while (itemIter.hasNext()) {
                    UserDefinedAreaItem item = itemIter.next();
                    if (item.getId().equals(capacityDevice.getId())) {
                        return singleElementIteratorWithSpec(spec, curArea);
                    }
                }
            }
            return Collections.EMPTY_LIST.iterator();
        } else if (floor != null) {
            List<UserDefinedArea> result = new ArrayList<>();
            for (UserDefinedArea curArea : domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
                final Map map = curArea.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map) && (spec == null || spec.matches(curArea))) {
                    result.add(curArea);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<UserDefinedArea> result = new ArrayList<>();
            for (UserDefinedArea curArea : domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
                final Map map = curArea.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map) && (spec == null || spec.matches(curArea))) {
                    result.add(curArea);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().iterator();
        }
        return domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().filter(a -> spec.matches(a)).iterator();
    }

    public ExclusionArea getExclusionArea() {
        return exclusionArea;
    }

    /**
     * An overload of setArea, chosen by the argument's static type. It fills exclusionArea, which
     * getExclusionArea, getExclusionAreasMatchingContext and getFloorsMatchingContext read.
     */
    public void setArea(ExclusionArea area) {
        this.exclusionArea = area;
    }

    /**
     * Checks exclusionArea, then exclusion areas on floor, then on building's maps, and otherwise
     * returns all exclusion areas. Areas with a null or null-object map are dropped in the floor
     * and building scopes.
     */
    public Iterator<ExclusionArea> getExclusionAreasMatchingContext(Specification<ExclusionArea> spec) {
        if (exclusionArea != null) {
            return singleElementIteratorWithSpec(spec, exclusionArea);
        } else if (floor != null) {
            List<ExclusionArea> result = new ArrayList<>();
            for (ExclusionArea curArea : domain.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
                final Map map = curArea.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map) && (spec == null || spec.matches(curArea))) {
                    result.add(curArea);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<ExclusionArea> result = new ArrayList<>();
            for (ExclusionArea curArea : domain.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
                final Map map = curArea.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map) && (spec == null || spec.matches(curArea))) {
                    result.add(curArea);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            return domain.getCapacityRelatedAreaRepository().getAllExclusionAreas().iterator();
        }
        return domain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().filter(a -> spec.matches(a)).iterator();
    }

    public Interferer getInterferer() {
        return interferer;
    }

    public void setInterferer(Interferer interferer) {
        this.interferer = interferer;
    }

    /**
     * Checks interferer, then interferers on floor, then interferers on building's maps, and
     * otherwise returns all of them. In the floor scope an interferer without hasPosition is
     * skipped before its position is read; the building scope reads getPosition directly.
     */
    public Iterator<Interferer> getInterferersMatchingContext(DocxTagSegment segment, Specification<Interferer> spec) {
        if (interferer != null) {
            return singleElementIteratorWithSpec(spec, interferer);
        } else if (floor != null) {
            List<Interferer> result = new ArrayList<>();
            for (Interferer curItem : domain.getInterfererRepository().listAll()) {
                if (spec != null && !spec.matches(curItem)) {
                    continue;
                }
                Position pos = null;
                if (curItem.hasPosition()) {
                    pos = curItem.getPosition();
                }
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && Objects.equals(floor, map)) {
                    result.add(curItem);
                }
            }
            return result.iterator();
        } else if (building != null) {
            List<Interferer> result = new ArrayList<>();
            for (Interferer curItem : domain.getInterfererRepository().listAll()) {
                if (spec != null && !spec.matches(curItem)) {
                    continue;
                }
                Position pos = curItem.getPosition();
                final Map map = pos == null ? null : pos.getMap();
                if (map != null && !map.isNull() && building.getAllMaps().contains(map)) {
                    result.add(curItem);
                }
            }
            return result.iterator();
        }
        if (spec == null) {
            // Without a spec the repository's own iterator is returned; with one, its list is
            // filtered lazily.
            return domain.getInterfererRepository().findAll();
        }
        return domain.getInterfererRepository().listAll().stream().filter(interferer -> spec.matches(interferer)).iterator();
    }

    // Convenience method for quick access to a "context-appropriate"
    // requirement.
    public Requirement getRequirementForContext() {
        // An area's requirement is used only when exactly one area is in context, such as when
        // area is set or a capacity device's owning area is found. A floor holding two areas gives
        // two results, so the default requirement applies.
        Iterator<UserDefinedArea> contextIterator = getAreasMatchingContext(null);
        if (!contextIterator.hasNext()) {
            // If there's no user-defined area available, fall back to the
            // default requirement.
            return defaultRequirement;
        }
        UserDefinedArea contextArea = contextIterator.next();
        if (contextIterator.hasNext()) {
            // If there are multiple user-defined areas available, fall back to
            // the default requirement.
            return defaultRequirement;
        }
        return contextArea.getRequirement();
    }

    /**
     * Matches an identifier in three passes and stops at the first hit. The literal
     * "ProjectActiveRequirement" gives the service's active requirement. Next comes a requirement
     * whose name key equals the identifier or "Requirements." plus the identifier, so "Office"
     * matches the key "Requirements.Office". Last comes one whose display name equals it. Returns
     * empty when nothing matches, and identifier must be non-null because equals is called on it.
     */
    public Optional<Requirement> getRequirementByIdentifier(String identifier) {
        Optional<Requirement> result = Optional.empty();
        if (identifier.equals("ProjectActiveRequirement")) {
            // Optional.of throws NullPointerException if getActiveRequirement returns null.
            result = Optional.of(requirementsService.getActiveRequirement());
        }
        if (!result.isPresent()) {
            Iterator<Requirement> iter = requirementsService.listRequirements().iterator();
            while (iter.hasNext()) {
                Requirement r = iter.next();
                String key = r.getName().getKey();
                // Requirements with a null key are skipped in this pass but can still match by
                // display name below.
                if (key == null) {
                    continue;
                }
                if (key.equals(identifier) || key.equals("Requirements." + identifier)) {
                    result = Optional.of(r);
                    break;
                }
            }
        }
        if (!result.isPresent()) {
            Iterator<Requirement> iter = requirementsService.listRequirements().iterator();
            while (iter.hasNext()) {
                Requirement r = iter.next();
                if (r.getName().getDisplayName().equals(identifier)) {
                    result = Optional.of(r);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Shared by the lookups for an entity already in context. A null spec accepts the entity;
     * otherwise it is returned only if spec matches. Both the empty and singleton iterators come
     * from immutable lists, so remove() is unsupported.
     */
    private <E> Iterator<E> singleElementIteratorWithSpec(Specification<E> spec, E entity) {
        if (spec != null && !spec.matches(entity)) {
            return Collections.EMPTY_LIST.iterator();
        }
        return Collections.singletonList(entity).iterator();
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public void setNoteImage(Image noteImage) {
        this.noteImage = noteImage;
    }

    public Image getNoteImage() {
        return noteImage;
    }

    /**
     * Checks tag, then the tags of the radio's owning access point, then the access point's tags,
     * and otherwise returns none. Unlike the first branch, the radio and access point branches
     * call spec.matches without a null check, so they need a non-null spec.
     */
    public Iterator<EntityTag<?>> getTagsMatchingContext(DocxTagSegment segment, Specification<EntityTag<?>> spec) {
        if (tag != null) {
            return singleElementIteratorWithSpec(spec, tag);
        } else if (radio != null) {
            List<EntityTag<?>> result = new ArrayList<>();
            for (EntityTag<?> item : radio.getOwner().getTags()) {
                if (spec.matches(item)) {
                    result.add(item);
                }
            }
            return result.iterator();
        } else if (accessPoint != null) {
            List<EntityTag<?>> result = new ArrayList<>();
            for (EntityTag<?> item : accessPoint.getTags()) {
                if (spec.matches(item)) {
                    result.add(item);
                }
            }
            return result.iterator();
        }
        return Collections.emptyIterator();
    }

    public void setTag(EntityTag<?> tag) {
        this.tag = tag;
    }

    public String getWlanAdapterDescription() {
        // Reads the adapter currently selected in the view offset manager's property and returns
        // its converted name; no context field is involved.
        return viewOffsetManager.getSelectedAdapterProperty().get().getAdapterNameWithConversion();
    }

    public void setEssid(String essid) {
        this.essid = essid;
    }

    public String getEssid() {
        return essid;
    }

    /**
     * Returns the single essid in context if set. Otherwise it returns the distinct SSIDs of known
     * networks among all access point measurements of the surveys in context, obtained from
     * getSurveysMatchingContext with no spec. The stream is lazy, so surveys are read as the
     * returned iterator advances. Measurements with SSIDs Lab, Guest and Lab, plus one unknown
     * network, give Lab and Guest once each.
     */
    public Iterator<String> getEssidsMatchingContext(DocxTagSegment segment, Specification<String> spec) {
        if (essid != null) {
            return singleElementIteratorWithSpec(spec, essid);
        }

        Stream<String> stream = StreamSupport.stream(Spliterators.spliteratorUnknownSize(getSurveysMatchingContext(null), 16), false)
                .flatMap(s -> StreamSupport.stream(Spliterators.spliteratorUnknownSize(s.findAllAccessPointMeasurements(), 16), false))
                .filter(m -> m.getNetwork().isKnown())
                .map(m -> m.getNetwork().getSsid())
                .distinct();
        if (spec != null) {
            // spec tests the SSID strings after duplicates have been removed.
            stream = stream.filter(x -> spec.matches(x));
        }
        return stream.iterator();
    }
}
