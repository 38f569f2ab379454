/*
 * Writes domains to a temporary folder with ProjectWriter and reads them back into a fresh domain
 * with ProjectJsonParser, sometimes after packing the folder into an .esx archive and unpacking it
 * again. The shared helpers are save, which fails the test with the writer's reported error, and
 * open, which parses into a new DefaultSiteSurveyDomain. Other tests delete or rewrite written
 * component files to check that the parser refuses projects with dangling references, an
 * unsupported schema version or a missing identity, and reports the reason.
 */
package com.sellenia.sitesurvey.project.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.requirements.PowerLevelSpecification;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.ProjectHistoryService;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileException;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileReason;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.survey.esx.EsxService;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.esx.ProjectDetails;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project written by the program's project writer and read back by its JSON project parser.
 */
public class ProjectJsonRoundTripTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The writer reports exceptions through the AtomicReference and success through its return
     * value, so the failure is checked first and thrown as the cause, which shows the real error
     * rather than just a false result.
     */
    private File save(SiteSurveyDomain domain) throws Exception {
        File folder = temp.newFolder();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        boolean written = new ProjectWriter(domain).writeToProjectDirectory(folder, new FileBinaryStore(folder),
                "test", "1.0", true, failure);
        if (failure.get() != null) {
            throw new AssertionError("project not written", failure.get());
        }
        assertTrue(written);
        return folder;
    }

    /**
     * Runnable::run runs any task the parser passes it on the calling thread, so the new domain is
     * ready to inspect when this method returns.
     */
    private SiteSurveyDomain open(File folder) {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        new ProjectJsonParser(domain, new DefaultImageManager(), new DefaultTaskService(), AntennaTypeLookup.NULL_LOOKUP)
                .parse(new FileBinaryStore(folder), Runnable::run);
        return domain;
    }

    /** The project folder packed into an .esx file and unpacked again, as the project service does. */
    private File throughEsxFile(File folder) throws Exception {
        File esx = new File(temp.getRoot(), "project.esx");
        // Packs the written folder into one archive and then extracts it into a new folder, so the
        // content is read back after a full save and open cycle.
        EsxService.fromDirectory(folder).zipTo(esx);
        try (InputStream in = new FileInputStream(esx)) {
            ProjectDirectory opened = EsxService.extract(in, temp.newFolder());
            // The extracted project reports the latest archive version.
            assertEquals(EsxVersion.LATEST.toString(), opened.getProjectVersion());
            return opened.getBaseDirectory();
        }
    }

    @Test
    public void projectSavedToAnEsxFileAndOpenedAgainHasTheSameContent() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        domain.getProjectInformation().getActiveProjectInformation().getProjectNotes().setName("Office");
        ID wallTypeId = new ID();
        domain.getWallTypeRepository().add(new WallType(wallTypeId, "Brick", Color.RED, 12.5, Length.metres(0.25)));
        // A requirement with one criterion: signal strength of at least -67 dBm.
        Requirement requirement = new Requirement("Voice", Collections.singletonList(
                new RequirementCriterion<>(new SignalStrengthFunction(), PowerLevelSpecification.atLeast(Power.dBm(-67)))));
        domain.getRequirementsRepository().add(requirement);
        ProjectHistoryService history = new ProjectHistoryService(domain.getProjectHistoryRepository(),
                domain.getProjectInformation());
        // Two save entries made in a row; the second should end up as the latest, with the first
        // as its parent.
        ProjectHistory firstSave = history.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE);
        ProjectHistory secondSave = history.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.LOCAL_SAVE);
        // Moving the first entry a minute earlier makes the second strictly later even when both
        // were stamped at the same clock reading.
        firstSave.setTimestamp(secondSave.getTimestamp().minusMinutes(1));

        SiteSurveyDomain opened = open(throughEsxFile(save(domain)));

        assertEquals("Office", opened.getProjectInformation().getActiveProjectInformation().getProjectNotes().getName());
        WallType wallType = opened.getWallTypeRepository().get(wallTypeId);
        assertEquals("Brick", wallType.getName().getDisplayName());
        assertEquals(Color.RED, wallType.getColor());
        assertEquals(12.5, wallType.getAttenuation(), 1e-9);
        assertEquals(0.25, wallType.getWidth().toMetres(), 1e-9);
        Requirement openedRequirement = opened.getRequirementsRepository().get(requirement.getId());
        assertEquals("Voice", openedRequirement.getName().getDisplayName());
        // The criteria must compare equal after the round trip, not just have the same number of
        // entries.
        assertEquals(requirement.listCriteria(), openedRequirement.listCriteria());
        ProjectHistory latest = opened.getProjectHistoryRepository().getLatestHistoryEntry();
        assertEquals(secondSave.getId(), latest.getId());
        // The parent link is stored as the first entry's UUID.
        assertEquals(Collections.singletonList(firstSave.getId().toUuid()), latest.getParentIds());
        assertEquals(OperationEnum.LOCAL_SAVE, latest.getOperationType());
    }

    @Test
    public void projectWhoseRadiosReferToAMissingAccessPointIsRefused() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        DefaultMap map = new DefaultMap("Ground floor", new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        domain.getMapRepository().add(map);
        domain.getAccessPointRepository().add(AccessPoint.singleRadioSimulatedAccessPoint(map.createPosition(1.0, 2.0)));
        File folder = save(domain);
        // The project opens normally before it is damaged, so the refusal below is caused only by
        // the deleted file.
        assertEquals(1, open(folder).getAccessPointRepository().listAll().size());

        // Removing the access point component leaves the saved radios referring to an access point
        // that no longer exists.
        assertTrue(new File(folder, ProjectComponent.getAccessPointsComponent()).delete());
        try {
            open(folder);
            fail("project with dangling radios opened");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof InvalidProjectFormatException);
        }
    }

    @Test
    public void anAreaDrawnWithoutARequirementIsOpenedAgain() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        DefaultMap map = new DefaultMap("Ground floor", new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        domain.getMapRepository().add(map);
        // An area on the map with no points and no requirement attached; reading it back must
        // still keep its ID.
        UserDefinedArea area = new UserDefinedArea(new ID(), new Area(map));
        domain.getCapacityRelatedAreaRepository().add(area);

        SiteSurveyDomain opened = open(save(domain));

        assertEquals(area.getId(), opened.getCapacityRelatedAreaRepository().listAll().get(0).getId());
    }

    @Test
    public void svgFloorPlanLargerThanItsRasterIsRasterizedOnWhiteThroughout() throws Exception {
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        // An empty SVG drawing 10000 x 5000 units.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10000\" height=\"5000\"/>";
        DefaultMap map = new DefaultMap("Ground floor", new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8))));
        domain.getMapRepository().add(map);

        // Only the side effect on the map matters here: after saving, the map has a rasterized
        // image.
        save(domain);

        BufferedImage raster;
        try (InputStream in = map.getRasterizedImage().get().getImageResource().openInputStream()) {
            raster = ImageIO.read(in);
        }
        // The raster is half the SVG size in each direction: 10000 x 5000 becomes 5000 x 2500.
        assertEquals(5000, raster.getWidth());
        assertEquals(2500, raster.getHeight());
        // the SVG draws nothing, so the far corner is the white background, not black
        assertTrue(new Color(raster.getRGB(4999, 2499)).getRed() > 240);
    }

    @Test
    public void projectOfANewerSchemaOrWithoutVersionIsRefused() throws Exception {
        File folder = save(new DefaultSiteSurveyDomain());
        File projectFile = new File(folder, ProjectComponent.getProjectComponent());
        String json = new String(Files.readAllBytes(projectFile.toPath()), StandardCharsets.UTF_8);
        ProjectJsonParser parser = new ProjectJsonParser(new DefaultSiteSurveyDomain(), new DefaultImageManager(),
                new DefaultTaskService(), AntennaTypeLookup.NULL_LOOKUP);
        AtomicReference<ProjectDetails> details = new AtomicReference<>();
        parser.validateProjectSchemaVersionSupported(new FileBinaryStore(folder), details::set);
        // A freshly written project passes validation and reports the current schema version
        // through the callback.
        assertEquals(EssSchemaVersion.CURRENT.toString(), details.get().getSchemaVersion());

        // The replacement works only if the version appears in the JSON in quotes exactly as
        // toString writes it.
        Files.write(projectFile.toPath(), json.replace("\"" + EssSchemaVersion.CURRENT + "\"", "\"99.0.0\"")
                .getBytes(StandardCharsets.UTF_8));
        assertRefused(parser, folder, UnsupportedProjectFileReason.UNSUPPORTED_SCHEMA_VERSION);

        // A project object whose id is not a valid ID and which has no schema version is refused
        // as not a project.
        Files.write(projectFile.toPath(), "{\"project\": {\"id\": \"no id\"}}".getBytes(StandardCharsets.UTF_8));
        assertRefused(parser, folder, UnsupportedProjectFileReason.NOT_ESX_PROJECT);

        // Even with a current schema version, a project object with no id at all is refused as not
        // a project.
        Files.write(projectFile.toPath(), ("{\"project\": {\"name\": \"test\", \"schemaVersion\": \""
                + EssSchemaVersion.CURRENT + "\"}}").getBytes(StandardCharsets.UTF_8));
        assertRefused(parser, folder, UnsupportedProjectFileReason.NOT_ESX_PROJECT);
    }

    /**
     * fail throws an AssertionError, which the catch below does not handle, so an accepted project
     * fails the test instead of being taken as refused.
     */
    private static void assertRefused(ProjectJsonParser parser, File folder, UnsupportedProjectFileReason reason)
            throws Exception {
        try {
            parser.validateProjectSchemaVersionSupported(new FileBinaryStore(folder), d -> { });
            fail("project accepted");
        } catch (UnsupportedProjectFileException e) {
            assertEquals(reason, e.getReason());
        }
    }
}
