/*
 * Scans Wi-Fi networks on macOS by calling CoreWLAN through the Objective-C runtime via
 * Foundation. activate looks up the default CWInterface and finds its MAC address by matching the
 * interface name against the native interface list. It then builds the DefaultCard reported with
 * every scan and a scanning configuration with a 105 ms dwell time. scan depends on that state, so
 * activate must run first. Each scan runs inside its own autorelease pool, is timed with the
 * injected clock, and is parsed into measurements that are returned as one Scanning. main is a
 * console loop that prints each scan until input arrives.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.mac.NativeMacListOnMac;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.CoreWLANScanningParser;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoreWLANScanner implements Scanner {

	public interface CoreWLAN extends Library {
		CoreWLAN INSTANCE = (CoreWLAN) Native.loadLibrary("CoreWLAN", CoreWLAN.class);
	}

	private final TimeSource clock;
	private final Pointer NSAutoreleasePoolClass = Foundation.objc_getClass("NSAutoreleasePool");
	
	private final static Pointer allocSelector = Foundation.sel_registerName("alloc");
	private final static Pointer initSelector = Foundation.sel_registerName("init");
	private final static Pointer drainSelector = Foundation.sel_registerName("drain");
	
	/**
	 * Instance field initializers run in textual order, so reading INSTANCE here loads the
	 * CoreWLAN library before CWInterfaceClass below is looked up by name.
	 */
	private CoreWLAN instance = CoreWLAN.INSTANCE;

	private final Pointer CWInterfaceClass = Foundation.objc_getClass("CWInterface");
	/**
	 * Set by activate and never cleared; isValid reports whether it is non-null.
	 */
	private Pointer mainWlanInterfaceInstance;
	/**
	 * Created once by the first activate and kept for the scanner's lifetime.
	 */
	private Pointer mainInterfacePool;
	
	private final static Pointer interfaceSelector = Foundation.sel_registerName("interface");
	private final static Pointer nameSelector = Foundation.sel_registerName("name");
	private final static Pointer scanSelector = Foundation.sel_registerName("scanForNetworksWithParameters:error:");
	
	private CoreWLANScanningConfiguration scanningConfiguration;
	private DefaultCard card;

	public CoreWLANScanner(TimeSource clock) {
		this.clock = clock;
	}
	
	/**
	 * The object returned by init, not by alloc, is the pool later sent drain.
	 */
	private Pointer initializeAutoreleasePool() {
		Pointer pool = Foundation.objc_msgSend(NSAutoreleasePoolClass, allocSelector);
		return Foundation.objc_msgSend(pool, initSelector);
	}

	/**
	 * Does nothing, so visitors never reach this scanner.
	 */
	@Override
	public void accept(ScannerVisitor visitor) {	
	}

	@Override
	public void activate() {
		// Activation happens only once; later calls return here because deactivate resets nothing.
		if (mainWlanInterfaceInstance != null) {
			return;
		}
		
		if (mainInterfacePool == null) {
			mainInterfacePool = initializeAutoreleasePool();
		}

		// The class method "interface" returns the default Wi-Fi interface, whose name is then
		// converted to a Java string.
		mainWlanInterfaceInstance = Foundation.objc_msgSend(CWInterfaceClass, interfaceSelector);
		String mainWlanInterfaceName =
			Apple80211ScanningParser.convertToString(
				Foundation.objc_msgSend(mainWlanInterfaceInstance, nameSelector));
		// The MAC address stays 0 when no native interface has the same name; if several match,
		// the last one wins.
		MACAddress mainWlanInterfaceMACAddress = new MACAddress(0L);
		for (Map.Entry<String, MACAddress> each : NativeMacListOnMac.listInterfaces().entrySet()) {
			if (mainWlanInterfaceName.equals(each.getKey())) {
				mainWlanInterfaceMACAddress = each.getValue();
			}
		}
		
		// The driver fields are left empty, the vendor is fixed as "Apple", and all four bands are
		// declared supported.
		card =
			new DefaultCard(
				new Driver("", "", "", ""),
				mainWlanInterfaceName,
				"Apple",
				"",
				mainWlanInterfaceMACAddress,
				CollectionUtils.hashSetFrom(new WlanBand[] { WlanBand.B, WlanBand.G, WlanBand.A, WlanBand.N }),
				DeviceIdentification.NULL_DEVICE
		);
		
		// 105 is passed as the per-channel dwell time in milliseconds.
		scanningConfiguration = new CoreWLANScanningConfiguration(105);
	}

	@Override
	public void deactivate() {
	}

	@Override
	public String getName() {
		return "CoreWLAN";
	}

	@Override
	public boolean isValid() {
		return mainWlanInterfaceInstance != null;
	}
	

	@Override
	public List<Scanning> scan() throws ScanFailedException {

		// A pool per scan collects the autoreleased objects that the scan returns.
		Pointer scanningPool = initializeAutoreleasePool();

		TimePoint start = clock.now();
		
		// A null error argument means no NSError is reported back; the result pointer goes
		// straight to the parser.
		Pointer result = Foundation.objc_msgSend(
			mainWlanInterfaceInstance, 
			scanSelector,
			scanningConfiguration.getDictionary(),
			null);

		TimePoint end = clock.now();

		final List<Measurement> measurements = new ArrayList<Measurement>();
		// Parsing must happen before the drain below, because the scan result belongs to
		// scanningPool.
		CoreWLANScanningParser.parseMeasurementsIntoList(measurements, start, result);
		
	    // important that you clean up the pool we allocated
	    Foundation.objc_msgSend(scanningPool, drainSelector);
		
		// The interval runs from just before the native call to just after it.
		return Collections.singletonList(new Scanning(start.until(end), measurements.iterator(), card));
	}
	
	public static void main(String[] args) {
		final CoreWLANScanner scanner = new CoreWLANScanner(SystemClock.timeSource());
		scanner.activate();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Interruption is checked only between scans, so a scan in progress completes
					// first.
					while (!Thread.currentThread().isInterrupted()) {
						final List<Scanning> scan = scanner.scan();
						for (final Scanning each : scan) {
							Card card = each.getCard();
							System.out.println(String.format("*** %s %s", card.getDeviceName(), card.getMacAddress()));
							int count = 0;
							for (Measurement measurement : Elements.of(each.measurements())) {
								AccessPointMeasurement apm = measurement.getAccessPointMeasurement();
								System.out.print(String.format("%-20s", apm.getNetwork()));
								System.out.print(" " + apm.getMac().toString());
								// For 802.11n networks the extension channel is appended, e.g.
								// channel 36 with extension 40 prints "36-40".
								final String extension = apm.containsNRadioInformation() ?
									"-" + apm.getNRadioInformation().getExtensionChannel() : "";
										
								System.out.print(String.format(" %-7s", apm.getChannel() + extension));
								System.out.print(" (" + apm.getWlanBand().getShortStandardName() + ")");
								
								StationMeasurement stm = measurement.getStationMeasurement();
								System.out.print(" " + stm.getSignalStrength());
								System.out.println(" " + stm.getNoise());
								count ++;
							}
							System.out.println("*** total: " + count + ", duration: " + each.getTimeIterval().length());

						}
					}
				} catch (ScanFailedException e) {
					e.printStackTrace();
				}
			}
			
		};
		Thread t = new Thread(runnable);
		t.start();
		try {
			// Blocks until a byte arrives on standard input, then interrupts the scan thread.
			System.in.read();
		} catch (IOException e) {
		}
		t.interrupt();
		scanner.deactivate();
	}
	
}
