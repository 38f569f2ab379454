package com.sellenia.modelservice.util;

import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalValueSummary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Iterator class for converting multiple SignalStatistics from logical -> physical signal source stats
 * 
 */

public class PhysicalSignalSourceStatisticsIterator  
      implements Iterator<SignalStatistics> {

    /**
     * Constructs an PhysicalSignalSourceStatisticsIterator from iterators that provide
     * logical signal source statistics and other data.
     * 
     * @param ssIter The iterator for base SignalStatistics (needed to supply start & end times & survey id)
     * @param assocIter The iterator that provides LSSID->PSSID associations
     * @param activeLssidSet Contains set of lssid ids that are active and whose values should be included in model service
     */
    public PhysicalSignalSourceStatisticsIterator(
            Iterator<SignalStatistics> ssIter, Iterator<SignalSourceAssociation> assocIter, Set<Long> activeLssidSet) {
        // A batch size of 1 makes each logical record produce one physical record.
        this(ssIter, assocIter, activeLssidSet, 1);
    }
    
    /**
     * Constructs an PhysicalSignalSourceStatisticsIterator from iterators that provide
     * logical signal source statistics and other data.
     * 
     * @param ssIter The iterator for base SignalStatistics (needed to supply start & end times & survey id)
     * @param assocIter The iterator that provides LSSID->PSSID associations
     * @param activeLssidSet Contains set of lssid ids that are active and whose values should be included in model service
     * @param batchSize Number of SignalStatistics grouped to produce single physical stats.
     * 
     */
    public PhysicalSignalSourceStatisticsIterator(
            Iterator<SignalStatistics> ssIter, Iterator<SignalSourceAssociation> assocIter, Set<Long> activeLssidSet, int batchSize) {
        this.ssIter = ssIter;
        this.lssidToPssid = new HashMap<Long, Long>();
        this.activeLssidSet = activeLssidSet;
        this.batchSize = batchSize;
        
        // The association iterator is consumed fully here. A repeated LSSID overwrites its earlier
        // PSSID.
        while (assocIter.hasNext()) {
            SignalSourceAssociation assoc = assocIter.next();
            lssidToPssid.put(assoc.getLogicalSignalSourceId(), assoc.getPhysicalSignalSourceId());
        }
        
        initBatch();
    }
    
    
    /**
     * Constructs an PhysicalSignalSourceStatisticsIterator from an iterator that provides
     * logical signal source statistics and a LSSID->PSSID mapping.
     * 
     * @param ssIter The iterator for base SignalStatistics (needed to supply start & end times & survey id)
     * @param lssidToPssid Contains LSSID->PSSID associations
     * @param activeLssidSet Contains set of lssid ids that are active and whose values should be included in model service
     */
    public PhysicalSignalSourceStatisticsIterator(
            Iterator<SignalStatistics> ssIter, Map<Long, Long> lssidToPssid, Set<Long> activeLssidSet) {
        this(ssIter, lssidToPssid, activeLssidSet, 1);
    }

    /**
     * Constructs an PhysicalSignalSourceStatisticsIterator from an iterator that provides
     * logical signal source statistics and a LSSID->PSSID mapping.
     * 
     * @param ssIter The iterator for base SignalStatistics (needed to supply start & end times & survey id)
     * @param lssidToPssid Contains LSSID->PSSID associations
     * @param activeLssidSet Contains set of lssid ids that are active and whose values should be included in model service
     * @param batchSize Number of SignalStatistics grouped to produce single physical stats.
     * 
     */
    public PhysicalSignalSourceStatisticsIterator(
            Iterator<SignalStatistics> ssIter, Map<Long, Long> lssidToPssid, Set<Long> activeLssidSet, int batchSize) {
        this.ssIter = ssIter;
        // The map is kept by reference, so caller changes after construction affect the
        // conversion.
        this.lssidToPssid = lssidToPssid;
        this.activeLssidSet = activeLssidSet;
        this.batchSize = batchSize;

        initBatch();
    }
    
    private void initBatch() {
        // The buffers are allocated once and reused by every next() call. Only the first count
        // rows are read.
        sigSumBatch = new SignalValueSummary[batchSize][];
        noiseSumBatch = new SignalValueSummary[batchSize][];        
    }

    public boolean hasNext() {
        // The last batch can be short. For example, 5 records with batchSize 2 give batches of 2,
        // 2 and 1.
        return ssIter.hasNext();
    }

    public SignalStatistics next() {
        int count = 0;
        long surveyId = 0;
        long startTime = 0;
        long endTime = 0;
        
        // Collect batch of samples
        for (; count < batchSize && ssIter.hasNext(); ++count) {
            SignalStatistics ss = ssIter.next();
                        
            // Use collective start time across batch
            if (count == 0) { 
                startTime = ss.getStartTime();
                surveyId = ss.getSurveyId();
            }
            
            endTime = ss.getEndTime();
            
            sigSumBatch[count] = ss.getSignalStrengthSummaries();
            noiseSumBatch[count] = ss.getSignalNoiseSummaries();
        }

        SignalValueSummary[] sigSums = convert(sigSumBatch, count);
        SignalValueSummary[] noiseSums = convert(noiseSumBatch, count);

        // Halving each time before adding keeps the long sum from overflowing. For example, 1000
        // and 3000 give 2000, while 1001 and 1001 give 1000 because each half is truncated.
        SignalStatistics ssNew = 
            new SignalStatistics(surveyId, startTime, endTime, startTime/2 + endTime/2, sigSums, noiseSums);

        return ssNew;
    }


    /**
     * This merges per-LSSID summaries of count samples into per-PSSID summaries, ordered by PSSID.
     * pssidSums is cleared before returning, so each call starts empty.
     */
    private SignalValueSummary[] convert(SignalValueSummary[][] sums, int count) {
        // Go through sums for each sample
        for (int k = 0; k < count; ++k) {            
            pssidScans.clear();

            // Go through individual sums (per lssid)
            for (int i = 0; i < sums[k].length; i++) {
                SignalValueSummary svs = sums[k][i];
                long lssid = svs.getLogicalSignalSourceId();
                
                Long pssid = lssidToPssid.get(lssid);
               
                // A null or empty active set counts every LSSID as active.
                boolean isActive = (activeLssidSet == null || activeLssidSet.isEmpty() || activeLssidSet.contains(lssid));
                
                // LSSIDs without a PSSID are dropped from the output.
                if (isActive && pssid != null) {
                    // Merge the lssid sums into the sum of their pssid
                    SignalValueSummary pssidSum = pssidSums.get(pssid);
                    
                    if (pssidSum == null) {
                        pssidSum = new SignalValueSummary(svs);
                        // The count is zeroed here because scans are added once per sample from
                        // pssidScans below.
                        pssidSum.setScanCount(0);
                        pssidScans.put(pssid, svs.getScanCount());
                        pssidSum.setPhysicalSignalSourceId(pssid.longValue());

                        pssidSums.put(pssid, pssidSum);
                    } else {
                        pssidSum.add(svs);
                                                
                        Float prevScans = pssidScans.get(pssid);
                        // Within one sample, a PSSID takes the largest scan count among its
                        // LSSIDs, not their sum; across samples the counts add. For example,
                        // LSSIDs with 4 and 6 scans give 6, and a next sample with 5 gives 11.
                        if (prevScans == null || svs.getScanCount() > prevScans.floatValue()) {
                            pssidScans.put(pssid, svs.getScanCount());
                        }
                    }
                }
            }
            
            // Update scan counters for each batch
            for (Map.Entry<Long, Float> entry : pssidScans.entrySet()) {
                pssidSums.get(entry.getKey()).addScanCount(entry.getValue().floatValue());
            }
        } // for every batch sample
        
        SignalValueSummary[] converted = pssidSums.values().toArray(
                new SignalValueSummary[pssidSums.size()]);
        pssidSums.clear();
        return converted;
    }

    public void remove() {
        throw new UnsupportedOperationException();        
    }

    private Map<Long, Long> lssidToPssid;
    private Set<Long> activeLssidSet;
    private Iterator<SignalStatistics> ssIter;

    
    // Options for averaging counts
    private int batchSize = 1;
    
    // Contains scan counts from the batch
    private Map<Long, Float> pssidScans = new HashMap<Long, Float>(); 

    /**
     * Contains sums indexed by pssid
     */
    private TreeMap<Long, SignalValueSummary> pssidSums = new TreeMap<Long, SignalValueSummary>();
    
    // Buffers for the current batch used in conversion
    private SignalValueSummary[][] sigSumBatch;
    private SignalValueSummary[][] noiseSumBatch;  
}
