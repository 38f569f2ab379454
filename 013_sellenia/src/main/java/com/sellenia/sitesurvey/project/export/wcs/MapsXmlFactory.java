/*
 * Builds the Maps element of a WCS export. It holds a single site with one Building element per
 * building that has floors, and each Building holds Floor elements with image info, dimensions, a
 * zero position, wall obstacles and planned access points. The site and each building also get a
 * Dimension sized to their largest map. Maps that belong to no building are gathered into one
 * synthetic untitled building, appended after the real ones. Lengths are converted from map pixels
 * to meters through each map's scale and written in feet.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.accesspoint.WallService;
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

import java.util.Collection;

import nu.xom.Attribute;
import nu.xom.Element;

public class MapsXmlFactory implements XmlFactory {

  /**
   * Name given to the synthetic building that holds maps outside any building; it is looked up
   * once from the message bundle.
   */
  public static final String DUMMY_BUILDING_NAME = Messages.getString(
      "CiscoWcsExport.UntitledBuilding");

  private final SiteSurveyDomain domain;
  private final WallService wallService;
  private final String siteName;
  private final WcsAntennaTypesMapping wcsAntennaTypesMapping;

  public MapsXmlFactory(SiteSurveyDomain domain, WallService wallService,
      String siteName, AntennaTypeSource antennaTypeSource) {

    this.domain = domain;
    this.wallService = wallService;
    this.siteName = siteName;
    wcsAntennaTypesMapping = new DefaultWcsAntennaTypesMapping(
        antennaTypeSource);
  }

  @Override
  public void addChildTo(Element parent) {
    Element mapsElement = WcsUtil.element("Maps");
    parent.appendChild(mapsElement);

    Element siteElement = WcsUtil.element("Site");
    mapsElement.appendChild(siteElement);
    siteElement.addAttribute(new Attribute("name", siteName));
    // The export describes one site, so its ID is fixed.
    siteElement.addAttribute(new Attribute("uniqueId", "site-0"));
    addDimensionElement(Elements.of(domain.getMapRepository().findAll()), siteElement);

    for (Building building : Elements.of(domain.getBuildingRepository().findAll())) {
      addBuildingWithFloors(building, wallService,
          domain.getAccessPointRepository(), siteElement);
    }
    // Maps that are in no building would otherwise be left out of the export.
    Collection<Map> mapsWithoutBuilding =
        domain.getBuildingRepository().mapsNotInAnyBuilding(
            domain.getMapRepository().listAll());
    if (!mapsWithoutBuilding.isEmpty()) {
      Building building =
          createBuildingForBuildinglessMaps(mapsWithoutBuilding,
              domain.getBuildingRepository(), domain.getFloorRepository());
      addBuildingWithFloors(building, wallService,
          domain.getAccessPointRepository(), siteElement);
    }
  }

  private void addBuildingDimensionElement(Building building,
      Element buildingElement) {

    addDimensionElement(building.getAllMaps(), buildingElement);
  }

  private void addDimensionElement(Iterable<Map> maps, Element parent) {

    // Both start as unknown and are replaced whenever a map's length is above the current one. The
    // height passed on is always unknown, so the site and building Dimension elements carry no
    // height attribute.
    Length longestWidth = UnknownLength.getInstance();
    Length longestHeight = UnknownLength.getInstance();
    for (Map map : maps) {
      // Example: a 1000-pixel-wide map at a scale where 50 pixels make a meter gives 20 m, which
      // becomes the width if no earlier map was wider.
      Length length = map.getScale().fromPixelsToMeter(map.getWidth());
      if (longestWidth == null || length.isAbove(longestWidth)) {
        longestWidth = length;
      }
      length = map.getScale().fromPixelsToMeter(map.getHeight());
      if (longestHeight == null || length.isAbove(longestHeight)) {
        longestHeight = length;
      }
    }
    Length defaultHeight = UnknownLength.getInstance();
    parent.appendChild(createDimensionElement(longestWidth, longestHeight,
        defaultHeight));
  }

  private Element createImageInfoElement(Floor floor) {

    Element imageInfo = WcsUtil.element("ImageInfo");
    imageInfo.addAttribute(new Attribute("imageName",
        WcsUtil.createMapImageFileName(floor.getMap())));
    imageInfo.addAttribute(new Attribute("imageType",
        ImageTypeVisitor.getImageType(floor.getMap().getImageResource())));
    return imageInfo;
  }

  private Element createDimensionElement(Length width, Length length,
      Length height) {

    Element dimensionElement = WcsUtil.element("Dimension");
    dimensionElement.addAttribute(
        new Attribute("width", Double.toString(width.toFeet())));
    dimensionElement.addAttribute(
        new Attribute("length", Double.toString(length.toFeet())));
    // Height is optional; an unknown length leaves the attribute out instead of writing a number.
    if (height.isKnown()) {
      dimensionElement.addAttribute(
          new Attribute("height", Double.toString(height.toFeet())));
    }
    return dimensionElement;
  }

  /**
   * Every floor is placed at the origin.
   */
  private Element createPositionElement() {

    Element positionElement = WcsUtil.element("Position");
    positionElement.addAttribute(
        new Attribute("xCoordinate", Double.toString(0.0d)));
    positionElement.addAttribute(
        new Attribute("yCoordinate", Double.toString(0.0d)));
    positionElement.addAttribute(
        new Attribute("zCoordinate", Double.toString(0.0d)));
    return positionElement;
  }

  private boolean isEmptyBuilding(Building building) {
    return building.getNumberOfFloors() == 0;
  }

  /**
   * Floors whose map is the null map are skipped, so they get no Floor element.
   */
  private Iterable<Floor> floorsWithMap(Building building) {
    final Specification<Floor> specification = new Specification<Floor>() {
      @Override
      public boolean matches(Floor floor) {
        return !floor.getMap().isNull();
      }
    };
    return Elements.of(
        new FilteringIterator(building.getFloors(), specification));
  }

  private void addBuildingWithFloors(Building building,
      WallService wallService, AccessPointRepository accessPointRepository,
      Element parent) {

    // A building without floors produces no element at all.
    if (isEmptyBuilding(building)) {
      return;
    }

    Element buildingElement = WcsUtil.element("Building");
    // noFloors counts every floor of the building, including those skipped for lacking a map, so
    // it can exceed the number of Floor elements.
    buildingElement.addAttribute(
        new Attribute("noFloors", Integer.toString(building.getNumberOfFloors())));
    buildingElement.addAttribute(new Attribute("uniqueId", "building-" +
        building.getId().toParseableString()));
    buildingElement.addAttribute(new Attribute("name", building.getName()));
    buildingElement.addAttribute(new Attribute("noBasements", "0"));
    parent.appendChild(buildingElement);
    addBuildingDimensionElement(building, buildingElement);
    // Levels are numbered from 1, in iteration order, over floors that have a map; for example,
    // floors A, B (no map) and C become levels 1 and 2.
    int level = 1;
    for (Floor floor : floorsWithMap(building)) {
      Element floorElement = WcsUtil.element("Floor");
      buildingElement.appendChild(floorElement);

      Map map = floor.getMap();
      floorElement.addAttribute(new Attribute("name", map.getName()));
      floorElement.addAttribute(
          new Attribute("uniqueId", WcsUtil.createFloorIdFrom(map)));
      floorElement.addAttribute(
          new Attribute("level", Integer.toString(level++)));

      floorElement.appendChild(createImageInfoElement(floor));
      Scale scale = map.getScale();
      floorElement.appendChild(createDimensionElement(
          scale.fromPixelsToMeter(map.getWidth()),
          scale.fromPixelsToMeter(map.getHeight()), floor.getHeight()));
      floorElement.appendChild(createPositionElement());

      // Walls and access points are placed using this floor's scale and height, and are appended
      // after the image, dimension and position children.
      WcsWallObstacleMapper.appendObstacleElementsFor(floorElement, map,
          scale, floor.getHeight(), wallService);

      WcsAccessPointMapper.appendPlannedAccessPoints(floorElement, map,
          accessPointRepository, floor.getHeight(), wcsAntennaTypesMapping);
    }
  }

  private Building createBuildingForBuildinglessMaps(
      Collection<Map> buildingLessMaps, BuildingRepository buildingRepository,
      FloorRepository floorRepository) {

    // Each map becomes one floor with a fresh ID, added in the collection's iteration order.
    Building building = new Building(DUMMY_BUILDING_NAME);

    for (Map map : buildingLessMaps) {
      Floor floor = new Floor(new ID(), building);
      floor.setMap(map);
      building.addFloor(floor);
    }

    return building;
  }
}
