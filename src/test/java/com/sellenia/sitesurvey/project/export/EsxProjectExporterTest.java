/*
 * Builds a small domain in memory, with one map, one access point with one simulated radio, a
 * Brick wall type and one wall segment between two points. It exports the domain into an in-memory
 * zip, then reads the project.xml entry back with the JDK DOM parser and checks the attributes of
 * the map, access point, radio and wall elements.
 */
package com.sellenia.sitesurvey.project.export;

import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The project exported as XML (project.xml in a zip), as the project service's exportXML writes it.
 */
public class EsxProjectExporterTest {

    @Test
    public void exportHoldsMapsAccessPointsWithRadiosAndWalls() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        // A map with no image or scale; the test expects coordinates to appear in the XML exactly
        // as given (x 10.0, wall end x2 5.0).
        DefaultMap map = new DefaultMap("Ground floor");
        domain.getMapRepository().add(map);
        AccessPoint accessPoint = AccessPoint.singleRadioSimulatedAccessPoint(map.createPosition(10.0, 20.0));
        accessPoint.getAccessPointNote().setName("AP 1");
        domain.getAccessPointRepository().add(accessPoint);
        WallType brick = new WallType(new ID(), "Brick", Color.RED, 12.5, Length.metres(0.25));
        domain.getWallTypeRepository().add(brick);
        SegmentPoint p1 = new SegmentPoint(map.createPosition(0.0, 0.0));
        SegmentPoint p2 = new SegmentPoint(map.createPosition(5.0, 0.0));
        // The wall's end points are registered in their own repository as well as being passed to
        // the segment.
        domain.getWallPointRepository().add(p1);
        domain.getWallPointRepository().add(p2);
        domain.getWallSegmentRepository().add(new WallSegment(p1, p2, brick));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the archive's central directory; the bytes are read only
        // after the try block ends, so the archive is complete.
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            new EsxProjectExporter().export(zos, domain);
        }
        Document xml = projectXml(bytes.toByteArray());

        // item(0) takes the first matching element; the domain has only one map, one access point
        // and one wall, so each lookup finds the element built above.
        Element mapElement = (Element) xml.getElementsByTagName("map").item(0);
        assertEquals("Ground floor", mapElement.getAttribute("name"));
        Element apElement = (Element) xml.getElementsByTagName("accessPoint").item(0);
        assertEquals("AP 1", apElement.getAttribute("name"));
        // The access point points to its map through the map element's id attribute.
        assertEquals(mapElement.getAttribute("id"), apElement.getAttribute("map"));
        assertEquals(10.0, Double.parseDouble(apElement.getAttribute("x")), 1e-9);
        assertEquals(1, apElement.getElementsByTagName("simulatedRadio").getLength());
        Element wall = (Element) xml.getElementsByTagName("wall").item(0);
        // The wall carries its type's display name and copies the type's attenuation (12.5) and
        // width in metres (0.25).
        assertEquals(brick.getDisplayName(), wall.getAttribute("type"));
        assertEquals(12.5, Double.parseDouble(wall.getAttribute("attenuation")), 1e-9);
        assertEquals(5.0, Double.parseDouble(wall.getAttribute("x2")), 1e-9);
        assertEquals(0.25, Double.parseDouble(wall.getAttribute("width")), 1e-9);
    }

    /**
     * Walks the entries in order; readAllBytes returns only the current entry's data because
     * ZipInputStream reports end of stream at each entry's end.
     */
    private static Document projectXml(byte[] zip) throws Exception {
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                if (entry.getName().equals("project.xml")) {
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(zis.readAllBytes()));
                }
            }
        }
        // Reached only when no entry is named project.xml.
        throw new AssertionError("no project.xml in the export");
    }
}
