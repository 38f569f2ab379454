/*
 * Builds a diagnostic text report of WLAN signal sources from a ModelService and prints it to
 * standard error. It first reads all access point properties and all 802.11 signal source
 * associations, gives each distinct logical and physical source id a dense index in first-seen
 * order, and records which physical id each logical id maps to. Both lists are then sorted by
 * logical id and printed. Finally every Wi-Fi signal strength measurement is counted per logical
 * and per physical source, with one extra slot for ids that have no index.
 */
package com.sellenia.modelservice.util;

import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.visualization.RadioTechnology;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class SignalSourceReport {

    public static void printSignalSourceReport(final ModelService modelService,
                                               final PrintStream out) {
        /*
         * First collect data
         */
        final ArrayList<WlanAccessPointProperties> apProps = new ArrayList<>();
        final Iterator<WlanAccessPointProperties> propIter = modelService.allWlanAccessPointProperties();
        // Each map gives a new id the current map size as its index, so indices run 0..n-1 in
        // first-seen order; ids A, B, A get 0 and 1.
        final HashMap<UUID, Integer> lssidNum = new HashMap<>();
        final HashMap<UUID, Integer> pssidNum = new HashMap<>();
        final HashMap<UUID, UUID> lssidToPssid = new HashMap<>();
        // Position i holds the first access point seen whose logical id got index i, so the count
        // loop below can label row i.
        final ArrayList<WlanAccessPointProperties> lssidArr = new ArrayList<>();
        final ArrayList<UUID> pssidArr = new ArrayList<>();
        while (propIter.hasNext()) {
            WlanAccessPointProperties ap = propIter.next();
            apProps.add(ap);
            final UUID lssid = ap.getLogicalSignalSourceId();
            // Repeated logical ids still go into apProps for printing, but only the first one gets
            // an index and an lssidArr entry.
            if (!lssidNum.containsKey(lssid)) {
                lssidNum.put(lssid, lssidNum.size());
                lssidArr.add(ap);
            }
        }

        final ArrayList<SignalSourceAssociation> assocs = new ArrayList<>();
        final Iterator<SignalSourceAssociation> assocIter = modelService.allSignalSourceAssociations(RadioTechnology.IEEE802_11);
        while (assocIter.hasNext()) {
            SignalSourceAssociation assoc = assocIter.next();
            assocs.add(assoc);
            final UUID pssid = assoc.getPhysicalSignalSourceId();
            // If several associations share a logical id, the last one read overwrites the earlier
            // physical id.
            lssidToPssid.put(assoc.getLogicalSignalSourceId(),
                             pssid);
            if (!pssidNum.containsKey(pssid)) {
                pssidNum.put(pssid,
                             pssidNum.size());
                pssidArr.add(pssid);
            }
        }

        /*
         * Sort arrays according to lssid and pssid
         */
        Collections.sort(apProps,
                         new Comparator<WlanAccessPointProperties>() {
                             // Sorting by UUID changes only the printed order; lssidArr and
                             // pssidArr are separate lists and keep the first-seen order that
                             // matches the indices.
                             public int compare(final WlanAccessPointProperties o1,
                                                final WlanAccessPointProperties o2) {
                                 return o1.getLogicalSignalSourceId().compareTo(o2.getLogicalSignalSourceId());
                             }
                         });

        Collections.sort(assocs,
                         new Comparator<SignalSourceAssociation>() {
                             public int compare(final SignalSourceAssociation o1,
                                                final SignalSourceAssociation o2) {
                                 return o1.getLogicalSignalSourceId().compareTo(o2.getLogicalSignalSourceId());
                             }
                         });

        /*
         * Print data
         */
        System.err.println("--- Logical signal sources ---");
        for (WlanAccessPointProperties ap : apProps) {
            System.err.println(ap);
        }

        System.err.println("--- Signal source associations ---");
        for (SignalSourceAssociation a : assocs) {
            System.err.println(a);
        }

        /*
         * Count by looping through actual signal strength measurements
         */
        int lssidSigMeasCounts[] = new int[lssidNum.size() + 1];
        // Each array has one slot more than there are known ids; the last slot, at index size(),
        // collects measurements whose id has no index.
        int lssidSigStatsCounts[] = new int[lssidNum.size() + 1];
        int pssidSigMeasCounts[] = new int[pssidNum.size() + 1];
        int pssidSigStatsCounts[] = new int[pssidNum.size() + 1];
        java.util.Iterator<SignalStrengthMeasurement> sigIter = modelService.collectAllWifiSignalStrengthMeasurements();
        while (sigIter.hasNext()) {
            final SignalStrengthMeasurement ss = sigIter.next();
            final UUID lssid = ss.getLogicalSignalSourceId();
            final Integer lNumObj = lssidNum.get(lssid);
            final UUID pssid = lssidToPssid.get(lssid);
            // The physical source is found only through the logical id, so a measurement whose
            // logical id has no association falls into the unknown physical slot.
            final Integer pNumObj = pssid != null ? pssidNum.get(pssid) : null;
            // With 3 known logical ids, an unindexed id gives lNum = 3, the extra last slot.
            final int lNum = (lNumObj != null ? lNumObj.intValue() : lssidNum.size());
            final int pNum = (pNumObj != null ? pNumObj.intValue() : pssidNum.size());
            lssidSigMeasCounts[lNum]++;
            pssidSigMeasCounts[pNum]++;
        }

        System.err.println("--- LSSID Signal Counts (SignalStrengthMeasurement vs SignalStatistics) ---");
        for (int i = 0; i < lssidNum.size(); ++i) {
            // Row i pairs the counts at index i with the access point that first got that index.
            System.err.println(lssidSigMeasCounts[i] + "\t" + lssidSigStatsCounts[i] + "\t" + lssidArr.get(i));
        }
        System.err.println("--- Unknown lssid signal counts ---");
        System.err.println(lssidSigMeasCounts[lssidNum.size()] + "\t" + lssidSigStatsCounts[lssidNum.size()]);

        System.err.println("--- PSSID Signal Counts (SignalStrengthMeasurement vs SignalStatistics) ---");
        for (int i = 0; i < pssidNum.size(); ++i) {
            System.err.println(pssidSigMeasCounts[i] + "\t" + pssidSigStatsCounts[i] + "\t" + "PSSID=" + pssidArr.get(i));
        }
        System.err.println("--- Unknown pssid signal counts ---");
        System.err.println(pssidSigMeasCounts[pssidNum.size()] + "\t" + pssidSigStatsCounts[pssidNum.size()]);

    }

}
