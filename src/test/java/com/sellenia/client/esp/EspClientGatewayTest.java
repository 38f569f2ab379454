/*
 * Drives EspClientGateway end to end over loopback sockets. One device, run by SidekickStandIn,
 * serves project storage, log export and firmware updates. Two ScanningSidekick instances, played
 * by this test, answer the control protocol and push Wi-Fi, spectrum and BLE packets on their data
 * channels. The gateway, the devices and the temporary folder are created once in startDevice and
 * shared by every test. Each ScanningSidekick queues the configurations it receives so that tests
 * can check what the gateway sent. Only deviceThatGoesAwayLeavesTheProgram uses the second
 * scanning device, because it closes it; the other scanning tests use the first one.
 */
package com.sellenia.client.esp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.domainlanguage.time.Duration;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.EspConnection;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.RemoteProjectStorageException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.esp2.packet.control.AbstractCtrlEspObject;
import com.sellenia.ble.ad.types.BleAdTypeAppereanceElement;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoSupportedFrequencyRange;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeRespObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeRespObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringEndObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringStartObject;
import com.sellenia.esp2.packet.data.DataBtMeasurementObject;
import com.sellenia.esp2.packet.data.DataBtSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanChEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanChStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanMeasurementObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepStartObject;
import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.ui.project.FileToExport;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.RemoteProjectDescriptor;
import com.sellenia.accesspoint.NoOpUserSessionMonitor;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.sitesurvey.cloud.event.TestingCloudLogger;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.DefaultProjectServiceHelper;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.project.SidekickProjectStorageHandle;
import com.sellenia.sitesurvey.ui.project.EsxSaveUI;
import com.sellenia.sitesurvey.ui.project.ProjectUIService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.NullVisualizationControl;
import java.awt.image.BufferedImage;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import javafx.stage.Stage;
import com.sellenia.standin.SidekickStandIn;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.x.EspObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's Sidekick gateway finds the devices given with -Desp.host: the stand-in on this
 * machine, whose storage takes exported projects, and a scanning device played by this test.
 */
public class EspClientGatewayTest {

    /**
     * This is a class rule, so the folder lives as long as the shared devices. Each test asks for
     * a subfolder with its own name.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static SidekickStandIn device;
    /**
     * These two devices differ only in model and MAC. The MAC is what nic() finds their interfaces
     * by.
     */
    private static ScanningSidekick scanningDevice;
    private static ScanningSidekick leavingDevice;
    /**
     * The storage device keeps each project under projects/<uuid> and writes firmware-update.bin
     * here.
     */
    private static File storage;
    private static EspClientGateway gateway;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The storage manager updates its properties on the JavaFX thread
        assumeTrue(System.getenv("DISPLAY") != null);
        // Platform.startup may run only once per JVM, and a second call throws
        // IllegalStateException. Here that exception only means the toolkit is already up.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            // Without a usable display, the tests are skipped instead of failed.
            assumeNoException(noDisplay);
        }
        storage = folder.newFolder("sidekick");
        device = new SidekickStandIn(0, storage);
        device.start();
        scanningDevice = new ScanningSidekick("Sidekick scanner", "00:11:22:33:44:55");
        leavingDevice = new ScanningSidekick("Sidekick leaving", "00:11:22:33:44:66");
        // Read once, when the gateway class is loaded
        System.setProperty("esp.host", "localhost:" + device.getPort() + ", localhost:" + scanningDevice.control.getLocalPort()
                + ", localhost:" + leavingDevice.control.getLocalPort());
        // The gateway connects on its own threads, so this loop polls every 100 ms, up to 300
        // times (about 30 s). It stops once there are three devices, and two each of NICs,
        // analyzers and BLE adapters, all of which come from the two scanning devices.
        gateway = new EspClientGateway(SystemClock.timeSource());
        for (int i = 0; i < 300 && (gateway.getScanDevicesEndPointManagersMap().size() < 3 || gateway.getScanningInterfaceList().size() < 2
                || gateway.connectedSpectrumAnalyzers().size() < 2 || gateway.connectedBleAdapters().size() < 2); i++) {
            Thread.sleep(100);
        }
        // Only the device count is asserted here. A missing NIC, analyzer or adapter shows up
        // later, in the test that needs it.
        assertEquals(3, gateway.getScanDevicesEndPointManagersMap().size());
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        // device is null when startDevice was skipped for lack of a display, and then nothing else
        // was created either.
        if (device != null) {
            device.stop();
            // Closing the three server sockets ends each accept loop with an IOException, which
            // daemon swallows. Closing a socket that is already closed does nothing.
            for (ScanningSidekick each : new ScanningSidekick[] {scanningDevice, leavingDevice}) {
                each.control.close();
                each.data.close();
                each.state.close();
            }
        }
    }

    @Test
    public void projectIsExportedToTheDeviceListedAndImportedAgain() throws Exception {
        // The model string the storage device reports is used to find it. device() throws
        // AssertionError when no device has that model.
        ScanDevice scanDevice = device("Sidekick stand-in");
        assertEquals("2.0", scanDevice.getProtocolVersion());
        assertTrue(scanDevice.getInformation().isSidekickDevice());
        assertTrue(scanDevice.getCapabilities().supportsStorage());

        UUID id = UUID.randomUUID();
        // The project id is written into the JSON and is also passed to exportProject below, so
        // both name the same project.
        String projectJson = "{\"project\": {\"id\": \"" + id + "\", \"name\": \"Office\", \"schemaVersion\": \"1.0\","
                + " \"history\": {\"createdBy\": \"tester\", \"modifiedBy\": \"tester\","
                + " \"modifiedAt\": \"2026-12-01T10:00:00.000Z\"}}}";
        File local = folder.newFolder("project");
        File projectFile = new File(local, "project.json");
        Files.write(projectFile.toPath(), projectJson.getBytes(StandardCharsets.UTF_8));
        File image = new File(local, "image.png");
        // These five arbitrary bytes are compared byte for byte after the export.
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4, 5});

        IRemoteProjectStorage remoteStorage = gateway.getRemoteProjectStorage().get();
        remoteStorage.exportProject(new CancellationHandle(), Arrays.asList(new FileToExport(projectFile), new FileToExport(image)),
                new ID(id), "Office", new SilentProgress());

        // The device keeps each exported project in a folder named by its UUID.
        File remoteProject = new File(storage, "projects/" + id);
        assertEquals(Arrays.asList("image.png", "project.json"), sorted(remoteProject.list()));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(new File(remoteProject, "image.png").toPath()));

        // Exactly one project is expected here. Other tests that export may run later, so this
        // count holds only at this point of this test.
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
        // Each imported file's stream is read fully and then closed by try-with-resources.
        for (ProjectFile each : remoteStorage.importProject(projects.get(0))) {
            try (InputStream in = each.getData()) {
                imported.put(each.getName(), in.readAllBytes());
            }
        }
        assertArrayEquals(projectJson.getBytes(StandardCharsets.UTF_8), imported.get("project.json"));
        // The image that comes back is the one from the second export, so the changed file did
        // reach the device.
        assertArrayEquals(new byte[] {9, 9}, imported.get("image.png"));
    }

    @Test
    public void anExportCancelledAfterTheDeviceFilesWereMarkedLeavesTheProjectOnTheDeviceAsItWas() throws Exception {
        UUID id = UUID.randomUUID();
        File local = folder.newFolder("cancelled");
        File projectFile = new File(local, "project.json");
        Files.write(projectFile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        File image = new File(local, "image.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        File notes = new File(local, "notes.txt");
        Files.write(notes.toPath(), new byte[] {4});
        IRemoteProjectStorage remoteStorage = gateway.getRemoteProjectStorage().get();
        // The first export, which nothing cancels, puts all three files on the device.
        remoteStorage.exportProject(new CancellationHandle(), Arrays.asList(new FileToExport(projectFile), new FileToExport(image),
                new FileToExport(notes)), new ID(id), "Cancelled", new SilentProgress());

        // The image changed and the notes were removed; the user cancels once the device files are marked
        Files.write(image.toPath(), new byte[] {9, 9});
        // The counter makes isCancelled return false on its first call (checks becomes 1) and true
        // on every later call (2, 3, ...). So the export gets past exactly one check before it is
        // cancelled.
        CancellationHandle cancelledAfterMarking = new CancellationHandle() {
            private int checks;

            @Override
            public boolean isCancelled() {
                return ++checks > 1;
            }
        };
        // Only two files are listed now, so a finished export would have removed notes.txt and
        // replaced the image.
        remoteStorage.exportProject(cancelledAfterMarking, Arrays.asList(new FileToExport(projectFile), new FileToExport(image)),
                new ID(id), "Cancelled", new SilentProgress());

        File remoteProject = new File(storage, "projects/" + id);
        // notes.txt is still present and the image keeps its first three bytes, so the device's
        // project is as the first export left it.
        assertEquals(Arrays.asList("image.png", "notes.txt", "project.json"), sorted(remoteProject.list()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(remoteProject, "image.png").toPath()));
    }

    /**
     * Import from the device as the Sidekick storage dialog runs it: SidekickImporter downloads the project the
     * device holds (one the program saved) into the project service's working folder and opens it; later saves go
     * back to the device.
     */
    @Test
    public void projectOnTheDeviceIsImportedAndOpenedWithItsMaps() throws Exception {
        // java.io.tmpdir is saved so the finally block can restore it. The other two properties
        // had no value to keep and are only cleared.
        String tmpDir = System.getProperty("java.io.tmpdir");
        // The data folder, the temporary folder and the configuration folder all point into the
        // test folder. The configuration folder is the one holding wallTypes.xml, which the new
        // project's wall types are read from.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        System.setProperty("java.io.tmpdir", folder.newFolder("tmp").getPath());
        System.setProperty("com.sellenia.conf.dir",
                new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        SiteSurveyDomain domain = new DefaultSiteSurveyDomain();
        DefaultProjectService service = DefaultProjectServiceHelper.createIndependent(domain);
        try {
            service.newProject(Optional.empty());
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
            // A 40 x 30 pixel map at scale 10; its width is checked again after the import.
            domain.getMapRepository().add(new DefaultMap("Warehouse", new Scale(10.0),
                    new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray()))));
            File saved = new File(folder.getRoot(), "Warehouse.esx");
            // The saved .esx file is read below as a zip archive.
            assertTrue(service.saveProject(saved, Optional.empty()));
            // The active project's id decides the device folder name, which is how the device
            // listing finds the project later.
            UUID id = domain.getProjectInformation().getActiveProjectInformation().getId().toUuid();
            // the device holds the saved project's files in its projects folder
            File onDevice = new File(storage, "projects/" + id);
            onDevice.mkdirs();
            // Every entry of the archive is unpacked into the device folder, creating any parent
            // folders. The device then holds the same files the program saved.
            try (ZipFile zip = new ZipFile(saved)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    File target = new File(onDevice, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                    } else {
                        target.getParentFile().mkdirs();
                        Files.copy(zip.getInputStream(entry), target.toPath());
                    }
                }
            }
            // A fresh project empties the map repository, so any map seen after the import must
            // come from the device.
            service.newProject(Optional.empty());
            assertTrue(domain.getMapRepository().listAll().isEmpty());

            IRemoteProjectStorage remoteStorage = gateway.getRemoteProjectStorage().get();
            // The device's project is picked by id, because other tests may have left projects of
            // their own there.
            RemoteProjectDescriptor descriptor = remoteStorage.listAvailableProjects().stream()
                    .filter(project -> project.getId().equals(id)).findFirst().get();
            java.util.concurrent.CompletableFuture<WindowContext> created = new java.util.concurrent.CompletableFuture<>();
            // A JavaFX Stage must be created on the FX application thread. The window is therefore
            // built through runLater, and the test waits up to 30 s for it.
            Platform.runLater(() -> created.complete(new DefaultWindow(Optional.empty(), new Stage(), new NoOpUserSessionMonitor())));
            WindowContext window = created.get(30, TimeUnit.SECONDS);
            // One single-thread executor does the heavy and background work of every service built
            // below.
            java.util.concurrent.ExecutorService heavyWork = java.util.concurrent.Executors.newSingleThreadExecutor();
            RecentlyUsedElementsList<ProjectEntry> recentlyUsed = new RecentlyUsedElementsList<>();
            DefaultTaskService taskService = new DefaultTaskService();
            // This check always reports that nothing is unsaved, so opening the imported project
            // asks for no confirmation.
            Check noUnsavedData = callback -> callback.accept(true);
            // as ProjectSystemUI joins the importer
            SidekickImporter importer = new SidekickImporter(remoteStorage, new TestingCloudLogger(null),
                    new ProjectUIService(window, service, heavyWork, heavyWork, noUnsavedData, () -> { }, taskService, recentlyUsed),
                    heavyWork, domain, new EsxSaveUI(window, service, heavyWork, noUnsavedData, taskService, recentlyUsed),
                    new RemoteSaveInformationHandler(new SystemFlags(TransactionManager.getInstance()), service),
                    new NullVisualizationControl(), recentlyUsed);

            // The outcome of the import is polled for below instead of being checked at once.
            importer.doImport(window, domain, new SilentProgress(), descriptor);

            // The loop waits up to 30 s, in 100 ms steps, until the service's storage handle
            // becomes a SidekickProjectStorageHandle.
            for (int i = 0; i < 300 && !(service.projectStorageHandleProperty().get() instanceof SidekickProjectStorageHandle); i++) {
                Thread.sleep(100);
            }
            assertTrue(service.projectStorageHandleProperty().get() instanceof SidekickProjectStorageHandle);
            assertEquals(Arrays.asList("Warehouse"), domain.getMapRepository().listAll().stream()
                    .map(com.sellenia.survey.model.map.Map::getName).collect(Collectors.toList()));
            // The width of 40 is in pixels, as the image was drawn before saving.
            assertEquals(40, domain.getMapRepository().listAll().iterator().next().getWidth());
            heavyWork.shutdown();
        } finally {
            // This closes the service and restores the global properties changed at the start, so
            // later tests see them as before.
            service.close();
            System.clearProperty("com.sellenia.conf.dir");
            System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
            System.setProperty("java.io.tmpdir", tmpDir);
        }
    }

    @Test
    public void deletingAProjectTheDeviceDoesNotHoldTellsTheUser() throws Exception {
        // The descriptor's file name is a fresh UUID, so the device holds no project of that name.
        RemoteProjectDescriptor missing = new RemoteProjectDescriptor();
        missing.setFileName(UUID.randomUUID().toString());
        try {
            gateway.getRemoteProjectStorage().get().deleteProject(missing);
            fail();
        } catch (RemoteProjectStorageException expected) {
            // The exception carries a message meant for the user, not only a failure.
            assertEquals(Optional.of("The project could not be deleted from the Sidekick."), expected.getAlertMessage());
        }
    }

    @Test
    public void deviceLogIsExportedAndFirmwareImageSent() throws Exception {
        ScanDevice scanDevice = device("Sidekick stand-in");
        File logFile = new File(folder.getRoot(), "sidekick.log");
        // The exported log file must mention CtrlInfoInfoObject, one of the control requests the
        // device takes.
        assertTrue(gateway.exportLog(scanDevice, logFile.toPath()));
        assertTrue(new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8).contains("CtrlInfoInfoObject"));

        // A 70,000-byte image filled with 7 is compared byte for byte with the file the device
        // wrote.
        byte[] image = new byte[70_000];
        Arrays.fill(image, (byte) 7);
        assertTrue(gateway.sendFirmwareUpdate(scanDevice, new ByteArrayInputStream(image), image.length));
        assertArrayEquals(image, Files.readAllBytes(new File(storage, "firmware-update.bin").toPath()));
        // An image shorter than announced is not sent
        assertFalse(gateway.sendFirmwareUpdate(scanDevice, new ByteArrayInputStream(new byte[10]), 20));
    }

    /**
     * The 30 s timeout ends the test if scan or a queue poll hangs.
     */
    @Test(timeout = 30000)
    public void configuredNicSweepsReachTheProgramAsScannings() throws Exception {
        ScanDevice scanDevice = device("Sidekick scanner");
        assertFalse(scanDevice.getCapabilities().supportsStorage());
        // This finds the first scanning device's NIC by the MAC it reported.
        ScanningInterface nic = nic("00:11:22:33:44:55");
        assertTrue(gateway.isAbleToChangeChannels(nic));

        ScannerConfiguration configuration = new ScannerConfiguration();
        configuration.setActive(true);
        // Channels 1 and 6 are 2412 and 2437 MHz, and they must reach the device in hertz.
        configuration.setChannels(new int[] {1, 6});
        gateway.setScannerConfiguration(Collections.singletonMap(nic, configuration));

        // poll waits up to 10 s and returns null on timeout. In that case the next line fails with
        // a NullPointerException instead of an assertion message.
        CtrlConfigWifiNicConfigObject sent = scanningDevice.configurations.poll(10, TimeUnit.SECONDS);
        // 3 is the NIC id the device gave in its info response.
        assertEquals(Integer.valueOf(3), sent.getWifiNicId().get());
        assertEquals(Byte.valueOf((byte) 1), sent.getEnabled().get());
        long[] frequencies = sent.getFrequenciesList().get();
        // The frequencies are sorted because their order in the packet is not asserted.
        Arrays.sort(frequencies);
        assertArrayEquals(new long[] {2_412_000_000L, 2_437_000_000L}, frequencies);

        // The device sweeps once it is configured
        Scanning scanning = gateway.scan(nic);
        assertEquals(1, scanning.getMeasurementCount());
        Measurement measurement = Elements.of(scanning.measurements()).iterator().next();
        assertEquals(MACAddress.parse("AA:BB:CC:00:00:01"), measurement.getAccessPointMeasurement().getMac());
        assertEquals("office", measurement.getAccessPointMeasurement().getNetwork().getSsid());
        assertEquals(Channel.forFrequency(Frequency.megaHertz(2437)), measurement.getAccessPointMeasurement().getChannel());
        assertEquals(-55.0, measurement.getStationMeasurement().getSignalStrength().dBmValue(), 0.0);
        // The scanning is attributed to the NIC it was requested for.
        assertEquals(nic.getScanningUnit(), scanning.getScanningUnit());
    }

    @Test
    public void analyzerSweepIsJoinedIntoOneSpectrum() throws Exception {
        // The analyzer is picked by its endpoint port, because the leaving device also reports an
        // analyzer.
        EspSpectrumAnalyzer analyzer = (EspSpectrumAnalyzer) gateway.connectedSpectrumAnalyzers().stream()
                .filter(a -> ((EspSpectrumAnalyzer) a).getEndpoint().getPort() == scanningDevice.control.getLocalPort())
                .findFirst().get();
        assertEquals("Analyzer", analyzer.getInformation().getModelName());
        BlockingQueue<Spectrum> spectrums = new LinkedBlockingQueue<>();
        // The listener is called from the gateway's threads. The blocking queue lets the test wait
        // for the first spectrum.
        gateway.addSpectrumListener((a, spectrum) -> spectrums.add(spectrum));

        SpectrumAnalyzerConfiguration configuration = new SpectrumAnalyzerConfiguration();
        configuration.setActive(true);
        configuration.setFrequencyIntervals(Collections.singleton(new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2500))));
        gateway.setSpectrumAnalyzerConfiguration(Collections.singletonMap(analyzer, configuration));

        CtrlConfigSpecAnConfigObject sent = scanningDevice.spectrumConfigurations.poll(10, TimeUnit.SECONDS);
        // 5 is the analyzer id the device gave in its info response.
        assertEquals(Integer.valueOf(5), sent.getSpecAnId().get());
        // MHz in the configuration become Hz in the packet, so 2400 MHz is sent as 2,400,000,000.
        assertEquals(Long.valueOf(2_400_000_000L), sent.getFreqRanges().get()[0].getFreqLow().get());
        assertEquals(Long.valueOf(2_500_000_000L), sent.getFreqRanges().get()[0].getFreqHi().get());

        // Two adjoining pieces make one part, the third piece (after a gap) another
        Spectrum spectrum = spectrums.poll(10, TimeUnit.SECONDS);
        // The pieces span 2400.0 to 2400.4 and 2400.4 to 2400.8 MHz with 5 samples each, then
        // 2450.0 to 2450.2 MHz with 3. The whole spectrum therefore runs from 2400 to 2450.2 MHz.
        assertEquals(new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2450.2)), spectrum.getFrequencyInterval());
        assertEquals(2, spectrum.getParts().size());
        assertEquals(new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2400.8)), spectrum.getParts().get(0).getFrequencyInterval());
        // 5 samples across 0.4 MHz make 4 steps of 100 kHz. With the sample at the shared edge,
        // 2400.4 MHz, counted once, the joined part has 5 + 5 - 1 = 9.
        assertEquals(9, spectrum.getParts().get(0).getMeasurements().getMeasurementCount());
        assertEquals(Frequency.kiloHertz(100), spectrum.getParts().get(0).getStepResolution());
        // The piece after the gap keeps its own 3 samples.
        assertEquals(3, spectrum.getParts().get(1).getMeasurements().getMeasurementCount());
    }

    @Test
    public void bleAdapterDiscoveriesReachTheProgramsListeners() throws Exception {
        // The adapter is chosen by port for the same reason as the analyzer above.
        EspBleAdapter adapter = (EspBleAdapter) gateway.connectedBleAdapters().stream()
                .filter(a -> ((EspBleAdapter) a).getEndpoint().getPort() == scanningDevice.control.getLocalPort())
                .findFirst().get();
        // The formatted name joins the vendor and model the device reported, Test and BLE.
        assertEquals("Test BLE", adapter.getBleAdapterInformation().getFormattedDeviceName());
        BlockingQueue<BleScanning> scannings = new LinkedBlockingQueue<>();
        gateway.addBleAdapterListener((a, scanning) -> scannings.add(scanning));

        BleAdapterConfiguration configuration = new BleAdapterConfiguration();
        configuration.setActive(true);
        gateway.setBleAdapterConfiguration(Collections.singletonMap(adapter, configuration));

        // 8 is the adapter id the device gave in its Bluetooth info response.
        assertEquals(Integer.valueOf(8), scanningDevice.bleConfigurations.poll(10, TimeUnit.SECONDS).getAdapterId().get());
        BleScanning scanning = scannings.poll(10, TimeUnit.SECONDS);
        assertEquals(1, scanning.getMeasurementCount());
        BleMeasurement measurement = scanning.measurements().next();
        // The six address bytes and address type 0 from the measurement packet become this
        // BdAddress.
        assertEquals(BdAddress.create(Optional.of(new byte[] {1, 2, 3, 4, 5, 6}), Optional.of((byte) 0)).get(),
                measurement.getAccessPointMeasurement().getMac());
        assertEquals(-70.0, measurement.getStationMeasurement().getSignalStrength().dBmValue(), 0.0);
        // the BLE radio's popup names the appearance's category
        assertEquals("Human Interface Device", measurement.getAccessPointMeasurement()
                .getBleAdTypeElement(BleAdTypeAppereanceElement.class).iterator().next().getName());
        // The scanning is attributed to the same adapter information that was configured.
        assertEquals(adapter.getBleAdapterInformation(), scanning.getScanningUnit());
    }

    @Test
    public void batteryStatusOnTheStateChannelReachesTheDevice() throws Exception {
        ScanDevice scanDevice = device("Sidekick scanner");
        StatusBatteryObject battery = new StatusBatteryObject();
        battery.setTime(new Date());
        battery.setStatus((byte) 4);
        battery.setBatteryLevel(80);
        battery.setBatteryChargeTime(600);
        // The packet goes out on the state channel, which the gateway reads status packets from,
        // separately from control and data.
        scanningDevice.stateConnection.send(battery);

        // The loop waits up to 10 s, in 100 ms steps, until the status property is filled.
        for (int i = 0; i < 100 && !scanDevice.batteryStatusProperty().get().isPresent(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Optional.of(BatteryStatus.CHARGING), scanDevice.batteryStatusProperty().get());
        assertEquals(80, scanDevice.batteryPercentageProperty().get().get().toPercentageInteger());
        // The charge time of 600 in the packet is read as 600 seconds.
        assertEquals(Optional.of(Duration.seconds(600)), scanDevice.batteryChargeTimeRemainingProperty().get());
    }

    @Test
    public void deviceThatGoesAwayLeavesTheProgram() throws Exception {
        ScanDevice scanDevice = device("Sidekick leaving");
        ScanningInterface nic = nic("00:11:22:33:44:66");
        // Closing the device's control server socket and both of its open connections is what the
        // gateway must notice as the device going away.
        leavingDevice.close();
        // The loop waits up to 10 s for the gateway to report the NIC as disconnected.
        for (int i = 0; i < 100 && gateway.isConnected(nic); i++) {
            Thread.sleep(100);
        }
        assertFalse(gateway.isConnected(nic));
        // The gateway gets a further 200 ms, after the NIC is gone, to drop the device and its
        // analyzer.
        Thread.sleep(200);
        assertFalse(gateway.getScanDevicesEndPointManagersMap().containsKey(scanDevice));
        assertFalse(gateway.connectedSpectrumAnalyzers().stream()
                .anyMatch(a -> ((EspSpectrumAnalyzer) a).getEndpoint().getPort() == leavingDevice.control.getLocalPort()));
        // The other scanning device must stay connected.
        assertTrue(gateway.getScanDevicesEndPointManagersMap().keySet().stream()
                .anyMatch(d -> d.getInformation().getModel().equals("Sidekick scanner")));
    }

    private static ScanningInterface nic(String mac) {
        // get throws NoSuchElementException when no interface has that MAC.
        return gateway.getScanningInterfaceList().stream()
                .filter(si -> si.getScanningUnit().getMacAddress().equals(MACAddress.parse(mac))).findFirst().get();
    }

    /**
     * Devices are looked up by the model string each one reports. When none matches, an
     * AssertionError naming the model is thrown.
     */
    private static ScanDevice device(String model) {
        for (ScanDevice each : gateway.getScanDevicesEndPointManagersMap().keySet()) {
            if (each.getInformation().getModel().equals(model)) {
                return each;
            }
        }
        throw new AssertionError("No device " + model);
    }

    private static List<String> sorted(String[] names) {
        // File.list gives no fixed order, so names are sorted in place before being compared. The
        // list returned is a fixed-size view of the array.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /**
     * A Sidekick with one Wi-Fi NIC (id 3) and one spectrum analyzer (id 5) that sends one sweep
     * each time one of them is configured: one access point, or three pieces of spectrum.
     */
    private static class ScanningSidekick {

        final String model;
        final String mac;
        /**
         * These queues hold the configuration requests received. The serving thread fills them and
         * the tests poll them.
         */
        final BlockingQueue<CtrlConfigSpecAnConfigObject> spectrumConfigurations = new LinkedBlockingQueue<>();
        final BlockingQueue<CtrlConfigBluetoothConfigObject> bleConfigurations = new LinkedBlockingQueue<>();

        /**
         * All three server sockets take a free loopback port. The gateway connects to control
         * first and learns the data and state ports from the info response.
         */
        final ServerSocket control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final ServerSocket data = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final ServerSocket state = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final BlockingQueue<CtrlConfigWifiNicConfigObject> configurations = new LinkedBlockingQueue<>();
        final List<Socket> sockets = new CopyOnWriteArrayList<>();
        /**
         * These fields are volatile because accept threads write them while the serving thread and
         * the tests read them. Each holds the latest connection accepted.
         */
        volatile EspConnection dataConnection;
        volatile EspConnection controlConnection;
        volatile EspConnection stateConnection;

        ScanningSidekick(String model, String mac) throws IOException {
            this.model = model;
            this.mac = mac;
            // Each accepted control connection gets its own serving thread, so a reconnect does
            // not stop the accept loop.
            daemon(() -> {
                while (true) {
                    EspConnection connection = new EspConnection(control.accept());
                    controlConnection = connection;
                    daemon(() -> serve(connection));
                }
            });
            // Only the latest data connection is kept, and every sweep is sent on it.
            daemon(() -> {
                while (true) {
                    dataConnection = new EspConnection(data.accept());
                }
            });
            daemon(() -> {
                while (true) {
                    Socket socket = state.accept();
                    sockets.add(socket);
                    stateConnection = new EspConnection(socket);
                }
            });
        }

        /**
         * Each request is answered before any configuration request is recorded and its data sent,
         * so the gateway has its response before the packets arrive. The loop ends only when
         * receive or send throws an IOException, which daemon swallows.
         */
        private void serve(EspConnection connection) throws IOException {
            while (true) {
                AbstractCtrlEspObject request = (AbstractCtrlEspObject) connection.receive();
                connection.send(answer(request));
                if (request instanceof CtrlConfigWifiNicConfigObject) {
                    configurations.add((CtrlConfigWifiNicConfigObject) request);
                    sweep();
                }
                if (request instanceof CtrlConfigSpecAnConfigObject) {
                    spectrumConfigurations.add((CtrlConfigSpecAnConfigObject) request);
                    spectrumSweep();
                }
                if (request instanceof CtrlConfigBluetoothConfigObject) {
                    bleConfigurations.add((CtrlConfigBluetoothConfigObject) request);
                    discovering();
                }
            }
        }

        /**
         * This closes the control server socket and the current control and data connections, and
         * leaves the data and state server sockets to stopDevice. It needs both connections to
         * have been accepted, or it throws a NullPointerException.
         */
        void close() throws IOException {
            control.close();
            controlConnection.close();
            dataConnection.close();
        }

        /**
         * The response type follows the request's type. setRequestId ties each response to its
         * request, and withId gives the response an id of its own. Any request type not tested
         * here falls through to a Wi-Fi NIC configuration response.
         */
        private AbstractCtrlEspObject answer(AbstractCtrlEspObject request) {
            int requestId = request.getId().get();
            if (request instanceof CtrlHandshakeHelloObject) {
                CtrlHandshakeHelloRespObject response = new CtrlHandshakeHelloRespObject();
                response.setRequestId(requestId);
                response.setVersionMajor((byte) 2);
                response.setVersionMinor((byte) 1);
                return withId(response);
            }
            if (request instanceof CtrlTimeTimeObject) {
                CtrlTimeTimeRespObject response = new CtrlTimeTimeRespObject();
                response.setRequestId(requestId);
                response.setTime(new Date());
                return withId(response);
            }
            if (request instanceof CtrlInfoInfoObject) {
                CtrlInfoInfoRespObject response = new CtrlInfoInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Test");
                response.setModel(model);
                response.setFirmware("2.1.0");
                response.setSerial("T-1");
                // The gateway learns the data and state channel ports from these two fields.
                response.setDataChPort(data.getLocalPort());
                response.setStateChPort(state.getLocalPort());
                // One NIC, one analyzer and one Bluetooth adapter per device give the totals that
                // startDevice waits for.
                response.setWifiNicCount(1);
                response.setSpecAnCount(1);
                response.setBtAdapterCount(1);
                return withId(response);
            }
            if (request instanceof CtrlInfoWifiNicInfoObject) {
                CtrlInfoWifiNicInfoRespObject response = new CtrlInfoWifiNicInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Test");
                response.setModel("NIC");
                response.setFirmware("1.0");
                response.setWifiNicId(3);
                response.setMac(mac);
                response.setSup24GhzBand((byte) 1);
                // The supported frequencies are channels 1, 6 and 11, in hertz.
                response.setSupFrequencyList(new long[] {2_412_000_000L, 2_437_000_000L, 2_462_000_000L});
                response.setSupChannels((byte) 1);
                response.setSupRegDomain((byte) 0);
                response.setSupChWaitTime((byte) 1);
                response.setSupNoise((byte) 1);
                response.setSupProbeMode((byte) 0);
                response.setSupPing((byte) 0);
                return withId(response);
            }
            if (request instanceof CtrlModeSetScanModeObject) {
                CtrlModeSetScanModeRespObject response = new CtrlModeSetScanModeRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlInfoSpecAnInfoObject) {
                CtrlInfoSpecAnInfoRespObject response = new CtrlInfoSpecAnInfoRespObject();
                response.setRequestId(requestId);
                response.setModel("Analyzer");
                response.setFirmware("1.0");
                response.setSerial("A-1");
                response.setSpecAnId(5);
                response.setIsSweeping((byte) 0);
                CtrlInfoSupportedFrequencyRange range = new CtrlInfoSupportedFrequencyRange();
                range.setFreqLow(2_400_000_000L);
                range.setFreqHi(2_500_000_000L);
                // The analyzer's supported range, 2400 to 2500 MHz, is the same interval the
                // spectrum test configures.
                response.setSupFreqRanges(new CtrlInfoSupportedFrequencyRange[] {range});
                return withId(response);
            }
            if (request instanceof CtrlInfoBluetoothInfoObject) {
                CtrlInfoBluetoothInfoRespObject response = new CtrlInfoBluetoothInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Test");
                response.setModel("BLE");
                response.setFirmware("1.0");
                response.setAdapterId(8);
                response.setHwAddress("00:11:22:33:44:77");
                return withId(response);
            }
            if (request instanceof CtrlConfigBluetoothConfigObject) {
                CtrlConfigBluetoothConfigRespObject response = new CtrlConfigBluetoothConfigRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlConfigSpecAnConfigObject) {
                CtrlConfigSpecAnConfigRespObject response = new CtrlConfigSpecAnConfigRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            CtrlConfigWifiNicConfigRespObject response = new CtrlConfigWifiNicConfigRespObject();
            response.setRequestId(requestId);
            return withId(response);
        }

        /**
         * Sends a BLE session, a discovering start, one measurement and a discovering end on the
         * data channel, in that order. The ids link them: the start names session 3 and adapter 8,
         * and the measurement and end carry discovering id 4.
         */
        private void discovering() throws IOException {
            DataBtSessionStartObject session = new DataBtSessionStartObject();
            session.setId(3);
            session.setTime(new Date());
            DataBtDiscoveringStartObject start = new DataBtDiscoveringStartObject();
            start.setId(4);
            start.setSessionId(3);
            start.setAdapterId(8);
            start.setTime(new Date());
            DataBtMeasurementObject measurement = new DataBtMeasurementObject();
            measurement.setDiscoveringId(4);
            measurement.setTimeRel(30);
            measurement.setRssi((byte) -70);
            measurement.setAddrType((byte) 0);
            measurement.setAddress(new byte[] {1, 2, 3, 4, 5, 6});
            // its advertising data: the appearance 0x03C1 (a keyboard)
            measurement.setEirData(new byte[] {3, 0x19, (byte) 0xC1, 0x03});
            DataBtDiscoveringEndObject end = new DataBtDiscoveringEndObject();
            end.setId(4);
            end.setTime(new Date());
            // The packets are sent in the order they are listed.
            for (EspObject packet : new EspObject[] {session, start, measurement, end}) {
                dataConnection.send(packet);
            }
        }

        /**
         * Sends session 2, sweep 9 for analyzer 5, three pieces that carry sweep id 9 and then the
         * sweep end, all on the data channel.
         */
        private void spectrumSweep() throws IOException {
            DataSpectrumSessionStartObject session = new DataSpectrumSessionStartObject();
            session.setId(2);
            session.setTime(new Date());
            DataSpectrumSweepStartObject sweepStart = new DataSpectrumSweepStartObject();
            sweepStart.setId(9);
            sweepStart.setSessionId(2);
            sweepStart.setSpecAnId(5);
            sweepStart.setTime(new Date());
            DataSpectrumSweepEndObject sweepEnd = new DataSpectrumSweepEndObject();
            sweepEnd.setId(9);
            sweepEnd.setTimeRel(50);
            dataConnection.send(session);
            dataConnection.send(sweepStart);
            // Pieces one and two meet at 2400.4 MHz, and piece three starts at 2450 MHz, after a
            // gap.
            dataConnection.send(piece(2_400_000_000L, 2_400_400_000L, 5));
            dataConnection.send(piece(2_400_400_000L, 2_400_800_000L, 5));
            dataConnection.send(piece(2_450_000_000L, 2_450_200_000L, 3));
            dataConnection.send(sweepEnd);
        }

        /**
         * Builds one piece of sweep 9 covering the given range in hertz, with every sample set to
         * -90.
         */
        private static DataSpectrumObject piece(long from, long to, int samples) {
            DataSpectrumObject piece = new DataSpectrumObject();
            piece.setSweepId(9);
            piece.setTimeRel(10);
            piece.setFreqFrom(from);
            piece.setFreqTo(to);
            piece.setListenTime(1000);
            piece.setIsSweep((byte) 1);
            byte[] values = new byte[samples];
            Arrays.fill(values, (byte) -90);
            piece.setValues(values);
            return piece;
        }

        /**
         * Sends session 1, sweep 7 on adapter 3 (the NIC id), a channel start at 2437 MHz, one
         * measurement of an access point at -55 dBm, a channel end and the sweep end.
         */
        private void sweep() throws IOException {
            DataWifiScanSessionStartObject session = new DataWifiScanSessionStartObject();
            session.setId(1);
            session.setTime(new Date());
            DataWifiScanSweepStartObject sweepStart = new DataWifiScanSweepStartObject();
            sweepStart.setId(7);
            sweepStart.setSessionId(1);
            sweepStart.setAdapterId(3);
            sweepStart.setTime(new Date());
            DataWifiScanChStartObject channelStart = new DataWifiScanChStartObject();
            channelStart.setSweepId(7);
            channelStart.setTimeRel(0);
            channelStart.setFrequency(2_437_000_000L);
            DataWifiScanMeasurementObject measurement = new DataWifiScanMeasurementObject();
            measurement.setSweepId(7);
            measurement.setTimeRel(20);
            measurement.setFrequency(2_437_000_000L);
            measurement.setRssi((byte) -55);
            measurement.setSsid("office");
            // The BSSID bytes are the MAC AA:BB:CC:00:00:01 that the scan test expects.
            measurement.setBssid(new byte[] {(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0, 0, 1});
            measurement.setAuth((byte) 10);
            DataWifiScanChEndObject channelEnd = new DataWifiScanChEndObject();
            channelEnd.setSweepId(7);
            channelEnd.setTimeRel(100);
            channelEnd.setNoise((byte) -95);
            DataWifiScanSweepEndObject sweepEnd = new DataWifiScanSweepEndObject();
            sweepEnd.setId(7);
            sweepEnd.setTimeRel(120);
            for (EspObject packet : new EspObject[] {session, sweepStart, channelStart, measurement, channelEnd, sweepEnd}) {
                dataConnection.send(packet);
            }
        }

        /**
         * This counter supplies response ids, starting at 100 and rising by one per response.
         */
        private int ids = 100;

        private <T extends AbstractCtrlEspObject> T withId(T packet) {
            packet.setId(ids++);
            return packet;
        }

        private interface IoAction {
            void run() throws IOException;
        }

        /**
         * Daemon threads do not keep the JVM alive after the tests. An IOException, raised when a
         * socket closes, just ends the thread.
         */
        private static void daemon(IoAction action) {
            Thread thread = new Thread(() -> {
                try {
                    action.run();
                } catch (IOException e) {
                    // the gateway or the test closed the connection
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Every method is empty, including runTask, so nothing is shown and any task handed to runTask
     * is not run.
     */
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
