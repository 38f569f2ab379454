/*
 * Loads the scanning devices and scannings of a model service into lookup maps and gives each
 * distinct device identification a number from 1 upward. It then cross-checks signal source
 * associations, WLAN access point properties, signal strength measurements and logical signal
 * source statistics against each other. Each problem is both printed to standard error and
 * appended to a shared error list that getErrors returns. checkMeasurementSubsets compares
 * per-survey checksums of the full model with those of one-survey subsets. SurveyStatistics reads
 * the device, scanning and chip maps that checkModel fills, so checkModel has to run before
 * checkMeasurementSubsets, or every measurement is reported as missing.
 */
package com.sellenia.modelservice.util;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.ScanningDevice;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SignalValueSummary;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.rssinormalization.DeviceIdentification;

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

/**
 * A class used for checking model service consistence.
 */

public class ModelSanityChecker {
    
    // Mapping from lssids -> WlanAccessPointProperties 
    TreeMap<Long, WlanAccessPointProperties> lssidToProps = new TreeMap<Long, WlanAccessPointProperties>();

    // Mapping from lssid -> pssid
    TreeMap<Long, Long> lssidToPssid = new TreeMap<Long, Long>();

    // Mapping from pssid -> lssid 
    TreeMap<Long, Set<Long>> pssidToLssids = new TreeMap<Long, Set<Long>>();
    
    // Mapping from mac -> lssid
    TreeMap<String, Set<Long>> macToLssids = new TreeMap<String, Set<Long>>();
    
    // Mapping from chipset id -> index
    HashMap<DeviceIdentification, Integer> chipsetIds = new HashMap<DeviceIdentification, Integer>();
    
    // Mapping from device id -> scanning device
    HashMap<Long, ScanningDevice> scanDevices = new HashMap<Long, ScanningDevice>();
    
    // Mapping from scanning id -> scanning
    HashMap<Long, Scanning> scannings = new HashMap<Long, Scanning>();
    
    /**
     * When true, checkSignalSources buffers consecutive measurements with the same scanning id and
     * prints each buffered group sorted by LSSID once the scanning id changes; it is false unless
     * set from within this package.
     */
    boolean scanAnalysis = false;
    
    /**
     * Cleared only at the start of checkModel, so calling checkSignalSources directly adds to
     * whatever a previous run left here.
     */
    ArrayList<String> errors = new ArrayList<String>();
    
    /**
     * Contains statistics for a survey
     */
    class SurveyStatistics {
        
        /**
         * Inner, non-static class, so update reads the scannings, scanDevices and chipsetIds maps
         * of the enclosing checker.
         */
        public SurveyStatistics(long surveyId) {
            this.surveyId = surveyId;
        }
        
        
        /**
         * Adds one measurement to plain sums that act as checksums, so a full model and its
         * subsets can be compared number by number; for example, strengths -60 and -70 give
         * sigCheckSum -130. The chip lookup goes scanning, then device, then chip number, and a
         * broken link only prints a message and skips chipCheckSum while the other sums are still
         * updated.
         */
        public void update(SignalStrengthMeasurement sig) {
            sigCount++;
            
            sigCheckSum += sig.getSignalStrength();
            lssidCheckSum += sig.getLogicalSignalSourceId();
            scanCheckSum += sig.getScanningId();
            
            Scanning scanning = scannings.get(sig.getScanningId());
            if (scanning == null) {
                System.err.println("Scanning " + sig.getScanningId() + " missing!");
            } else {
                ScanningDevice dev = scanDevices.get(scanning.getDeviceId());
                if (dev == null) {
                    System.err.println("Device " + scanning.getDeviceId() + " missing!");
                } else {
                    Integer chipId = chipsetIds.get(dev.getDeviceIdentification());
                    // Null also results when the identification is present but still mapped to the
                    // null placeholder, which happens only if checkModel has not numbered it yet.
                    if (chipId == null) {
                        System.err.println("Unknown chip " + dev.getDeviceIdentification());
                    } else {
                        chipCheckSum += chipId;
                    }
                }
            }
        }
        
        public String toString() {
            return "sid=" + surveyId + " sigs: " + sigCount + " sigSum: " + sigCheckSum + " lssidSum: " + lssidCheckSum + " scanSum: " + scanCheckSum + " chipSum: " + chipCheckSum;
        }
        
        long surveyId;
        long sigCount = 0;
        long sigCheckSum = 0;
        long lssidCheckSum = 0;
        long scanCheckSum = 0;
        long chipCheckSum = 0;
    }
    
    /**
     * Sets the error list to empty, and checks over the given model service
     * collecting errors for the model. Note that this does not find all errors.
     * @param modelService The model service to check.
     */
    public void checkModel(ModelService modelService) {
        // Only the error list is reset here; the device, chip and scanning maps keep entries from
        // earlier calls and are added to.
        errors.clear();

        // Make list of scanning devices      
        Iterator<ScanningDevice> scanDevIter = modelService.allScanningDevices();
        while (scanDevIter.hasNext()) {
            ScanningDevice scanDev = scanDevIter.next();
            scanDevices.put(scanDev.getId(), scanDev);
            
            // The null value is a placeholder so that keySet collects each distinct identification
            // once; an identification already present keeps its value until renumbering below.
            if (!chipsetIds.containsKey(scanDev.getDeviceIdentification())) {
                chipsetIds.put(scanDev.getDeviceIdentification(), null);
            }
        }

        // Give ids for chip ids
        ArrayList<DeviceIdentification> chipsets = new ArrayList<DeviceIdentification>(chipsetIds.keySet());
        // Sorting by toString makes the numbering independent of HashMap iteration order, so the
        // same set of devices always gets the same chip numbers.
        Collections.sort(chipsets, new Comparator() {
            public int compare(Object o1, Object o2) {
                DeviceIdentification id1 = (DeviceIdentification) o1;
                DeviceIdentification id2 = (DeviceIdentification) o2;
                return id1.toString().compareTo(id2.toString());
            }
        });

        // Numbers start at 1, so identifications that sort as A, B, C become 1, 2, 3; the values
        // are written back while iterating the copied list, not the map itself.
        for (int i = 0; i < chipsets.size(); i++) {
            DeviceIdentification devId = chipsets.get(i);
            Integer chipId = Integer.valueOf(i + 1);
            System.err.println("Chip #" + chipId + ": " + devId);
            chipsetIds.put(devId, chipId);
        }


        // Filled before checkSignalSources and the survey statistics, which look up each
        // measurement's scanning by id here.
        Iterator<Scanning> scanIter = modelService.allScannings();
        while (scanIter.hasNext()) {
            Scanning scanning = scanIter.next();
            scannings.put(scanning.getId(), scanning);
        }


        checkSignalSources(modelService);
    }
    
    
    /**
     * Takes each survey id as a subset on its own, and makes sure 
     * the subset contains data only for that survey id.
     * 
     * Prints the statistics of the original model next to those of the subsets.
     *  
     * @param modelService The full modelService to check with
     */
    public void checkMeasurementSubsets(ModelService modelService) {

        TreeMap<Long, SurveyStatistics> fullModelStats = getSurveyStatistics(modelService);        
        TreeMap<Long, SurveyStatistics> subsetStats = new TreeMap<Long, SurveyStatistics>();
        
        // addFirst on ascending TreeMap keys yields the survey ids in descending order, so the
        // subsets are built from the highest id down.
        LinkedList<Long> reversedSurveyIds = new LinkedList<Long>();
        
        for (Long surveyId : fullModelStats.keySet()) {
            reversedSurveyIds.addFirst(surveyId);
        }
        
        for (Long surveyId : reversedSurveyIds) {            
             
            // A subset holding only this one survey id is requested from the model service.
            SurveyMeasurementService subset =
            modelService.getSurveyMeasurementServiceSubset(Collections.singleton(surveyId));
            
            TreeMap<Long, SurveyStatistics> singleStats = getSurveyStatistics(subset);
            
            // An empty subset also fails this test, because the size check short-circuits before
            // iterator().next() is called.
            if (singleStats.size() != 1 || !singleStats.keySet().iterator().next().equals(surveyId)) {
                System.err.println("Subset failure: subset of survey " + surveyId + " has data for " + singleStats.keySet());
            }
            
            // putAll replaces existing keys, so a subset that wrongly holds data for another
            // survey can overwrite that survey's subset statistics.
            subsetStats.putAll(singleStats);
        }
        
        for (Map.Entry<Long, SurveyStatistics> entry : fullModelStats.entrySet()) {
            Long surveyId = entry.getKey();
            SurveyStatistics fullStats = entry.getValue();
            // Null when no subset produced data for this survey, which then prints as "null".
            SurveyStatistics subStats = subsetStats.get(surveyId);
            
            System.err.println("Full " + surveyId + ": " + fullStats);
            System.err.println("Sub  " + surveyId + ": " + subStats);            
        }
    }


    /**
     * @return Contains the SurveyStatisticss for each survey id
     */
    private TreeMap<Long, SurveyStatistics> getSurveyStatistics(
            SurveyMeasurementService measurements) {
        // Collect statistics per survey
        TreeMap<Long, SurveyStatistics> allStats = new TreeMap<Long, SurveyStatistics>();
        // Groups measurements by survey id, creating a SurveyStatistics the first time each id is
        // seen.
        Iterator<SignalStrengthMeasurement> sigIter = measurements.allSignalStrengthMeasurements();
        while (sigIter.hasNext()) {
            SignalStrengthMeasurement ss = sigIter.next();
            
            SurveyStatistics surveyStats = allStats.get(ss.getSurveyId());
            if (surveyStats == null) {
                surveyStats = new SurveyStatistics(ss.getSurveyId());
                allStats.put(ss.getSurveyId(), surveyStats);
            }
            
            surveyStats.update(ss);
        }
        return allStats;
    }
    
    
    /**
     * Checks the signal source associations, access point properties, signal strength
     * measurements and statistics for consistency, and prints the mappings.
     */
    public void checkSignalSources(ModelService modelService) {
        // pssidToLssids and macToLssids are not cleared here and keep entries from earlier calls.
        lssidToProps.clear();
        lssidToPssid.clear();

        Iterator<SignalSourceAssociation> assocIter = modelService.allSignalSourceAssociations();
        while (assocIter.hasNext()) {
            SignalSourceAssociation assoc = assocIter.next();
            long lssid = assoc.getLogicalSignalSourceId();
            long pssid = assoc.getPhysicalSignalSourceId();
            
            System.err.println("SSAssoc: lssid=" + lssid + " -> pssid=" + pssid);

            // A repeated LSSID is recorded as an error; the put below then keeps the newer PSSID,
            // while the older PSSID's set in pssidToLssids still lists this LSSID.
            if (lssidToPssid.containsKey(lssid)) {
                long prevPssid = lssidToPssid.get(lssid).longValue();
                String err = "Multiple mappings from LSSID " + lssid + ": prev=" + prevPssid + " new=" + pssid;
                errors.add(err);
                System.err.println(err);
            }

            lssidToPssid.put(lssid, pssid);

            Set<Long> lssidSet = pssidToLssids.get(pssid);
            if (lssidSet == null) {
                lssidSet = new TreeSet<Long>();
                pssidToLssids.put(pssid, lssidSet);
            }
            lssidSet.add(lssid);
        }


        ArrayList<WlanAccessPointProperties> allProps = new ArrayList<WlanAccessPointProperties>();
        Iterator<WlanAccessPointProperties> propIter = modelService.allWlanAccessPointProperties();
        
        // surveySigs collects the LSSIDs seen per survey in raw measurements and surveySigStats
        // the LSSIDs seen in statistics summaries; both are printed side by side further down.
        TreeMap<Long, TreeSet<Long>> surveySigs = new TreeMap<Long, TreeSet<Long>>();
        TreeMap<Long, TreeSet<Long>> surveySigStats = new TreeMap<Long, TreeSet<Long>>();
        
        
        while (propIter.hasNext()) {
            WlanAccessPointProperties prop =  propIter.next();
            allProps.add(prop);
            long lssid = prop.getLogicalSignalSourceId();
            
            System.err.println("APProps: lssid=" + lssid + " -> " + prop);

            // This relies on every association having been read into lssidToPssid in the loop
            // above.
            if (!lssidToPssid.containsKey(lssid)) {
                String err = "WlanProperties for LSSID " + lssid + " without associated PSSID: " + prop;
                errors.add(err);
                System.err.println(err);
            }

            // A MAC counts as valid only if it is non-null and contains at least one colon.
            if (prop.getMacAddress() == null || prop.getMacAddress().indexOf(':') < 0) {
                String err = "Bad MAC: " + prop.getMacAddress() + ", LSSID=" + lssid;
                errors.add(err);
                System.err.println(err);
            }
            if (prop.getAccessPointChannel() < 1) {
                String err = "Bad ch: " + prop.getAccessPointChannel() + ", LSSID=" + lssid;
                errors.add(err);
                System.err.println(err);
            }
            // A repeated LSSID in the properties silently replaces the earlier entry, with no
            // error.
            lssidToProps.put(lssid, prop);

            // Only non-null MACs are indexed, so properties without a MAC never appear in the
            // per-MAC report.
            if (prop.getMacAddress() != null) {
                Set<Long> lssidSet = macToLssids.get(prop.getMacAddress());
                if (lssidSet == null) {
                    lssidSet = new TreeSet<Long>();
                    macToLssids.put(prop.getMacAddress(), lssidSet);
                }
                lssidSet.add(lssid);
            }
        }

        // Sort by mac
        Collections.sort(allProps, new Comparator() {
            // Null MACs sort before all others and two nulls compare equal; otherwise the order is
            // plain string order.
            public int compare(Object o1, Object o2) {
                String m1 = ((WlanAccessPointProperties)o1).getMacAddress();
                String m2 = ((WlanAccessPointProperties)o2).getMacAddress();
                if (m1 == null) {
                    return m2 == null ? 0 : -1;
                }
                if (m2 == null) {
                    return 1;
                }
                return m1.compareTo(m2);
            }
        });
        
        System.err.println("All AP props: "); 
        for (WlanAccessPointProperties w: allProps) {
            System.err.println(w);
        }
        System.err.println();
        
        
        {
            // -1 only marks that no scanning has been buffered yet.
            long prevScanId = -1;
            ArrayList<SignalStrengthMeasurement> scan = new ArrayList<SignalStrengthMeasurement>();
            
            // Using the ss measurements to check statistics 
            Iterator<SignalStrengthMeasurement> ssmIter = modelService.allSignalStrengthMeasurements();
            while (ssmIter.hasNext()) {
                SignalStrengthMeasurement ss = ssmIter.next();
                
                if (scanAnalysis) {
                    // The buffer is flushed when the scanning id changes and the buffer is not
                    // empty; this check runs before the current measurement is added.
                    if (ss.getScanningId() != prevScanId && !scan.isEmpty()) {
                        Collections.sort(scan, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                // Orders the buffered measurements by ascending LSSID, using the
                                // difference cast to int.
                                return  (int)(((SignalStrengthMeasurement)o1).getLogicalSignalSourceId() -
                                        ((SignalStrengthMeasurement)o2).getLogicalSignalSourceId());
                            }
                        });
                        System.err.println("--- Scan: " + prevScanId + " ---");
                        for (SignalStrengthMeasurement ssm : scan) {
                            System.err.println("SS: t=" + ssm.getTimestamp() + " sid=" + ssm.getSurveyId() + " lssid: " + 
                                    ssm.getLogicalSignalSourceId() + " ch: " + ssm.getScanChannel() + " rssi: " + ssm.getSignalStrength() + " props: " + lssidToProps.get(ssm.getLogicalSignalSourceId()));
                        }
                        scan.clear();
                    }     
                } 
                
                
                long lssid = ss.getLogicalSignalSourceId();
                
                // Records each LSSID under its survey so the measured LSSIDs can be compared with
                // those in the statistics.
                if (!surveySigs.containsKey(ss.getSurveyId())) {
                    surveySigs.put(ss.getSurveyId(), new TreeSet<Long>());
                }
                surveySigs.get(ss.getSurveyId()).add(lssid);

                
                if (!lssidToProps.containsKey(lssid)) {
                    String err = "SSMeas refers to LSSID " + lssid + " without properties";
                    errors.add(err);
                    System.err.println(err);
                }
                if (!lssidToPssid.containsKey(lssid)) {
                    String err = "SSMeas refers to LSSID " + lssid + " without associated PSSID";
                    errors.add(err);
                    System.err.println(err);
                }
                // Accepted strengths run from -120 inclusive up to but not including 0: -120
                // passes, while -121 and 0 are both reported.
                if (ss.getSignalStrength() < -120 || ss.getSignalStrength() >= 0) {                
                    String err = "Bad signal strength " + ss.getSignalStrength() + " for LSSID " + lssid + ": " + lssidToProps.get(lssid);
                    errors.add(err);
                    System.err.println(err);
                }

                // prevScanId is updated only after the flush test, so the next measurement is
                // compared with this one's scanning id.
                if (scanAnalysis) {
                    prevScanId = ss.getScanningId();
                    // A copy is buffered, not the iterator's own object.
                    scan.add(new SignalStrengthMeasurement(ss));
                }
            }
        }


        // Using the sv measurements to check statistics
        {
            // Each statistics record can hold summaries for many LSSIDs, and each is filed under
            // the record's survey id.
            Iterator<SignalStatistics> ssIter = modelService.allLogicalSignalSourceStatistics();
            while (ssIter.hasNext()) {
                SignalStatistics ss = ssIter.next();
                SignalValueSummary[] sv = ss.getSignalStrengthSummaries();

                for (int i = 0; i < sv.length; i++) {
                    long lssid = sv[i].getLogicalSignalSourceId();
                    
                    if (!surveySigStats.containsKey(ss.getSurveyId())) {
                        surveySigStats.put(ss.getSurveyId(), new TreeSet<Long>());
                    }
                    surveySigStats.get(ss.getSurveyId()).add(lssid);

                    if (!lssidToProps.containsKey(lssid)) {
                        String err = "SVSum refers to LSSID " + lssid + " without properties";
                        errors.add(err);
                        System.err.println(err);
                    }
                    if (!lssidToPssid.containsKey(lssid)) {
                        String err = "SVSum refers to LSSID " + lssid + " without associated PSSID";
                        errors.add(err);
                        System.err.println(err);
                    }
                    double avg = sv[i].getAverage();
                    double max = sv[i].getMaximum();
                }
            }
        }
        
        
        // Only surveys seen in measurements are printed; for a survey without statistics
        // summaries, lssids2 prints as "null".
        for (Long surveyId : surveySigs.keySet()) {
            TreeSet<Long> lssids1 = surveySigs.get(surveyId);
            TreeSet<Long> lssids2 = surveySigStats.get(surveyId);
            
            System.err.println("Survey : " + surveyId);
            System.err.println("lssids1: " + lssids1);
            System.err.println("lssids2: " + lssids2);
        }
        

        // Report the mappings for each Physical Signal Source and Mac address
        for  (Map.Entry<Long, Set<Long>> entry : pssidToLssids.entrySet()) {
            long pssid = entry.getKey().longValue();
            Set<Long> lssids = entry.getValue();
            System.err.println("PSSID=" + pssid + ", LSSID=" + lssids);

            for (Long lssid: lssids) {
                WlanAccessPointProperties apProps = lssidToProps.get(lssid);
                // ACTIVE marks an LSSID that is in the model service's active LSSID set, which is
                // fetched again for every LSSID.
                System.err.println("\tLSSID=" + lssid + ": " + apProps + (modelService.getActiveLogicalSignalSourceIdSet().contains(lssid) ? " ACTIVE": ""));
            }
        }
        
        for (Map.Entry<String, Set<Long>> entry : macToLssids.entrySet()) {
            String mac = entry.getKey();
            System.err.println("MAC: " + mac);
            Set<Long> lssids = entry.getValue();
            // -1 means no PSSID has been seen yet for this MAC.
            long prevPssid = -1;
            boolean ok = true;
            boolean noPssid = false;
            int activeCount = 0;
            for (Long lssid: lssids) {
                Long pssid = lssidToPssid.get(lssid);
                boolean isActive = modelService.getActiveLogicalSignalSourceIdSet().contains(lssid);
                System.err.println("\tLSSID=" + lssid + "\tPSSID=" + pssid + "\t" + (isActive?"ACTIVE":"") + "\t" + lssidToProps.get(lssid));
                
                // ok turns false once two LSSIDs of one MAC map to different PSSIDs: with 5->10,
                // 6->10, 7->11 it fails at 7, while an LSSID without a PSSID only sets noPssid.
                if (pssid != null) {
                    if (prevPssid >= 0 && pssid.longValue() != prevPssid) {
                        ok = false;
                    }
                    prevPssid = pssid.longValue();
                } else {
                    noPssid = true;
                }
                if (isActive) activeCount++;
            }

            if (!ok) {
                String err = "ERROR: mac refers to multiple pssids!";
                errors.add(err);
                System.err.println(err);
            }
            if (noPssid) {
                String err = "ERROR: mac refers to lssid without pssid";
                errors.add(err);
                System.err.println(err);
            }
            // Warns when some but not all LSSIDs of a MAC are active, for example 1 of 3; all
            // active or none active passes.
            if (activeCount != 0 &&  activeCount != lssids.size()) {
                String err = "WARNING: only some LSSIDs are active";
                errors.add(err);
                System.err.println(err);
            }

        }
    } // checkSignalSources
    
    /**
     * @return an array of found errors
     */
    public String[] getErrors() {
        // Returns a new array, so later checks do not change an array already handed out.
        return errors.toArray(new String[0]);
    }
    
}
