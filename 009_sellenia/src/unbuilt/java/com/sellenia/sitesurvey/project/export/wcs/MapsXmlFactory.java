/*
 * Builds the Maps/Site part of the WCS XML from the survey domain. It writes one site element
 * whose dimension covers the largest map, then a Building element per repository building. If some
 * maps belong to no building, it adds one placeholder building with a floor per such map. Each
 * floor gets image info, a dimension, a zero position, wall obstacles and planned access points;
 * WcsWallObstacleMapper and WcsAccessPointMapper produce the last two. The antenna mappings are
 * built once in the constructor and shared by all floors.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.support.WallService;

import java.util.Collection;

import nu.xom.Attribute;
import nu.xom.Element;

public class MapsXmlFactory implements XmlFactory {

    /**
     * Name of the placeholder building, read from localized messages when the class loads.
     */
    public static final String DUMMY_BUILDING_NAME = Messages.getString("CiscoWcsExport.UntitledBuilding");
    private final SiteSurveyDomain domain;
    private final WallService wallService;
    private final String siteName;
    private final WcsAntennaTypesMapping wcsAntennaTypesMapping;

    public MapsXmlFactory( SiteSurveyDomain domain, WallService wallService, String siteName, AntennaTypeSource antennaTypeSource) {
        this.domain = domain;
        this.wallService = wallService;
        this.siteName = siteName;
        // The mapping snapshot is taken here, so antenna types added to the source later are not
        // seen by this factory.
        this.wcsAntennaTypesMapping = new DefaultWcsAntennaTypesMapping(antennaTypeSource);
    }

    @Override
    public void addChildTo(Element parent) {
        Element maps = WcsUtil.element("Maps");
        parent.appendChild(maps);
        Element site = WcsUtil.element("Site");
        maps.appendChild(site);
        site.addAttribute(new Attribute("name", siteName));
        // The site id is fixed, as only one site element is written per call.
        site.addAttribute(new Attribute("uniqueId", "site-0"));
        // The site dimension covers every map in the repository, including maps that belong to no
        // building.
        addDimensionElement(Elements.of(domain.getMapRepository().findAll()), site);
        
        for (Building building : Elements.of(domain.getBuildingRepository().findAll())) {
            addBuildingWithFloors(building, wallService, domain.getAccessPointRepository(),site);
        }
        
        // Maps without a building are exported under a generated placeholder building
        Collection<Map> buildinglessMaps = domain.getBuildingRepository().mapsNotInAnyBuilding(domain.getMapRepository().listAll());
        // No placeholder building is written when every map belongs to a building.
        if (!buildinglessMaps.isEmpty()) {
            addBuildingWithFloors(createBuildingForBuildinglessMaps(buildinglessMaps, domain.getBuildingRepository(), domain.getFloorRepository()), wallService, domain.getAccessPointRepository(), site);
        }
    }

    private void addBuildingDimensionElement(Building building,
            Element parent) {
        // A building's dimension covers only its own maps.
        addDimensionElement(building.getAllMaps(), parent);
    }

    /**
     * Takes the largest width and the largest height separately, converting pixels to meters with
     * each map's own scale, so the two may come from different maps. For example, maps of 20 m ×
     * 50 m and 40 m × 10 m give 40 × 50. Both maxima start as the unknown length and are replaced
     * only by a value that isAbove them.
     */
    private void addDimensionElement(Iterable<Map> maps, Element parent) {
        Length maxWidth = UnknownLength.getInstance();
        Length maxHeight = UnknownLength.getInstance();
        for (Map map : maps) {
            Length width = map.getScale().fromPixelsToMeter(map.getWidth());
            if (maxWidth == null || width.isAbove(maxWidth)) {
                maxWidth = width;
            }
            Length height = map.getScale().fromPixelsToMeter(map.getHeight());
            
            if (maxHeight == null || height.isAbove(maxHeight)) {
                maxHeight = height;
            }
        }
        // The height passed is the unknown length, and createDimensionElement writes a height only
        // if isKnown holds.
        parent.appendChild(createDimensionElement(maxWidth, maxHeight, UnknownLength.getInstance()));
    }
    
    private Element createImageInfoElement(Floor floor) {
        Element imageInfo = WcsUtil.element("ImageInfo");
        // The name matches the entry that ImageExportPart writes under images/ for the same map.
        imageInfo.addAttribute(new Attribute("imageName", WcsUtil.createMapImageFileName(floor.getMap())));
        imageInfo.addAttribute(new Attribute("imageType", ImageTypeVisitor.getImageType(floor.getMap().getImageResource())));
        return imageInfo;
    }
    
    /**
     * Lengths are written in feet as Double.toString text; a 10 m width, for example, becomes
     * about 32.81. The height attribute is added only when the height is known.
     */
    private Element createDimensionElement(Length width, Length length,
            Length height) {
        Element dimension = WcsUtil.element("Dimension");
        dimension.addAttribute(new Attribute("width", Double.toString(width.toFeet())));
        dimension.addAttribute(new Attribute("length", Double.toString(length.toFeet())));
        if (height.isKnown()) {
            dimension.addAttribute(new Attribute("height", Double.toString(height.toFeet())));
        }
        return dimension;
    }

    /**
     * Every floor is placed at the building origin, written as 0.0 for x, y and z.
     */
    private Element createPositionElement() {
        Element position = WcsUtil.element("Position");
        position.addAttribute(new Attribute("xCoordinate", Double.toString(0.0)));
        position.addAttribute(new Attribute("yCoordinate", Double.toString(0.0)));
        position.addAttribute(new Attribute("zCoordinate", Double.toString(0.0)));
        return position;
    }
    
    /**
     * Only a building with no floors at all is skipped. A building whose floors all lack maps is
     * still written, with noFloors set and no Floor children.
     */
    private boolean isEmptyBuilding(Building building) {
        return building.getNumberOfFloors() == 0;
    }

    private Iterable<Floor> floorsWithMap(Building building) {
        return Elements.of(new FilteringIterator<Floor>(building.getFloors(), new Specification<Floor>(){
            @Override
            public boolean matches(Floor floor) {
                return !floor.getMap().isNull();
            }}));
    }

    private void addBuildingWithFloors(Building building, WallService wallService, AccessPointRepository r, Element parent) {
        if (isEmptyBuilding(building)) {
            return;
        }
        
        Element buildingElement = WcsUtil.element("Building");
        // noFloors counts every floor, including floors without a map that the loop below skips.
        buildingElement.addAttribute(new Attribute("noFloors", Integer.toString(building.getNumberOfFloors())));
        buildingElement.addAttribute(new Attribute("uniqueId", "building-"+building.getId().toParseableString()));
        buildingElement.addAttribute(new Attribute("name", building.getName()));
        buildingElement.addAttribute(new Attribute("noBasements", "0"));
        parent.appendChild(buildingElement);
        addBuildingDimensionElement(building, buildingElement);
        // Levels are numbered from 1 over floors that have a map, so a skipped floor leaves no
        // gap: floors A, one without a map, then B get levels 1 and 2.
        int level = 1;
        for (Floor floor : floorsWithMap(building)) {
            Element floorElement = WcsUtil.element("Floor");
            buildingElement.appendChild(floorElement);
            Map map = floor.getMap();
            floorElement.addAttribute(new Attribute("name", map.getName()));
            floorElement.addAttribute(new Attribute("uniqueId", WcsUtil.createFloorIdFrom(map)));
            floorElement.addAttribute(new Attribute("level", Integer.toString(level )));
            level++;
            floorElement.appendChild(createImageInfoElement(floor));
            Scale scale = map.getScale();
            // The floor's width and length come from its map's pixel size through the map's scale;
            // its height is the floor height, written only if known.
            floorElement.appendChild(createDimensionElement(scale.fromPixelsToMeter(map.getWidth()), scale.fromPixelsToMeter(map.getHeight()), floor.getHeight()));
            floorElement.appendChild(createPositionElement());
            
            // Obstacles and planned access points come after Position inside Floor, in the order
            // of these two calls.
            WcsWallObstacleMapper.appendObstacleElementsFor(floorElement, map, scale, floor.getHeight(), wallService);
            // Access points are selected by map, so only those positioned on this floor's map
            // appear here.
            WcsAccessPointMapper.appendPlannedAccessPoints(floorElement, map,r, floor.getHeight(), wcsAntennaTypesMapping);
        }
    }

    /**
     * Builds a placeholder building with the placeholder name in memory, adding one new floor with
     * a fresh ID per map, in the collection's iteration order.
     */
    private Building createBuildingForBuildinglessMaps(Collection<Map> buildinglessMaps, BuildingRepository buildingRepository, FloorRepository floorRepository) {
        Building building = new Building(DUMMY_BUILDING_NAME);
        for (Map map : buildinglessMaps) {
            Floor floor = new Floor(new ID(), building);
            floor.setMap(map);
            building.addFloor(floor);
        }
        return building;
        
    }
}
