package com.sellenia.client.esp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.ui.project.FileToExport;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.RemoteProjectDescriptor;
import com.sellenia.standin.SidekickStandIn;
import com.sellenia.survey.model.entity.ID;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import javafx.application.Platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's Sidekick gateway finds the device given with -Desp.host (the stand-in on this
 * machine) and exports, lists and imports a project in its storage.
 */
public class EspClientGatewayTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static SidekickStandIn device;
    private static File storage;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The storage manager updates its properties on the JavaFX thread
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            assumeNoException(noDisplay);
        }
        storage = folder.newFolder("sidekick");
        device = new SidekickStandIn(0, storage);
        device.start();
        // Read once, when the gateway class is loaded
        System.setProperty("esp.host", "localhost:" + device.getPort());
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void projectIsExportedToTheDeviceListedAndImportedAgain() throws Exception {
        EspClientGateway gateway = new EspClientGateway(SystemClock.timeSource());
        ScanDevice scanDevice = waitForDevice(gateway);
        assertEquals("2.0", scanDevice.getProtocolVersion());
        assertTrue(scanDevice.getInformation().isSidekickDevice());
        assertTrue(scanDevice.getCapabilities().supportsStorage());

        UUID id = UUID.randomUUID();
        String projectJson = "{\"project\": {\"id\": \"" + id + "\", \"name\": \"Office\", \"schemaVersion\": \"1.0\","
                + " \"history\": {\"createdBy\": \"tester\", \"modifiedBy\": \"tester\","
                + " \"modifiedAt\": \"2026-12-01T10:00:00.000Z\"}}}";
        File local = folder.newFolder("project");
        File projectFile = new File(local, "project.json");
        Files.write(projectFile.toPath(), projectJson.getBytes(StandardCharsets.UTF_8));
        File image = new File(local, "image.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});

        IRemoteProjectStorage remoteStorage = gateway.getRemoteProjectStorage().get();
        remoteStorage.exportProject(new CancellationHandle(), Arrays.asList(new FileToExport(projectFile), new FileToExport(image)),
                new ID(id), "Office", new SilentProgress());

        File remoteProject = new File(storage, "projects/" + id);
        assertEquals(Arrays.asList("image.png", "project.json"), sorted(remoteProject.list()));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(remoteProject, "image.png").toPath()));

        List<RemoteProjectDescriptor> projects = remoteStorage.listAvailableProjects();
        assertEquals(1, projects.size());
        assertEquals("Office", projects.get(0).getProjectName());
        assertEquals(id, projects.get(0).getId());

        // A second export of a changed image sends only what changed and leaves no marked files
        Files.write(image.toPath(), new byte[] {9, 9});
        remoteStorage.exportProject(new CancellationHandle(), Arrays.asList(new FileToExport(projectFile), new FileToExport(image)),
                new ID(id), "Office", new SilentProgress());
        assertEquals(Arrays.asList("image.png", "project.json"), sorted(remoteProject.list()));

        Map<String, byte[]> imported = new HashMap<>();
        for (ProjectFile each : remoteStorage.importProject(projects.get(0))) {
            try (InputStream in = each.getData()) {
                imported.put(each.getName(), in.readAllBytes());
            }
        }
        assertArrayEquals(projectJson.getBytes(StandardCharsets.UTF_8), imported.get("project.json"));
        assertArrayEquals(new byte[] {9, 9}, imported.get("image.png"));
    }

    private static ScanDevice waitForDevice(EspClientGateway gateway) throws InterruptedException {
        for (int i = 0; i < 100 && gateway.getScanDevicesEndPointManagersMap().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, gateway.getScanDevicesEndPointManagersMap().size());
        return gateway.getScanDevicesEndPointManagersMap().keySet().iterator().next();
    }

    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static class SilentProgress implements DoubleProgressReporter {
        @Override public void createAndShow() { }
        @Override public void dispose() { }
        @Override public void taskProgressSecondary(double progress) { }
        @Override public void updateTotalProgressDetails(double progress, String text) { }
        @Override public void updateTotalProgressText(String text) { }
        @Override public void disableCancel() { }
        @Override public void runTask(Runnable task, Executor executor) { }
        @Override public void taskStarted(Object taskId, String taskDescription, double estimatedComplexity) { }
        @Override public void taskProgress(Object taskId, double progressPercentage) { }
        @Override public void taskCompleted(Object taskId) { }
        @Override public void taskAborted(Object taskId) { }
    }
}
