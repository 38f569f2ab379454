/*
 * Produces a zip in a Cisco WCS interchange layout. The zip holds empty csvFiles/, images/ and
 * xmlDir/ directory entries, an xmlDir/project.xml describing one site with its buildings and
 * floors, and one image file per map under images/. Each floor element carries image info, metric
 * dimensions, a position, wall obstacles and planned access points; the last two are built by
 * WcsWallObstacleMapper and WcsAccessPointMapper. Maps that belong to no building are grouped
 * under a generated building named DUMMY_BUILDING_NAME, whose ids sit above the existing maximums.
 * The XML and the image entries both take their names from createMapImageFileName, so each
 * imageName attribute matches a stored file.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.model.xml.XmlUtil;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.UnknownLength;
import com.sellenia.survey.repository.Repository;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nu.xom.Attribute;
import nu.xom.Element;

public class CiscoWcsExport {

    public static final String DUMMY_BUILDING_NAME = "Untitled Building";
    public static final String NS = "http://importexport.cisco.com/1.0";

    /**
     * Each call uses a fresh instance. The zip stream is closed at the end, which also closes the
     * caller's out stream.
     */
    public static void exportToStream(WallService wallService,
        SiteSurveyDomain domain,
        OutputStream out,
        String siteName) throws IOException {
        new CiscoWcsExport().doExport(wallService,
            siteName,
            domain,
            out);
    }

    private void doExport(WallService wallService,
        String siteName,
        SiteSurveyDomain domain,
        OutputStream out) throws IOException {
        // Each putNextEntry closes the previous entry, so the three names ending in "/" become
        // empty directory entries. xmlDir/ is still open when addXml opens its own entry.
        ZipOutputStream zout = new ZipOutputStream(out);
        zout.putNextEntry(new ZipEntry("csvFiles/"));
        zout.putNextEntry(new ZipEntry("images/"));
        zout.putNextEntry(new ZipEntry("xmlDir/"));

        addXml(zout,
            wallService,
            domain,
            siteName);
        // Images are written for every map in the map repository, including those placed in the
        // generated building.
        for (Map each : Elements.of(domain.getMapRepository().findAll()))
            addMap(zout, each);

        // close finishes the zip archive and closes the stream passed to exportToStream.
        zout.closeEntry();
        zout.close();
    }

    private void addXml(ZipOutputStream zout,
        WallService wallService,
        SiteSurveyDomain domain,
        String siteName) throws IOException {
        // All floor positions come from this mapper and are therefore the origin.
        WcsCoordinateMapper wcsCoordinateMapper = new DummyWcsCoordinateMapper();

        ZipEntry xmlEntry = new ZipEntry("xmlDir/project.xml");
        zout.putNextEntry(xmlEntry);
        Element root = createRootElement();

        Element mapsElement = new Element("Maps",
            NS);
        root.appendChild(mapsElement);

        Element siteElement = new Element("Site",
            NS);
        mapsElement.appendChild(siteElement);
        siteElement.addAttribute(new Attribute("name",
            siteName));
        // There is one site per export, always with the fixed id site-0.
        siteElement.addAttribute(new Attribute("uniqueId",
            "site-0"));

        // Buildings without floors produce no element, because addBuildingWithFloors returns early
        // for them.
        for (Building each : Elements.of(domain.getBuildingRepository().findAll()))
            addBuildingWithFloors(each,
                wallService,
                domain.getCompositeAccessPointRepository(),
                wcsCoordinateMapper,
                siteElement);

        Collection<Map> mapsNotInAnyBuilding = domain.getBuildingRepository().mapsNotInAnyBuilding(
            domain.getMapRepository().listAll());
        if (!mapsNotInAnyBuilding.isEmpty()) {
            // The building is built only for this export, with one floor per leftover map.
            Building dummy = createBuildingForBuildinglessMaps(mapsNotInAnyBuilding,
                domain.getBuildingRepository(),
                domain.getFloorRepository());
            addBuildingWithFloors(dummy,
                wallService,
                domain.getCompositeAccessPointRepository(),
                wcsCoordinateMapper,
                siteElement);
        }

        // The whole document is serialised into the open xmlDir/project.xml entry.
        XmlUtil.write(zout,
            root);
        zout.closeEntry();
    }

    private Building createBuildingForBuildinglessMaps(Collection<Map> mapsNotInAnyBuilding,
        BuildingRepository buildingRepository,
        FloorRepository floorRepository) {
        // New ids continue above the repository maxima. For example, with building ids 2 and 5 and
        // a largest floor id of 9, the building gets id 6 and two leftover maps get floors 10 and
        // 11.
        Long maxBuildingId = getMaximumId(buildingRepository);
        Building building = new Building(DUMMY_BUILDING_NAME);
        building.setId(new ID(maxBuildingId + 1));
        Long maxFloorId = getMaximumId(floorRepository);
        for (Map each : mapsNotInAnyBuilding) {
            Floor floor = new Floor(building);
            floor.setId(new ID(++maxFloorId));
            floor.setMap(each);
            building.addFloor(floor);
        }
        return building;
    }

    /**
     * Folds the repository starting from a memo of 0 and keeps the larger id at each step. An
     * empty repository, or one whose ids are all 0 or below, yields 0, so new ids start at 1.
     */
    private static <T extends Entity> Long getMaximumId(Repository<T> repo) {
        GatherOperation<T, Long> maxIdGatherOperation = new GatherOperation<T, Long>() {
            @Override
            public Long perform(Long memo, T value) {
                if (value.getId().toLong() > memo)
                    return (value.getId().toLong());
                else
                    return (memo);
            }
        };
        return repo.gather(maxIdGatherOperation, 0L);
    }

    /**
     * Floors get levels 1, 2, 3 in the order getFloors returns them, and noBasements is always 0.
     * Each floor element receives ImageInfo, Dimension and Position, followed by obstacle and
     * access point children, in that order.
     */
    private void addBuildingWithFloors(Building each,
        WallService wallService,
        CompositeAccessPointRepository compositeAccessPointRepository,
        WcsCoordinateMapper wcsCoordinateMapper,
        Element siteElement) {
        if (isEmptyBuilding(each))
            return;
        Element buildingElement = new Element("Building",
            NS);
        buildingElement.addAttribute(new Attribute("noFloors",
            Integer.toString(each.getNumberOfFloors())));
        buildingElement.addAttribute(new Attribute("uniqueId",
            "building-" + each.getId().toParseableString()));
        buildingElement.addAttribute(new Attribute("name",
            each.getName()));
        buildingElement.addAttribute(new Attribute("noBasements",
            "0"));
        siteElement.appendChild(buildingElement);
        addBuildingDimensionElement(each,
            buildingElement);
        int level = 1;
        for (Floor eachFloor : Elements.of(each.getFloors())) {
            Element floorElement = new Element("Floor",
                NS);
            buildingElement.appendChild(floorElement);

            Map map = eachFloor.getMap();
            floorElement.addAttribute(new Attribute("name",
                map.getName()));
            floorElement.addAttribute(new Attribute("uniqueId",
                "floor-" + eachFloor.getId().toParseableString()));
            floorElement.addAttribute(new Attribute("level",
                Integer.toString(level)));
            level++;

            floorElement.appendChild(createImageInfoElement(eachFloor));
            Scale floorScale = map.getScale();
            // Pixel width and height are turned into metres with the map's own scale, which
            // matches the METERS distance unit set on the root.
            floorElement.appendChild(createDimensionElement(floorScale.fromPixelsToMeter(map.getWidth()),
                floorScale.fromPixelsToMeter(map.getHeight())));
            floorElement.appendChild(createPositionElement(eachFloor,
                wcsCoordinateMapper));

            // Walls and access points are looked up per map, and each mapper is also given the
            // floor's height.
            WcsWallObstacleMapper.appendObstacleElementsFor(floorElement,
                map,
                floorScale,
                eachFloor.getHeight(),
                wallService);

            WcsAccessPointMapper.appendPlannedAccessPoints(floorElement,
                map,
                compositeAccessPointRepository,
                eachFloor.getHeight(),
                WcsAntennaTypesMapping.INSTANCE.getMappings());
        }
    }

    private boolean isEmptyBuilding(Building building) {
        return building.getNumberOfFloors() == 0;
    }

    private Element createPositionElement(Floor floor,
        WcsCoordinateMapper coordinateMapper) {
        Element result = new Element("Position",
            NS);
        WcsPosition position = coordinateMapper.upperLeftCornerInBuildingCoordinatesFor(floor);
        result.addAttribute(new Attribute("xCoordinate",
            Double.toString(position.getX())));
        result.addAttribute(new Attribute("yCoordinate",
            Double.toString(position.getY())));
        result.addAttribute(new Attribute("zCoordinate",
            Double.toString(position.getZ())));
        return result;
    }

    private Element createDimensionElement(Length width,
        Length height) {
        Element result = new Element("Dimension",
            NS);
        result.addAttribute(new Attribute("width",
            Double.toString(width.toMetres())));
        result.addAttribute(new Attribute("length",
            Double.toString(height.toMetres())));
        return result;
    }

    private Element createImageInfoElement(Floor eachFloor) {
        Element imageInfoElement = new Element("ImageInfo",
            NS);
        imageInfoElement.addAttribute(new Attribute("imageName",
            createMapImageFileName(eachFloor.getMap())));
        imageInfoElement.addAttribute(new Attribute("imageType",
            ImageTypeVisitor.getImageType(eachFloor.getMap().getImageResource())));
        return imageInfoElement;
    }

    private Element createRootElement() {
        Element result = new Element("CiscoUnifiedInterchange",
            NS);
        result.setNamespaceURI(NS);
        // The prefixed attribute lives in the XML Schema instance namespace. Its value pairs NS
        // with the schema file name Untitled1.xsd.
        result.addAttribute(new Attribute("xsi:schemaLocation",
            "http://www.w3.org/2001/XMLSchema-instance",
            NS + " Untitled1.xsd"));
        result.addAttribute(new Attribute("distUnits",
            "METERS"));
        return result;
    }

    /**
     * Width and height maxima are tracked separately and may come from different maps. For
     * example, maps of 20 × 30 m and 25 × 10 m give a building dimension of 25 × 30 m.
     */
    private void addBuildingDimensionElement(Building building,
        Element buildingElement) {
        Length maxWidth = new UnknownLength();
        Length maxHeight = new UnknownLength();
        for (Map each : building.getAllMaps()) {
            Length width = each.getScale().fromPixelsToMeter(each.getWidth());
            if (maxWidth == null || width.isAbove(maxWidth))
                maxWidth = width;
            Length height = each.getScale().fromPixelsToMeter(each.getHeight());
            if (maxHeight == null || height.isAbove(maxHeight))
                maxHeight = height;
        }

        buildingElement.appendChild(createDimensionElement(maxWidth,
            maxHeight));
    }

    private void addMap(ZipOutputStream zout,
        Map each) throws IOException {
        ImageResource imageResource = each.getImageResource();
        // The entry name is the same one the floor's ImageInfo element references, so each
        // imageName points at a stored file.
        zout.putNextEntry(new ZipEntry("images/" + createMapImageFileName(each)));
        BitmapBytesImageResourceVisitor.writeTo(zout,
            imageResource);
        zout.closeEntry();
    }

    private String createMapImageFileName(Map map) {
        String imageName = "mapimage-" + map.getId().toParseableString() + "."
            + ImageTypeVisitor.getImageType(map.getImageResource());
        // Lower-casing applies to the whole name, so the suffix becomes, for example, png while
        // the imageType attribute keeps PNG.
        return imageName.toLowerCase();
    }
}
