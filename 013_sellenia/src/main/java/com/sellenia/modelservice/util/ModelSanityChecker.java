/*
 * Checks a ModelService's Wi-Fi model for consistency, printing diagnostics to a shared stream and
 * collecting error messages for getErrors. checkModel indexes scanning devices, gives each
 * distinct chipset identification a number, indexes Wi-Fi scannings by survey track and scanning
 * index, and then runs checkSignalSources. checkSignalSources cross-checks signal source
 * associations, access point properties and signal measurements against each other.
 * checkMeasurementSubsets compares per-survey checksums taken from the full model with those from
 * single-survey subsets, and uses the device, chipset and scanning maps that checkModel fills.
 */
package com.sellenia.modelservice.util;

import static com.sellenia.visualization.RadioTechnology.IEEE802_11;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.rssinormalization.DeviceIdentification;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public class ModelSanityChecker {

	/**
	 * Shared by all instances as the sink for every diagnostic; it can be reassigned to redirect
	 * output.
	 */
	public static PrintStream out = System.err;
	
	TreeMap<UUID,WlanAccessPointProperties> lssidToProps = new TreeMap<UUID, WlanAccessPointProperties>();
	TreeMap<UUID,UUID> lssidToPssid = new TreeMap<UUID, UUID>(); // LogicalSignalSourceId -> PhysicalSignalSourceId

	/**
	 * Filled only by checkSignalSources, which never clears it, so repeated calls add to the
	 * earlier content.
	 */
	TreeMap<UUID,Set<UUID>> pssidToLssids = new TreeMap<UUID, Set<UUID>>(); // PhysicalSignalSourceId -> LogicalSignalSourceId
	/**
	 * Groups LSSIDs by their properties' MAC string; also never cleared between calls.
	 */
	TreeMap<String,Set<UUID>> macToLssids = new TreeMap<String,Set<UUID>>();
	
	/**
	 * Maps each chipset identification to its number from 1 upward, or to null while checkModel is
	 * still collecting keys.
	 */
	HashMap<DeviceIdentification,Integer> chipsetIds = new HashMap<>();
	HashMap<UUID,ScanningDevice> scanDevices = new HashMap<>();
	/**
	 * Keyed by survey track and then by scanning index, which is how SurveyStatistics.update finds
	 * the scanning for a measurement.
	 */
	HashMap<UUID,HashMap<Integer,Scanning>> scannings = new HashMap<>();
	
	/**
	 * When true, checkSignalSources also prints every measurement, grouped by scan; nothing in
	 * this class sets it.
	 */
	boolean scanAnalysis = false;
	ArrayList<String> errors = new ArrayList<>();

	/**
	 * Per-survey summary built from measurements; its sums do not depend on iteration order, so
	 * full-model and subset results can be compared directly.
	 */
	class SurveyStatistics {
		long sigCount = 0;
		long sigCheckSum = 0;
		long lssidCheckSum = 0;
		long scanCheckSum = 0;
		long chipCheckSum = 0;
		UUID surveytrackId;
		public SurveyStatistics(UUID surveyTrackId) {
			this.surveytrackId = surveyTrackId;
		}
		public void update(SignalStrengthMeasurement sig) {
			sigCount++;
			sigCheckSum += sig.getSignalStrength();
			// Only the low 64 bits of each LSSID go into this sum, and long addition wraps
			// silently on overflow.
			lssidCheckSum += sig.getLogicalSignalSourceId().getLeastSignificantBits();
			scanCheckSum += sig.getScanningIndex();
			// computeIfAbsent leaves an empty map behind for unknown survey tracks; if checkModel
			// has not run, every measurement reports its scanning as missing.
			Scanning scanning = scannings.computeIfAbsent(sig.getSurveyTrackId(), t -> new HashMap<>()).get(sig.getScanningIndex());
			if (scanning == null) {
				out.println("Scanning " + sig.getScanningIndex() + " missing!");
			} else {
				ScanningDevice dev = scanDevices.get(scanning.getDeviceId());
				if (dev == null) {
					out.println("Device " + scanning.getDeviceId() + " missing!");
				} else {			
					Integer chipId = chipsetIds.get(dev.getDeviceIdentification());
					if (chipId == null) {
						out.println("Unknown chip " + dev.getDeviceIdentification());
					} else {
						chipCheckSum += chipId;
					}
				}
			}
			
		}
		@Override
		public String toString() {
			return "sid=" + surveytrackId + " sigs: " + sigCount + " sigSum: " + sigCheckSum + " lssidSum: " + lssidCheckSum + " scanSum: " + scanCheckSum + " chipSum: " + chipCheckSum;
		}
	}

	public void checkModel(ModelService modelService) {
		// Only this entry point clears errors; calling checkSignalSources directly appends to
		// earlier messages.
		errors.clear();
		Iterator<ScanningDevice> scanDevIter = modelService.allScanningDevices();
		while (scanDevIter.hasNext()) {
			ScanningDevice scanDev = scanDevIter.next();
			scanDevices.put(scanDev.getId(), scanDev);
			// The null value marks the chipset as seen; the real number is assigned once all of
			// them are known.
			if (!chipsetIds.containsKey(scanDev.getDeviceIdentification())) {
				// Add marker for logging
				chipsetIds.put(scanDev.getDeviceIdentification(), null);
			}
		}
		// Sorting by toString makes numbering independent of hash order, so the same device set
		// always gets the same numbers.
		ArrayList<DeviceIdentification> chipsets = new ArrayList<>(chipsetIds.keySet());
		Collections.sort(chipsets, new Comparator<DeviceIdentification>() {
			@Override
			public int compare(DeviceIdentification id1, DeviceIdentification id2) {
				return id1.toString().compareTo(id2.toString());
			}			
		});
		for (int i = 0; i < chipsets.size(); i++) {
			DeviceIdentification devId = chipsets.get(i);
			// Numbers start at 1; for example, three chipsets sorted as A, B, C get 1, 2 and 3,
			// and chipSum adds these per measurement.
			Integer chipId = i + 1;
			out.println("Chip #" + chipId + ": " + devId);
			chipsetIds.put(devId, chipId);
		}
		Iterator<Scanning> scanIter = modelService.collectAllWifiScannings();
		while (scanIter.hasNext()) {
			Scanning scanning = scanIter.next();
			scannings.computeIfAbsent(scanning.getSurveyTrackId(), t -> new HashMap<>()).put(scanning.getScanningIndex(), scanning);
		}
		checkSignalSources(modelService);
	}

	/**
	 * Requires checkModel to have run first, because the statistics look up scannings, devices and
	 * chip numbers.
	 */
	public void checkMeasurementSubsets(ModelService modelService) {
		TreeMap<UUID, SurveyStatistics> fullModelStats = getSurveyStatistics(modelService);
		TreeMap<UUID, SurveyStatistics> subsetStats = new TreeMap<UUID, SurveyStatistics>();
		// Subsets are requested in descending track order; results are stored by key, so this only
		// changes the order of the printed messages.
		LinkedList<UUID> reversedSurveyTrackIds = new LinkedList<UUID>();
		for (UUID surveyTrackId : fullModelStats.keySet()) {
			reversedSurveyTrackIds.addFirst(surveyTrackId);
		}
		for (UUID surveyTrackId : reversedSurveyTrackIds) {			
			SurveyMeasurementService subset = modelService.getSurveyMeasurementServiceSubset(Collections.singletonMap(IEEE802_11, Collections.singleton(surveyTrackId)));
			TreeMap<UUID, SurveyStatistics> singleStats = getSurveyStatistics(subset);			
			// A correct subset holds exactly this one track; an empty result fails on the size
			// test, so the iterator is never called on it.
			if (singleStats.size() != 1 || !singleStats.keySet().iterator().next().equals(surveyTrackId)) {
				out.println("Subset failure: subset of survey " + surveyTrackId + " has data for " + singleStats.keySet());
			}
			subsetStats.putAll(singleStats);			
		}
		for (Map.Entry<UUID, SurveyStatistics> e : fullModelStats.entrySet()) {
			UUID surveytrackId = e.getKey();
			SurveyStatistics fullStats = e.getValue();
			// This is null when no subset reported the track, and prints as "null".
			SurveyStatistics subStats = subsetStats.get(surveytrackId);
			out.println("Full " + surveytrackId + ": " + fullStats);
			out.println("Sub  " + surveytrackId + ": " + subStats);
		}		
	}

	
	private TreeMap<UUID, SurveyStatistics> getSurveyStatistics(SurveyMeasurementService measurements) {
		TreeMap<UUID,SurveyStatistics> allStats = new TreeMap<>();
		Iterator<SignalStrengthMeasurement> sigIter = measurements.collectAllWifiSignalStrengthMeasurements();
		while (sigIter.hasNext()) {
			SignalStrengthMeasurement ss = sigIter.next();
			SurveyStatistics surveyStats = allStats.get(ss.getSurveyTrackId());
			if (surveyStats == null) {
				surveyStats = new SurveyStatistics(ss.getSurveyTrackId());
				allStats.put(ss.getSurveyTrackId(), surveyStats);
			}
			surveyStats.update(ss);
		}
		return allStats;
	}

	/**
	 * Builds the LSSID maps first, because the property and measurement checks below look LSSIDs
	 * up in them.
	 */
	public void checkSignalSources(ModelService modelService) {

		lssidToProps.clear();
		lssidToPssid.clear();

		Iterator<SignalSourceAssociation> assocIter = modelService.allSignalSourceAssociations(IEEE802_11);
		while (assocIter.hasNext()) {
			SignalSourceAssociation a = assocIter.next();
			UUID lssid = a.getLogicalSignalSourceId();
			UUID pssid = a.getPhysicalSignalSourceId(); // different LSSIDs can map to the same PSSID
			
			out.println("SSAssoc: lssid=" + lssid + " -> pssid=" + pssid);
			
			// A duplicate LSSID is recorded as an error, but the put below still replaces the
			// earlier PSSID with the later one.
			if (lssidToPssid.containsKey(lssid)) {
				UUID prevPssid = lssidToPssid.get(lssid);
				String err = "Multiple mappings from LSSID " + lssid + ": prev=" + prevPssid + " new=" + pssid;
				errors.add(err);
				out.println(err);
			}
			lssidToPssid.put(lssid, pssid);
			
			Set<UUID> lssidSet = pssidToLssids.get(pssid);
			if (lssidSet == null) {
				lssidSet = new TreeSet<UUID>();
				pssidToLssids.put(pssid, lssidSet);
			}
			lssidSet.add(lssid);
		}
		ArrayList<WlanAccessPointProperties> allProps = new ArrayList<>();
		Iterator<WlanAccessPointProperties> propIter = modelService.allWlanAccessPointProperties();
		TreeMap<UUID,TreeSet<UUID>> surveySigs = new TreeMap<UUID,TreeSet<UUID>>();
		TreeMap<UUID,TreeSet<UUID>> surveySigStats = new TreeMap<UUID,TreeSet<UUID>>();
		
		while (propIter.hasNext()) {
			WlanAccessPointProperties prop = propIter.next();
			allProps.add(prop);
			UUID lssid = prop.getLogicalSignalSourceId(); // different props ID'ed by LSSID can have the same MAC
			
			out.println("APProps: lssid=" + lssid + " -> " + prop);

			// Properties are checked against lssidToPssid, so associations must already have been
			// read.
			if (!lssidToPssid.containsKey(lssid)) {
				String err = "WlanProperties for LSSID " + lssid + " without associated PSSID: " + prop;
				errors.add(err);
				out.println(err);
			}
			
			// A null MAC or a MAC without a colon is flagged, e.g. "001122334455"; a null MAC is
			// also kept out of macToLssids below.
			if (prop.getMacAddress() == null || prop.getMacAddress().indexOf(':') < 0) {
				String err = "Bad MAC: " + prop.getMacAddress() + ", LSSID=" + lssid;
				errors.add(err);
				out.println(err);
			}
			// Channels 0 and below are flagged.
			if (prop.getAccessPointChannel() < 1) {
				String err = "Bad ch: " + prop.getAccessPointChannel() + ", LSSID=" + lssid;
				errors.add(err);
				out.println(err);
			}
			
			lssidToProps.put(lssid, prop);
			
			if (prop.getMacAddress() != null) {
				Set<UUID> lssidSet = macToLssids.get(prop.getMacAddress());
				if (lssidSet == null) {
					lssidSet = new TreeSet<UUID>();
					macToLssids.put(prop.getMacAddress(), lssidSet);
				}
				lssidSet.add(lssid);
			}
		}
		
		
		
		
		// Properties with a null MAC sort first; all others sort by MAC string order.
		Collections.sort(allProps, new Comparator<WlanAccessPointProperties>() {
			@Override
			public int compare(WlanAccessPointProperties o1, WlanAccessPointProperties o2) {
				String m1 = o1.getMacAddress();
				String m2 = o2.getMacAddress();
				if (m1 == null) {
					return m2 == null ? 0 : -1;
				}
				if (m2 == null) {
					return 1;
				}
				return m1.compareTo(m2);
			}
		});
		out.println("All AP props: ");
		for (WlanAccessPointProperties w : allProps) {
			out.println(w);
		}
		out.println();
		// -1 is used as the starting value so the first measurement is not treated as closing a
		// scan; the buffer is empty at that point anyway.
		int prevScanId = -1;
		ArrayList<SignalStrengthMeasurement> scan = new ArrayList<>();
		Iterator<SignalStrengthMeasurement> ssmIter = modelService.collectAllWifiSignalStrengthMeasurements();
		while (ssmIter.hasNext()) {
			SignalStrengthMeasurement ss = ssmIter.next();
			if (scanAnalysis) {				
				// Measurements are buffered until the scanning index changes, then the buffer is
				// sorted by LSSID and printed under the previous index, so this grouping depends
				// on measurements arriving grouped by scanning index.
				if (ss.getScanningIndex() != prevScanId && !scan.isEmpty()) {
					Collections.sort(scan, new Comparator<SignalStrengthMeasurement>() {
						@Override
						public int compare(SignalStrengthMeasurement o1, SignalStrengthMeasurement o2) {
							return o1.getLogicalSignalSourceId().compareTo(o2.getLogicalSignalSourceId());
						}
					});
					out.println("--- Scan: " + prevScanId + " ---");
					for (SignalStrengthMeasurement ssm : scan) {
						out.println(
								"SS: t=" + ssm.getTimestamp() + 
								" sid=" + ssm.getSurveyTrackId() +						
								" lssid: " + ssm.getLogicalSignalSourceId() + 
								" ch: " + ssm.getScanChannel() + 
								" rssi: " + ssm.getSignalStrength()
								+ " props: " + lssidToProps.get(ssm.getLogicalSignalSourceId()));
					}
					scan.clear();
				}
			}
			
			UUID lssid = ss.getLogicalSignalSourceId();
			
			if (!surveySigs.containsKey(ss.getSurveyTrackId())) {
				surveySigs.put(ss.getSurveyTrackId(), new TreeSet<>());
			}
			surveySigs.get(ss.getSurveyTrackId()).add(lssid);
			
			
			
			if (!lssidToProps.containsKey(lssid)) {				
				String err = "SSMeas refers to LSSID " + lssid + " without properties";
				errors.add(err);
				out.println(err);
			}
			
			if (!lssidToPssid.containsKey(lssid)) {				
				String err = "SSMeas refers to LSSID " + lssid + " without associated PSSID";
				errors.add(err);
				out.println(err);
			}
			
			// TODO: check associated WlanAcessPointProperties would be available for whole measurement set (subsets?) 
			if (ss.getSignalStrength() < -120 ||  ss.getSignalStrength() >= 0) {
				// Reached for strengths below -120 or at 0 and above; for example, -130 and 0 are
				// flagged, while -120 and -1 pass.
				String err = "Bad signal strength " + ss.getSignalStrength() + " for LSSID " + lssid + ": " + lssidToProps.get(lssid);
				errors.add(err);
				out.println(err);
			}			
			// A copy is buffered, because the buffer is printed only after the iterator has moved
			// on.
			if (scanAnalysis) {
				prevScanId = ss.getScanningIndex();
				scan.add(new SignalStrengthMeasurement(ss));
			}
		}
		
		
		// Prints each survey's set of LSSIDs that were seen in its measurements.
		for (UUID surveyId : surveySigs.keySet()) {			
			TreeSet<UUID> lssids1 = surveySigs.get(surveyId);
			TreeSet<UUID> lssids2 = surveySigStats.get(surveyId);

			out.println("Survey : " + surveyId);
			out.println("lssids1: " + lssids1);
			out.println("lssids2: " + lssids2);
		}
		
		
		for (Map.Entry<UUID, Set<UUID>> e : pssidToLssids.entrySet()) {
			UUID pssid = e.getKey();
			Set<UUID> lssids = e.getValue();
			
			out.println("PSSID=" + pssid + ", LSSID=" + lssids);
			for (UUID lssid : lssids) {
				WlanAccessPointProperties apProps = lssidToProps.get(lssid);
				// The active set is fetched again for each LSSID; ACTIVE marks members of it.
				out.println("\tLSSID=" + lssid + ": " + apProps + (modelService.getActiveLogicalSignalSourceIdSet(IEEE802_11).contains(lssid) ? " ACTIVE" : ""));
			}
							
		}

		
		// For each MAC, every LSSID that has a PSSID must share the same one; for example, LSSIDs
		// mapped to P1, P1 and P2 clear ok, and an LSSID without a mapping sets noPssid.
		for (Map.Entry<String, Set<UUID>> e : macToLssids.entrySet()) {
			String mac = e.getKey();
			out.println("MAC: " + mac);
			Set<UUID> lssids = e.getValue();
			UUID prevPssid = null;
			boolean ok = true;
			boolean noPssid = false;
			int activeCount = 0;
			for (UUID lssid : lssids) {
				UUID pssid = lssidToPssid.get(lssid);
				boolean isActive = modelService.getActiveLogicalSignalSourceIdSet(IEEE802_11).contains(lssid);
				
				out.println("\tLSSID=" + lssid + "\tPSSID=" + pssid + ("\t" + (isActive ? "ACTIVE" : "")) + "\t" + lssidToProps.get(lssid));
				if (pssid != null) {
					if (prevPssid != null && !pssid.equals(prevPssid)) {
						ok = false;
					}
					prevPssid = pssid;
				} else {
					noPssid = true;
				}
				
				// TODO: collect all LSSIDs for a measurement set?  Hmm. We need the original measurement service for that.
				if (isActive)
					activeCount++;
			}
			if (!ok) {
				String err = "ERROR: mac refers to multiple pssids!";
				errors.add(err);
				out.println(err);
			}
			if (noPssid) {
				String err = "ERROR: mac refers to lssid without pssid";
				errors.add(err);
				out.println(err);
			}
			// The warning fires only for a partial mix; for example, 2 active out of 3 warns,
			// while 0 or 3 out of 3 does not.
			if (activeCount != 0 && activeCount != lssids.size()) {
				String err = "WARNING: only some LSSIDs are active";
				errors.add(err);
				out.println(err);
			}
		}
	}

	/**
	 * Returns the messages gathered since errors was last cleared, as a new array.
	 */
	public String[] getErrors() {
		return errors.toArray(new String[0]);
	}
}
