/*
 * Feeds parseCsv a CSV text with a line before the header and three rows, and checks how the rows
 * are grouped into access points by APid. It also checks that each access point gets all its
 * radios, that positions and floor sizes are converted from feet to metres, and that each access
 * point links to its floor, building and site.
 */
package com.sellenia.sitesurvey.project.export.wcs.airmagnet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class AirMagnetParserTest {

    /**
     * Column names in the order used by the rows below, for example FloorLength 100 and FloorWidth
     * 50, then Xcoord 10 and Ycoord 20 for ap1.
     */
    private static final String HEADER = "Siteid,SiteName,Buildingid,BuildingName,Floorid,FloorName,FloorLength,FloorWidth,"
            + "FloorHeight,Unused,FloorImage,Level,APid,APname,Macaddress,Unit,Xcoord,Ycoord,Zcoord,RadioId,Interface,"
            + "Antenna,Azimuth,Elevation,TxPowerDbm\n";

    /**
     * A floor the WCS import downloads: one access point per AP id with the radios of all its rows, on its floor,
     * building and site; lengths are read as feet.
     */
    @Test
    public void rowsBecomeAccessPointsWithAllTheirRadiosOnTheirFloor() {
        // The first line comes before the header, so parsing must find the header below it and not
        // read this line as column names.
        String csv = "exported by WCS\n" + HEADER
                + "1,Campus,2,Main,3,First,100,50,10,-,maps/first.png,1,ap1,Lobby,00:11:22:33:44:55,FEET,10,20,8,r1,802.11b/g,Internal,0,0,20\n"
                + "1,Campus,2,Main,3,First,100,50,10,-,maps/first.png,1,ap1,Lobby,00:11:22:33:44:55,FEET,10,20,8,r2,802.11a,Internal,0,0,17\n"
                + "1,Campus,2,Main,3,First,100,50,10,-,maps/first.png,1,ap2,Hall,00:11:22:33:44:66,FEET,30,40,8,r3,802.11a,Internal,0,0,17\n";

        List<WcsAccessPoint> accessPoints = AirMagnetParser.parseCsv(new ByteArrayInputStream(csv.getBytes(UTF_8)), record -> null);

        // Rows r1 and r2 share APid ap1, and r3 belongs to ap2, so three rows give two access
        // points.
        assertEquals(2, accessPoints.size());
        WcsAccessPoint lobby = accessPoints.stream().filter(ap -> ap.getId().equals("ap1")).findFirst().get();
        assertEquals("Lobby", lobby.getName());
        // The radios keep the order of their rows.
        assertEquals(List.of("r1", "r2"), lobby.getRadios().stream().map(WcsRadio::getId).collect(Collectors.toList()));
        // 10 ft x 0.3048 = 3.048 m; Y: 20 ft = 6.096 m.
        assertEquals(3.048, lobby.getPosition().getX().toMetres(), 1e-9);
        assertEquals(6.096, lobby.getPosition().getY().toMetres(), 1e-9);
        WcsFloor floor = lobby.getFloor();
        assertEquals("3", floor.getId());
        // FloorWidth 50 ft x 0.3048 = 15.24 m.
        assertEquals(15.24, floor.getWidth().toMetres(), 1e-9);
        assertEquals("maps/first.png", floor.getImageName());
        assertEquals("Main", floor.getBuilding().name);
        assertEquals("Campus", floor.getBuilding().getSite().name);
    }
}
