/*
 * Runs macOS wireless scans through CoreWLAN by sending Objective-C messages, with all native work
 * queued on one single-thread executor. activate queues a one-time setup: it fetches the default
 * interface, matches its name to a MAC in the native interface list, labels a scanning unit and
 * builds the scan configuration. scan submits doScan to the same thread and blocks on it, so a
 * scan submitted after activate runs only once setup is done. doScan times the native call, pads
 * very fast scans, parses the returned array and wraps the measurements in one Scanning.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.osx.OSXNetworkServiceInfo;
import com.sellenia.client.osx.OSXNetworkServiceInfoElement;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.mac.NativeMacListOnMac;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSXCoreWLANScanner implements Scanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(OSXCoreWLANScanner.class.getName());

    private static final Pointer allocSelector = Foundation.sel_registerName("alloc");
    private static final Pointer initSelector = Foundation.sel_registerName("init");
    private static final Pointer drainSelector = Foundation.sel_registerName("drain");
    private static final Pointer interfaceSelector = Foundation.sel_registerName("interface");
    private static final Pointer nameSelector = Foundation.sel_registerName("name");
    private static final Pointer scanSelector = Foundation.sel_registerName("scanForNetworksWithParameters:error:");

    static interface CoreWLAN extends Library {

    }

    static {
        // The empty interface maps no functions; loading it puts the CoreWLAN framework in the
        // process so the CWInterface class lookup below can find it.
        Native.load("CoreWLAN", CoreWLAN.class);
    }

    /**
     * One thread runs setup, scans and scanning-unit reads one at a time in submission order, and
     * the fields below are written only there.
     */
    private final ExecutorService scanExecutor =
            Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "OSXWLANScannerExecutor"));

    private final TimeSource clock;

    private final Pointer NSAutoreleasePoolClass = Foundation.objc_getClass("NSAutoreleasePool");
    private final Pointer CWInterfaceClass = Foundation.objc_getClass("CWInterface");

    /**
     * Set by activateScanner; once non-null, isValid reports true and later activations return at
     * once.
     */
    private Pointer mainWlanInterfaceInstance;
    /**
     * Created at most once, for the objects made during interface setup.
     */
    private Pointer mainInterfacePool;

    private OSXCoreWLANScanningConfiguration scanningConfiguration;

    private DefaultScanningUnit scanningUnit;

    public OSXCoreWLANScanner(TimeSource clock) {
        this.clock = clock;
    }

    /**
     * Creates a new autorelease pool.
     *
     * @return the autorelease pool object.
     */
    private Pointer initializeAutoreleasePool() {
        return Foundation.objc_msgSend(Foundation.objc_msgSend(NSAutoreleasePoolClass, allocSelector), initSelector);
    }

    @Override
    public void accept(ScannerVisitor visitor) {

    }

    @Override
    public void activate() {
        // Returns before setup runs, so isValid can still be false right after this call.
        scanExecutor.submit(this::activateScanner);
    }

    private void activateScanner() {
        LOGGER.debug("OSX Activate scanning...");
        if (mainWlanInterfaceInstance != null) {
            return;
        }

        if (mainInterfacePool == null) {
            mainInterfacePool = initializeAutoreleasePool();
        }

        mainWlanInterfaceInstance = Foundation.objc_msgSend(CWInterfaceClass, interfaceSelector);

        String interfaceName = OSXCoreWLANScanningParser.convertToString(
                Foundation.objc_msgSend(mainWlanInterfaceInstance, nameSelector));

        // Find the MAC of the CoreWLAN interface in the native interface list
        // (key = interface name, value = MAC); the first match is used
        MACAddress macAddress = new MACAddress(0L);
        // If no entry name matches, macAddress stays the MACAddress built from 0L above.
        for (Map.Entry<String, MACAddress> entry : NativeMacListOnMac.listInterfaces().entrySet()) {
            LOGGER.debug("found interface MAC: " + entry.getValue());

            if (interfaceName.equals(entry.getKey())) {
                LOGGER.debug("using interface: " + entry.getKey() + ", MAC: " + entry.getValue());
                macAddress = entry.getValue();
                break;
            }
        }

        // prefer the network service display name when there is one for this MAC
        if (OSXNetworkServiceInfo.getNetworkServicesInfoMap().get(macAddress) != null) {
            interfaceName = ((OSXNetworkServiceInfoElement) OSXNetworkServiceInfo.getNetworkServicesInfoMap()
                    .get(macAddress)).getDisplayName(false);
        }

        // The label is the localized adapter text, a colon and a space, then the interface or
        // service name; all five bands are declared supported.
        this.scanningUnit = new DefaultScanningUnit(
                new Driver("", "", "", ""),
                Messages.getString("OSXCoreWLANScanner.InternAdapterLabel") + ": " + interfaceName,
                macAddress,
                CollectionUtils.hashSetFrom(WlanBand.A, WlanBand.B, WlanBand.G, WlanBand.N, WlanBand.AC),
                DeviceIdentification.NULL_DEVICE);

        // This fixed value becomes the SCAN_DWELL_TIME entry of the parameter dictionary.
        scanningConfiguration = new OSXCoreWLANScanningConfiguration(105);
    }

    @Override
    public void deactivate() {
        // Only logs; the interface, pool and unit are kept, so a later activate returns early and
        // reuses them.
        LOGGER.info("Scanning deactivated.");
    }

    @Override
    public String getName() {
        return "CoreWLAN";
    }

    @Override
    public String getFormattedName() {
        return getName();
    }

    @Override
    public boolean isValid() {
        // True only after the queued setup has run on the executor thread.
        return mainWlanInterfaceInstance != null;
    }

    /**
     * A scan faster than SLEEP_THRESHOLD_MS sleeps SLEEP_TIME_MS minus its elapsed time. For
     * example, a 30 ms scan sleeps 3970 ms, giving a span of about 4000 ms.
     */
    private static final long SLEEP_THRESHOLD_MS = 100L;
    private static final long SLEEP_TIME_MS = 4000L;

    @Override
    public List<Scanning> scan() throws ScanFailedException {
        List<Scanning> result = null;

        try {
            // Blocks until the scan is done. On interruption the interrupt flag is restored and
            // the scan fails. A ScanFailedException from doScan arrives wrapped in
            // ExecutionException and is rethrown; other failures are rethrown as one.
            result = scanExecutor.submit(this::doScan).get();

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ScanFailedException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ScanFailedException) {
                throw (ScanFailedException) e.getCause();
            }
            throw new ScanFailedException(e.getCause());
        }
        return result;
    }

    private List<Scanning> doScan() throws ScanFailedException {

        LOGGER.debug("OSX doing Scanning");

        List<Scanning> scanningList = new ArrayList<>();
        // Autoreleased objects made during this scan collect here and are released by the drain
        // after parsing.
        Pointer p = initializeAutoreleasePool();

        // perform the scan. This is a synchronous method.
        TimePoint start = clock.now();

        // Null is passed for the error argument, so no NSError object is requested; the scan
        // blocks this executor thread until it returns.
        Pointer arrayRef = Foundation.objc_msgSend(mainWlanInterfaceInstance, scanSelector,
                scanningConfiguration.getDictionary(), null);

        TimePoint end = clock.now();
        long delta = TimeUtil.asMillis(end) - TimeUtil.asMillis(start);
        // a scan that returned almost immediately is padded to about SLEEP_TIME_MS
        if (delta < SLEEP_THRESHOLD_MS) {
            try {
                Thread.sleep(SLEEP_TIME_MS - delta);
                // end is read again so the interval covers the padding; if the sleep is
                // interrupted, end keeps its pre-sleep value.
                end = clock.now();
            } catch (InterruptedException e) {
                // ignore this

            }
        }

        ArrayList measurements = new ArrayList<>();
        OSXCoreWLANScanningParser.parseMeasurementsIntoList(measurements, start, arrayRef);

        // drain the autorelease pool
        Foundation.objc_msgSend(p, drainSelector);

        // start.until(end) spans the native scan plus any padding, and the result carries the unit
        // built in activateScanner.
        return Collections.singletonList(new Scanning(start.until(end), measurements.iterator(), scanningUnit));
    }

    public ScanningUnit getScanningUnit() {
        ScanningUnit result = null;
        try {
            // Reading through the executor waits for queued setup, so a call after activate sees
            // the unit that setup built. Returns null if the wait is interrupted or fails, or if
            // setup never ran.
            result = scanExecutor.submit(() -> scanningUnit).get();
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.error("Error in getting scanning unit", e);
        }
        return result;
    }
}
