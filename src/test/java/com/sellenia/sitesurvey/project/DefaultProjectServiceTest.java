/*
 * Exercises the project service's life cycle on a real domain: new project, save, save under
 * another name, open, refusing damaged files, and merging. setUp points the data directory, the
 * JVM temporary directory and the configuration directory into a JUnit temporary folder before it
 * builds the domain and the service, then opens an untitled project, so each test starts from the
 * same empty project. The helpers put maps and access points straight into the domain's
 * repositories, and the service treats them as project content when it saves. Each test then
 * checks the service's current file and the domain's repositories after the call it tests.
 */
package com.sellenia.sitesurvey.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.reader.ProjectExaminer;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project jobs through the project service as the program builds it (the first commit's
 * DefaultProjectServiceHelper wires the same services SiteSurveyApplication does, without the
 * application's preferences and analytics); the program starts with a new project (StartupTask).
 */
public class DefaultProjectServiceTest {

    /**
     * System property naming the configuration folder; setUp sets it to the classpath folder that
     * holds /conf/wallTypes.xml, and tearDown clears it so it does not reach other test classes.
     */
    private static final String CONF_DIR = "com.sellenia.conf.dir";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The JVM's own java.io.tmpdir, saved before setUp overrides it so tearDown can put it back;
     * otherwise later tests in the same JVM would keep using a folder the TemporaryFolder rule has
     * deleted.
     */
    private String tmpDir;
    private SiteSurveyDomain domain;
    private DefaultProjectService service;

    @Before
    public void setUp() throws Exception {
        // data folder, working folders and backups of this test stay in its temporary folder
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, temp.newFolder("data").getPath());
        // The value must be read before the next line overwrites it.
        tmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", temp.newFolder("tmp").getPath());
        // Going through toURI rather than URL.getPath decodes escaped characters such as spaces,
        // so the folder path is usable as a File.
        System.setProperty(CONF_DIR, new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        domain = new DefaultSiteSurveyDomain();
        // The service works on the same domain the test inspects, so whatever its calls load or
        // clear shows up in the domain's repositories.
        service = DefaultProjectServiceHelper.createIndependent(domain);
        // The first test relies on this call having already filled the wall type repository with
        // the default types.
        service.newProject(Optional.empty());
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods before the TemporaryFolder rule deletes its folder, so the
        // service is closed while its working files still exist.
        service.close();
        System.clearProperty(CONF_DIR);
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
        System.setProperty("java.io.tmpdir", tmpDir);
    }

    /**
     * Encodes a blank 40 x 30 RGB image as PNG in memory, wraps it as a map image at scale 10.0
     * and registers the map. The map is returned so callers can place access points on it and
     * compare its ID after the project is reopened.
     */
    private Map addMap(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        DefaultMap map = new DefaultMap(name, new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        domain.getMapRepository().add(map);
        return map;
    }

    private void addAccessPoint(Map map, String name) {
        // Places a single-radio simulated access point at (1.0, 2.0) on the given map; only the
        // name differs between calls.
        AccessPoint accessPoint = AccessPoint.singleRadioSimulatedAccessPoint(map.createPosition(1.0, 2.0));
        accessPoint.getAccessPointNote().setName(name);
        domain.getAccessPointRepository().add(accessPoint);
    }

    /**
     * Identity of the open project; its ID and ancestor list are what a save under a new file name
     * changes.
     */
    private ProjectInformation project() {
        return domain.getProjectInformation().getActiveProjectInformation();
    }

    /**
     * Sorted so the comparison does not depend on the order in which the repository lists wall
     * types.
     */
    private List<String> wallTypeNames() {
        return domain.getWallTypeRepository().listAll().stream().map(WallType::getDisplayName).sorted()
                .collect(Collectors.toList());
    }

    /**
     * Project files go in the temporary root, next to the data and tmp folders that setUp created,
     * not inside them.
     */
    private File file(String name) {
        return new File(temp.getRoot(), name);
    }

    @Test
    public void newProjectReplacesTheOpenProjectWithAnUntitledOneOfTheDefaultTypes() throws Exception {
        List<String> defaultWallTypes = wallTypeNames();
        assertFalse(defaultWallTypes.isEmpty());
        addMap("Ground floor");
        // A wall type that is not among the defaults, so the check below shows that newProject
        // drops it rather than only keeping what it had.
        domain.getWallTypeRepository().add(new WallType(new ID(), "Brick", Color.RED, 12.5, Length.metres(0.25)));
        // Saving first gives the project a local file, which the new project must then no longer
        // report.
        assertTrue(service.saveProject(file("Office.esx"), Optional.empty()));

        service.newProject(Optional.empty());

        assertTrue(domain.getMapRepository().listAll().isEmpty());
        assertEquals(defaultWallTypes, wallTypeNames());
        // The new project has a current file named Untitled.esx, yet the next check shows it has
        // no file on disk.
        assertEquals("Untitled.esx", service.getCurrentFile().getName());
        assertFalse(service.currentProjectHasLocalFile());
        assertFalse(domain.isDirty());
    }

    @Test
    public void projectSavedToAnEsxFileOpensAgainWithItsObjects() throws Exception {
        Map map = addMap("Ground floor");
        addAccessPoint(map, "AP-1");
        File office = file("Office.esx");

        assertTrue(service.saveProject(office, Optional.empty()));
        // Captured right after the first save so the reopened project can be matched against it.
        ID savedId = project().getId();
        assertTrue(ProjectExaminer.isEsxFile(office));
        assertEquals(office, service.getCurrentFile());
        assertTrue(service.currentProjectHasLocalFile());
        assertFalse(domain.isDirty());

        // Clearing the domain first means everything checked below must have come from the file
        // and not from memory.
        service.newProject(Optional.empty());
        service.openProjectFile(Optional.empty(), office, new HashSet<>());

        assertEquals(office, service.getCurrentFile());
        assertEquals(savedId, project().getId());
        // The name comes from the file name without its extension: Office.esx gives "Office".
        assertEquals("Office", service.getCurrentProjectName());
        Map opened = domain.getMapRepository().get(map.getId());
        assertEquals("Ground floor", opened.getName());
        List<AccessPoint> accessPoints = domain.getAccessPointRepository().listAll();
        assertEquals(1, accessPoints.size());
        assertEquals("AP-1", accessPoints.get(0).getAccessPointNote().getName());
        // The reopened access point is linked to the reopened map, so the reference between them
        // survives the save.
        assertEquals(opened, accessPoints.get(0).getPosition().getMap());
    }

    @Test
    public void saveAsGivesTheCopyANewIdentityAndLeavesTheSavedFileAsItWas() throws Exception {
        addMap("Ground floor");
        File office = file("Office.esx");
        assertTrue(service.saveProject(office, Optional.empty()));
        ID officeId = project().getId();

        // saved again under its name: same project; the replaced file is backed up
        assertTrue(service.saveProject(office, Optional.empty()));
        // Saving again to the same file keeps the project ID.
        assertEquals(officeId, project().getId());
        // The file that was replaced is kept as Office_backup0.bak in FilePathsUtil's temporary
        // directory.
        assertTrue(FilePathsUtil.getTemporaryDirectoryPath().resolve("Office_backup0.bak").toFile().isFile());

        File copy = file("Office copy.esx");
        assertTrue(service.saveProject(copy, Optional.empty()));
        // Saving to a different file gives a new ID, records the old one as the only ancestor, and
        // takes the project name from the new file name ("Office copy").
        assertNotEquals(officeId, project().getId());
        assertEquals(Collections.singletonList(officeId), project().getProjectAncestors());
        assertEquals("Office copy", project().getProjectNotes().getName());
        assertEquals(copy, service.getCurrentFile());

        // Reopening the first file shows it still holds the original ID and name, so the copy did
        // not overwrite it.
        service.openProjectFile(Optional.empty(), office, new HashSet<>());
        assertEquals(officeId, project().getId());
        assertEquals("Office", project().getProjectNotes().getName());
    }

    @Test
    public void damagedProjectFileIsRefusedAndTheOpenProjectStays() throws Exception {
        addMap("Ground floor");
        File office = file("Office.esx");
        assertTrue(service.saveProject(office, Optional.empty()));
        File damaged = file("Damaged.esx");
        // A plain text file with an .esx name, so the file name alone is not enough to be
        // accepted.
        Files.write(damaged.toPath(), "not a project archive".getBytes(StandardCharsets.UTF_8));

        try {
            service.openProjectFile(Optional.empty(), damaged, new HashSet<>());
            fail("damaged project file opened");
        } catch (UnsupportedProjectFileException e) {
            assertEquals(UnsupportedProjectFileReason.NOT_ESX_PROJECT, e.getReason());
        }
        // After the refused open, the previously saved project is still current with its one map.
        assertEquals(office, service.getCurrentFile());
        assertEquals(1, domain.getMapRepository().listAll().size());
    }

    /**
     * The archive holds three entries, each with the body "{}": the project component, a file
     * named "notes", and "notes/readme.txt", which would have to be unpacked inside that file.
     */
    @Test
    public void projectFileThatCannotBeUnpackedIsRefused() throws Exception {
        // a project archive whose "notes" entry is a file although a later entry lies inside it
        File broken = file("Broken.esx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(broken))) {
            for (String name : new String[] { ProjectComponent.getProjectComponent(), "notes", "notes/readme.txt" }) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("{}".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The archive passes the format check, so the refusal below must come from a later stage
        // of opening.
        assertTrue(ProjectExaminer.isEsxFile(broken));

        try {
            service.openProjectFile(Optional.empty(), broken, new HashSet<>());
            fail("project file that cannot be unpacked opened");
        } catch (UnsupportedProjectFileException e) {
            assertEquals(UnsupportedProjectFileReason.NOT_ESX_PROJECT, e.getReason());
        }
    }

    @Test
    public void mergeBringsInWhatTheOpenProjectLacksWithoutDoublingWhatItHas() throws Exception {
        Map groundFloor = addMap("Ground floor");
        addAccessPoint(groundFloor, "AP-1");
        File office = file("Office.esx");
        assertTrue(service.saveProject(office, Optional.empty()));
        // At this point the domain holds both maps and both access points, so the extended file
        // holds everything in Office.esx plus First floor and AP-2.
        addAccessPoint(addMap("First floor"), "AP-2");
        File extended = file("Office extended.esx");
        assertTrue(service.saveProject(extended, Optional.empty()));
        // The open project now has only Ground floor and AP-1.
        service.openProjectFile(Optional.empty(), office, new HashSet<>());

        service.mergeData(extended, Optional.empty());

        // Two maps and two access points, not three of each, show that the Ground floor and AP-1
        // present in both files were not added twice.
        assertEquals(2, domain.getMapRepository().listAll().size());
        List<AccessPoint> accessPoints = domain.getAccessPointRepository().listAll();
        assertEquals(2, accessPoints.size());
        AccessPoint merged = accessPoints.stream()
                .filter(accessPoint -> "AP-2".equals(accessPoint.getAccessPointNote().getName())).findFirst().get();
        // The merged access point keeps its link to the merged map.
        assertEquals("First floor", merged.getPosition().getMap().getName());
        // Merging does not change which file the open project belongs to.
        assertEquals(office, service.getCurrentFile());
    }
}
