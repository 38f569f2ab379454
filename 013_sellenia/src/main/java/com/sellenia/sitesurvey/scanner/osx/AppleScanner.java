/*
 * Lists nearby wireless networks by calling the Apple80211 framework and CoreFoundation through
 * JNA. doScan attaches to get a handle, scans with it, and gets back an array of data records. It
 * reads channel, signal, MAC, beacon and SSID from fixed byte offsets in each record, then
 * detaches. Each native step that returns non-zero raises ScanFailedException. scan wraps the
 * result in a one-element list. It also clears nativeLibraryOk when native linking fails, which
 * turns isValid false from then on, and main checks isValid through scanIfValid before scanning.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanning.ScanDataBuilder;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Deprecated
public class AppleScanner implements Scanner {
	/**
	 * Starts true and is set false only by scan when an UnsatisfiedLinkError occurs. Nothing sets
	 * it back.
	 */
	private boolean nativeLibraryOk = true;

	public AppleScanner() {}

	@Override
	public void accept(ScannerVisitor visitor) {
		// NOP
	}
	
	@Override
    public String getName() {
        return "Apple";
    }
	
	@Override
	public String getFormattedName() {
		return getName();
	}

	@Override
	public boolean isValid() {
		return nativeLibraryOk;
	}

	@Override
	public List<Scanning> scan() throws ScanFailedException {
		try {
			Scanning scanning = doScan();
			return Arrays.asList(scanning);
		} catch (UnsatisfiedLinkError e){
			nativeLibraryOk = false;
			throw new ScanFailedException(e);
		}
	}

	public static void main(String[] args) {
		AppleScanner scanner = new AppleScanner();
		try {
			for (Scanning scanning : scanIfValid(scanner)) {
				for (Measurement measurement : Elements.of(scanning.measurements())) {
					StationMeasurement stationMeasurement = measurement.getStationMeasurement();
					AccessPointMeasurement ap = measurement.getAccessPointMeasurement();
					System.out.println(String.format(
							"%s\t%s\t%s", 
							stationMeasurement.getSignalStrength(),
							ap.getMac(),
							ap.getNetwork()));

				}
			}
		} catch (ScanFailedException e) {
			System.out.println("scan failed: " + e);
		}
	}

	/**
	 * Returns an empty list instead of scanning once the native library has been marked unusable.
	 */
	private static List<Scanning> scanIfValid(AppleScanner s) throws ScanFailedException {
		if (!s.isValid())
			return Collections.emptyList();
		return s.scan();
	}

	private static Scanning doScan() throws ScanFailedException {
		TimePoint start = SystemClock.now();
		List<Measurement> measurements = new ArrayList<>();
		PointerByReference allocReply = new PointerByReference();
		{
    		// Fills allocReply with the handle that both WirelessScan and WirelessDetach use. A
    		// non-zero return ends the scan.
    		int ret = Apple80211.INSTANCE.WirelessAttach(allocReply, 0);
    		if (ret != 0) {
    			throw new ScanFailedException("WirelessAttach failed");
    		}
		}
		
		{
			PointerByReference scanReply = new PointerByReference();
			int ret = Apple80211.INSTANCE.WirelessScan(allocReply.getValue(), scanReply, 0);
			if (ret != 0) {
				throw new ScanFailedException("WirelessScan failed");
			}
			
			// scanReply points to an array whose elements are data objects, one per network found.
			long count = CoreFoundation.INSTANCE.CFArrayGetCount(scanReply.getValue());
			for (int i = 0; i < count; i++) {
				Pointer ptr = CoreFoundation.INSTANCE.CFArrayGetValueAtIndex(scanReply.getValue(), i);
				Pointer buf = CoreFoundation.INSTANCE.CFDataGetBytePtr(ptr);
				
				// The SSID length is a short at offset 0x10 (16), and the name bytes follow it
				// from offset 18.
				short nameLen = buf.getShort(0x10);
				
				ScanDataBuilder measurementBuilder = new ScanDataBuilder();
				// Reads the fields at fixed offsets: channel at 0, signal at 4, six MAC bytes at
				// 6, beacon interval at 12, and nameLen SSID bytes from 18. For example, nameLen 4
				// reads bytes 18 to 21. ISO-8859-1 maps each byte to one character.
				measurementBuilder.channel(buf.getShort(0)).signal(buf.getShort(4)).mac(buf.getByteArray(6, 6)).beacon(buf.getShort(12)).ssid(new String(buf.getByteArray(18, nameLen), Charset.forName("ISO-8859-1")));
				
				measurements.add(measurementBuilder.buildMeasurement());
			}
		}
		{
			// Releases the handle from WirelessAttach, and only after every record has been read.
			int ret = Apple80211.INSTANCE.WirelessDetach(allocReply.getValue());
			if (ret != 0) {
				throw new ScanFailedException("WirelessDetach failed");
			}
		}
		// The interval runs from before the attach to after the detach.
		return new Scanning(start.until(SystemClock.now()), measurements.iterator());
	}

	@Override
	public void activate() {
		// NOP
	}

	@Override
	public void deactivate() {
		// NOP
	}

	public interface Apple80211 extends Library {
	    Apple80211 INSTANCE = Native.loadLibrary("/System/Library/PrivateFrameworks/Apple80211.framework/Apple80211", Apple80211.class);

	    int WirelessAttach(PointerByReference allocReply, int zero);
	    int WirelessDetach(Pointer reply);
	    int WirelessScan(Pointer requestRef, PointerByReference scanRef, int datatype);
	}

	public interface CoreFoundation extends Library {
	    CoreFoundation INSTANCE = Native.loadLibrary("/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation", CoreFoundation.class);
	    
	    long CFArrayGetCount(Pointer array);
	    
	    Pointer CFArrayGetValueAtIndex(Pointer array, int index);
	    
	    Pointer CFDataGetBytePtr(Pointer data);
	}

	public class WirelessContext extends Structure {
		public short channel;
		public short noise;
		public short anoise;
		public short signal;
		public short asignal;
		public byte[] macAddress = new byte[6];
		public short beaconInterval;

		public short flags;
		public short nameLen;

		public String name;

		/**
		 * JNA lays the fields out in native memory in the order this list gives.
		 */
		@Override
		protected List<String> getFieldOrder() {
			return Arrays.asList(
					"channel",
					"noise",
					"anoise",
					"signal",
					"asignal",
					"macAddress",
					"beaconInterval",
					"flags",
					"nameLen",
					"name");
		}
	}

}
