/*
 * Builds the in-memory site survey model from a version 1.2 project XML document, filling the
 * repositories of the SiteSurveyDomain and reading survey measurements, WCS data and map images
 * through the BinaryStore and image loader. parse splits the work into tasks handed to an
 * Executor: maps, standalone access point measurements and cards first, then one task per survey,
 * then survey groups, then a final task for antenna types, access points, reference points,
 * projections, floor types, buildings, walls and requirements. Later steps resolve numeric ids
 * against tables filled by earlier ones, chiefly idToCardMap, accessPointMeasurementIdManager and
 * the domain repositories, so the tasks depend on running in submission order. Most sections sit
 * under a plural wrapper element, such as card elements inside cards, and are read through the
 * list helpers.
 */
package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementGroup;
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
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.MeasurementWriter;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.reader.AccessPointMeasurementParser;
import com.sellenia.sitesurvey.project.reader.DeviceClassParser;
import com.sellenia.sitesurvey.project.reader.GpsParser;
import com.sellenia.sitesurvey.project.reader.MapImageResourceLoader;
import com.sellenia.sitesurvey.project.reader.PositionParser;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParser;
import com.sellenia.sitesurvey.project.reader.ProjectXmlParserUtil;
import com.sellenia.sitesurvey.project.reader.RequirementsParser;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullPosition;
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
import com.sellenia.wifi.UnknownScanningUnit;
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
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;

import org.apache.log4j.Logger;

/**
 * The id tables and the RTLS flag below are filled during parse and are not reset anywhere in this
 * class, so their contents accumulate if one instance parses more than one document.
 */
public class ProjectXmlParserVersion1Dot2 implements ProjectXmlParser {

    private static final Logger LOGGER = Logger.getLogger(ProjectXmlParserVersion1Dot2.class);

    /**
     * Passed as the optional flag of list so that a missing wrapper element yields an empty list
     * instead of a RuntimeException; it makes call sites read as list(root, "wallType", OPTIONAL).
     */
    private static final boolean OPTIONAL = true;

    protected final SiteSurveyDomain siteSurveyDomain;
    /**
     * Maps the numeric id attribute of each card element to its parsed ScanningUnit. parseCards
     * fills it in the first task and ScanningUnitFrom reads it through a recording's cardId
     * attribute, so cards must be parsed before any survey. It is protected and non-final, so
     * subclasses can read or replace it.
     */
    protected Map<Long, ScanningUnit> idToCardMap;
    private final MapImageResourceLoader mapImageResourceLoader;
    private final WlanAdapterLookUp visualizationAdapterLookUp;
    private final PositionParser positionParser;
    private final GpsParser gpsParser;

    /**
     * Holds each top-level accessPointMeasurement keyed by its id. It is read when measurement
     * groups refer to measurements by id, handed to MeasurementWriter.convertBinaryData for every
     * recording, and used as the fallback measurement source when a project has no measurement
     * group list.
     */
    private IdManager<AccessPointMeasurement> accessPointMeasurementIdManager;
    private final TaskService taskService;
    /**
     * Set by checkRtlsElements at the end of the last parse task and reported by hasRtlsElements;
     * nothing in this class sets it back to false.
     */
    private boolean hasRtlsData = false;

    public ProjectXmlParserVersion1Dot2(final SiteSurveyDomain siteSurveyDomain,
            final MapImageResourceLoader mapImageResourceLoader,
            final WlanAdapterLookUp visualizationAdapterLookUp,
            final TaskService taskService) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.mapImageResourceLoader = mapImageResourceLoader;
        this.visualizationAdapterLookUp = visualizationAdapterLookUp;
        this.taskService = taskService;
        // The same GpsParser instance is shared by the PositionParser and by parseReferencePoint.
        this.gpsParser = new GpsParser();
        // The PositionParser is given the map repository, so positions in the document are
        // resolved against the maps that parseMaps adds in the first task.
        this.positionParser = new PositionParser(siteSurveyDomain.getMapRepository(), gpsParser);
        this.idToCardMap = new HashMap<Long, ScanningUnit>();
        this.accessPointMeasurementIdManager = new IdManager<AccessPointMeasurement>();
    }

    /**
     * Runs the full parse with an InvokingThreadExecutor, for callers that do not supply an
     * executor of their own.
     */
    public void parse(final Document document, final BinaryStore store) {
        parse(document, store, new InvokingThreadExecutor());
    }

    @Override
    public void parse(final Document document,
            final BinaryStore store,
            final Executor executor) {
        final Element rootElement = document.getRootElement();

        // First task. Maps, standalone measurements and cards come first because recordings
        // resolve positions through the map repository, card ids through idToCardMap and binary
        // measurements through accessPointMeasurementIdManager.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                parseMaps(rootElement, store);

                // Accesspoint measurements
                parseAccessPointMeasurements(rootElement);
                parseCards(rootElement);
            }
        });
        // parseSurveys runs on the calling thread but only submits one task per survey element, so
        // surveys reach the repository when those tasks run.
        parseSurveys(rootElement, store, executor);
        // Survey groups reference surveys by id in the survey repository, so this task is
        // submitted after every survey task.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                parseSurveyGroups(rootElement);
            }
        });

        // Final task. Its steps run in a fixed order because each one resolves references against
        // repositories or tables filled by the steps before it.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // Maps legacy access point ids to radios. It is local to this task:
                // parseAccessPoints fills it and parseMyAccessPoints reads it, so those two calls
                // must stay in this order.
                IdManager<WifiRadio> radioIdManager = new IdManager<WifiRadio>();
                // Antenna types are parsed before access points because a simulated radio looks up
                // its antennaId in the antenna type repository.
                parseAntennaTypes(rootElement);
                parseAccessPoints(rootElement, radioIdManager);
                // Measurement groups are converted to access points only when no accessPoint with
                // type='default' exists; a document with such access points has its groups ignored
                // here.
                if (!containsNewStyleAccessPointsInsteadOfGroups(rootElement)) {
                    parseAccessPointsFromMeasurementGroups(rootElement);
                }
                // Without a myAccessPoints section the flag is derived from positioningBSSIDSet
                // instead. This runs after all access points exist, so every measured access point
                // is checked against the set.
                if (!containsNewStyleMyAccessPointsGroup(rootElement)) {
                    final Set<MACAddress> positioningBssidSet = readPositioningBssidSet(rootElement);
                    addAccessPointsToMyAccessPointsGroupBasedOnPositioningMacSet(positioningBssidSet);
                }
                // Called in both cases; it returns at once when the myAccessPoints section is
                // absent.
                parseMyAccessPoints(rootElement, radioIdManager);

                // Reference points create the alignment axes that parseMapProjections then
                // positions, so this order is required.
                parseReferencePoints(rootElement);
                parseMapProjections(rootElement);
                // Floor types are parsed before buildings because every floor resolves its
                // floorTypeId against the floor type repository.
                parseFloorTypes(rootElement);
                parseBuildings(rootElement);
                // Wall types, then wall points, then wall segments: each segment resolves its p1,
                // p2 and type attributes against the repositories filled by the two steps before
                // it.
                parseWallTypes(rootElement);
                parseWallPoints(rootElement);
                parseWallSegments(rootElement);
                parseRequirements(rootElement);
                checkRtlsElements(rootElement);
            }
        });

    }

    /**
     * Records only whether railPoints or railSegments sections exist; their contents are not
     * parsed here. The absolute XPath matches only when the root element is named project.
     */
    private void checkRtlsElements(final Element rootElement) {
        final Nodes railPoints = rootElement.query("/project/railPoints");
        if (railPoints != null && railPoints.size() > 0) {
            this.hasRtlsData = true;
        }

        final Nodes railSegments = rootElement.query("/project/railSegments");
        if (railSegments != null && railSegments.size() > 0) {
            this.hasRtlsData = true;
        }

    }

    /**
     * True when the root element has a myAccessPoints child; like the other absolute queries, it
     * matches only under a root named project.
     */
    private boolean containsNewStyleMyAccessPointsGroup(final Element rootElement) {
        Nodes nodes = rootElement.query("/project/myAccessPoints");
        return nodes.size() > 0;
    }

    /**
     * True when at least one accessPoint with type='default' exists under accessPoints, which
     * marks a document that lists measured access points directly.
     */
    private boolean containsNewStyleAccessPointsInsteadOfGroups(final Element rootElement) {
        Nodes nodes = rootElement.query("/project/accessPoints/accessPoint[@type='default']");
        return nodes.size() > 0;
    }

    /**
     * Only access points matching AccessPointWithMeasuredRadiosSpecification are examined. An
     * access point is flagged when any of its radios has a measurement whose MAC is in the set;
     * several matching radios just set the flag to true again, and an empty set flags nothing.
     */
    private void addAccessPointsToMyAccessPointsGroupBasedOnPositioningMacSet(final Set<MACAddress> positioningBssidSet) {
        Iterator<AccessPoint> measured = siteSurveyDomain.getAccessPointRepository().findAll(
                new AccessPointWithMeasuredRadiosSpecification());

        for (AccessPoint eachAp : Elements.of(measured)) {
            for (WifiRadio eachRadio : eachAp.getWifiRadios()) {
                if (hasMacInPositioningMacSet(eachRadio, positioningBssidSet)) {
                    eachAp.setMyAccessPoint(true);
                }
            }
        }
    }

    /**
     * True as soon as one of the radio's access point measurements has a MAC contained in the set;
     * a radio with no measurements gives false, since anyMatch on an empty stream is false.
     */
    private static boolean hasMacInPositioningMacSet(final WifiRadio accessPoint,
            final Set<MACAddress> positioningMacSet) {
        return accessPoint.accessPointMeasurements().anyMatch(
                apm -> positioningMacSet.contains(apm.getMac()));
    }

    /**
     * Only the first floorTypes element is read. A document without one leaves the repository and
     * the default floor type unchanged.
     */
    private void parseFloorTypes(final Element rootElement) {
        Nodes floorTypesElements = rootElement.query("/project/floorTypes");
        if (floorTypesElements.size() == 0) {
            return; // No floor types found
        }
        Element floorTypesElement = (Element)floorTypesElements.get(0);
        FloorTypesParser floorTypesParser = new FloorTypesParser(floorTypesElement);
        List<FloorType> floorTypes = floorTypesParser.parse();
        for (FloorType floorType : floorTypes) {
            this.siteSurveyDomain.getFloorTypeRepository().add(floorType);
        }
        // setDefaultFloorType is static on Floor, so this default applies to every Floor, not only
        // to this domain; getOrCreateDefaultFloorType copies it when the repository is empty.
        Floor.setDefaultFloorType(floorTypesParser.getDefaultFloorType());
    }

    /**
     * A missing or empty requirements element leaves the repository untouched, including its
     * current selection. Otherwise all parsed requirements are added, and the parser's default is
     * selected only when it reports one.
     */
    private void parseRequirements(final Element rootElement) {
        RequirementRepository requirementRepository = this.siteSurveyDomain.getRequirementsRepository();
        Element requirementsElement = rootElement.getFirstChildElement("requirements");
        if (requirementsElement == null || requirementsElement.getChildElements().size() == 0) {
            return;
        }
        RequirementsParser parser = new RequirementsParser(requirementsElement, this.visualizationAdapterLookUp);
        List<Requirement> parsedRequirements = parser.parseRequirements();
        requirementRepository.addAll(parsedRequirements);
        if (parser.hasDefault()) {
            requirementRepository.select(parser.getDefaultRequirement());
        }
    }

    /**
     * Each member id is a legacy access point id from the accessPoints section, resolved through
     * radioIdManager; the access point owning that radio is then flagged. A non-numeric or missing
     * id throws NumberFormatException, and a radio whose access point cannot be found aborts the
     * parse with IllegalStateException.
     */
    private void parseMyAccessPoints(final Element rootElement,
            final IdManager<WifiRadio> radioIdManager) {
        Element myAccessPointsElement = rootElement.getFirstChildElement("myAccessPoints");
        if (myAccessPointsElement == null) { // Section is optional
            return;
        }
        nu.xom.Elements memberElements = myAccessPointsElement.getChildElements("member");
        for (int i = 0; i < memberElements.size(); i++) {
            final Element member = memberElements.get(i);
            String sId = member.getAttributeValue("id");
            WifiRadio radio = radioIdManager.getObject(Long.parseLong(sId));
            AccessPoint ap = findApForRadio(radio);
            if (ap == null) {
                throw new IllegalStateException("Radio refers to unknown AccessPoint");
            }
            ap.setMyAccessPoint(true);
        }
    }

    /**
     * Scans every access point and returns the first whose radios contain the given radio, or
     * null. Each lookup costs one pass over the repository, so parseMyAccessPoints grows with
     * members times access points.
     */
    private AccessPoint findApForRadio(final WifiRadio radio) {
        Iterator<AccessPoint> iterator = siteSurveyDomain.getAccessPointRepository().findAll();
        while (iterator.hasNext()) {
            AccessPoint next = iterator.next();
            if (next.getRadios().contains(radio)) {
                return next;
            }
        }
        return null;
    }

    /**
     * With no group list, one access point is created per measurement. With groups, each group
     * becomes one access point holding all of its measurements, whether they are copies or
     * references.
     */
    private void parseAccessPointsFromMeasurementGroups(final Element rootElement) {
        nu.xom.Elements groupList = list(rootElement, "accessPointMeasurementGroup", OPTIONAL);
        if (groupList.size() == 0) {
            Iterator<AccessPointMeasurement> allMeasurements = this.siteSurveyDomain.getSurveyRepository()
                    .getWifiSupport()
                    .findAllAccessPointMeasurements();
            // The standalone measurement table is used only when the survey repository has no
            // measurements at all; the two sources are never combined.
            if (!allMeasurements.hasNext()) {
                allMeasurements = this.accessPointMeasurementIdManager.getValues().iterator();
            }
            addAccessPointPerMeasurement(allMeasurements);
        }
        else {
            for (int i = 0; i < groupList.size(); i++) {
                Element groupElement = groupList.get(i);
                IAccessPointMeasurementGroup group = parseAccessPointMeasurementGroup(groupElement);
                // withMeasurements takes an array, so the group's collection is converted with
                // toArray before the access point is built.
                AccessPoint accessPoint = AccessPoint.withMeasurements(group.getMeasurements()
                        .toArray(new AccessPointMeasurement[0]));
                addAccessPointToDomain(accessPoint);
            }
        }
    }

    private void addAccessPointToDomain(final AccessPoint accessPoint) {
        this.siteSurveyDomain.getAccessPointRepository().add(accessPoint);
    }

    /**
     * Each measurement becomes its own access point; for example, three measurements give three
     * access points, even if they come from one physical device.
     */
    private void addAccessPointPerMeasurement(final Iterator<AccessPointMeasurement> measurementsIterator) {
        while (measurementsIterator.hasNext()) {
            AccessPointMeasurement measurement = measurementsIterator.next();
            AccessPoint accessPoint = AccessPoint.withMeasurements(measurement);
            addAccessPointToDomain(accessPoint);
        }
    }

    /**
     * Each child is either a full accessPointMeasurement copy or a reference by id, and
     * parseMeasurement decides per child, so one group can mix both kinds.
     */
    private IAccessPointMeasurementGroup parseAccessPointMeasurementGroup(final Element groupElement) {
        IAccessPointMeasurementGroup group = new AccessPointMeasurementGroup();
        nu.xom.Elements measurementElements = groupElement.getChildElements();
        for (int i = 0; i < measurementElements.size(); i++) {
            group.addMeasurement(parseMeasurement(measurementElements.get(i)));
        }
        return group;
    }

    /**
     * Any element whose local name is not accessPointMeasurement is treated as a reference and
     * must carry a numeric id attribute; Long.parseLong throws NumberFormatException when it is
     * missing. The referenced measurement comes from the table filled in the first task.
     */
    private AccessPointMeasurement parseMeasurement(final Element element) {
        if (element.getLocalName().equals("accessPointMeasurement")) {
            return parseCopyOfMeasurement(element);
        }
        String sId = element.getAttributeValue("id");
        return this.accessPointMeasurementIdManager.getObject(Long.parseLong(sId));
    }

    /**
     * Builds a measurement from the mac, network and channel attributes instead of looking it up.
     * The unqualified AttributeParsers here is the class in this package, not the one in the
     * reader package used elsewhere in this file.
     */
    private AccessPointMeasurement parseCopyOfMeasurement(final Element element) {
        MACAddress mac = AttributeParsers.macFrom(element);
        String network = element.getAttributeValue("network");
        Channel channel = AttributeParsers.channelFrom(element);
        return AccessPointMeasurementBuilder.create(mac, Network.parse(network), channel);
    }

    /**
     * The surveyGroups wrapper is required. Only a systemId of TRAINING or TESTING has an effect:
     * every track of each referenced survey is marked as calibration or testing data. A survey
     * that already has such tracks is left as it is, and any other systemId value is ignored.
     */
    private void parseSurveyGroups(final Element rootElement) {
        nu.xom.Elements groupElements = list(rootElement, "group", "surveyGroups");
        for (int i = 0; i < groupElements.size(); i++) {
            Element element = groupElements.get(i);
            Attribute sysIdAttribute = element.getAttribute("systemId");
            if (sysIdAttribute == null) { // Groups without a system id are skipped
                continue;
            }
            // Surveys that are not in the repository are already dropped by parseSurveysFromGroup,
            // including those for which parseSurvey returned null.
            List<Survey> surveys = parseSurveysFromGroup(element);
            String value = sysIdAttribute.getValue();
            if ("TRAINING".equals(value)) {
                for (Survey survey : surveys) {
                    if (!survey.containsCalibrationTracks()) {
                        Iterator<Track> trackiIterator = survey.getRecording().trackIterator();
                        while (trackiIterator.hasNext()) {
                            trackiIterator.next().setCalibrationData(true);
                        }
                        // The tracks were changed in place, so the repository is told that the
                        // survey was updated.
                        this.siteSurveyDomain.getSurveyRepository().entityUpdated(survey);
                    }
                }
            }
            else if ("TESTING".equals(value)) {
                for (Survey survey : surveys) {
                    if (!survey.containsTestingTracks()) {
                        Iterator<Track> trackiIterator = survey.getRecording().trackIterator();
                        while (trackiIterator.hasNext()) {
                            trackiIterator.next().setTestingData(true);
                        }
                        this.siteSurveyDomain.getSurveyRepository().entityUpdated(survey);
                    }
                }
            }
        }
    }

    /**
     * The positioningBSSIDSet wrapper is required: list is called without the optional flag and
     * throws RuntimeException when it is missing. Duplicate values collapse in the set, and
     * MACAddress.parse reads each value attribute.
     */
    private Set<MACAddress> readPositioningBssidSet(final Element rootElement) {
        Set<MACAddress> macs = new HashSet<MACAddress>();
        nu.xom.Elements elements = list(rootElement, "bssid", "positioningBSSIDSet");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            MACAddress macAddress = MACAddress.parse(element.getAttributeValue("value"));
            macs.add(macAddress);
        }
        return macs;
    }

    /**
     * Resolves the id attribute of each entityRef in the survey repository. Unresolved references
     * are skipped silently, so the result can be shorter than the number of entityRef children.
     */
    private List<Survey> parseSurveysFromGroup(final Element groupElement) {
        nu.xom.Elements childElements = groupElement.getChildElements("entityRef");
        List<Survey> surveys = new ArrayList<Survey>(childElements.size());
        for (int i = 0; i < childElements.size(); i++) {
            Element element = childElements.get(i);
            Optional<Survey> survey = ProjectXmlParserUtil.getReferencedObject(element, "id",
                    this.siteSurveyDomain.getSurveyRepository());
            if (survey.isPresent()) {
                surveys.add(survey.get());
            }
        }
        return surveys;
    }

    /**
     * The antennaTypes section is optional. Its parsed types are all added, and the default is set
     * only when the parser reports one.
     */
    private void parseAntennaTypes(final Element rootElement) {
        Element antennasElement = rootElement.getFirstChildElement("antennaTypes");
        if (antennasElement == null) { // Section is optional
            return;
        }
        AntennaTypeParser antennaTypeParser = new AntennaTypeParser(antennasElement);
        List<AntennaType> antennaTypes = antennaTypeParser.parse();
        addAntennaTypesToDomain(antennaTypes);
        AntennaType defaultAntennaType = antennaTypeParser.getDefaultAntennaType();
        // Without a parsed default, the repository keeps whatever default it already had.
        if (defaultAntennaType != null) {
            this.siteSurveyDomain.getAntennaTypeRepository().setDefaultAntennaType(defaultAntennaType);
        }
    }

    private void addAntennaTypesToDomain(final List<AntennaType> antennaTypes) {
        for (AntennaType type : antennaTypes) {
            this.siteSurveyDomain.getAntennaTypeRepository().add(type);
        }
    }

    /**
     * The accessPoints wrapper is required. An accessPoint whose type is neither simulated nor
     * default, or that has no type attribute, is skipped without a warning. Each element gets a
     * fresh data holder that collects its id, name, description and position.
     */
    private void parseAccessPoints(final Element rootElement,
            final IdManager<WifiRadio> radioIdManager) {
        nu.xom.Elements elements = list(rootElement, "accessPoint");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String type = element.getAttributeValue("type");
            LegacyAccessPointDataHolder legacyAccessPointDataHolder = new LegacyAccessPointDataHolder();
            if ("simulated".equals(type)) {
                SimulatedWifiRadio simulatedRadio = parseSimulatedRadio(element, legacyAccessPointDataHolder);
                addToAccessPointRepository(simulatedRadio, legacyAccessPointDataHolder, radioIdManager);
            }
            else if ("default".equals(type)) {
                MeasuredWifiRadio measuredRadio = parseDefaultAccessPoint(element, legacyAccessPointDataHolder);
                if (measuredRadio != null) {
                    addToAccessPointRepository(measuredRadio, legacyAccessPointDataHolder, radioIdManager);
                }
            }
        }
    }

    /**
     * Wraps the radio in a new AccessPoint carrying the holder's name, description note, position
     * and legacy id, and registers the radio under that id for parseMyAccessPoints. A duplicate id
     * only logs a warning; the access point is still added to the domain.
     */
    private void addToAccessPointRepository(final WifiRadio radio,
            final LegacyAccessPointDataHolder legacyAccessPointDataHolder,
            final IdManager<WifiRadio> radioIdManager) {
        AccessPoint owningAccessPoint = AccessPoint.withRadio(radio);
        owningAccessPoint.getAccessPointNote().setName(legacyAccessPointDataHolder.getName());
        owningAccessPoint.getAccessPointNote().addNote(legacyAccessPointDataHolder.getDescription());
        owningAccessPoint.setPosition(legacyAccessPointDataHolder.getPosition());
        // The holder's id is a primitive long that parseCommonAccessPointAttributes has set, so
        // the legacy id is always present.
        owningAccessPoint.setLegacyId(OptionalLong.of(legacyAccessPointDataHolder.getId()));
        try {
            radioIdManager.put(legacyAccessPointDataHolder.getId(), radio);
        } catch(final IllegalArgumentException e) {
            LOGGER.warn("Radio id duplicate in model file: " + legacyAccessPointDataHolder.getId());
        }
        addAccessPointToDomain(owningAccessPoint);
    }

    /**
     * Reads a simulated radio from optional attributes: transmitPower defaults to UnknownPower,
     * band to WlanBand.UNKNOWN and the channel to UnknownChannel, while antennaId,
     * antennaDirection, antennaTilt and antennaHeight are applied only when present. A present but
     * non-numeric numeric attribute throws NumberFormatException.
     */
    private SimulatedWifiRadio parseSimulatedRadio(final Element element,
            final LegacyAccessPointDataHolder legacyAccessPointDataHolder) {

        SimulatedWifiRadio radio = SimulatedWifiRadioImpl.createWLAN();
        parseCommonAccessPointAttributes(element, legacyAccessPointDataHolder);
        radio.setTransmitPower(milliWattPowerValue(element));
        String antennaIdAttributeValue = element.getAttributeValue("antennaId");
        // Without antennaId the radio's antenna is not set here. With an id that does not resolve,
        // the repository's default antenna type is used instead.
        if (antennaIdAttributeValue != null) {
            Optional<AntennaType> antennaType = ProjectXmlParserUtil.getReferencedObject(element, "antennaId",
                    this.siteSurveyDomain.getAntennaTypeRepository());
            if (!antennaType.isPresent()) {
                radio.setAntenna(this.siteSurveyDomain.getAntennaTypeRepository().getDefaultAntennaType());
            }
            else {
                radio.setAntenna(antennaType.get());
            }
        }
        String antennaDirectionAttributeValue = element.getAttributeValue("antennaDirection");
        if (antennaDirectionAttributeValue != null) {
            radio.setAntennaDirection(Double.parseDouble(antennaDirectionAttributeValue));
        }
        radio.setBandChannel(new BandChannel(wlanBandFrom(element),
                com.sellenia.sitesurvey.project.reader.AttributeParsers.channelFrom(element, UnknownChannel.getInstance())));
        final String tiltValue = element.getAttributeValue("antennaTilt");
        if (tiltValue != null) {
            radio.setAntennaTilt(Double.valueOf(tiltValue));
        }
        final String antennaHeightValue = element.getAttributeValue("antennaHeight");
        if (antennaHeightValue != null) {
            // antennaHeight is taken to be in metres.
            radio.setAntennaHeight(Length.metres(Double.valueOf(antennaHeightValue)));
        }
        return radio;
    }

    /**
     * A missing band attribute gives WlanBand.UNKNOWN; otherwise WlanBand.fromString decides the
     * band.
     */
    public WlanBand wlanBandFrom(final Element element) {
        final String bandValue = element.getAttributeValue("band");
        if (bandValue != null) {
            return WlanBand.fromString(bandValue);
        }
        return WlanBand.UNKNOWN;
    }

    /**
     * The id attribute is required: Long.valueOf throws NumberFormatException when it is missing
     * or not numeric. The description is URL-decoded by descriptionFrom, and the position is
     * resolved through the shared PositionParser.
     */
    private void parseCommonAccessPointAttributes(final Element element,
            final LegacyAccessPointDataHolder legacyAccessPointDataHolder) {
        legacyAccessPointDataHolder.setId(Long.valueOf(element.getAttributeValue("id")));
        legacyAccessPointDataHolder.setName(AttributeParsers.nameFrom(element));
        legacyAccessPointDataHolder.setDescription(descriptionFrom(element));
        legacyAccessPointDataHolder.setPosition(this.positionParser.positionFrom(element));
    }

    /**
     * A default access point becomes a measured radio. The optional overridingChannel is applied,
     * and every nested accessPointMeasurement becomes a measurement of the radio; these nested
     * ones are parsed fresh and are not entered into accessPointMeasurementIdManager.
     */
    private MeasuredWifiRadio parseDefaultAccessPoint(final Element element,
            final LegacyAccessPointDataHolder legacyAccessPointDataHolder) {

        MeasuredWifiRadio radio = new MeasuredWifiRadio();
        parseCommonAccessPointAttributes(element, legacyAccessPointDataHolder);

        parseConfiguredChannel(element, radio);

        nu.xom.Elements measurementElements = element.getChildElements("accessPointMeasurement");
        for (int i = 0; i < measurementElements.size(); i++) {
            Element measurementElement = measurementElements.get(i);
            radio.addMeasurement(parseAccessPointMeasurement(measurementElement));
        }
        return radio;
    }

    /**
     * Without the attribute the radio keeps its own default channel configuration.
     */
    private void parseConfiguredChannel(final Element element, final MeasuredWifiRadio radio) {
        String channel = element.getAttributeValue("overridingChannel");
        if (channel == null) {
            return; // No overriding channel
        }
        radio.setChannelConfiguration(new OverridingChannelConfiguration(Channel.parse(channel)));
    }

    /**
     * Descriptions are stored URL-encoded, so 'Lobby%20AP+2' decodes to 'Lobby AP 2', because
     * URLDecoder turns + into a space. A missing attribute gives an empty string rather than null,
     * so addNote always receives a string.
     */
    private String descriptionFrom(final Element element) {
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
     * The cards wrapper is required and card ids must be numeric. A repeated id replaces the
     * earlier card, since HashMap.put overwrites the entry.
     */
    private void parseCards(final Element rootElement) {
        CardParser cardParser = new CardParser();
        nu.xom.Elements cardElements = list(rootElement, "card");
        for (int i = 0; i < cardElements.size(); i++) {
            Element cardElement = cardElements.get(i);
            String sId = cardElement.getAttributeValue("id");
            this.idToCardMap.put(Long.parseLong(sId), parseCard(cardElement, cardParser));
        }
    }

    private ScanningUnit parseCard(final Element cardElement, final CardParser cardParser) {
        return cardParser.parseCard(cardElement);
    }

    /**
     * Progress is reported through a Task named PARSE_SURVEYS. The loop only submits work, and the
     * finally block completes the task once every survey has been submitted; each submitted run
     * then posts its own progress update.
     */
    protected void parseSurveys(final Element rootElement,
            final BinaryStore store,
            final Executor executor) {
        final Task task = this.taskService.start("PARSE_SURVEYS",
                Messages.getString("ProjectXmlParserVersion1Dot2.surveyParsingTitle"));
        try {
            final nu.xom.Elements surveyElements = list(rootElement, "survey");
            final int surveyElementCount = surveyElements.size();
            // The initial update uses the range 0..count, while per-survey updates use 0..count-1
            // with the survey index. For example, with 4 surveys the third survey reports index 2
            // in 0..3 and passes 3 and 4 to the progress message.
            task.update(0, surveyElementCount, 0);
            for (int i = 0; i < surveyElementCount; i++) {
                final Element surveyElement = surveyElements.get(i);
                // A final copy of the loop index lets the anonymous Runnable capture it.
                final int currentSurveyIndex = i;
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        Survey survey = parseSurvey(surveyElement, store);
                        // A null survey, from a recording whose route has no known positions, is
                        // not added but still counts toward progress.
                        if (survey != null) {
                            ProjectXmlParserVersion1Dot2.this.siteSurveyDomain.getSurveyRepository().add(survey);
                        }
                        String message = createSurveyTaskStatusMessage(currentSurveyIndex + 1, surveyElementCount);
                        task.update(0, surveyElementCount - 1, currentSurveyIndex, message);
                    }
                });
            }
        } finally {
            task.complete();
        }
    }

    /**
     * Builds a survey from its id, name, description note and recording, and returns null when
     * parseRecording rejects the recording. The interpretation is applied after the survey is
     * built because it edits the route held by the recording.
     */
    private Survey parseSurvey(final Element surveyElement,
            final BinaryStore store) {
        ID surveyId = AttributeParsers.idFrom(surveyElement);
        // This legacy id is required for recording parsing: parseRecording calls getAsLong on it,
        // which throws NoSuchElementException when it is empty.
        OptionalLong legacyId = com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(surveyElement);
        Element recordingElement = surveyElement.getFirstChildElement("recording");
        Recording recording = parseRecording(recordingElement, surveyId, legacyId, store);
        if (recording == null) {
            return null;
        }
        Survey survey = new Survey(surveyId, AttributeParsers.nameFrom(surveyElement), recording);
        survey.getSurveyNote().addNote(descriptionFrom(surveyElement));
        Element interpretationElement = recordingElement.getFirstChildElement("interpretation");
        if (interpretationElement != null) {
            parseRecordingInterpretation(survey, interpretationElement);
        }
        survey.setLegacyId(legacyId);
        return survey;
    }

    /**
     * Route point interpretations move the point at routePointIndex to a new position. Each
     * disabled interval is rebuilt so that an endpoint is included only when it equals the route's
     * start or end; with a route from 10:00 to 10:30, a disabled 10:20 to 10:30 becomes (10:20,
     * 10:30], so its start is excluded and its end included.
     */
    private void parseRecordingInterpretation(final Survey survey,
            final Element interpretationElement) {
        Route route = survey.getRecording().getRoute();
        nu.xom.Elements routePointElements = interpretationElement.getChildElements("routePointInterpretation");
        for (int i = 0; i < routePointElements.size(); i++) {
            Element element = routePointElements.get(i);
            // routePointIndex indexes the route points in document order; Integer.parseInt throws
            // when the attribute is missing.
            int index = Integer.parseInt(element.getAttributeValue("routePointIndex"));
            Position position = this.positionParser.positionFrom(element);
            route.relocateRoutePoint(index, position);
        }
        nu.xom.Elements disabledTimeIntervalElements = interpretationElement.getChildElements("disabledTimeInterval");
        for (int i = 0; i < disabledTimeIntervalElements.size(); i++) {
            Element element = disabledTimeIntervalElements.get(i);
            TimeInterval interval = timeIntervalFrom(element);
            TimePoint routeEnd = survey.getRecording().getRoute().getTimeInterval().end();
            TimePoint routeStart = survey.getRecording().getRoute().getTimeInterval().start();
            boolean spansToEnd = interval.end().equals(routeEnd);
            boolean spansToStart = interval.start().equals(routeStart);
            interval = new TimeInterval(interval.start(), spansToStart, interval.end(), spansToEnd);
            route.disableInterval(interval);
        }
    }

    /**
     * Returns null when every route point has NullPosition, which also covers an empty route,
     * since allMatch on an empty stream is true. Otherwise it builds a single track over the
     * scanning intervals and reads measurements from the store by the legacy survey id, starting
     * at the recording start time.
     */
    private Recording parseRecording(final Element recordingElement,
            final ID surveyId,
            final OptionalLong legacySurveyId,
            final BinaryStore store) {
        TimeInterval timeInterval = timeIntervalFrom(recordingElement);
        ScanningUnit scanningUnit = ScanningUnitFrom(recordingElement);
        Route route = parseRoute(recordingElement.getFirstChildElement("route"));
        if (route.stream().allMatch(rp -> NullPosition.INSTANCE.equals(rp.getPosition()))) {
            return null;
        }
        // The scannings wrapper under recording is required; each scanning element contributes one
        // closed interval to the track.
        List<TimeInterval> scanningIntervals = parseTimeIntervals(list(recordingElement, "scanning"), scanningUnit);
        Track track = new DefaultTrack(scanningIntervals, scanningUnit, NullScanningConfiguration.getInstance(), false, false);
        // getAsLong throws when the survey has no legacy id, so every survey in this format must
        // carry one.
        List<AccessPointMeasurement> measurements = MeasurementWriter.convertBinaryData(legacySurveyId.getAsLong(),
                store, this.accessPointMeasurementIdManager, timeInterval.start(), scanningUnit);
        Map<ScanningUnit, List<AccessPointMeasurement>> measurementMap = new HashMap<ScanningUnit, List<AccessPointMeasurement>>();
        // Measurements are keyed by the same scanning unit that the track uses, so the track and
        // its data match.
        measurementMap.put(scanningUnit, measurements);
        // Every other collection of the recording is passed as an empty iterator or an empty map.
        return BinaryFileRecording.createBinaryFileRecording(timeInterval, route,
                SingleElementIterator.create(track), measurementMap,
                EmptyIterator.getInstance(), Collections.emptyMap(), store, legacySurveyId,
                EmptyIterator.getInstance(), EmptyIterator.getInstance(), EmptyIterator.getInstance(),
                EmptyIterator.getInstance(), EmptyIterator.getInstance());
    }

    /**
     * Without a cardId, or with an id not in idToCardMap, the UnknownScanningUnit instance is
     * used, so recordings from unknown cards still load. A non-numeric cardId throws
     * NumberFormatException.
     */
    private ScanningUnit ScanningUnitFrom(final Element recordingElement) {
        if (recordingElement.getAttribute("cardId") != null) {
            ScanningUnit scanningUnit = this.idToCardMap.get(longFrom(recordingElement, "cardId"));
            return scanningUnit != null ? scanningUnit : UnknownScanningUnit.getInstance();
        }
        else {
            return UnknownScanningUnit.getInstance();
        }
    }

    private List<TimeInterval> parseTimeIntervals(final nu.xom.Elements scanningElements,
            final ScanningUnit scanningUnit) {
        List<TimeInterval> scanningIntervals = new ArrayList<TimeInterval>();
        for (int i = 0; i < scanningElements.size(); i++) {
            Element scanningElement = scanningElements.get(i);
            scanningIntervals.add(timeIntervalFrom(scanningElement));
        }
        return scanningIntervals;
    }

    /**
     * Route points keep document order, which is the order that routePointIndex in interpretations
     * refers to.
     */
    private Route parseRoute(final Element routeElement) {
        nu.xom.Elements routePointElements = routeElement.getChildElements("routePoint");
        List<RoutePoint> routePoints = new ArrayList<RoutePoint>(routePointElements.size());
        for (int i = 0; i < routePointElements.size(); i++) {
            Element routePointElement = routePointElements.get(i);
            routePoints.add(parseRoutePoint(routePointElement));
        }
        return new Route(routePoints);
    }

    /**
     * Each route point pairs a position resolved by the PositionParser with the timestamp read
     * from the same element.
     */
    private RoutePoint parseRoutePoint(final Element routePointElement) {
        return new DefaultRoutePoint(this.positionParser.positionFrom(routePointElement),
                com.sellenia.sitesurvey.project.reader.AttributeParsers.timeFrom(routePointElement));
    }

    /**
     * The accessPointMeasurements wrapper is required, and every measurement id must be numeric;
     * the measurements are stored for later lookup by id.
     */
    private void parseAccessPointMeasurements(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "accessPointMeasurement");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String sId = element.getAttributeValue("id");
            this.accessPointMeasurementIdManager.put(Long.parseLong(sId), parseAccessPointMeasurement(element));
        }
    }

    private AccessPointMeasurement parseAccessPointMeasurement(final Element element) {
        return AccessPointMeasurementParser.parse(element);
    }

    /**
     * Each referencePoint becomes an AlignmentAxis with an id, name and legacy id but no position
     * yet; parseMapProjections sets positions afterwards.
     */
    private void parseReferencePoints(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "referencePoint", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String name = AttributeParsers.nameFrom(e);
            AlignmentAxis alignmentAxis = new AlignmentAxis(AttributeParsers.idFrom(e), name);
            alignmentAxis.setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(e));
            this.siteSurveyDomain.getAlignmentAxisRepository().add(alignmentAxis);
        }
    }

    /**
     * Each projection places the alignment axis named by its pointId at the parsed position.
     * Projections whose pointId does not resolve are logged and skipped; the warning goes to
     * DeviceClassParser's logger.
     */
    private void parseMapProjections(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "mapProjection", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            Position position = this.positionParser.positionFrom(e);
            Optional<AlignmentAxis> alignmentAxis = ProjectXmlParserUtil.getReferencedObject(e, "pointId",
                    this.siteSurveyDomain.getAlignmentAxisRepository());
            if (alignmentAxis.isPresent()) {
                alignmentAxis.get().setPosition(position);
            }
            else {
                Logger.getLogger(DeviceClassParser.class).warn(
                        "Found map projection that refers to nonexistent alignment axis, it will be discarded");
            }
        }
    }

    /**
     * A building named singleton, in any letter case, is renamed to the localized singleton
     * building name. The building is added to the repository before its floors are created.
     */
    private void parseBuildings(final Element rootElement) {
        nu.xom.Elements buildingElements = list(rootElement, "building", OPTIONAL);
        for (int i = 0; i < buildingElements.size(); i++) {
            Element buildingElement = buildingElements.get(i);
            String name = AttributeParsers.nameFrom(buildingElement);
            if (name.equalsIgnoreCase("singleton")) {
                name = Messages.getString("ProjectXmlParserVersion1Dot2.singletonBuildingName");
            }
            Building building = new Building(AttributeParsers.idFrom(buildingElement), name);
            building.setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(buildingElement));
            this.siteSurveyDomain.getBuildingRepository().add(building);
            addFloorsToBuildingFromElements(buildingElement, building);
        }
    }

    /**
     * Floors get fresh IDs rather than ids from the file. Height is optional and in metres, and an
     * empty height attribute counts as absent.
     */
    private void addFloorsToBuildingFromElements(final Element buildingElement,
            final Building building) {
        nu.xom.Elements floorElements = buildingElement.getChildElements("floor");
        for (int i = 0; i < floorElements.size(); i++) {
            Element floorElement = floorElements.get(i);
            Double floorHeightInMeters = optionalDoubleFrom(floorElement, "height");
            Floor floor = createFloorForBuilding(building);
            if (floorHeightInMeters != null) {
                floor.setHeight(Length.metres(floorHeightInMeters));
            }
            setFloorTypeForFloor(floorElement, floor);
            addMapToFloorFromElements(floor, floorElement);
        }
    }

    /**
     * The new floor is registered in the floor repository and attached to its building before its
     * type and map are set.
     */
    private Floor createFloorForBuilding(final Building building) {
        Floor floor = new Floor(new ID(), building);
        this.siteSurveyDomain.getFloorRepository().add(floor);
        building.addFloor(floor);
        return floor;
    }

    private void setFloorTypeForFloor(final Element floorElement, final Floor floor) {
        Optional<FloorType> floorType = ProjectXmlParserUtil.getReferencedObject(floorElement,
                "floorTypeId", this.siteSurveyDomain.getFloorTypeRepository());
        if (!floorType.isPresent()) {
            floor.setFloorType(getOrCreateDefaultFloorType());
        }
        else {
            floor.setFloorType(floorType.get());
        }
    }

    /**
     * Fallback chain: when the floor type repository is empty, a copy of Floor's static default is
     * marked default and added, so later calls find it there. Otherwise the first type flagged
     * default is used, and failing that, the repository's first type in iteration order.
     */
    private FloorType getOrCreateDefaultFloorType() {
        if (this.siteSurveyDomain.getFloorTypeRepository().isEmpty()) {
            FloorType defaultFloorType = Floor.getDefaultFloorType().copy();
            defaultFloorType.setDefault(true);
            this.siteSurveyDomain.getFloorTypeRepository().add(defaultFloorType);
            return defaultFloorType;
        }
        Optional<FloorType> defaultFloorType = this.siteSurveyDomain.getFloorTypeRepository().stream().filter(ft -> ft.isDefault()).findFirst();
        if (defaultFloorType.isPresent()) {
            return defaultFloorType.get();
        }
        return this.siteSurveyDomain.getFloorTypeRepository().iterator().next();
    }

    /**
     * Only the first mapReference is used and any further ones are ignored. Without one, no map is
     * set on the floor here.
     */
    private void addMapToFloorFromElements(final Floor floor,
            final Element floorElement) {
        nu.xom.Elements mapRefElements = floorElement.getChildElements("mapReference");
        if (mapRefElements.size() > 0) {
            Element mapRefElement = mapRefElements.get(0);
            floor.setMap(this.positionParser.mapFrom(mapRefElement));
        }
    }

    /**
     * The maps wrapper is required; each map element is added to the map repository as it is
     * parsed.
     */
    protected void parseMaps(final Element rootElement, final BinaryStore binaryStore) {
        nu.xom.Elements mapElements = list(rootElement, "map");
        for (int i = 0; i < mapElements.size(); i++) {
            Element mapElement = mapElements.get(i);
            this.siteSurveyDomain.getMapRepository()
                    .add(parseMap(mapElement, this.mapImageResourceLoader, binaryStore));
        }
    }

    /**
     * Scale is NullScale unless pixelsPerMeter is given, and the type defaults to CUSTOM. A
     * projection is read only when exactly one is present. WCS data and the map image are loaded
     * only when the map has a legacy id, because both are looked up by it.
     */
    private com.sellenia.survey.model.map.Map parseMap(final Element mapElement,
            final MapImageResourceLoader mapImageResourceLoader,
            final BinaryStore binaryStore) {
        String name = AttributeParsers.nameFrom(mapElement);
        Scale scale = NullScale.getInstance();
        if (mapElement.getAttribute("pixelsPerMeter") != null) {
            double pixelsPerMeter = AttributeParsers.doubleFrom(mapElement, "pixelsPerMeter");
            scale = Scale.pixelsPerMeter(pixelsPerMeter);
        }
        final ID id = AttributeParsers.idFrom(mapElement);
        final OptionalLong legacyId = com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(mapElement);
        com.sellenia.survey.model.map.Map map = new DefaultMap(id, name, scale);
        map.setLegacyId(legacyId);

        final String typeString = mapElement.getAttributeValue("type");
        if (typeString != null) {
            map.setType(MapType.parse(typeString));
        }
        else {
            map.setType(MapType.CUSTOM);
        }

        nu.xom.Elements projectionElements = mapElement.getChildElements("projection");
        // Zero or several projection elements leave the projection unset.
        if (projectionElements.size() == 1) {
            map.setProjection(parseProjection(projectionElements.get(0)));
        }

        // Legacy WCS data type
        if (legacyId.isPresent()) {
            // The WCS record is looked up under the sub-component wcs by the decimal legacy id. A
            // missing record is normal and skipped, while any other I/O error aborts the parse.
            try (final InputStream is = binaryStore.openSubComponentDataInputStream("wcs",
                    Long.toString(legacyId.getAsLong()))) {
                map.setWcsMappingData(WcsRadioMappingData.createFromStream(new ID(), is));
            } catch(final RecordNotFoundException e) {
                // NOP
            } catch(final IOException ex) {
                throw new RuntimeException("I/O error when reading WCS mapping data", ex);
            }
        }

        if (legacyId.isPresent()) {
            map.setImageResource(mapImageResourceLoader.loadMapImageResource(legacyId.getAsLong()));
        }
        return map;
    }

    /**
     * A projection always gets exactly three reference points: missing ones are filled with
     * NullReferencePoint and any beyond the third are ignored. For example, two elements give
     * [rp0, rp1, NullReferencePoint].
     */
    private Projection parseProjection(final Element projectionElement) {
        ArrayList<ReferencePoint> referencePoints = new ArrayList<ReferencePoint>();
        nu.xom.Elements refPointElements = projectionElement.getChildElements("referencePoint");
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

    /**
     * Pairs the map pixel point with the GPS point parsed from the same element.
     */
    private ReferencePoint parseReferencePoint(final Element element) {
        return new ReferencePoint(AttributeParsers.pointFrom(element), this.gpsParser.parseGpsPoint(element));
    }

    /**
     * The wallTypes section is optional; all types are parsed first and then added together.
     */
    private void parseWallTypes(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallType", OPTIONAL);
        List<WallType> wallTypes = new ArrayList<WallType>();
        for (int i = 0; i < elements.size(); i++) {
            Element wallTypeElement = elements.get(i);
            wallTypes.add(parseWallType(wallTypeElement));
        }
        addWallTypesToDomain(wallTypes);
    }

    /**
     * Types the repository already contains, by its contains check, are not added again.
     */
    private void addWallTypesToDomain(final List<WallType> wallTypes) {
        for (WallType wallType : wallTypes) {
            if (!this.siteSurveyDomain.getWallTypeRepository().contains(wallType)) {
                this.siteSurveyDomain.getWallTypeRepository().add(wallType);
            }
        }
    }

    /**
     * The attenuation is in dB per metre and the width in metres; the color attribute is parsed by
     * Color.decode.
     */
    private WallType parseWallType(final Element element) {
        WallType wallType = new WallType(AttributeParsers.idFrom(element), AttributeParsers.nameFrom(element), colorFrom(element),
                attenuationFrom(element), Length.metres(AttributeParsers.doubleFrom(element, "width")));
        wallType.setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(element));
        return wallType;
    }

    /**
     * Wall points with an unknown position, or whose map is the null map, are dropped without
     * logging, so segments that reference them are discarded later in parseWallSegments.
     */
    private void parseWallPoints(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallPoint", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element wallPointElement = elements.get(i);
            SegmentPoint wallPoint = parseWallPoint(wallPointElement);
            if (!wallPoint.getPosition().isUnknown()
                    && !wallPoint.getPosition().getMap().isNull()) {
                this.siteSurveyDomain.getWallPointRepository().add(wallPoint);
            }
        }
    }

    private SegmentPoint parseWallPoint(final Element wallPointElement) {
        SegmentPoint wallPoint = new SegmentPoint(AttributeParsers.idFrom(wallPointElement),
                this.positionParser.positionFrom(wallPointElement));
        wallPoint.setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(wallPointElement));
        return wallPoint;
    }

    private void parseWallSegments(final Element rootElement) {
        nu.xom.Elements elements = list(rootElement, "wallSegment", OPTIONAL);
        for (int i = 0; i < elements.size(); i++) {
            Element wallSegmentElement = elements.get(i);
            Optional<WallSegment> wallSegment = parseWallSegment(wallSegmentElement);
            if (wallSegment.isPresent()) {
                this.siteSurveyDomain.getWallSegmentRepository().add(wallSegment.get());
            }
            else {
                LOGGER.warn(
                        "Found wall segment that refers to nonexistent segment points. It will be discarded.");
            }
        }
    }

    /**
     * The legacy id is set only on a segment that resolved, and it is read from the same element.
     */
    private Optional<WallSegment> parseWallSegment(final Element element) {
        final Optional<WallSegment> wallSegment = parseWallSegmentElement(element);
        if (wallSegment.isPresent()) {
            wallSegment.get().setLegacyId(com.sellenia.sitesurvey.project.reader.AttributeParsers.legacyIdFrom(element));
        }
        return wallSegment;
    }

    /**
     * Both endpoints must resolve, or the segment is empty. A missing or unresolved type attribute
     * gives UnknownWallType, which is then swapped for the repository's own unknown wall type,
     * found or created there.
     */
    private Optional<WallSegment> parseWallSegmentElement(final Element element) {
        Optional<SegmentPoint> p1 = wallPointFromElementAttribute(element, "p1");
        Optional<SegmentPoint> p2 = wallPointFromElementAttribute(element, "p2");
        if (!(p1.isPresent() && p2.isPresent())) {
            return Optional.empty();
        }
        WallType wallType = UnknownWallType.getInstance();
        if (element.getAttribute("type") != null) {
            wallType = ProjectXmlParserUtil.getReferencedObject(element, "type",
                    this.siteSurveyDomain.getWallTypeRepository()).orElseGet(() -> UnknownWallType.getInstance());
        }
        if (UnknownWallType.getInstance().equals(wallType)) {
            wallType = this.siteSurveyDomain.getWallTypeRepository().findOrCreateUnknownWallType();
        }
        return Optional.of(new WallSegment(AttributeParsers.idFrom(element), p1.get(), p2.get(), wallType, null));
    }

    private Optional<SegmentPoint> wallPointFromElementAttribute(final Element wallSegmentElement, final String name) {
        return ProjectXmlParserUtil.getReferencedObject(wallSegmentElement, name,
                this.siteSurveyDomain.getWallPointRepository());
    }

    /**
     * Throws NumberFormatException when the attribute is missing or not numeric.
     */
    private static long longFrom(final Element element, final String attributeName) {
        return Long.parseLong(element.getAttributeValue(attributeName));
    }

    /**
     * transmitPower is in milliwatts; a missing attribute gives UnknownPower.
     */
    private static Power milliWattPowerValue(final Element element) {
        String value = element.getAttributeValue("transmitPower");
        if (value == null) {
            return UnknownPower.getInstance();
        }
        return Power.milliWatts(Double.valueOf(value));
    }

    private static Color colorFrom(final Element element) {
        return Color.decode(element.getAttributeValue("color"));
    }

    private static AttenuationFactor attenuationFrom(final Element element) {
        return AttenuationFactor.dBPerMeter(AttributeParsers.doubleFrom(element, "attenuation"));
    }

    /**
     * @return null if attribute empty or not found
     */
    private static Double optionalDoubleFrom(final Element element, final String attributeName) {
        String value = element.getAttributeValue(attributeName);
        if (value == null || value.equals("")) {
            return null;
        }
        return Double.parseDouble(value);
    }

    /**
     * Start and end come from attributes of the same element and form a closed interval that
     * includes both ends.
     */
    private static TimeInterval timeIntervalFrom(final Element element) {
        TimePoint startTime = com.sellenia.sitesurvey.project.reader.AttributeParsers.timeFrom(element, "start");
        TimePoint endTime = com.sellenia.sitesurvey.project.reader.AttributeParsers.timeFrom(element, "end");
        return TimeInterval.closed(startTime, endTime);
    }

    /**
     * Convention: list(root, "card") reads card children under a required wrapper named cards, as
     * in <cards><card/></cards>.
     */
    private static nu.xom.Elements list(final Element rootElement, final String elementName) {
        return list(rootElement, elementName, elementName + "s");
    }

    /**
     * Same naming convention as above, with an s appended to form the wrapper name, but the caller
     * chooses whether the wrapper is optional.
     */
    private static nu.xom.Elements list(final Element rootElement, final String elementName, final boolean optional) {
        return list(rootElement, elementName, elementName + "s", optional);
    }

    private static nu.xom.Elements list(final Element root,
            final String elementName,
            final String listName) {
        return list(root, elementName, listName, false);
    }

    /**
     * Only the first wrapper element named listName is used. For a missing optional wrapper,
     * getChildElements(listName) on the same root is returned; since no such child exists, it
     * yields an empty Elements, as XOM's Elements cannot be constructed directly.
     */
    private static nu.xom.Elements list(final Element root,
            final String elementName,
            final String listName,
            final boolean optional) {
        Element element = root.getFirstChildElement(listName);
        if (element == null) {
            if (optional) {
                // Empty list
                nu.xom.Elements emptyList = root.getChildElements(listName);
                return emptyList;
            }
            throw new RuntimeException("Required element (" + elementName + ") not found, listName: "
                    + listName);
        }
        return element.getChildElements(elementName);
    }

    @Override
    public boolean hasRtlsElements() {
        return this.hasRtlsData;
    }

    /**
     * This format has no notion of invalid tracks, so the map is always empty.
     */
    @Override
    public Map<Survey, List<Track>> getInvalidTracks() {
        return Collections.emptyMap();
    }

    /**
     * Fills the localized progress format with the one-based survey number and the total.
     */
    private String createSurveyTaskStatusMessage(final int currentSurvey, final int totalSurveys) {
        return MessageFormat.format(Messages.getString("ProjectXmlParserVersion1Dot2.surveyReadingProgressFormat"),
                currentSurvey, totalSurveys);
    }

    /**
     * Mutable carrier that parseCommonAccessPointAttributes fills and addToAccessPointRepository
     * reads; its id is 0 until set.
     */
    static class LegacyAccessPointDataHolder {
        private String name;
        private String description;
        private Position position;
        private long id;

        public String getName() {
            return this.name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public Position getPosition() {
            return this.position;
        }

        public void setPosition(final Position position) {
            this.position = position;
        }

        public long getId() {
            return this.id;
        }

        public void setId(final long id) {
            this.id = id;
        }
    }
}
