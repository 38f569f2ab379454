/*
 * Runs the structure export through the project service on a domain with one scaled map and one
 * named access point. It then opens the zip that was written and checks the entry list, the floor
 * image, and the namespaced project.xml, using XOM XPath queries through the attribute helper.
 * setUp and tearDown redirect and restore the same data, temporary and configuration properties as
 * the project service tests, so the export runs against an untitled project in a throwaway folder.
 * A second test maps one radio on its own and checks its channel element.
 */
package com.sellenia.sitesurvey.project.export.wcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.DefaultProjectServiceHelper;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.channel.Channel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Cisco WCS structure export as FileExportWcsStructureAction runs it: the project service writes the
 * open project's maps and planned access points to the chosen zip file.
 */
public class WcsStructureExportTest {

    /**
     * Binds the prefix "w" to the export's namespace; in XPath 1.0 an unprefixed name matches only
     * elements with no namespace, so every query below must use this prefix.
     */
    private static final XPathContext WCS = new XPathContext("w", "http://importexport.cisco.com/1.0");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Original java.io.tmpdir, restored in tearDown after setUp has pointed it into the temporary
     * folder.
     */
    private String tmpDir;
    private SiteSurveyDomain domain;
    private DefaultProjectService service;

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, temp.newFolder("data").getPath());
        tmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", temp.newFolder("tmp").getPath());
        System.setProperty("com.sellenia.conf.dir",
                new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        domain = new DefaultSiteSurveyDomain();
        service = DefaultProjectServiceHelper.createIndependent(domain);
        service.newProject(Optional.empty());
    }

    @After
    public void tearDown() {
        service.close();
        System.clearProperty("com.sellenia.conf.dir");
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
        System.setProperty("java.io.tmpdir", tmpDir);
    }

    @Test
    public void exportHoldsTheMapsFloorImageAndPlannedAccessPoints() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 400 x 200 pixels; with the scale on the next line this gives the floor size used in the
        // checks below.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        // 10 pixels a metre: the map is 40 m wide and 20 m long
        DefaultMap map = new DefaultMap("Ground Floor", new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        domain.getMapRepository().add(map);
        // Pixel position (100, 50) is 10 m by 5 m at 10 pixels a metre, which is the 10 m x
        // coordinate checked in feet below.
        AccessPoint accessPoint = AccessPoint.singleRadioSimulatedAccessPoint(map.createPosition(100.0, 50.0));
        accessPoint.getAccessPointNote().setName("Lobby AP");
        domain.getAccessPointRepository().add(accessPoint);
        File export = new File(temp.getRoot(), "Campus.zip");

        // The second argument becomes the name of the Site element.
        service.exportWcsStructure(export, "Campus");

        try (ZipFile zip = new ZipFile(export)) {
            List<String> entries = new ArrayList<>();
            zip.stream().map(ZipEntry::getName).forEach(entries::add);
            String image = "images/" + WcsUtil.createMapImageFileName(map);
            // Exact order: the three folder entries, then project.xml, then the floor image named
            // after the map.
            assertEquals(List.of("csvFiles/", "images/", "xmlDir/", "xmlDir/project.xml", image), entries);
            BufferedImage floorImage = ImageIO.read(zip.getInputStream(zip.getEntry(image)));
            // The floor image is stored at its original pixel width.
            assertEquals(400, floorImage.getWidth());

            Document project = new Builder().build(zip.getInputStream(zip.getEntry("xmlDir/project.xml")));
            assertEquals("Campus", attribute(project, "//w:Site", "name"));
            // The Building element always carries the constant name, because the domain has no
            // building of its own.
            assertEquals(MapsXmlFactory.DUMMY_BUILDING_NAME, attribute(project, "//w:Site/w:Building", "name"));
            assertEquals("Ground Floor", attribute(project, "//w:Building/w:Floor", "name"));
            assertEquals(WcsUtil.createMapImageFileName(map), attribute(project, "//w:Floor/w:ImageInfo", "imageName"));
            // lengths in feet
            assertEquals(40 / 0.3048, Double.parseDouble(attribute(project, "//w:Floor/w:Dimension", "width")), 1e-6);
            assertEquals("Lobby AP", attribute(project, "//w:Floor/w:PlannedAp", "name"));
            assertEquals(10 / 0.3048,
                    Double.parseDouble(attribute(project, "//w:PlannedAp/w:Position", "xCoordinate")), 1e-6);
            // local-name() ignores the namespace, so this matches any child of PlannedAp other
            // than Position and shows that the access point carries more than its position.
            assertTrue(project.query("//w:PlannedAp/*[local-name()!='Position']", WCS).size() > 0);
        }
    }

    @Test
    public void plannedRadioChannelIsInTheWcsNamespace() {
        SimulatedWifiRadioImpl radio = SimulatedWifiRadioImpl.createWLAN();
        // Channel 6 is the value expected as channelNumber below.
        radio.setChannel(Channel.fromNumber(6));

        Element element = WcsRadioMapper.createRadio(radio, "radio-1", Set::of);

        // The query runs relative to the radio element, so it finds only direct ChannelDefinition
        // children in the namespace.
        Nodes channels = element.query("w:ChannelDefinition", WCS);
        assertEquals(1, channels.size());
        assertEquals("6", ((Element) channels.get(0)).getAttributeValue("channelNumber"));
    }

    /**
     * Requires exactly one node for the path, with the path as the failure message, so a missing
     * or repeated element fails with the path named instead of returning some other element's
     * attribute.
     */
    private static String attribute(Document document, String path, String name) {
        Nodes nodes = document.query(path, WCS);
        assertEquals(path, 1, nodes.size());
        return ((Element) nodes.get(0)).getAttributeValue(name);
    }
}
