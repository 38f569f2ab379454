/*
 * Writes JSON model containers into a FileBinaryStore under component names from ProjectComponent
 * and reads them back through a second store on the same folder. The first test checks that ids,
 * enums, numbers and timestamps survive the round trip. Other tests cover finding survey
 * components by pattern and RecordNotFoundException for an absent component. They also cover
 * per-adapter track entries of older surveys and reading the schema version from the raw JSON map
 * without binding to model classes.
 */
package com.sellenia.survey.esx.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Coord;
import com.sellenia.ess.model.FloorPlan;
import com.sellenia.ess.model.FloorPlanContainer;
import com.sellenia.ess.model.ObjectHistory;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.sitesurvey.project.json.EssSchemaVersion;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project folder of an .esx project: JSON components written into a FileBinaryStore and read back, as the
 * program's project writer and reader do.
 */
public class ProjectComponentStoreTest {

    /**
     * Each test gets a fresh, empty folder, so components written by one test are never seen by
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Serialises the whole container into one UTF-8 JSON string and writes it as the component's
     * data. The stream is closed before returning, so later reads see the complete data.
     */
    private static void write(ComponentStore store, String component, Object container) throws IOException {
        try (OutputStream os = store.openRootComponentDataOutputStream(component)) {
            os.write(JsonHelper.toJson(container).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Opens the component, decodes it as UTF-8 and binds the JSON to cls. A missing component
     * surfaces as RecordNotFoundException from the open call, before any parsing.
     */
    private static <E> E read(ComponentStore store, String component, Class<E> cls) throws IOException, RecordNotFoundException {
        try (InputStream is = store.openRootComponentDataInputStream(component);
             Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return JsonHelper.fromJson(reader, cls);
        }
    }

    @Test
    public void componentsKeepIdsAndValuesAcrossSaveAndOpen() throws Exception {
        FileBinaryStore store = new FileBinaryStore(folder.getRoot());

        Project project = new Project();
        UUID projectId = UUID.randomUUID();
        project.setId(projectId);
        project.setStatus(Base.StatusEnum.CREATED);
        project.setTitle("Office");
        project.setSchemaVersion(EssSchemaVersion.CURRENT.toString());
        ObjectHistory history = new ObjectHistory();
        // The +2 hour offset and the 123 ms fraction check that the timestamp keeps both its
        // offset and its sub-second part. OffsetDateTime.equals compares the offset as well as the
        // instant, so a value turned into UTC would not match.
        history.setCreatedAt(OffsetDateTime.of(2024, 5, 6, 7, 8, 9, 123_000_000, ZoneOffset.ofHours(2)));
        project.setHistory(history);
        ProjectContainer projectContainer = new ProjectContainer();
        projectContainer.setProject(project);
        write(store, ProjectComponent.getProjectComponent(), projectContainer);

        FloorPlan floorPlan = new FloorPlan();
        UUID floorPlanId = UUID.randomUUID();
        floorPlan.setId(floorPlanId);
        floorPlan.setName("1st floor");
        floorPlan.setFloorPlanType(FloorPlan.FloorPlanTypeEnum.INDOOR);
        // 0.05 has no exact binary form, and the later delta of 0.0 demands that the JSON text
        // reads back to exactly the same double.
        floorPlan.setMetersPerUnit(0.05);
        Coord corner = new Coord();
        corner.setX(1.5);
        // A negative coordinate checks that the sign survives serialisation.
        corner.setY(-2.0);
        com.sellenia.ess.model.GpsReferencePoint reference = new com.sellenia.ess.model.GpsReferencePoint();
        reference.setLocation(corner);
        floorPlan.setGpsReferencePoints(Collections.singletonList(reference));
        FloorPlanContainer floorPlans = new FloorPlanContainer();
        floorPlans.setFloorPlans(Arrays.asList(floorPlan));
        write(store, ProjectComponent.getFloorPlansComponent(), floorPlans);

        // A second store on the same folder makes the reads go through the folder rather than
        // through the instance that wrote.
        FileBinaryStore reopened = new FileBinaryStore(folder.getRoot());
        Project readProject = read(reopened, ProjectComponent.getProjectComponent(), ProjectContainer.class).getProject();
        assertEquals(projectId, readProject.getId());
        assertEquals(Base.StatusEnum.CREATED, readProject.getStatus());
        assertEquals("Office", readProject.getTitle());
        assertEquals(history.getCreatedAt(), readProject.getHistory().getCreatedAt());

        FloorPlan readFloorPlan = read(reopened, ProjectComponent.getFloorPlansComponent(), FloorPlanContainer.class).getFloorPlans().get(0);
        assertEquals(floorPlanId, readFloorPlan.getId());
        assertEquals(FloorPlan.FloorPlanTypeEnum.INDOOR, readFloorPlan.getFloorPlanType());
        assertEquals(0.05, readFloorPlan.getMetersPerUnit(), 0.0);
        assertEquals(-2.0, readFloorPlan.getGpsReferencePoints().get(0).getLocation().getY(), 0.0);
    }

    @Test
    public void readerFindsSurveyComponentsByName() throws Exception {
        FileBinaryStore store = new FileBinaryStore(folder.getRoot());
        // new ID() gives a fresh identifier, so this survey component name is unique to the test.
        String survey = ProjectComponent.getSurveyComponent(new ID());
        write(store, survey, new ProjectContainer());
        write(store, ProjectComponent.getFloorPlansComponent(), new FloorPlanContainer());

        // The floor plans component is also in the folder, so a set holding only the survey name
        // shows that the pattern excludes other components.
        assertEquals(Collections.singleton(survey), store.findRootComponentsMatchingPattern(ProjectComponent.getSurveyPattern()));
        assertTrue(store.rootComponentExists(survey));
        assertFalse(store.rootComponentExists(ProjectComponent.getNotesComponent()));
    }

    @Test
    public void missingComponentIsReportedAsNotFound() throws Exception {
        FileBinaryStore store = new FileBinaryStore(folder.getRoot());
        try {
            // close() is reached only if the open succeeds, and in that case fail follows.
            store.openRootComponentDataInputStream(ProjectComponent.getNotesComponent()).close();
            fail("a missing component must not open");
        } catch (RecordNotFoundException expected) {
            // the reader skips optional components on this
        }
        try {
            // getRootComponentSize is expected to raise the same exception rather than return a
            // size for an absent component.
            store.getRootComponentSize(ProjectComponent.getNotesComponent());
            fail("a missing component has no size");
        } catch (RecordNotFoundException expected) {
        }
    }

    @Test
    public void olderSurveyTrackEntriesAreNamedPerAdapter() throws Exception {
        FileBinaryStore store = new FileBinaryStore(folder.getRoot());
        MACAddress adapter = MACAddress.parse("00:11:22:33:44:55");
        // Survey id 42 and the adapter together name the entry; the single byte 7 written here is
        // read back below through the generic component API.
        try (OutputStream os = store.openSurveyRecordingTrackOutputStream(42, adapter)) {
            os.write(7);
        }
        // The store's writer and ProjectComponent's name helper must agree, which the file
        // existing under this name at the folder root shows.
        String entry = ProjectComponent.getWifiTrackLegacyDataComponent(42, adapter);
        assertTrue(new File(folder.getRoot(), entry).isFile());
        try (InputStream is = store.openRootComponentDataInputStream(entry)) {
            assertEquals(7, is.read());
        }
        assertEquals(Collections.singletonList(42L), listSurveysAfterWritingXml(store, 42));
    }

    /**
     * Adds a per-survey XML file and a ping XML file for the same id, then lists the legacy survey
     * ids. The expected single 42 shows that the track entry and both XML files for one survey
     * count once.
     */
    private java.util.List<Long> listSurveysAfterWritingXml(FileBinaryStore store, long surveyId) throws IOException {
        Files.write(new File(folder.getRoot(), "survey-" + surveyId + ".xml").toPath(), new byte[] { '<', '/', '>' });
        Files.write(new File(folder.getRoot(), "survey-" + surveyId + "-ping.xml").toPath(), new byte[] { '<', '/', '>' });
        return store.listLegacySurveyIds();
    }

    @Test
    public void schemaVersionOfAProjectIsReadFromTheRawComponent() throws Exception {
        FileBinaryStore store = new FileBinaryStore(folder.getRoot());
        Project project = new Project();
        project.setSchemaVersion("1.0.1");
        ProjectContainer container = new ProjectContainer();
        container.setProject(project);
        write(store, ProjectComponent.getProjectComponent(), container);

        // The component is read as plain nested maps; the project object sits under the key
        // "project" and its version under "schemaVersion".
        try (Reader reader = new InputStreamReader(store.openRootComponentDataInputStream(ProjectComponent.getProjectComponent()), StandardCharsets.UTF_8)) {
            Map<String, Object> raw = JsonHelper.fromJsonToMap(reader);
            @SuppressWarnings("unchecked")
            Map<String, Object> rawProject = (Map<String, Object>) raw.get("project");
            EssSchemaVersion version = new EssSchemaVersion((String) rawProject.get("schemaVersion"));
            // "1.0.1" is expected to be older than CURRENT and equal to the V1_0_1 constant, so
            // equality works on the parsed value rather than on object identity.
            assertTrue(version.isOlderThan(EssSchemaVersion.CURRENT));
            assertEquals(EssSchemaVersion.V1_0_1, version);
        }
        // A two-part version also compares with CURRENT; this expectation places CURRENT below
        // 1.5.
        assertFalse(new EssSchemaVersion("1.5").isOlderThanOrEqualTo(EssSchemaVersion.CURRENT));
    }
}
