/*
 * Scans for wireless networks through CoreWLAN by sending Objective-C messages through the
 * Foundation runtime calls. Every native step after construction runs on one single-thread
 * executor. activate queues activateScanner, which finds the main interface and builds the
 * scanning unit and configuration. scan queues doScan and blocks on its result, and
 * getScanningUnit also reads through the executor. Because the tasks run one after another in
 * submission order, a scan queued after activate sees the interface, configuration and unit that
 * activateScanner stored. isValid reports true once that setup has run.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.osx.OSXNetworkServiceInfo;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.mac.NativeMacListOnMac;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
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

import org.apache.log4j.Logger;

public class OSXCoreWLANScanner implements Scanner {

	private static final Logger LOGGER = Logger.getLogger(OSXCoreWLANScanner.class.getName());
	
	static {
		// Runs before any instance field initializer, so the framework is already loaded when the
		// constructor's objc_getClass("CWInterface") looks up the class.
		Native.load("CoreWLAN", CoreWLAN.class);
	}

	// Selectors that will be "reused"
	private static final Pointer allocSelector = Foundation.sel_registerName("alloc");
	/**
	 * Selectors are registered once and shared by every instance.
	 */
	private static final Pointer initSelector = Foundation.sel_registerName("init");
	private static final Pointer drainSelector = Foundation.sel_registerName("drain");
	private static final Pointer interfaceSelector = Foundation.sel_registerName("interface");
	private static final Pointer nameSelector = Foundation.sel_registerName("name");
	private static final Pointer scanSelector = Foundation.sel_registerName("scanForNetworksWithParameters:error:");
	
	// Scans returning faster than this are followed by a sleep.
	private static final long SLEEP_THRESHOLD_MS = 100;
	// Total time a too-fast scan is stretched to.
	private static final long SLEEP_TIME_MS = 4000;

	/**
	 * activateScanner, doScan and getScanningUnit's read all run on this one thread, so they never
	 * overlap and run in the order they were queued.
	 */
	private final ExecutorService scanExecutor = Executors.newSingleThreadScheduledExecutor((Runnable r) -> {
		return new Thread(r, "OSXWLANScannerExecutor");
	});

	
	private final TimeSource clock;
	
	private final Pointer NSAutoreleasePoolClass = Foundation.objc_getClass("NSAutoreleasePool");
	private final Pointer CWInterfaceClass = Foundation.objc_getClass("CWInterface");
	/**
	 * Null until activateScanner runs. Once set, it is never cleared, so setup runs only once.
	 */
	private Pointer mainWlanInterfaceInstance;
	private Pointer mainInterfacePool;

	private OSXCoreWLANScanningConfiguration scanningConfiguration;
	private DefaultScanningUnit scanningUnit;

	
	public OSXCoreWLANScanner(TimeSource clock) {
		this.clock = clock;
	}

	/**
	 * alloc followed by init creates a new autorelease pool, and the caller must drain it.
	 */
	private Pointer initializeAutoreleasePool() {
		Pointer alloc = Foundation.objc_msgSend(NSAutoreleasePoolClass, allocSelector);
		return Foundation.objc_msgSend(alloc, initSelector);
	}

	@Override
	public void accept(ScannerVisitor visitor) {
		// NOP		
	}
	
	@Override
	public void activate() {
		scanExecutor.submit(() -> {
			activateScanner();
		});
	}
	
	private void activateScanner() {
		LOGGER.debug("OSX Activate scanning...");
		// Both activate and getScanningUnit can be called more than once. This check makes every
		// activation after the first one do nothing.
		if (mainWlanInterfaceInstance != null) { // already initialized
			return;
		}
		if (mainInterfacePool == null) {
			// Kept open for the lifetime of the scanner; never drained.
			mainInterfacePool = initializeAutoreleasePool();
		}
		
		mainWlanInterfaceInstance = Foundation.objc_msgSend(CWInterfaceClass, interfaceSelector);

		Pointer interfaceNamePointer = Foundation.objc_msgSend(mainWlanInterfaceInstance, nameSelector);
		String interfaceName = OSXCoreWLANScanningParser.convertToString(interfaceNamePointer);
		
		// Stays 0 if no interface listed by NativeMacListOnMac has the name that CoreWLAN reports.
		MACAddress mac = new MACAddress(0);
		for (Map.Entry<String, MACAddress> i : NativeMacListOnMac.listInterfaces().entrySet()) {
			LOGGER.debug("found interface MAC: " + i.getValue());
			if (interfaceName.equals(i.getKey())) {
				LOGGER.debug("using interface: " + i.getKey() + ", MAC: " + i.getValue());
				mac = i.getValue();
				break;
			}
		}
		// If the network services map has an entry for the MAC, its display name replaces the
		// interface name in the unit's label.
		if (OSXNetworkServiceInfo.getNetworkServicesInfoMap().get(mac) != null) {
			interfaceName = OSXNetworkServiceInfo.getNetworkServicesInfoMap().get(mac).getDisplayName(false);
		}
		// The label is the localized adapter prefix, ": ", and the interface name. The unit lists
		// the A, B, G, N and AC bands.
		scanningUnit = new DefaultScanningUnit(
				new Driver("", "", "", ""),
				Messages.getString("OSXCoreWLANScanner.InternAdapterLabel") + ": " + interfaceName,
				mac,
				CollectionUtils.hashSetFrom(WlanBand.A, WlanBand.B, WlanBand.G, WlanBand.N, WlanBand.AC),
				DeviceIdentification.NULL_DEVICE);
		
		this.scanningConfiguration = new OSXCoreWLANScanningConfiguration(105);
	}

	@Override
	public void deactivate(){
		// Only logs. The interface, pool and unit stay as they are, so a later scan still works.
		LOGGER.info("Scanning deactivated.");
	}
	
	@Override
	public String getName() {
		return "CoreWLAN";
	}
	
	@Override
	public String getFormattedName(){
		return getName();
	}	
	
	@Override
	public boolean isValid() {
		return mainWlanInterfaceInstance != null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Scanning> scan() throws ScanFailedException {

		// A failure inside doScan, including ScanFailedException, arrives wrapped in
		// ExecutionException and is rethrown as ScanFailedException. If the wait is interrupted,
		// the interrupt flag is restored and the scan fails too.
		List<Scanning> scanningList = null;
		try {
			scanningList = scanExecutor.submit(() -> {
				return doScan();
			}).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ScanFailedException(e);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof ScanFailedException) {
				throw (ScanFailedException) e.getCause();
			}
			throw new ScanFailedException(e.getCause());
		}
		return scanningList;
	}

	// Blocking scan; runs on the scan executor.
	private List<Scanning> doScan() throws ScanFailedException {
		
		LOGGER.debug("OSX doing Scanning");

		List<Scanning> scanningList = new ArrayList<Scanning>();
		Pointer pool = initializeAutoreleasePool(); // Ensure native objects in this method do not leak.
		TimePoint start = clock.now();
		// The configuration's dictionary holds the scan parameters. Null is passed for the error
		// out-parameter, and scanResults goes to the parser below.
		Pointer scanResults = Foundation.objc_msgSend(mainWlanInterfaceInstance, scanSelector, scanningConfiguration.getDictionary(), null);
		TimePoint end = clock.now();


		long timeDiff = TimeUtil.asMillis(end) - TimeUtil.asMillis(start);

		// Stretch scans that returned too quickly.
		if (timeDiff < SLEEP_THRESHOLD_MS) {
			try {
				// Example: a scan that took 30 ms sleeps 3970 ms, so the interval comes to about
				// 4000 ms. end is read again after the sleep. An interrupt cuts the sleep short,
				// and end then keeps its earlier value.
				Thread.sleep(SLEEP_TIME_MS - (timeDiff));
				end = clock.now();
			} catch (InterruptedException e) {
			}
		}
		
		ArrayList<Measurement> measurements = new ArrayList<>();
		OSXCoreWLANScanningParser.parseMeasurementsIntoList(measurements, start, scanResults);
		// Every measurement is stamped by the parser with the scan start time.
		Scanning scanning = new Scanning(start.until(end), measurements.iterator(), scanningUnit);
		// The pool is drained only after the parser has read scanResults, because draining
		// releases the objects the pool holds.
		Foundation.objc_msgSend(pool, drainSelector);
		return Collections.singletonList(scanning);

	}

	public ScanningUnit getScanningUnit() {
		ScanningUnit scanningUnit = null;
		try {
			// The field is read on the executor thread, so any activate queued earlier finishes
			// first. If an interrupt or failure occurs, the error is logged and null is returned.
			// The result is also null when activateScanner has never run.
			scanningUnit = (ScanningUnit) scanExecutor.submit(() -> {
				return this.scanningUnit;
			}).get();
		} catch (InterruptedException | ExecutionException e) {
			LOGGER.error(e);
		}
		return scanningUnit;
	}

	// Loaded only to bring the CoreWLAN framework into the process.
	interface CoreWLAN extends Library {
	}

}
