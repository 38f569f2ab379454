/*
 * Turns a project XML document plus a binary store of survey data into domain objects in the
 * repositories of a SiteSurveyDomain. Those objects are maps, surveys, survey groups, antenna
 * types, access points, alignment axes, floor types, buildings with floors, wall types, wall
 * points, wall segments and requirements. parse submits its work to an executor in dependency
 * order; survey documents are opened and built on the calling thread, and only their element
 * parsing is submitted. Later steps resolve ids against repositories filled by earlier ones. Two
 * id managers link steps: one maps project measurement ids to measurements, the other maps access
 * point ids to radios, and every position lookup goes through one PositionParser bound to the map
 * repository.
 */
package com.sellenia.sitesurvey.project.reader.v1dot3;

import static com.sellenia.sitesurvey.project.reader.AttributeParsers.idFrom;
import static com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom;
import static com.sellenia.sitesurvey.project.reader.ProjectXmlParserUtil.getReferencedObject;
import static com.sellenia.sitesurvey.project.reader.v1dot3.AttributeParsers.doubleFrom;
import static com.sellenia.sitesurvey.project.reader.v1dot3.AttributeParsers.nameFrom;
import static com.sellenia.sitesurvey.project.reader.v1dot3.AttributeParsers.pointFrom;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.reader.AccessPointMeasurementParser;
import com.sellenia.sitesurvey.project.reader.DeviceClassParser;
import com.sellenia.sitesurvey.project.reader.GpsParser;
import com.sellenia.sitesurvey.project.reader.MapImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParser;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParserUtil;
import com.sellenia.sitesurvey.project.reader.RequirementsParser;
import com.sellenia.sitesurvey.project.reader.v1dot2.AccessPointWithMeasuredRadiosSpecification;
import com.sellenia.sitesurvey.project.reader.v1dot2.AntennaTypeParser;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.survey.model.map.WcsRadioMappingData;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.Executor;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class ProjectXmlParserVersion1Dot3 implements ProjectXmlParser {

    private static final Logger LOGGER = Logger.getLogger(ProjectXmlParserVersion1Dot3.class);

    /**
     * Passed as the last argument of list so that a missing container yields an empty element list
     * instead of a RuntimeException.
     */
    private static final boolean OPTIONAL = true;
    
    protected final SiteSurveyDomain siteSurveyDomain;
    protected Map<Long, ScanningUnit> idToCardMap;

    private final MapImageResourceLoader mapImageResourceLoader;
    private final WlanAdapterLookUp visualizationAdapterLookUp;
    private final PositionParser positionParser;
    private final GpsParser gpsParser;
    /**
     * Filled by parseAccessPointMeasurements in the first executor task and read later by
     * parseMeasurement and by the fallback in parseAccessPointsFromMeasurementGroups, so it
     * carries state from one task to another.
     */
    private IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    private final TaskService taskService;
    
    /**
     * Written inside the first executor task and returned by hasRtlsElements(); it stays false
     * until that task has run.
     */
    private boolean hasRtlsElements = false;

    /**
     * The GPS parser is shared by the position parser and parseReferencePoint; the position parser
     * resolves map references through the domain's map repository, which parseMaps fills before
     * any position is read.
     */
    public ProjectXmlParserVersion1Dot3(SiteSurveyDomain siteSurveyDomain,
            MapImageResourceLoader mapImageResourceLoader,
            WlanAdapterLookUp visualizationAdapterLookUp, TaskService taskService) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.mapImageResourceLoader = mapImageResourceLoader;
        this.visualizationAdapterLookUp = visualizationAdapterLookUp;
        this.taskService = taskService;
        this.gpsParser = new GpsParser();
        this.positionParser = new PositionParser(
            siteSurveyDomain.getMapRepository(), gpsParser);
        this.idToCardMap = new HashMap<>();
        this.accessPointMeasurementIdManager = new IdManager<>();
    }

    /**
     * Convenience overload that hands every step to a new InvokingThreadExecutor.
     */
    public void parse(Document document, BinaryStore store) {
        parse(document, store, new InvokingThreadExecutor());
    }

    @Override
    public void parse(final Document document, final BinaryStore store,
            Executor executor) {
        final Element rootElement = document.getRootElement();
        // Maps are parsed first because positionParser resolves positions against the map
        // repository. Surveys, access points, wall points and floors all read positions through
        // it. The RTLS flag is set and the measurements that groups refer to by id are read here
        // as well.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                parseMaps(rootElement, store);
                parseAccessPointMeasurements(rootElement);
                hasRtlsElements = hasRtlsElements(rootElement);
            }

        });
        
        // Survey ids come from the binary store rather than from the project XML; each id names a
        // separate survey document that parseSurveys opens from the store.
        List<Long> surveyIdList = store.listLegacySurveyIds();
        // Runs on this thread: each survey document is built here and only its element parsing
        // goes to the executor, so I/O and XML errors from the store surface from parse itself.
        parseSurveys(surveyIdList, store, executor);
        
        // Groups resolve entityRef ids against the survey repository, so they are submitted only
        // after every survey parse has been submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                parseSurveyGroups(rootElement);
            }
        });
        // Steps in this task are ordered by their lookups: antenna types before access points
        // (antennaId), access points before myAccessPoints (radio ids), alignment axes before
        // projections (pointId), floor types before buildings (floorTypeId), and wall types and
        // wall points before wall segments.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Maps access point ids from the file to their radios; it lives only for this task
                // and links parseAccessPoints to parseMyAccessPoints.
                IdManager<WifiRadio> radioIdManager = 
                        new IdManager<WifiRadio>();
                parseAntennaTypes(rootElement);
                parseAccessPoints(rootElement, radioIdManager);

                // Measurement groups are turned into access points only when the file has no
                // accessPoint of type default, so a file without such elements still gets access
                // points built from its measurements.
                if (!containsNewStyleAccessPointsInsteadOfGroups(
                        rootElement)) {
                    parseAccessPointsFromMeasurementGroups(rootElement);
                }

                // Without a myAccessPoints element, the positioning BSSID set decides which
                // measured access points are flagged; readPositioningBssidSet then requires a
                // positioningBSSIDSet container and throws if it is absent.
                if (!containsNewStyleMyAccessPointsGroup(
                        rootElement)) {
                    Set<MACAddress> positioningBssidSet = 
                            readPositioningBssidSet(rootElement);
                    addAccessPointsToMyAccessPointsGroupBasedOnPositioningMacSet(
                            positioningBssidSet);
                }
                // Returns at once when no myAccessPoints child exists, so in that case only the
                // flags set from the BSSID set apply.
                parseMyAccessPoints(rootElement, radioIdManager);
                parseReferencePoints(rootElement);
                parseMapProjections(rootElement);
                parseFloorTypes(rootElement);
                parseBuildings(rootElement);
                parseWallTypes(rootElement);
                parseWallPoints(rootElement);
                parseWallSegments(rootElement);
                parseRequirements(rootElement);
            }
        });
    }

    /**
     * The absolute XPath matches only when the root element is named project.
     */
    private boolean containsNewStyleMyAccessPointsGroup(Element rootElement) {
        Nodes nodes = rootElement.query("/project/myAccessPoints");
        return nodes.size() > 0;
    }

    /**
     * Matches only accessPoint elements whose type attribute is exactly default, under a root
     * named project.
     */
    private boolean containsNewStyleAccessPointsInsteadOfGroups(Element rootElement) {
        Nodes nodes = rootElement.query(
                "/project/accessPoints/accessPoint[@type='default']");
        return nodes.size() > 0;
    }

    /**
     * Flags an access point as one of the user's own when any measurement of any of its radios has
     * a MAC in the set. Only access points matching AccessPointWithMeasuredRadiosSpecification are
     * checked, and an empty set flags nothing; an access point with several matching radios is
     * flagged once per matching radio.
     */
    private void addAccessPointsToMyAccessPointsGroupBasedOnPositioningMacSet(
            Set<MACAddress> positioningBssidSet) {
        Iterator<AccessPoint> measured = 
                this.siteSurveyDomain.getAccessPointRepository().findAll(
            new AccessPointWithMeasuredRadiosSpecification());
        for (AccessPoint eachAp : Elements.of(measured)) {
            for (WifiRadio eachRadio : eachAp.getWifiRadios()) {
                if (hasMacInPositioningMacSet(eachRadio, positioningBssidSet)){
                    eachAp.setMyAccessPoint(true); 
                }
            }
        }
        
    }

    /**
     * True as soon as one measurement of the radio has its MAC in the set; a radio with no
     * measurements gives false.
     */
    private static boolean hasMacInPositioningMacSet(WifiRadio accessPoint, Set<MACAddress> positioningMacSet) {
        return accessPoint.accessPointMeasurements().anyMatch(
            apm -> positioningMacSet.contains(apm.getMac()));
    }

    /**
     * Only the first floorTypes element is read; a file without one leaves the floor type
     * repository and Floor's static default untouched.
     */
    private void parseFloorTypes(Element rootElement) {
        Nodes floorTypesElements = rootElement.query("/project/floorTypes");
        if (floorTypesElements.size() == 0) {           
            return;
        }
        
        Element floorTypesElement = (Element) floorTypesElements.get(0);
        FloorTypesParser floorTypesParser = new FloorTypesParser(
                floorTypesElement);
        List<FloorType> floorTypes = floorTypesParser.parse();
        for (FloorType floorType : floorTypes) {
            siteSurveyDomain.getFloorTypeRepository().add(floorType);
        }
        
        // This sets a static default on Floor, shared by every Floor; getOrCreateDefaultFloorType
        // copies it when the floor type repository is empty.
        Floor.setDefaultFloorType(floorTypesParser.getDefaultFloorType());
        
    }

    /**
     * A missing or empty requirements element leaves the repository as it was; otherwise every
     * parsed requirement is added and the parser's default, if it reports one, is selected.
     */
    private void parseRequirements(Element rootElement) {
        RequirementRepository requirementRepository = 
                siteSurveyDomain.getRequirementsRepository();        
        Element requirementsElement = 
            rootElement.getFirstChildElement("requirements");        
        if (requirementsElement == null || 
                requirementsElement.getChildElements().size() == 0) {
            return;
        }
        RequirementsParser parser = new RequirementsParser(
            requirementsElement, visualizationAdapterLookUp);
        List<Requirement> parsedRequirements = parser.parseRequirements();
        requirementRepository.addAll(parsedRequirements);
        if (parser.hasDefault()) {
            requirementRepository.select(parser.getDefaultRequirement());
        }
    }

    /**
     * Each member id is a radio id registered by parseAccessPoints. A missing or non-numeric id
     * makes Long.valueOf throw NumberFormatException, and a radio with no owning access point
     * throws IllegalStateException, which stops the rest of this task.
     */
    private void parseMyAccessPoints(Element rootElement, 
            IdManager<WifiRadio> radioIdManager) {
        Element myAccessPointsElement = 
                rootElement.getFirstChildElement("myAccessPoints");
        if (myAccessPointsElement == null) {
            return;
        }
        nu.xom.Elements memberElements = 
                myAccessPointsElement.getChildElements("member");
        for (int i = 0; i < memberElements.size(); i++) {
            Element member = memberElements.get(i);
            String sId = member.getAttributeValue("id");
            AccessPoint ap = findApForRadio(radioIdManager.getObject(
                       Long.valueOf(sId)));
            if (ap == null) {
                throw new IllegalStateException(
                    "Radio refers to unknown AccessPoint");
            }
            ap.setMyAccessPoint(true);
        }
    }

    /**
     * Linear scan over all access points; returns the first whose radios contain the given one, or
     * null when none does.
     */
    private AccessPoint findApForRadio(WifiRadio radio) {
        Iterator<AccessPoint> iterator = 
                siteSurveyDomain.getAccessPointRepository().findAll();
        while (iterator.hasNext()) {
            AccessPoint next = iterator.next();            
            if (next.getRadios().contains(radio)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Builds access points from measurements in one of two ways: with groups, one access point per
     * group; without any group elements, one access point per single measurement.
     */
    private void parseAccessPointsFromMeasurementGroups(
            Element rootElement) {
        nu.xom.Elements groupList = list(rootElement, 
            "accessPointMeasurementGroup", OPTIONAL);
        // No group elements, either because the accessPointMeasurementGroups container is missing
        // or because it is empty.
        if (groupList.size() == 0) {
            Iterator<AccessPointMeasurement> allMeasurements = 
                    siteSurveyDomain.getSurveyRepository().
                    getWifiSupport().findAllAccessPointMeasurements();
            // Measurements already held by surveys take precedence; the project-level measurements
            // keyed by id are used only when the surveys hold none.
            if (!allMeasurements.hasNext()) {
                allMeasurements = 
                        accessPointMeasurementIdManager.getValues().iterator();
            }
            addAccessPointPerMeasurement(allMeasurements, 
                    siteSurveyDomain.getAccessPointRepository());
        } else {
            // Each group becomes one measured radio holding all its measurements, wrapped in its
            // own access point; two groups of three measurements give two access points with three
            // measurements each.
            for (int i = 0; i < groupList.size(); i++) {
                Element groupElement = groupList.get(i);
                IAccessPointMeasurementGroup group = 
                    parseAccessPointMeasurementGroup(groupElement);
                MeasuredWifiRadio radio = new MeasuredWifiRadio();
                for (AccessPointMeasurement measurement : 
                        group.getMeasurements()) {
                    radio.addMeasurement(measurement);
                }
                siteSurveyDomain.getAccessPointRepository().add(
                        AccessPoint.withRadio(radio));
            }
        }
    }

    /**
     * Every measurement gets its own access point, so three measurements give three access points.
     */
    private void addAccessPointPerMeasurement(Iterator<AccessPointMeasurement> 
            measurementsIterator, AccessPointRepository accessPointRepository) {
        while (measurementsIterator.hasNext()) {
            AccessPointMeasurement measurement = measurementsIterator.next();
            accessPointRepository.add(AccessPoint.withMeasurements(measurement));
        }
    }

    /**
     * Every child element is taken as a measurement whatever its name; parseMeasurement decides
     * how it is read.
     */
    private IAccessPointMeasurementGroup parseAccessPointMeasurementGroup(
            Element groupElement) {
        IAccessPointMeasurementGroup group = 
            new AccessPointMeasurementGroup();
        nu.xom.Elements measurementElements = groupElement.getChildElements();
        for (int i = 0; i < measurementElements.size(); i++) {
            group.addMeasurement(parseMeasurement(measurementElements.get(i)));
        }
        return group;
    }

    /**
     * An accessPointMeasurement child is built anew from its attributes; any other child is
     * treated as a reference whose id attribute selects a measurement parsed earlier by
     * parseAccessPointMeasurements. A missing id makes Long.parseLong throw NumberFormatException.
     */
    private AccessPointMeasurement parseMeasurement(Element element) {
        if (element.getLocalName().equals("accessPointMeasurement")){
            return parseCopyOfMeasurement(element);
        }
        String sId = element.getAttributeValue("id");
        return accessPointMeasurementIdManager.getObject(Long.parseLong(sId));
    }

    /**
     * Builds a measurement from mac, network and channel only; a missing channel becomes
     * UnknownChannel.
     */
    private AccessPointMeasurement parseCopyOfMeasurement(Element element) {
        MACAddress mac = AttributeParsers.macFrom(element);
        String network = element.getAttributeValue("network");
        Channel channel = com.sellenia.sitesurvey.project.reader.AttributeParsers.channelFrom(element, 
            UnknownChannel.getInstance());
        return AccessPointMeasurementBuilder.create(mac, 
            Network.parse(network), channel);
    }

    /**
     * The surveyGroups container is required, so its absence throws. Groups without a systemId,
     * and systemId values other than TRAINING and TESTING, are skipped.
     */
    private void parseSurveyGroups(Element rootElement) {
        nu.xom.Elements groupElements = list(rootElement, "group", 
            "surveyGroups");
        for (int i = 0; i < groupElements.size(); i++) {
            Element element = groupElements.get(i);
            Attribute sysIdAttribute = element.getAttribute("systemId");
            if (sysIdAttribute != null) {
                List<Survey> surveys = parseSurveysFromGroup(element);
                String value = sysIdAttribute.getValue();
                if ("TRAINING".equals(value)){
                    for (Survey survey : surveys) {
                        Iterator<Track> trackiIterator = 
                                survey.getRecording().trackIterator();
                        // Only the first track of each survey is flagged; the repository is told
                        // of the change only when the flag actually flips, so surveys already
                        // flagged produce no update.
                        if (trackiIterator.hasNext()){
                            Track track = trackiIterator.next();
                            if (!track.isCalibrationData()){
                                track.setCalibrationData(true);
                                siteSurveyDomain.getSurveyRepository().
                                    entityUpdated(survey);
                            }
                        }                        
                    }                    
                } else if ("TESTING".equals(value)){
                    for (Survey survey : surveys) {
                        Iterator<Track> trackiIterator = 
                                survey.getRecording().trackIterator();
                        // Same rule as the TRAINING branch, applied to the testing flag of the
                        // first track.
                        if (trackiIterator.hasNext()){
                            Track track = trackiIterator.next();
                            if (!track.isTestingData()){
                                track.setTestingData(true);
                                siteSurveyDomain.getSurveyRepository().
                                    entityUpdated(survey);
                            }
                        }                                                
                    }
                }
            }
        }
    }

    /**
     * The positioningBSSIDSet container is required. Duplicates collapse in the set, so two bssid
     * elements with the same value give one MAC.
     */
    private Set<MACAddress> readPositioningBssidSet(Element rootElement) {
        Set<MACAddress> macs = new HashSet<>();
        nu.xom.Elements elements = list(rootElement, "bssid", 
            "positioningBSSIDSet");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            MACAddress macAddress = MACAddress.parse(
                element.getAttributeValue("value"));
            macs.add(macAddress);
        }
        return macs;
    }

    /**
     * entityRef ids that match no survey are skipped silently, so the returned list can be shorter
     * than the element count, or empty.
     */
    private List<Survey> parseSurveysFromGroup(Element groupElement) {
        nu.xom.Elements childElements = 
                groupElement.getChildElements("entityRef");
        List<Survey> surveys = new ArrayList<Survey>(
                childElements.size());
        for (int i = 0; i < childElements.size(); i++) {
            Element element = childElements.get(i);
            Optional<Survey> survey = getReferencedObject(
                element, "id", siteSurveyDomain.getSurveyRepository());
            if (survey.isPresent()){
                surveys.add(survey.get());
            }
        }
        return surveys;
    }

    /**
     * A missing antennaTypes element leaves the repository untouched; the default antenna type is
     * set only when the parser reports one.
     */
    private void parseAntennaTypes(Element rootElement) {
        Element antennasElement = 
            rootElement.getFirstChildElement("antennaTypes");        
        if (antennasElement == null) {
            return;
        }        
        AntennaTypeParser antennaTypeParser = 
                new AntennaTypeParser(antennasElement);
        List<AntennaType> antennaTypes = antennaTypeParser.parse();
        addAntennaTypesToDomain(antennaTypes);
        AntennaType defaultAntennaType = 
                antennaTypeParser.getDefaultAntennaType();
        if (defaultAntennaType != null) {
            siteSurveyDomain.getAntennaTypeRepository().
                setDefaultAntennaType(defaultAntennaType);
        }
    }

    private void addAntennaTypesToDomain(List<AntennaType> antennaTypes) {
        for (AntennaType type : antennaTypes) {
            siteSurveyDomain.getAntennaTypeRepository().add(type);
        }
    }

    /**
     * The accessPoints container is required. Elements of type simulated become simulated radios,
     * type default become measured radios, and any other or missing type is skipped. A fresh
     * holder per element collects the attributes both types share for addToAccessPointRepository.
     */
    private void parseAccessPoints(Element rootElement, 
            IdManager<WifiRadio> radioIdManager) {
        nu.xom.Elements elements = list(rootElement, "accessPoint");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String type = element.getAttributeValue("type");
            LegacyAccessPointDataHolder legacyAccessPointDataHolder = 
                    new LegacyAccessPointDataHolder();
            if ("simulated".equals(type)) {
                SimulatedWifiRadio simulatedRadio = 
                        parseSimulatedRadio(element, 
                            legacyAccessPointDataHolder);
                addToAccessPointRepository(simulatedRadio, 
                    legacyAccessPointDataHolder, radioIdManager);
            } else if ("default".equals(type)) {
                MeasuredWifiRadio measuredRadio = 
                        parseDefaultAccessPoint(element, 
                            legacyAccessPointDataHolder);
                if(measuredRadio != null) {                    
                    addToAccessPointRepository(measuredRadio, 
                        legacyAccessPointDataHolder, radioIdManager);
                }                
            }
        }
    }

    /**
     * Wraps the radio in a new access point carrying the holder's id as legacy id, its name, its
     * description as a note and its position, then registers the radio under that id for
     * parseMyAccessPoints. A duplicate id is only logged, and the access point is still added to
     * the repository.
     */
    private void addToAccessPointRepository(WifiRadio ap, 
            LegacyAccessPointDataHolder legacyAccessPointDataHolder,
            IdManager<WifiRadio> radioIdManager) {
        AccessPoint owningAccessPoint = AccessPoint.withRadio(ap);
        owningAccessPoint.setLegacyId(OptionalLong.of
            (legacyAccessPointDataHolder.getId()));
        owningAccessPoint.getAccessPointNote().
            setName(legacyAccessPointDataHolder.getName());
        owningAccessPoint.getAccessPointNote().addNote(
                legacyAccessPointDataHolder.getDescription());
        owningAccessPoint.setPosition(legacyAccessPointDataHolder.
                getPosition());        
        try {
            radioIdManager.put(legacyAccessPointDataHolder.getId(), ap);
        } catch (IllegalArgumentException e){
            LOGGER.warn("Radio id duplicate in model file: "
                    + legacyAccessPointDataHolder.getId());
        }
        siteSurveyDomain.getAccessPointRepository().add(owningAccessPoint);
    }

    /**
     * Attributes absent from the element leave what createWLAN set, except transmit power, which
     * becomes UnknownPower, and band and channel, which fall back to WlanBand.UNKNOWN and
     * UnknownChannel.
     */
    private SimulatedWifiRadio parseSimulatedRadio(Element element, 
            LegacyAccessPointDataHolder legacyAccessPointDataHolder) {        
        SimulatedWifiRadio radio = 
                SimulatedWifiRadioImpl.createWLAN();        
        // Fills the holder, which addToAccessPointRepository reads after this returns.
        parseCommonAccessPointAttributes(element, legacyAccessPointDataHolder);
        radio.setTransmitPower(milliWattPowerValue(element));        
        String antennaIdAttributeValue = 
                element.getAttributeValue("antennaId");
        // An antennaId that resolves to no antenna type falls back to the repository's default
        // antenna type; without the attribute the antenna is left as created.
        if (antennaIdAttributeValue != null) {            
            Optional<AntennaType> antennaType = 
                    getReferencedObject(element, "antennaId",
                            siteSurveyDomain.getAntennaTypeRepository());    
            if (!antennaType.isPresent()){                
                radio.setAntenna(siteSurveyDomain.getAntennaTypeRepository().
                    getDefaultAntennaType());
            } else {
                radio.setAntenna(antennaType.get());
            }
        }        
        String antennaDirectionAttributeValue = 
                element.getAttributeValue("antennaDirection");
        if (antennaDirectionAttributeValue != null) {
            // Parsed with Double.parseDouble, so a non-numeric value throws NumberFormatException.
            radio.setAntennaDirection(
                    Double.parseDouble(antennaDirectionAttributeValue));
        }                
        radio.setBandChannel(
                new BandChannel(com.sellenia.sitesurvey.project.reader.AttributeParsers.bandFrom(element, 
                    WlanBand.UNKNOWN), com.sellenia.sitesurvey.project.reader.AttributeParsers.channelFrom(element, 
                    UnknownChannel.getInstance())));        
        String tiltValue = 
                element.getAttributeValue("antennaTilt");
        if (tiltValue != null) {
            radio.setAntennaTilt(Double.valueOf(tiltValue));
        }
        String antennaHeightValue = 
                element.getAttributeValue("antennaHeight");
        if (antennaHeightValue != null) {
            // Height is read in metres; antennaHeight="2.5" gives Length.metres(2.5).
            radio.setAntennaHeight(
                    Length.metres(Double.valueOf(antennaHeightValue)));
        }                
        return radio;
    }

    /**
     * The id attribute is required: Long.parseLong throws NumberFormatException when it is missing
     * or not a whole number.
     */
    private void parseCommonAccessPointAttributes(Element element,
            LegacyAccessPointDataHolder legacyAccessPointDataHolder) {
        legacyAccessPointDataHolder.setId(
            Long.parseLong(element.getAttributeValue("id")));
        legacyAccessPointDataHolder.setName(
            AttributeParsers.nameFrom(element));
        legacyAccessPointDataHolder.setDescription(
            descriptionFrom(element));
        legacyAccessPointDataHolder.setPosition(
            positionParser.positionFrom(element));
    }

    /**
     * Builds a measured radio from the shared attributes, an optional overriding channel and its
     * nested accessPointMeasurement children; with no children the radio has no measurements.
     */
    private MeasuredWifiRadio parseDefaultAccessPoint(
            Element element, 
            LegacyAccessPointDataHolder legacyAccessPointDataHolder) {
        MeasuredWifiRadio accessPoint = 
            new MeasuredWifiRadio();
        parseCommonAccessPointAttributes(element, legacyAccessPointDataHolder);
        parseConfiguredChannel(element, accessPoint);
        nu.xom.Elements measurementElements = 
            element.getChildElements("accessPointMeasurement");
        for (int i = 0; i < measurementElements.size(); i++) {
            Element measurementElement = measurementElements.get(i);
            accessPoint.addMeasurement(
                parseAccessPointMeasurement(measurementElement));
        }
        return accessPoint;
    }

    /**
     * Without overridingChannel the radio keeps its default channel configuration.
     */
    private void parseConfiguredChannel(Element element, 
            MeasuredWifiRadio accessPoint) {
        String channel = element.getAttributeValue("overridingChannel");
        if (channel == null) {
            return;
        }
        accessPoint.setChannelConfiguration(
            new OverridingChannelConfiguration(Channel.parse(channel)));
    }

    /**
     * A missing description becomes an empty string. Values are URL-decoded, so
     * description="Floor+2%2C+east" gives "Floor 2, east". Every Java platform must support UTF-8,
     * so the catch only wraps the checked exception.
     */
    private String descriptionFrom(Element element) {
        String attributeValue = element.getAttributeValue("description");
        if (attributeValue == null) {
            return "";
        }
        try {
            return URLDecoder.decode(attributeValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Could not decode description", e);
        }
    }

    /**
     * Reports progress under the PARSE_SURVEYS task while each survey document is read from the
     * store and parsed by one SurveyXmlParser shared by all surveys. The task is completed in the
     * finally block even when a survey fails.
     */
    private void parseSurveys(List<Long> surveyIdList, 
            BinaryStore store, Executor executor) {
            
        Task task = taskService.start("PARSE_SURVEYS",
                Messages.getString("ProjectXmlParser.SurveyParsingProgressTitle"));
        try {
            int surveyElementCount = surveyIdList.size();
            // Starts the bar at zero out of the survey count.
            task.update(0, surveyElementCount, 0);
    
            int index = 0;
            SurveyXmlParser parser = 
                    new SurveyXmlParser(siteSurveyDomain, store, positionParser);
     
            for (Long eachLegacyId : surveyIdList) {
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final values, and index changes on every pass.
                final int currentIndex = index;
                try
                {
                    InputStream in = store.openSurveyXmlInputStream(eachLegacyId);
                    try {
                        // The whole document is built before the finally block closes the stream,
                        // so the Runnable only needs the in-memory Document.
                        final Document document = new Builder().build(in);
                        
                        executor.execute(new Runnable() {                            
                            @Override
                            public void run() {
                                parser.parse(document.getRootElement());
                                // Progress runs from 0 to count minus one with a one-based
                                // message: with three surveys, the last parse reports value 2 of 2
                                // and a message built from 3 and 3.
                                task.update(0, surveyElementCount-1, currentIndex, 
                                        createSurveyTaskStatusMessage(currentIndex+1, surveyElementCount));                                
                            }
                        });
                    } catch (ValidityException e) {
                        // Validity, parsing, missing-record and I/O failures are all wrapped in
                        // RuntimeException, which stops the remaining surveys.
                        throw new RuntimeException(e);
                    } catch (ParsingException e) {
                        throw new RuntimeException(e);
                    } finally {
                        in.close();
                    }
                } catch (RecordNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                index++;
            }
        } finally{
            task.complete();
        }
    }

    private void parseAccessPointMeasurements(Element rootElement) {
        // Measurement groups refer to these by id.
        nu.xom.Elements elements = list(rootElement, "accessPointMeasurement", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            accessPointMeasurementIdManager.put(Long.parseLong(
                element.getAttributeValue("id")), parseAccessPointMeasurement(element));
        }
    }

    private AccessPointMeasurement parseAccessPointMeasurement(Element element) {
        return AccessPointMeasurementParser.parse(element);
    }    

    /**
     * Each referencePoint element becomes an AlignmentAxis with its id, name and legacy id;
     * positions are attached later by parseMapProjections.
     */
    private void parseReferencePoints(Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "referencePoint", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String name = nameFrom(e);
            AlignmentAxis alignmentAxis = 
                    new AlignmentAxis(idFrom(e), name);
            alignmentAxis.setLegacyId(legacyIdFrom(e));
            siteSurveyDomain.getAlignmentAxisRepository().add(alignmentAxis);            
        }
    }

    /**
     * Attaches each projection's position to the axis named by pointId; a projection whose pointId
     * matches no axis is logged and dropped.
     */
    private void parseMapProjections(Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "mapProjection", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            Position position = positionParser.positionFrom(e);
            Optional<AlignmentAxis> alignmentAxis = 
                    getReferencedObject(e, "pointId", 
                            siteSurveyDomain.getAlignmentAxisRepository());
            if (alignmentAxis.isPresent()) {
                alignmentAxis.get().setPosition(position);
            } else {
                Logger.getLogger(DeviceClassParser.class).warn(
                        "Found map projection that refers to nonexistent "
                        + "alignment axis, it will be discarded");
            }            
        }
    }
    
    /**
     * A building named singleton, in any letter case, gets the localized default building name
     * instead.
     */
    private void parseBuildings(Element rootElement) {
        nu.xom.Elements buildingElements = 
            list(rootElement, "building", OPTIONAL);
        for (int i = 0; i < buildingElements.size(); i++) {
            Element buildingElement = buildingElements.get(i);
            String name = nameFrom(buildingElement);
            if (name.equalsIgnoreCase("singleton")){
                name = Messages.getString("ProjectXmlParser.legacyDefaultBuildingName");
            }
            Building building = new Building(idFrom(buildingElement), name);
            building.setLegacyId(legacyIdFrom(buildingElement));
            this.siteSurveyDomain.getBuildingRepository().add(building);
            addFloorsToBuildingFromElements(buildingElement, building);
        }            
    }

    /**
     * An absent or empty height attribute leaves the floor's default height.
     */
    private void addFloorsToBuildingFromElements(Element buildingElement, 
            Building building) {        
        nu.xom.Elements floorElements = buildingElement.getChildElements("floor");
        for (int i = 0; i < floorElements.size(); i++) {
            Element floorElement = floorElements.get(i);        
            Double floorHeightInMeters= optionalDoubleFrom(floorElement, "height");
            Floor floor = createFloorForBuilding(building);
            if (floorHeightInMeters != null) {
                floor.setHeight(Length.metres(floorHeightInMeters));
            }
            setFloorTypeForFloor(floorElement, floor);
            addMapToFloorFromElements(floor, floorElement);            
        }
    }

    /**
     * Each floor gets a fresh ID and is registered in both the floor repository and its building
     * before its type and map are set.
     */
    private Floor createFloorForBuilding(Building building) {
        Floor floor = new Floor(new ID(), building);        
        this.siteSurveyDomain.getFloorRepository().add(floor);
        building.addFloor(floor);        
        return floor;
    }

    /**
     * A missing or unresolved floorTypeId falls back to getOrCreateDefaultFloorType.
     */
    private void setFloorTypeForFloor(Element floorElement, Floor floor) {
        Optional<FloorType> floorType = 
                getReferencedObject(floorElement, "floorTypeId",
                        this.siteSurveyDomain.getFloorTypeRepository());
        if (!floorType.isPresent()){            
            floor.setFloorType(getOrCreateDefaultFloorType());
        } else {            
            floor.setFloorType(floorType.get());
        }        
    }

    /**
     * Chooses in order: a copy of Floor's static default, marked default and added, when the
     * repository is empty; otherwise the first floor type marked default; otherwise the first in
     * iteration order.
     */
    private FloorType getOrCreateDefaultFloorType() {
        if (this.siteSurveyDomain.getFloorTypeRepository().isEmpty()){
            FloorType defaultFloorType = Floor.getDefaultFloorType().copy();
            defaultFloorType.setDefault(true);
            this.siteSurveyDomain.getFloorTypeRepository().add(defaultFloorType);
            return defaultFloorType;
        }
        Optional<FloorType> defaultFloorType = 
                this.siteSurveyDomain.getFloorTypeRepository().stream().
                filter(ft -> ft.isDefault()).
                findFirst();        
        if (defaultFloorType.isPresent()){
            return defaultFloorType.get();
        }
        return this.siteSurveyDomain.getFloorTypeRepository().iterator().next();
    }

    /**
     * Only the first mapReference is used; without one the floor gets no map here.
     */
    private void addMapToFloorFromElements(Floor floor, Element floorElement) {
        nu.xom.Elements mapRefElements = 
            floorElement.getChildElements("mapReference");
        if (mapRefElements.size() > 0) {
            Element mapRefElement = mapRefElements.get(0);                
            floor.setMap(this.positionParser.mapFrom(mapRefElement));            
        }        
    }

    /**
     * The maps container is required; each map is added to the repository so positionParser can
     * resolve later references to it.
     */
    protected void parseMaps(Element rootElement, BinaryStore binaryStore) {
        nu.xom.Elements mapElements = list(rootElement, "map");
        for (int i = 0; i < mapElements.size(); i++) {
            Element mapElement = mapElements.get(i);
            this.siteSurveyDomain.getMapRepository().
                add(parseMap(mapElement, mapImageResourceLoader, binaryStore));
        }
    }
    
    /**
     * Builds a map from its name, scale, ids, type and optional projection, then loads WCS mapping
     * data and the image from the binary store and the image loader, both keyed by the legacy id.
     */
    private com.sellenia.survey.model.map.Map parseMap(Element mapElement, 
            MapImageResourceLoader mapImageResourceLoader,
            BinaryStore binaryStore) {
        String name = nameFrom(mapElement);
        Scale scale = NullScale.getInstance();
        // Without pixelsPerMeter the map keeps NullScale; with pixelsPerMeter="20" it gets
        // Scale.pixelsPerMeter(20.0).
        if (mapElement.getAttribute("pixelsPerMeter") != null){                    
            double pixelsPerMeter = doubleFrom(mapElement, "pixelsPerMeter");         
            scale  = Scale.pixelsPerMeter(pixelsPerMeter);         
        }
        ID id = idFrom(mapElement);
        OptionalLong legacyId = legacyIdFrom(mapElement);
        com.sellenia.survey.model.map.Map map = 
                new DefaultMap(id, name, scale);
        map.setLegacyId(legacyId);
        String typeString = mapElement.getAttributeValue("type");
        // A missing type defaults to MapType.CUSTOM.
        if (typeString != null) {
            map.setType(MapType.parse(typeString));
        } else {
            map.setType(MapType.CUSTOM);
        }
        nu.xom.Elements projectionElements = 
            mapElement.getChildElements("projection");
        // A projection is set only when there is exactly one projection child; zero or several
        // leave the map without one.
        if (projectionElements.size() == 1){
            map.setProjection(parseProjection(projectionElements.get(0)));            
        }
        if (legacyId.isPresent()) {
            // WCS data sits under the wcs sub-component keyed by the legacy id as a decimal
            // string; a missing record only means the map has none, while other I/O failures
            // abort.
            try (InputStream is = binaryStore.openSubComponentDataInputStream("wcs",
                    Long.toString(legacyId.getAsLong()))) {
                map.setWcsMappingData(
                        WcsRadioMappingData.createFromStream(new ID(), is));
            } catch (RecordNotFoundException e) {
                // Ignore
            } catch (IOException ex) {
                throw new RuntimeException("I/O error when reading WCS mapping data", ex);
            }
        }
        // The image is looked up by legacy id; a map without one keeps no image.
        if (legacyId.isPresent()) {
            map.setImageResource(mapImageResourceLoader.
                loadMapImageResource(legacyId.getAsLong()));
        }
        return map;
    }

    /**
     * Always yields three reference points: missing ones are padded with NullReferencePoint and
     * any beyond the third are ignored, so two elements give [first, second,
     * NullReferencePoint.INSTANCE].
     */
    private Projection parseProjection(Element projectionElement) {
        ArrayList<ReferencePoint> referencePoints = 
                new ArrayList<ReferencePoint>();
        nu.xom.Elements refPointElements = 
                projectionElement.getChildElements("referencePoint");
        for (int i = 0; i < 3; i++) {
            if (i >= refPointElements.size()){
                referencePoints.add(NullReferencePoint.INSTANCE);
            } else {
                referencePoints.add(parseReferencePoint(refPointElements.get(i)));    
            }            
        }
        return new Projection(referencePoints);       

    }

    /**
     * Pairs the element's point with the GPS point read by the shared gpsParser.
     */
    private ReferencePoint parseReferencePoint(Element element) {
        return new ReferencePoint(pointFrom(element),
                gpsParser.parseGpsPoint(element));
        
    }    
    
    /**
     * Wall types are collected first and then added, skipping any the repository already contains.
     */
    private void parseWallTypes(Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallType", OPTIONAL);
        List<WallType> wallTypes = new ArrayList<WallType>();
        for (int i = 0; i < elements.size(); i++) {
            Element wallTypeElement = elements.get(i);
            wallTypes.add(parseWallType(wallTypeElement));
        }
        addWallTypesToDomain(wallTypes);
    }   
    
    private void addWallTypesToDomain(List<WallType> wallTypes) {
        for (WallType wallType : wallTypes) {
            if (!siteSurveyDomain.getWallTypeRepository().contains(wallType)){                
                siteSurveyDomain.getWallTypeRepository().add(wallType);
            }
        }
    }
    
    /**
     * Colour, attenuation in dB per metre and width in metres all come from attributes;
     * width="0.2" gives Length.metres(0.2).
     */
    private WallType parseWallType(Element element) {
        WallType wallType = new WallType(idFrom(element), 
            nameFrom(element), colorFrom(element),
            attenuationFrom(element), Length.metres(
                doubleFrom(element, "width")));
        wallType.setLegacyId(legacyIdFrom(element));
        return wallType;
    }

    /**
     * Points with an unknown position or a position on the null map are skipped, so wall segments
     * that refer to them are discarded later.
     */
    private void parseWallPoints(Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallPoint", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element wallPointElement = elements.get(i);
            SegmentPoint wallPoint = parseWallPoint(wallPointElement);
            if (wallPoint.getPosition().isUnknown() ||
                    wallPoint.getPosition().getMap().isNull()){
                continue;
            }
            this.siteSurveyDomain.getWallPointRepository().add(wallPoint);                  
        }
    }

    private SegmentPoint parseWallPoint(Element wallPointElement) {
        SegmentPoint wallPoint = new SegmentPoint(
            idFrom(wallPointElement),
            this.positionParser.positionFrom(wallPointElement));
        wallPoint.setLegacyId(legacyIdFrom(wallPointElement));
        return wallPoint;
    }
    
    /**
     * Segments whose endpoints do not both resolve are logged and dropped.
     */
    private void parseWallSegments(Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallSegment", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element wallSegmentElement = elements.get(i);
            Optional<WallSegment> wallSegment = 
                    parseWallSegment(wallSegmentElement);
            if (wallSegment.isPresent()) {
                siteSurveyDomain.getWallSegmentRepository().add(wallSegment.get());
            } else {
                LOGGER.warn("Found wall segment that refers to nonexistent "
                        + "segment points, it will be discarded");
            }
        }
    }

    private Optional<WallSegment> parseWallSegment(Element element) {
        Optional<WallSegment> wallSegment = parseWallSegmentElement(element);
        if (wallSegment.isPresent()) {
            wallSegment.get().setLegacyId(legacyIdFrom(element));
        }
        return wallSegment;
    }

    /**
     * Both p1 and p2 must resolve in the wall point repository. A missing or unresolved type
     * becomes UnknownWallType, which is then replaced by whatever findOrCreateUnknownWallType
     * returns from the repository.
     */
    private Optional<WallSegment> parseWallSegmentElement(Element element) {
        Optional<SegmentPoint> p1 = 
                wallPointFromElementAttribute(element, "p1");
        Optional<SegmentPoint> p2 = 
                wallPointFromElementAttribute(element, "p2");
        if (p1.isPresent() && p2.isPresent()) {
            WallType wallType = UnknownWallType.getInstance();
            if (element.getAttribute("type") != null){                
                wallType = 
                    ProjectXmlParserUtil.getReferencedObject(element, "type",
                    siteSurveyDomain.getWallTypeRepository()).
                    orElseGet(()-> UnknownWallType.getInstance());
            }
            if (UnknownWallType.getInstance().equals(wallType)){
                wallType = 
                    siteSurveyDomain.getWallTypeRepository().findOrCreateUnknownWallType();
            }
            return Optional.ofNullable(new WallSegment(
                idFrom(element), p1.get(), p2.get(), 
                    wallType, null)); 
        }
        return Optional.empty();        
    }

    private Optional<SegmentPoint> wallPointFromElementAttribute(
            Element wallSegmentElement, String name) {
        return ProjectXmlParserUtil.getReferencedObject(
                wallSegmentElement, name, 
                siteSurveyDomain.getWallPointRepository());        
    }

    /**
     * A missing transmitPower becomes UnknownPower; a value such as "100" is read as 100
     * milliwatts.
     */
    private static Power milliWattPowerValue(Element element) {
        String value = element.getAttributeValue("transmitPower");
        if (value == null) {
            return UnknownPower.getInstance();
        }
        return Power.milliWatts(Double.valueOf(value));
    }

    /**
     * Color.decode accepts decimal, 0x, # and leading-zero octal forms, so "#FF0000" gives red.
     */
    private static Color colorFrom(Element element) {
        return Color.decode(element.getAttributeValue("color"));
    }    

    private static AttenuationFactor attenuationFrom(Element element) {
        return AttenuationFactor.dBPerMeter(
            doubleFrom(element, "attenuation"));
    }

    /**
     * Returns null when the attribute is absent or empty so callers can keep their default; a
     * non-numeric value still throws NumberFormatException.
     */
    private static Double optionalDoubleFrom(Element element,
            String attributeName) {
        String value = element.getAttributeValue(attributeName);
        if (value != null && !value.equals("")) {
            return Double.parseDouble(value);
        } 
        return null;
    }
    
    /**
     * Lists the elementName children of a required container whose name adds s; list(root, "map")
     * returns the map children of the maps element.
     */
    private static nu.xom.Elements list(Element rootElement, String elementName) {
        return list(rootElement, elementName, elementName + "s");
    }

    private static nu.xom.Elements list(Element rootElement, String elementName,
            boolean optional) {
        return list(rootElement, elementName, elementName + "s", optional);
    }
    
    private static nu.xom.Elements list(Element rootElement, String elementName,
                                        String listName) {
        return list(rootElement, elementName, listName, false);        
    }

    /**
     * When the container is missing, an optional list returns root.getChildElements(listName),
     * which is empty because no such child exists, and a required list throws RuntimeException.
     * Only the first container with that name is read.
     */
    private static nu.xom.Elements list(Element root,
            String elementName, String listName, boolean optional) {
        Element element = root.getFirstChildElement(listName);
        if (element == null){
            if (optional) {
                nu.xom.Elements emptyList = root.getChildElements(listName);
                return emptyList;
            } else {
                throw new RuntimeException("Required element not found");
            }            
        }
        return element.getChildElements(elementName);
    }        
    
    /**
     * Each name is looked up in the container named by adding s to it; true as soon as one of them
     * has a matching child.
     */
    private boolean hasRtlsElements(Element rootElement) {
        return hasAnyOfElements(rootElement, 
            "zone", "openSpace", "railPoint", "railSegment",
            "link", "railPointOpenSpaceLinks", "infraredTransmitter");
    }

    private boolean hasAnyOfElements(Element rootElement, String...elements) {
        for (String elem : elements) {
            if (list(rootElement, elem, OPTIONAL).size() != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Reflects the file only after the first task submitted by parse has run; before that it
     * returns false.
     */
    @Override
    public boolean hasRtlsElements() {
        return hasRtlsElements;
    }    

    /**
     * This parser never reports invalid tracks.
     */
    @Override
    public Map<Survey, List<Track>> getInvalidTracks() {
        return Collections.emptyMap();
    }

    /**
     * Fills the localized status pattern with the one-based survey number and the total.
     */
    private String createSurveyTaskStatusMessage(final int currentSurvey, int totalSurveys) {
        return MessageFormat.format(
            Messages.getString("ProjectXmlParser.SurveyTaskStatusMessage"), 
            currentSurvey, totalSurveys);
    }
    
    /**
     * Per-element scratch space for the attributes every access point type shares; id is 0 until
     * parseCommonAccessPointAttributes sets it.
     */
    static class LegacyAccessPointDataHolder {

        private String name;
        private String description;
        private Position position;
        private long id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Position getPosition() {
            return position;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
    
}
