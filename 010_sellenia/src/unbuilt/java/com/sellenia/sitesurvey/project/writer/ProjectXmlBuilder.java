/*
 * Serializes a site survey domain model into a XOM element tree rooted at a "project" element. The
 * constructor builds an empty skeleton of named section containers. build then walks each
 * repository of the domain and appends one child element per entity into the matching container,
 * which it finds by name with getFirstChildElement. Entities in later sections refer to others by
 * id: segments to points, floors to maps, radios to antenna types, and groups to surveys and
 * access points. Callers construct the builder, call build once, then read getProject.
 */
package com.sellenia.sitesurvey.project.writer;

import static com.sellenia.sitesurvey.project.writer.Attributes.addPositionAttributes;
import static com.sellenia.sitesurvey.project.writer.Attributes.attenuationAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.channelAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.colorAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.descriptionAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.doubleAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.idAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.lengthAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.nameAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.stringAttribute;
import static com.sellenia.sitesurvey.project.writer.Attributes.wlanBandAttribute;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointModel;
import com.sellenia.sitesurvey.model.antenna.UnknownAccessPointVendor;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.requirements.CompositePacketLossRequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.Parameter;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.survey.physics.Attenuation;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.IllegalDataException;
import nu.xom.Node;

/**
 * Creates XML document from project data.
 * 
 */
public class ProjectXmlBuilder {
    
    /**
     * Written as partLength on every rail segment; the segment's own data is not consulted for it.
     */
    private static final double DEFAULT_RAIL_SEGMENT_PART_LENGTH = 1;
    
    /**
     * NaN is written as the width of every rail segment, so the width attribute carries no value
     * taken from the model.
     */
    private static final double DEFAULT_RAIL_WIDTH = Double.NaN;
    
    /**
     * Written as partArea on every open space, independent of that open space's actual outline.
     */
    private static final double DEFAULT_OPEN_SPACE_PART_AREA = 2.0;

    /**
     * Source of every repository, list and group that the write methods read.
     */
    private final SiteSurveyDomain siteSurveyDomain;
    /**
     * Root element created once in the constructor. Every write method finds its section container
     * inside it by element name, so the skeleton must exist before build runs.
     */
    private final Element project;
    /**
     * One factory instance is reused for the measurement children of every default radio.
     */
    private final AccessPointMeasurementElementXmlFactory accessPointMeasurementElementXmlFactory;

    public ProjectXmlBuilder(SiteSurveyDomain siteSurveyDomain) {
        this.siteSurveyDomain = siteSurveyDomain;
        // The skeleton is built here, so getProject returns the empty section containers even
        // before build is called.
        this.project = createProjectElement();
        this.accessPointMeasurementElementXmlFactory = new AccessPointMeasurementElementXmlFactory();
    }

    /**
     * Creates basic project element containing all elements extending upon.
     */
    public static Element createProjectElement() {
        // Section containers are appended in this order. It fixes the order of sections in the
        // output, whatever order build fills them in.
        Element project = new Element("project");
        Element mapsRoot = new Element("maps");
        project.appendChild(mapsRoot);

        Element zonesRoot = new Element("zones");
        project.appendChild(zonesRoot);

        Element railPointsRoot = new Element("railPoints");
        project.appendChild(railPointsRoot);

        Element railSegmentRoot = new Element("railSegments");
        project.appendChild(railSegmentRoot);

        Element openSpacesRoot = new Element("openSpaces");
        project.appendChild(openSpacesRoot);

        Element linksRoot = new Element("railPointOpenSpaceLinks");
        project.appendChild(linksRoot);

        Element accessPointsRoot = new Element("accessPoints");
        project.appendChild(accessPointsRoot);

        Element antennasRoot = new Element("antennaTypes");
        project.appendChild(antennasRoot);
        
        // The survey groups section is the only one pre-populated. It gets two group elements
        // tagged TRAINING and TESTING by systemId, which writeSurveyGroups later finds by XPath
        // and fills with survey references.
        Element surveyGroupsRoot = new Element("surveyGroups");
        Element trainingGroup = new Element("group");
        trainingGroup.addAttribute(stringAttribute("systemId", "TRAINING"));
        surveyGroupsRoot.appendChild(trainingGroup);
        Element testingGroup = new Element("group");
        testingGroup.addAttribute(stringAttribute("systemId", "TESTING"));
        surveyGroupsRoot.appendChild(testingGroup);
        project.appendChild(surveyGroupsRoot);

        Element referencePointRoot = new Element("referencePoints");
        project.appendChild(referencePointRoot);

        Element mapProjectionRoot = new Element("mapProjections");
        project.appendChild(mapProjectionRoot);
        
        Element buildingRoot = new Element("buildings");
        project.appendChild(buildingRoot);

        Element wallTypesRoot = new Element("wallTypes");
        project.appendChild(wallTypesRoot);

        Element wallPointsRoot = new Element("wallPoints");
        project.appendChild(wallPointsRoot);

        Element wallSegmentsRoot = new Element("wallSegments");
        project.appendChild(wallSegmentsRoot);

        Element accessPointReplacementRoot = new Element("accessPointReplacements");
        project.appendChild(accessPointReplacementRoot);
        
        Element requirements = new Element("requirements");
        project.appendChild(requirements);
        
        Element floorTypes = new Element("floorTypes");
        project.appendChild(floorTypes);
        
        Element myAccessPoints = new Element("myAccessPoints");
        project.appendChild(myAccessPoints);
        
        Element infraredTransmitters = new Element("infraredTransmitters");
        project.appendChild(infraredTransmitters);
        
        Element coverageAreas = new Element("coverageAreas");
        project.appendChild(coverageAreas);
        
        return project;
    }
    
    /**
     * Fills each section once per call, and nothing is cleared first, so a second call would
     * append every entity again. Antenna types are written before access points although their
     * section follows in the document. Because each write targets only its own container, the call
     * order does not change the output layout.
     */
    public void build() {
        writeMaps();
        writeZones();
        writeRailPoints();
        writeRailSegments();
        writeOpenSpaces();
        writeRailPointOpenSpaceLinks();
        buildAntennas();
        writeAccessPoints();
        writeSurveyGroups();
        writeReferencePointsAndProjections();
        writeBuildings();
        writeWallTypes();
        writeWallPoints();
        writeWallSegments();
        writeAccessPointReplacements();
        writeRequirements();
        writeFloorTypes();
        writeMyAccessPoints();
        writeInfraredTransmitters();
        writeCoverageAreas();        
    }


    /**
     * Returns the root element itself, not a copy, so changes made by the caller show up in this
     * builder's tree.
     */
    public Element getProject() {
        return project;
    }
    
    private void writeMaps() {
        // Floors, zones, open spaces and coverage areas refer to maps by mapId.
        Element mapsRoot = project.getFirstChildElement("maps");
        Iterator<Map> mapIter = siteSurveyDomain.getMapRepository().findAll();
        while (mapIter.hasNext()) {
            mapsRoot.appendChild(createMapElement(mapIter.next()));
        }
    }

    private Element createMapElement(Map map) {
        Element mapElement = new Element("map");
        // The id and name are always written; every other map property is optional.
        mapElement.addAttribute(idAttribute(map.getId()));
        mapElement.addAttribute(nameAttribute(map.getName()));
        // A map without a known scale gets no pixelsPerMeter attribute rather than a placeholder
        // value.
        if (!NullScale.INSTANCE.equals(map.getScale())) {
            mapElement.addAttribute(doubleAttribute("pixelsPerMeter", map.getScale().toPixelsPerMeter()));
        }
        MapType type = map.getType();
        if (type.isKnown()) {
            mapElement.addAttribute(stringAttribute("type", type.toString()));
            
        }
        // The projection is nested as a child element, while the other map properties are
        // attributes.
        Projection projection = map.getProjection();
        if (projection != null) {
            mapElement.appendChild(createProjectionElement(projection));
        }
        Attenuation attenuation = map.getAttenuation();
        // Attenuation is stored in dB per metre, and only when known.
        if (attenuation.isKnown()) {
            mapElement.addAttribute(doubleAttribute("attenuation", attenuation.todBPerMeter()));
        }
        return mapElement;
    }
    
    private Element createProjectionElement(Projection projection) {
        Element projectionElement = new Element("projection");
        // Reference points are written in the projection's own order. NullReferencePoint
        // placeholders are dropped, so the output can hold fewer points than the projection lists.
        for (ReferencePoint referencePoint : projection.getReferencePoints()) {
            if (referencePoint instanceof NullReferencePoint) {
                continue;
            }
            Element referencePointElement = new Element("referencePoint");
            // Latitude and longitude go into child elements built by Attributes. The map
            // coordinates x and y are plain double attributes of the same element.
            referencePointElement.appendChild(Attributes.createGpsCoordinateElement("latitude", referencePoint.getGpsPoint().getLatitude()));
            referencePointElement.appendChild(Attributes.createGpsCoordinateElement("longitude", referencePoint.getGpsPoint().getLongitude()));
            referencePointElement.addAttribute(doubleAttribute("x", referencePoint.getMapPoint().getX()));
            referencePointElement.addAttribute(doubleAttribute("y", referencePoint.getMapPoint().getY()));
            projectionElement.appendChild(referencePointElement);
        }
        return projectionElement;
    }

    private void writeZones() {
        Element zonesRoot = project.getFirstChildElement("zones");
        Iterator<Zone> iter = siteSurveyDomain.getZoneRepository().findAll();
        while (iter.hasNext()) {
            zonesRoot.appendChild(createZoneElement(iter.next()));
        }
    }

    /**
     * A zone is its id, its name and one nested area element whose points give its outline.
     */
    private Element createZoneElement(Zone zone) {
        Element zoneElement = new Element("zone");
        zoneElement.addAttribute(idAttribute(zone.getId()));
        zoneElement.addAttribute(nameAttribute(zone.getName()));
        zoneElement.appendChild(createAreaElement(zone.getArea()));
        return zoneElement;
    }

    private void writeRailPoints() {
        Element railPointsElement = project.getFirstChildElement("railPoints");
        // Rail segments and links carry only point ids, so their meaning depends on the positions
        // written in this section.
        Iterator<RailPoint> iter = siteSurveyDomain.getRailModel().findAllRailPoints();
        while (iter.hasNext()) {
            railPointsElement.appendChild(createRailPointElement(iter.next()));
        }
    }

    private Element createRailPointElement(RailPoint railPoint) {
        Position position = railPoint.getPosition();
        Element element = new Element("railPoint");
        element.addAttribute(idAttribute(railPoint.getId()));
        addPositionAttributes(element, position);
        return element;
    }

    private void writeRailSegments() {
        Element railSegmentsElement = project.getFirstChildElement("railSegments");
        Iterator<RailSegment> iter = siteSurveyDomain.getRailModel().findAllRailSegments();
        while (iter.hasNext()) {
            railSegmentsElement.appendChild(createRailSegmentElement(iter.next()));
        }
    }

    private Element createRailSegmentElement(RailSegment railSegment) {
        Element element = new Element("railSegment");
        // The segment stores only its endpoint ids under p1 and p2; the endpoints' positions live
        // in the railPoints section.
        element.addAttribute(idAttribute("p1", railSegment.getP1().getId()));
        element.addAttribute(idAttribute("p2", railSegment.getP2().getId()));
        // Both part length and width come from the class constants, not from the segment.
        element.addAttribute(doubleAttribute("partLength", DEFAULT_RAIL_SEGMENT_PART_LENGTH));
        element.addAttribute(doubleAttribute("width", DEFAULT_RAIL_WIDTH));
        return element;
    }

    private void writeOpenSpaces() {
        Element openSpacesElement = project.getFirstChildElement("openSpaces");
        Iterator<OpenSpace> iter = siteSurveyDomain.getRailModel().findAllOpenSpaces();
        while (iter.hasNext()) {
            openSpacesElement.appendChild(createOpenSpaceElement(iter.next()));
        }
    }

    private Element createOpenSpaceElement(OpenSpace openSpace) {
        Element openSpaceElement = new Element("openSpace");
        openSpaceElement.addAttribute(idAttribute(openSpace.getId()));
        // The same partArea constant is written for every open space, next to its outline area.
        openSpaceElement.addAttribute(doubleAttribute("partArea", DEFAULT_OPEN_SPACE_PART_AREA));
        openSpaceElement.appendChild(createAreaElement(openSpace.getArea()));
        return openSpaceElement;
    }

    private void writeRailPointOpenSpaceLinks() {
        Element linksElement = project.getFirstChildElement("railPointOpenSpaceLinks");
        Iterator<RailPointOpenSpaceLink> iter = siteSurveyDomain.getRailModel().findAllLinks();
        while (iter.hasNext()) {
            linksElement.appendChild(createLinkElement(iter.next()));
        }
    }

    private Element createLinkElement(RailPointOpenSpaceLink link) {
        Element element = new Element("link");
        // A link is a pure reference: the ids of one rail point and one open space, under
        // railPointId and openSpaceId.
        element.addAttribute(idAttribute("railPointId", link.getRailPoint().getId()));
        element.addAttribute(idAttribute("openSpaceId", link.getOpenSpace().getId()));
        return element;
    }

    private void writeAccessPoints() {
        Element accessPointsRoot = project.getFirstChildElement("accessPoints");
        CompositeAccessPointRepository accessPointRepository = siteSurveyDomain.getCompositeAccessPointRepository();
        Iterator<CompositeAccessPoint> iter = accessPointRepository.findAll();
        while (iter.hasNext()) {
            accessPointsRoot.appendChild(createAccessPointElement(iter.next()));
        }
    }

    /**
     * Writes position, id, name and description, then one radio child per radio in the order
     * getRadios returns them.
     */
    private Element createAccessPointElement(CompositeAccessPoint compositeAccessPoint) {
        Element result = new Element("accessPoint");
        addPositionAttributes(result, compositeAccessPoint.getPosition());
        result.addAttribute(idAttribute(compositeAccessPoint.getId()));
        String apName = compositeAccessPoint.getName();
        // Names that XOM accepts are written directly after their percent signs are escaped. Names
        // containing characters XOM rejects are written URL-encoded instead, so they are still
        // stored, in encoded form.
        if (shouldUrlEncode(apName)) {
            result.addAttribute(Attributes.urlEncodedAttribute("name", apName));
        } else {
            result.addAttribute(Attributes.nameAttribute(escapeUrlEncoding(apName)));
        }
        // The description is written unconditionally, without the encoding check applied to the
        // name.
        result.addAttribute(descriptionAttribute(compositeAccessPoint.getDescription()));
        for (Radio radio : compositeAccessPoint.getRadios()) {
            result.appendChild(createRadioElement(radio));
        }
        return result;
    }
    
    /**
     * Escapes the encoding marker in plain names: "Lab 5%" becomes "Lab 5%25", which a URL decoder
     * turns back into "Lab 5%". The percent sign has no regex meaning, so replaceAll acts as a
     * plain substitution here.
     */
    private String escapeUrlEncoding(String name) {
        // Encoding marker must be encoded, otherwise decoder will fail to notice name was encoded 
        return name.replaceAll("%", "%25");
    }
    
    /**
     * Probes XOM itself by building a throwaway Attribute with the text as its value. The fixed
     * attribute name is a legal XML name, so an IllegalDataException points at the value, for
     * example a character that XML does not allow.
     */
    private boolean shouldUrlEncode(String text) {
        try {
            new Attribute("just_something_to_keep_XOM_happy", text);
            return false;
        } catch (IllegalDataException e) {
            // If invalid characters encountered, do URL Encoding to accept them
            return true;
        }
    }
    
    /**
     * The type attribute tells a reader which attribute set follows. Simulated radios carry their
     * planning parameters; default radios carry an optional overriding channel plus measurement
     * children.
     */
    private Element createRadioElement(Radio radio) {
        Element result = new Element("radio");
        // SimulatedRadio is tested first, so an object that is both kinds is written as simulated.
        // A radio of neither kind yields a radio element with no attributes or children.
        if (radio instanceof SimulatedRadio) {
            result.addAttribute(stringAttribute("type", "simulated"));
            appendSimulatedRadioAttributes(result, (SimulatedRadio) radio);
        } else if (radio instanceof DefaultRadio){
            result.addAttribute(stringAttribute("type", "default"));
            DefaultRadio defaultAccessPoint = (DefaultRadio) radio;
            appendDefaultRadioAttributes(result, defaultAccessPoint);
            // Only default radios get measurement children, and the shared factory builds them.
            appendAccessPointMeasurementElements(defaultAccessPoint, result, accessPointMeasurementElementXmlFactory);
        }
        
        return result;
    }

    private void appendDefaultRadioAttributes(Element element, DefaultRadio accessPoint) {
        ChannelConfiguration channelConfiguration = accessPoint.getChannelConfiguration();
        // Only an overriding channel configuration produces an attribute. Any other configuration
        // leaves the radio element without channel information.
        if (channelConfiguration instanceof OverridingChannelConfiguration) {
            OverridingChannelConfiguration overridingConfiguration = (OverridingChannelConfiguration)channelConfiguration;
            element.addAttribute(Attributes.channelAttribute("overridingChannel", overridingConfiguration.getChannel()));
        }
    }

    private void appendSimulatedRadioAttributes(Element element, SimulatedRadio simulatedAccessPoint) {
        Power transmitPower = simulatedAccessPoint.getTransmitPower();
        // Transmit power is written in milliwatts and left out when unknown.
        if (transmitPower.isKnown()) {
            element.addAttribute(doubleAttribute("transmitPower", transmitPower.toMilliWatts()));
        }
        Channel channel = simulatedAccessPoint.getChannel();
        if (!UnknownChannel.INSTANCE.equals(channel)) {
            element.addAttribute(channelAttribute(channel));
        }
        // The antenna is referenced by the numeric id of its type, which must match an antennaType
        // element written by buildAntennas.
        element.addAttribute(idAttribute("antennaId", simulatedAccessPoint.getAntennaType().getId().toLong()));
        // The direction is written only for directional antenna types; other types get no
        // antennaDirection attribute.
        if (simulatedAccessPoint.getAntennaType().isDirectional()) {
            element.addAttribute(doubleAttribute("antennaDirection", simulatedAccessPoint.getAntennaDirection()));
        }
        WlanBand band = simulatedAccessPoint.getWlanBand();
        if (band != WlanBand.UNKNOWN) {
            element.addAttribute(wlanBandAttribute(band));
        }
        // Tilt and height are written unconditionally, whatever the band.
        element.addAttribute(doubleAttribute("antennaTilt", simulatedAccessPoint.getAntennaTilt()));
        element.addAttribute(lengthAttribute("antennaHeight", simulatedAccessPoint.getAntennaHeight()));
        
        // Extension channel, spatial stream count, greenfield and short guard interval are 802.11n
        // settings. They are written only for band N and dropped for every other band, even if
        // set.
        if (WlanBand.N.equals(band)) {
            Channel extensionChannel = simulatedAccessPoint.getExtensionChannel();
            if (!UnknownChannel.INSTANCE.equals(extensionChannel)) {
                element.addAttribute(channelAttribute("extensionChannel", extensionChannel));
            }
            // These three use raw XOM attributes, giving plain Java integer text and true/false
            // text.
            element.addAttribute(new Attribute("spatialStreamCount", Integer.toString(simulatedAccessPoint.getSpatialStreamCount())));
            element.addAttribute(new Attribute("greenfield", Boolean.toString(simulatedAccessPoint.isGreenField())));
            element.addAttribute(new Attribute("sgi", Boolean.toString(simulatedAccessPoint.isShortGuardInterval())));
        }
        
    }

    private void appendAccessPointMeasurementElements(
            DefaultRadio accessPoint,
            Element element,
            AccessPointMeasurementElementXmlFactory accessPointMeasurementElementXmlFactory) {
        // Measurements are appended in list order, after the radio's attributes.
        List<AccessPointMeasurement> measurements = accessPoint.listAccessPointMeasurements();
        for (AccessPointMeasurement measurement : measurements) {
            element.appendChild(accessPointMeasurementElementXmlFactory.createAccessPointMeasurementElement(measurement));
        }
    }

    /**
     * Creates xml definition of the antennas.
     */
    private void buildAntennas() {
        // Radios refer to the antenna types written here through their antennaId attribute.
        Element antennasRoot = project.getFirstChildElement("antennaTypes");
        Iterator<AntennaType> antennaIter = siteSurveyDomain.getAntennaTypeRepository().findAll();
        while (antennaIter.hasNext()) {
            AntennaType antenna = antennaIter.next();
            antennasRoot.appendChild(createAntennaElement(antenna));
        }
    }
    
    private Element createAntennaElement(AntennaType antennaType) {
        Element element = new Element("antennaType");
        element.addAttribute(idAttribute(antennaType.getId()));
        element.addAttribute(nameAttribute(antennaType.getName()));
        element.addAttribute(new Attribute("directional", Boolean.toString(antennaType.isDirectional())));
        // Types equal to the repository's default antenna type are flagged default="true"; the
        // rest carry no default attribute at all.
        if(siteSurveyDomain.getAntennaTypeRepository().getDefaultAntennaType().equals(antennaType)) {
            element.addAttribute(new Attribute("default", "true"));
        }
        
        // The horizontal gain pattern goes under hplane and the elevation pattern under eplane.
        // Both children are always present, even when a pattern has no samples.
        Element hplaneElement = new Element("hplane");
        Element eplaneElement = new Element("eplane");
        
        element.appendChild(hplaneElement);
        element.appendChild(eplaneElement);
        
        for (Gain gain : antennaType.getHorizontalGains()) {
            hplaneElement.appendChild(createGainElement(gain));
        }
        
        for (Gain gain : antennaType.getElevationGains()) {
            eplaneElement.appendChild(createGainElement(gain));
        }
        
        // Frequency band, vendor and model are each optional. Each is written only when it is not
        // its unknown singleton.
        if (!FrequencyBand.UNKNOWN.equals(antennaType.getFrequencyBand())) {
            element.addAttribute(new Attribute("frequencyBand", antennaType.getFrequencyBand().getName()));
        }
        
        AccessPointVendorModel accessPointVendorModel = antennaType.getAccessPointVendorModel();
        if (!UnknownAccessPointVendor.INSTANCE.equals(accessPointVendorModel.getVendor())) {
            element.addAttribute(new Attribute("vendor", accessPointVendorModel.getVendor().getVendor()));
        }
        
        if (!UnknownAccessPointModel.INSTANCE.equals(accessPointVendorModel.getModel())) {
            element.addAttribute(new Attribute("model", accessPointVendorModel.getModel().getModel()));
        }
        

        return element;
    }

    /**
     * Each gain sample is an angle in degrees and a gain in dBi, formatted with Double.toString,
     * for example angle="90.0" dbi="-3.5".
     */
    private Element createGainElement(Gain gain) {
        Element gainElement = new Element("gain");
        gainElement.addAttribute(new Attribute("angle", Double.toString(gain.getAngleInDegrees())));
        gainElement.addAttribute(new Attribute("dbi", Double.toString(gain.getDBi())));
        return gainElement;
    }
    
    private void writeSurveyGroups() {
        Element surveyGroupsElement = project.getFirstChildElement("surveyGroups");
        
        // The two group elements are looked up by XPath on systemId. createProjectElement always
        // adds them, so get(0) finds one of each.
        Element trainingGroupElement = (Element) surveyGroupsElement.query("group[@systemId='TRAINING']").get(0);
        Element testGroupElement = (Element) surveyGroupsElement.query("group[@systemId='TESTING']").get(0);

        Iterator<Survey> iter = siteSurveyDomain.getSurveyRepository().findAll();
        while (iter.hasNext()) {
            Survey survey = iter.next();
            // The two flags are checked independently, so a survey can appear in both groups, in
            // one, or in neither; only its id is written.
            if (survey.isTrainingData()) {
                trainingGroupElement.appendChild(createEntityRef(survey.getId()));
            }
            if (survey.isTestingData()) {
                testGroupElement.appendChild(createEntityRef(survey.getId()));
            }
        }
    }

    private void writeReferencePointsAndProjections() {
        Element referencePointsElement = project.getFirstChildElement("referencePoints");
        Element mapProjectionsElement = project.getFirstChildElement("mapProjections");
        
        // Each alignment axis yields one referencePoint element, plus one mapProjection element
        // per map position that points back to it through pointId.
        Iterator<AlignmentAxis> allPoints = siteSurveyDomain.getAlignmentAxisRepository().findAll();
        while (allPoints.hasNext()) {
            AlignmentAxis alignmentAxis = allPoints.next();
            referencePointsElement.appendChild(createReferencePointElement(alignmentAxis));
            
            Iterator<Position> allPositions = alignmentAxis.allMapPositions();
            while (allPositions.hasNext()) {
                Position position = allPositions.next();
                mapProjectionsElement.appendChild(createMapProjectionElement(alignmentAxis, position));
            }
        }
    }
    
    private Element createReferencePointElement(AlignmentAxis alignmentAxis) {
        Element element = new Element("referencePoint");
        element.addAttribute(idAttribute(alignmentAxis.getId()));
        element.addAttribute(nameAttribute(alignmentAxis.getName()));
        return element;
    }

    /**
     * pointId ties the projection to its referencePoint; the position attributes place it on a
     * map.
     */
    private Element createMapProjectionElement(AlignmentAxis alignmentAxis, Position position) {
        Element element = new Element("mapProjection");
        element.addAttribute(idAttribute("pointId", alignmentAxis.getId()));
        addPositionAttributes(element, position);
        return element;
    }

    private void writeBuildings() {
        Element buildingsElement = project.getFirstChildElement("buildings");
        Iterator<Building> allBuildings = siteSurveyDomain.getBuildingRepository().findAll();
        while (allBuildings.hasNext()) {
            Building building = allBuildings.next();
            buildingsElement.appendChild(createBuildingElement(building));
        }
    }
    
    private Element createBuildingElement(Building building) {
        Element e = new Element("building");
        e.addAttribute(idAttribute(building.getId()));
        e.addAttribute(nameAttribute(building.getName()));
        // Floors are written in the order Elements.of yields them from the building.
        for (Floor floor : Elements.of(building.getFloors())) {
            e.appendChild(createFloorElement(floor));
        }
        return e;
    }
    
    private Element createFloorElement(Floor floor) {
        Element floorElement = new Element("floor");
        Length height = floor.getHeight();
        // An unknown height is detected by equality with a fresh UnknownLength, so this relies on
        // value equality of Length, not on identity.
        if (!new UnknownLength().equals(height)) {
            floorElement.addAttribute(lengthAttribute("height", height));
        }
        
        FloorType floorType = floor.getFloorType();
        // A floor with a type records both the type id and that type's attenuation, copied in dB
        // per metre. A null type writes neither.
        if (floorType != null) {
            floorElement.addAttribute(idAttribute("floorTypeId", floorType.getId()));
            floorElement.addAttribute(doubleAttribute("floorAttenuation", floorType.getFloorAttenuation().todBPerMeter()));
        }
        
        Map map = floor.getMap();
        // Both null and the NullMap placeholder mean no map, and in either case no mapReference
        // child is added.
        if (map != null && !(map instanceof NullMap)) {
            Element mapElement = new Element("mapReference");
            mapElement.addAttribute(idAttribute("mapId", map.getId()));
            floorElement.appendChild(mapElement);
        }
        return floorElement;
    }
    
    private void writeWallTypes() {
        Element wallTypesElement = project.getFirstChildElement("wallTypes");
        WallTypeRepository wallTypeRepository = siteSurveyDomain.getWallTypeRepository();
        Iterator<WallType> iter = wallTypeRepository.findAll();
        while (iter.hasNext()) {
            WallType wallType = iter.next();
            wallTypesElement.appendChild(createWallTypeElement(wallType));
        }
    }
    
    private Element createWallTypeElement(WallType wallType) {
        Element element = new Element("wallType");
        element.addAttribute(idAttribute(wallType.getId()));
        // Wall type names are localizable: the display name is always written, and the key only
        // when it is present.
        LocalizableName name = wallType.getName();
        element.addAttribute(nameAttribute(name.getDisplayName()));
        if (name.getKey() != null) {
            element.addAttribute(new Attribute("key", name.getKey()));
        }
        // Colour, attenuation and width in metres follow; wall segments refer to these types by
        // id.
        element.addAttribute(colorAttribute(wallType.getColor()));
        element.addAttribute(attenuationAttribute(wallType.getAttenuation()));
        element.addAttribute(doubleAttribute("width", wallType.getWidth().toMetres()));
        return element;
    }

    private void writeWallPoints() {
        WallPointRepository wallPointRepository = siteSurveyDomain.getWallPointRepository();
        Element wallPointsRoot = project.getFirstChildElement("wallPoints");
        Iterator<WallPoint> iter = wallPointRepository.findAll();
        while (iter.hasNext()) {
            wallPointsRoot.appendChild(createWallPointElement(iter.next()));
        }
    }

    private Element createWallPointElement(WallPoint wallPoint) {
        Element element = new Element("wallPoint");
        element.addAttribute(idAttribute(wallPoint.getId()));
        // Wall segments refer to these points by id; the position attributes hold the geometry.
        addPositionAttributes(element, wallPoint.getPosition());
        return element;
    }

    private void writeWallSegments() {
        WallSegmentRepository wallSegmentRepository = siteSurveyDomain.getWallSegmentRepository();
        Element wallSegmentsRoot = project.getFirstChildElement("wallSegments");
        Iterator<WallSegment> iter = wallSegmentRepository.findAll();
        while (iter.hasNext()) {
            wallSegmentsRoot.appendChild(createWallSegmentElement(iter.next()));
        }
    }
    
    private Element createWallSegmentElement(WallSegment wallSegment) {
        Element element = new Element("wallSegment");
        element.addAttribute(idAttribute(wallSegment.getId()));
        // A segment whose type is the UnknownWallType singleton gets no type attribute. Any other
        // type is referenced by its id.
        if (!UnknownWallType.INSTANCE.equals(wallSegment.getType())) {
            element.addAttribute(idAttribute("type", wallSegment.getType().getId()));
        }
        element.addAttribute(idAttribute("p1", wallSegment.getP1().getId()));
        element.addAttribute(idAttribute("p2", wallSegment.getP2().getId()));
        return element;
    }

    private void writeAccessPointReplacements() {
        // Replacement infos come as a list from the domain rather than as a repository iterator,
        // and are written in list order.
        List<AccessPointReplacementInfo> replacementInfos = siteSurveyDomain.getAccessPointReplacementInfos();
        Element replacementsElement = project.getFirstChildElement("accessPointReplacements");
        
        for (AccessPointReplacementInfo info : replacementInfos) {
            replacementsElement.appendChild(createAccessPointReplacementElement(info));
        }
    }

    private Node createAccessPointReplacementElement(AccessPointReplacementInfo info) {
        Element replacement = new Element("accessPointReplacement");
        
        // Both MAC addresses and the vendor are written in their own toString form.
        replacement.addAttribute(stringAttribute("oldMac", info.getOldMac().toString()));
        replacement.addAttribute(stringAttribute("newMac", info.getNewMac().toString()));
        String string = "matchingMask";
        long matchingMask = info.getMatchingMask();
        // The mask is written as uppercase hex with no prefix or leading zeros: 0xFFFFFF000000L
        // becomes "FFFFFF000000" and 255 becomes "FF". A negative mask comes out in its full
        // 16-digit two's-complement form.
        replacement.addAttribute(stringAttribute(string, Long.toHexString(matchingMask).toUpperCase()));
        replacement.addAttribute(stringAttribute("vendor", info.getVendor().toString()));
        
        return replacement;
    }

    private void writeRequirements() {
        RequirementRepository requirementsRepository = siteSurveyDomain.getRequirementsRepository();
        Element requirementsElement = project.getFirstChildElement("requirements");
        
        Iterator<Requirement> iter = requirementsRepository.findAll();
        while (iter.hasNext()) {
            requirementsElement.appendChild(createRequirementElement(iter.next()));
        }
    }
    
    /**
     * Child order is fixed: non-ping criteria, then one ping element if any ping criteria exist,
     * then networkLoad, adapter and noiseType.
     */
    private Element createRequirementElement(Requirement requirement) {
        Element element = new Element("requirement");
        element.addAttribute(idAttribute(requirement.getId()));
        LocalizableName name = requirement.getName();
        if (name.getKey() != null) {
            element.addAttribute(new Attribute("key", name.getKey()));
        }
        element.addAttribute(nameAttribute(name.getDisplayName()));
        
        RequirementRepository requirementsRepository = siteSurveyDomain.getRequirementsRepository();
        // The default requirement is flagged by equality with the repository's default.
        if (requirement.equals(requirementsRepository.getDefaultRequirement()))  {
            element.addAttribute(new Attribute("default", "true"));
        }
        
        // Ping criteria are held back so they can be grouped under a single ping element after all
        // other criteria. Both groups keep their iteration order.
        List<RequirementCriterion<?>> pingCriteria = new ArrayList<RequirementCriterion<?>>();
        Iterator<RequirementCriterion<?>> iter = requirement.allCriteria();
        while (iter.hasNext()) {
            RequirementCriterion<?> next = iter.next();
            if (isPingCriterion(next)) {
                pingCriteria.add(next);
            } else {
                element.appendChild(createCriterionElement(next));
            }
        }        
        
        // When there are no ping criteria, no empty ping element is written.
        if (!pingCriteria.isEmpty()) {
            Element pingElement = new Element("ping");
            appendPingCriteriaInto(pingElement, pingCriteria);
            element.appendChild(pingElement);
        }
        
        Element networkLoadElement = new Element("networkLoad");
        networkLoadElement.addAttribute(new Attribute("value", requirement.getNetworkLoad().toString()));
        element.appendChild(networkLoadElement);
        Element adapterElement = new Element("adapter");
        adapterElement.addAttribute(nameAttribute(requirement.getAdapter().getName()));
        element.appendChild(adapterElement);
        
        Element noiseTypeElement = new Element("noiseType");
        noiseTypeElement.addAttribute(new Attribute("value", requirement.getNoiseType().getSerializableName()));
        element.appendChild(noiseTypeElement);
        
        return element;
    }

    /**
     * Composite packet-loss criteria become compositeCriterion elements, whose activeCriterion is
     * the composite's type and whose children are its member criteria. ping_rtt criteria are
     * written as plain criterion elements.
     */
    private void appendPingCriteriaInto(Element pingElement, List<RequirementCriterion<?>> pingCriteria) {
        for (RequirementCriterion<?> eachCriterion : pingCriteria) {
            if (eachCriterion instanceof CompositePacketLossRequirementCriterion) {
                Element compositeCriterion = new Element("compositeCriterion");
                CompositePacketLossRequirementCriterion<?> composite = (CompositePacketLossRequirementCriterion<?>)eachCriterion;
                compositeCriterion.addAttribute(new Attribute("activeCriterion", composite.getType()));
                for (RequirementCriterion<?> each : composite.listCriterions()) {
                    compositeCriterion.appendChild(createCriterionElement(each));
                }
                pingElement.appendChild(compositeCriterion);
            }
            if (eachCriterion.getType().equals("ping_rtt")) {
                pingElement.appendChild(createCriterionElement(eachCriterion));
            }
        }
    }

    /**
     * Must accept only criteria that appendPingCriteriaInto writes. A criterion accepted here but
     * matched by neither branch there would be missing from the output.
     */
    private boolean isPingCriterion(RequirementCriterion<?> next) {
        return next instanceof CompositePacketLossRequirementCriterion || next.getType().equals("ping_rtt");
    }

    /**
     * type, function and value are written as strings, and each parameter becomes a child element
     * in iterator order.
     */
    private Element createCriterionElement(RequirementCriterion<?> criterion) {
        Element criterionElement = new Element("criterion");
        criterionElement.addAttribute(stringAttribute("type", criterion.getType()));
        criterionElement.addAttribute(stringAttribute("function", criterion.getFunction()));
        criterionElement.addAttribute(stringAttribute("value", criterion.valueAsString()));

        Iterator<Parameter> iter = criterion.parameters();
        while (iter.hasNext()) {
            criterionElement.appendChild(createParameterElement(iter.next()));
        }
        return criterionElement;
    }

    private Element createParameterElement(Parameter parameter) {
        Element element = new Element("parameter");
        element.addAttribute(stringAttribute("type", parameter.getType()));
        String function = parameter.getFunction();
        // A parameter's function is optional and omitted when null, while type and value are
        // always written.
        if (function != null) {
            element.addAttribute(stringAttribute("function", function));
        }
        element.addAttribute(stringAttribute("value", parameter.getValue()));
        return element;
    }
    
    private void writeFloorTypes() {
        FloorTypeRepository floorTypeRepository = siteSurveyDomain.getFloorTypeRepository();
        Element floorTypesElement = project.getFirstChildElement("floorTypes");
        Iterator<FloorType> iter = floorTypeRepository.findAll();
        while (iter.hasNext()) {
            floorTypesElement.appendChild(createFloorTypeElement(iter.next()));
        }
    }

    private Element createFloorTypeElement(FloorType floorType) {
        Element element = new Element("floorType");
        // Unlike most sections, id, name and attenuation here are built as raw XOM attributes with
        // string concatenation. The attenuation is Java's default double text in dB per metre, for
        // example "12.5".
        element.addAttribute(new Attribute("id", "" + floorType.getId().toLong()));
        LocalizableName name = floorType.getName();
        if (name.getKey() != null) {
            element.addAttribute(new Attribute("key", name.getKey()));
        }
        element.addAttribute(new Attribute("name", name.getDisplayName()));
        element.addAttribute(new Attribute("attenuationPerMeter", "" + floorType.getFloorAttenuation().todBPerMeter()));
        
        // The default floor type is matched by reference identity with Floor.getDefaultFloorType,
        // not by equals, so only that exact instance is flagged.
        if (Floor.getDefaultFloorType() == floorType) {
            element.addAttribute(new Attribute("default", "true"));
        }
        
        return element;
    }

    /**
     * An area records its map id and its outline points in iterator order. Zones, open spaces and
     * coverage areas all share this format.
     */
    private Element createAreaElement(Area area) {
        Element areaElement = new Element("area");
        areaElement.addAttribute(idAttribute("mapId", area.getMap().getId()));
        Iterator<AreaPoint> iter = area.areaPointIterator();
        while (iter.hasNext()) {
            areaElement.appendChild(createPointElement(iter.next().getPoint()));
        }
        return areaElement;
    }

    /**
     * Each point keeps x and y as double attributes.
     */
    private Element createPointElement(Point<Double> point) {
        Element pointElement = new Element("point");
        pointElement.addAttribute(doubleAttribute("x", point.getX()));
        pointElement.addAttribute(doubleAttribute("y", point.getY()));
        return pointElement;
    }
    
    /**
     * Entity references carry only an id; survey groups use them to point at surveys.
     */
    private Element createEntityRef(ID id) {
        Element element = new Element("entityRef");
        element.addAttribute(idAttribute(id));
        return element;
    }

    private void writeMyAccessPoints() {
        Element myAccessPointsElement = project.getFirstChildElement("myAccessPoints");
        
        // Only membership is stored: each member becomes an ap element holding the id of an access
        // point from the accessPoints section.
        AccessPointsGroup group = siteSurveyDomain.getMyAccessPointsGroup();
        List<CompositeAccessPoint> members = group.listMembers();
        for (CompositeAccessPoint each : members) {
            Element element = new Element("ap");
            element.addAttribute(idAttribute(each.getId()));
            myAccessPointsElement.appendChild(element);
        }
    }
    
    private void writeInfraredTransmitters() {
        Element infraredTransmittersElement = project.getFirstChildElement("infraredTransmitters");
        
        // Each transmitter is written inline with its id, identifier string and position, with no
        // separate creation method.
        List<InfraredTransmitter> irTransmitters = siteSurveyDomain.getInfraredTransmitterRepository().listAll();
        for (InfraredTransmitter infraredTransmitter : irTransmitters) {
            Element element = new Element("infraredTransmitter");
            element.addAttribute(idAttribute(infraredTransmitter.getId()));
            element.addAttribute(stringAttribute("infraredIdentifier", infraredTransmitter.getIdentifier()));
            addPositionAttributes(element, infraredTransmitter.getPosition());
            infraredTransmittersElement.appendChild(element);
        }
        
    }
    
    private void writeCoverageAreas() {
        Element coverageAreas = project.getFirstChildElement("coverageAreas");
        
        // Coverage areas are the last section filled, and each one wraps a single area element.
        for (CoverageArea each : Elements.of(siteSurveyDomain.getCoverageAreaRepository().findAll())) {
            Element element = new Element("coverageArea");
            element.addAttribute(idAttribute(each.getId()));
            element.appendChild(createAreaElement(each.getArea()));
            coverageAreas.appendChild(element);
        }
        
    }

}
