/*
 * Collects update, estimate and analysis requests per target into StateBucket objects keyed by the
 * state's target object id. Buckets are pooled. reset clears only the used ones and rewinds
 * poolUsed, and findOrCreateBucket rebinds a spare before allocating a new one, so bucket objects
 * are reused across batches. A single Marker sized to capacity is reused on every measurement add
 * to flag which quantity indices apply.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.estimate.PositionEstimate;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.estimate.PositionHypothesis;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.QuantityMeasurements;
import com.sellenia.positioning.system.PositioningRequest;
import com.sellenia.positioning.system.PositioningState;
import com.sellenia.positioning.system.PositioningStateAnalyzer;
import com.sellenia.positioning.system.QuantityMeasurementsHandler;
import com.sellenia.positioning.target.MeasurementDeviceID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PositioningRequestBatch implements PositioningRequest {

  private HashMap stateMap = new HashMap();
  /**
   * Buckets in use sit at indices below poolUsed; entries at or past it are spares kept for reuse.
   */
  ArrayList pool = new ArrayList();
  int poolUsed = 0;
  private LinkedList estimates = new LinkedList();
  private HashMap estimateByTarget = new HashMap();
  final int capacity;
  private Marker marker;

  /**
   * Shared parameters used when a caller passes null to addEstimateRequest.
   */
  private final PositionEstimateParameters defaultParameters = new PositionEstimateParameters();

  public PositioningRequestBatch(int capacity) {
    this.capacity = capacity;
    this.marker = new Marker(capacity);
  }

  public void reset() {
    stateMap.clear();
    estimates.clear();
    estimateByTarget.clear();

    // Spares past poolUsed were already cleared by an earlier reset, because a bucket only leaves
    // use through this loop.
    for(int i=0;i<poolUsed;i++)
      ((StateBucket)pool.get(i)).clear();

    poolUsed = 0;
  }

  public boolean isEmpty() {
    return poolUsed==0;
  }

  public Iterator getStateIterator() {
    return new EntryIterator(this);
  }

  public boolean addUpdateRequest(PositioningState state, MeasurementDeviceID id,QuantityMeasurements measurements,QuantityIDSet markSet) {
    // A null mark set stands for all quantities and delegates to the three-argument form.
    if(markSet==null)
      return addUpdateRequest(state,id,measurements);
    // Requests with no measurements create no bucket but still report success.
    if(measurements.getMeasurementCount()>0) {
      marker.clear();
      for(int i=0;i<markSet.size();i++){
        // Indices outside 0 to capacity-1 are dropped silently; for example, with capacity 10 both
        // 10 and -1 are ignored.
        int index = markSet.get(i);
        if(index>=0 && index<capacity)
          marker.setMark(index);
      }
      StateBucket bucket = findOrCreateBucket(state);
      bucket.addMeasurements(id,measurements,marker);
    }
    return true;
  }

  public boolean addUpdateRequest(PositioningState state, MeasurementDeviceID id,QuantityMeasurements measurements) {
    // Every index is marked before the count check; with zero measurements nothing is stored.
    marker.clear();
    marker.markAll();
    if(measurements.getMeasurementCount()>0) {
      StateBucket bucket = findOrCreateBucket(state);
      bucket.addMeasurements(id,measurements,marker);      
    }
    return true;
  }

  public void forEachQuantityMeasurements(PositioningState state,QuantityMeasurementsHandler handler) {
    // Creates an empty bucket if the target has none yet, so even this read-only pass can grow the
    // batch.
    StateBucket bucket = findOrCreateBucket(state);
    for(int i=0;i<bucket.size;i++)
      handler.handle(bucket.getEntry(i).measurements);
  }

  public boolean addEstimateRequest(Object parameters, PositioningState state,
                                    PositionEstimateParameters positionParameters) {
    if(positionParameters==null)
      positionParameters = defaultParameters;
    StateBucket bucket = findOrCreateBucket(state);
    PositionEstimateImp estimate = bucket.addEstimate(parameters,positionParameters);
    estimates.add(estimate);
    // Estimates with null parameters still go into the list but cannot be found through
    // getPositionEstimate. A repeated key overwrites the lookup entry while both estimates stay in
    // the list.
    if(parameters!=null)
      estimateByTarget.put(parameters,estimate);
    return true;
  }

  public boolean addAnalysisRequest(PositioningState state,PositioningStateAnalyzer analyzer) {
    StateBucket bucket = findOrCreateBucket(state);
    bucket.addAnalyzer(analyzer);
    return true;
  }

  /**
   * Buckets are keyed by target object id, so different state objects for the same target share
   * the bucket bound to the first state seen.
   */
  StateBucket findOrCreateBucket(PositioningState state) {
    StateBucket bucket = (StateBucket)stateMap.get(state.getTargetObjectID());
    if(bucket==null) {
      if(poolUsed<pool.size()) {
        bucket = (StateBucket)pool.get(poolUsed);
        poolUsed++;
        bucket.bind(state);
      } else {
        bucket = new StateBucket(this,state);
        pool.add(bucket);
        poolUsed++;
      }
      stateMap.put(state.getTargetObjectID(),bucket);
    }
    return bucket;
  }

  /**
   * Returns the live list, so later requests and reset change what the caller sees.
   */
  public List getPositionEstimates() {
    return estimates;
  }

  public PositionEstimate getPositionEstimate(Object parameters) {
    return (PositionEstimateImp)estimateByTarget.get(parameters);
  }
  

  public int getBucketCount() {
    return poolUsed;
  }

  /**
   * Indices at or past getBucketCount reach cleared spare buckets.
   */
  public StateBucket getBucket(int index) {
    return (StateBucket)pool.get(index);
  }


  static final PositionHypothesis[] EMPTY_HYPOTHESES = new PositionHypothesis[0];
}
