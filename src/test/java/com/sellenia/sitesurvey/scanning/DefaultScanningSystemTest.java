/*
 * Starts a default scanning system the way the program does and checks that the fake adapter's
 * scans reach a blocking-queue sink. The gateway factory class is loaded afresh with fake-gateway
 * system properties set, so its static settings hand out a fake gateway. A second test feeds
 * setupScanners lists of hand-built adapters and reads the handles of the active card scanners,
 * showing that one adapter of the most preferred kind is chosen each time. Preferences are kept in
 * a SQLite file in a temporary folder whose tables are created before each test.
 */
package com.sellenia.sitesurvey.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.domainlanguage.timeutil.SystemClock;
import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;
import com.sellenia.wifi.UnknownScanningUnit;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleIntegerProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scanning system as the program starts it with -Dfake.client.gateway.enabled=true: the gateway factory hands
 * out the fake adapter, the system activates it and its scans reach the scanning sink.
 */
public class DefaultScanningSystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Real system clock, because the scanning system and the fake gateway run in real time here.
     */
    private final TimeSource timeSource = SystemClock.timeSource();
    private final BlockingQueue<Scanning> sink = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Preferences go to a per-test temporary folder, and their tables are created before any
        // settings object reads them.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath())) {
            new PreferencesMigrator().createTables(connection);
        }
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the JVM resolve their own data directory.
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void fakeAdapterOfTheGatewayFactoryScansIntoTheSink() throws Exception {
        List<ClientGateway> gateways = gatewaysOfAProgramStartedWithTheFakeGateway();
        DefaultScanningSystem scanningSystem = scanningSystem(gateways);

        // start is expected to set up and activate the connected fake adapter without further
        // calls. shutdown in finally releases it.
        scanningSystem.start();
        try {
            Scanning scanning = sink.poll(10, TimeUnit.SECONDS);
            assertNotNull(scanning);
            // Four measurements, matching the fake.client.gateway.apcount value set while the
            // factory class was loaded.
            assertEquals(4, scanning.getMeasurementCount());
            ScanningUnit adapter = gateways.get(0).getScanningInterfaceList().get(0).getScanningUnit();
            assertEquals(adapter, scanning.getScanningUnit());
            // Looking up a connected adapter by its MAC returns its scanning unit. An unknown MAC
            // returns the shared UnknownScanningUnit instance, not null.
            assertEquals(adapter, scanningSystem.getConnectedScanningUnitFor(adapter.getMacAddress()));
            assertSame(UnknownScanningUnit.getInstance(), scanningSystem.getConnectedScanningUnitFor(new MACAddress(1L)));
        } finally {
            scanningSystem.shutdown();
        }
    }

    @Test
    public void onlyTheMostPreferredKindOfAdapterScans() {
        // Only the gateway reference matters to the hand-built adapters below. Its own adapter is
        // never passed to setupScanners.
        FakeClientGateway gateway = new FakeClientGateway(timeSource, 0, 1);
        DefaultScanningSystem scanningSystem = scanningSystem(Collections.singletonList(gateway));
        // Handles 1 to 5 make the chosen adapter identifiable in activeHandles. The two
        // UNKNOWN-class adapters stand for plain USB cards, the others for internal chipsets.
        ScanningInterface usb = adapter(gateway, 1, ScanningUnitClass.UNKNOWN, ChipSet.UNKNOWN);
        ScanningInterface otherUsb = adapter(gateway, 2, ScanningUnitClass.UNKNOWN, ChipSet.UNKNOWN);
        ScanningInterface realtek = adapter(gateway, 3, ScanningUnitClass.INTERNAL_SUPPORTED, ChipSet.REALTEK);
        ScanningInterface atheros = adapter(gateway, 4, ScanningUnitClass.INTERNAL_SUPPORTED, ChipSet.ATHEROS);
        ScanningInterface sidekick = adapter(gateway, 5, ScanningUnitClass.INTERNAL_SUPPORTED, ChipSet.ESP2);

        // Each call replaces the previous selection, so every assertion below reflects only the
        // list just passed. The ESP2 adapter wins over Atheros, Realtek and USB here.
        scanningSystem.setupScanners(Arrays.asList(usb, realtek, sidekick, atheros));
        assertEquals(Collections.singleton(5L), activeHandles(scanningSystem));
        // Without ESP2 the Atheros adapter, handle 4, is chosen over Realtek and USB.
        scanningSystem.setupScanners(Arrays.asList(usb, atheros, realtek));
        assertEquals(Collections.singleton(4L), activeHandles(scanningSystem));
        // Realtek, handle 3, is preferred to a USB adapter even though the USB adapter is listed
        // second.
        scanningSystem.setupScanners(Arrays.asList(realtek, usb));
        assertEquals(Collections.singleton(3L), activeHandles(scanningSystem));
        // Between two adapters of the same kind exactly one is activated, here the one with handle
        // 1.
        scanningSystem.setupScanners(Arrays.asList(usb, otherUsb));
        assertEquals(Collections.singleton(1L), activeHandles(scanningSystem));
    }

    /**
     * DefaultClientGatewayFactory reads fake.client.gateway.enabled once, when its class is loaded: it is loaded afresh
     * here with the properties set (whatever other tests of this JVM loaded before), and they are cleared again.
     */
    private List<ClientGateway> gatewaysOfAProgramStartedWithTheFakeGateway() throws Exception {
        String name = DefaultClientGatewayFactory.class.getName();
        ClassLoader parent = DefaultClientGatewayFactory.class.getClassLoader();
        byte[] code;
        // Reads the factory's class file bytes through the parent loader so that they can be
        // defined a second time in a child loader.
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            code = in.readAllBytes();
        }
        // Only the factory class itself is defined in the child loader, and every other class is
        // delegated to the parent. The interface ClientGatewayFactory therefore stays the
        // parent's, which is why the cast below works.
        ClassLoader fresh = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                if (!className.equals(name)) {
                    return super.loadClass(className, resolve);
                }
                // Checking findLoadedClass under the class-loading lock keeps the class from being
                // defined twice, because defineClass rejects a second definition of the same name
                // in one loader.
                synchronized (getClassLoadingLock(className)) {
                    Class<?> loaded = findLoadedClass(className);
                    return loaded != null ? loaded : defineClass(className, code, 0, code.length);
                }
            }
        };
        // The properties must be set before Class.forName initialises the class, since its static
        // initialisation is when they are read.
        System.setProperty("fake.client.gateway.enabled", "true");
        System.setProperty("fake.client.gateway.apcount", "4");
        System.setProperty("fake.client.gateway.scaninterval", "0");
        try {
            // Passing true to forName runs the static initialiser now, while the properties are
            // still set. The factory is then built through its Optional constructor with an empty
            // value.
            ClientGatewayFactory factory = (ClientGatewayFactory) Class.forName(name, true, fresh)
                    .getConstructor(Optional.class).newInstance(Optional.empty());
            return factory.create(timeSource);
        } finally {
            // Cleared in finally so no other test sees the fake-gateway settings.
            System.clearProperty("fake.client.gateway.enabled");
            System.clearProperty("fake.client.gateway.apcount");
            System.clearProperty("fake.client.gateway.scaninterval");
        }
    }

    private DefaultScanningSystem scanningSystem(List<ClientGateway> gateways) {
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        // sink::add is where the system delivers every scanning, which the first test polls.
        return new DefaultScanningSystem(timeSource, sink::add, gateways,
                new RegulatoryDomainSelection(userSettings), new AutomaticChannelConfigurationSelection(userSettings),
                new StartElpScannerSelection(userSettings), new ElpPortSelection(userSettings),
                new SimpleIntegerProperty(0), new SystemSettings(TransactionManager.getInstance()),
                ApplicationScanningState.newAlwaysEnabledInstance());
    }

    /**
     * The same number serves as the scanning unit's id and the interface handle, so activeHandles
     * can report which adapter was chosen.
     */
    private static ScanningInterface adapter(ClientGateway gateway, long handle, ScanningUnitClass kind, ChipSet chipSet) {
        return new ScanningInterface(DefaultScanningUnit.createTestingScanningUnitWithClass(handle, kind), handle, gateway,
                chipSet, new JniCardCapabilitiesV2());
    }

    private static Set<Long> activeHandles(DefaultScanningSystem scanningSystem) {
        // Reads the handles of every card scanner set up, regardless of the application's scanning
        // state.
        return scanningSystem.getActiveScanners().getCardScannersIgnoringScanningState().stream()
                .map(cardScanner -> cardScanner.getScanningInterface().getHandle()).collect(Collectors.toSet());
    }
}
