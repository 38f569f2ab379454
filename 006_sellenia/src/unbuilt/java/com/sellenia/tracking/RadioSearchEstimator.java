/*
 * Estimates per-point signal values for each measured quantity and, where possible, the position
 * and power of the radio behind it. For each model index it registers the quantities seen at that
 * model's points. For each quantity it gathers measured means, fits a source with
 * AnnealingOptimizer when no predicted values exist, checks the fit and predicts values at used
 * nodes. It then spreads measured levels outward along neighbour links using predicted
 * differences. The results go into pointSlots. The quantity is added to nodes above
 * expandThreshold and removed from unmeasured nodes below pruneThreshold.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;
import com.sellenia.math.series.Average;
import com.sellenia.math.util.FuzzyDoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.util.SignalSourceFinder;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class RadioSearchEstimator extends AbstractSlotCollection
  implements SignalSourceFinder, RadioEnvironment {

  private QuantityService quantityService;

  /**
   * Maps a quantity id to its quantity group index; filled once in the constructor and passed to
   * every slot lookup.
   */
  private int[] quantityGroupTable;

  private boolean traceEnabled = false;

  /**
   * A fit is rejected when the strongest measured mean for the quantity is below this value.
   */
  private double minPeakPower = -70.0;

  /**
   * A fit is rejected when the spread between the weakest and strongest measured mean is below
   * this.
   */
  private double minSignalRange = 10.0;
  
  /**
   * Fewest samples the fitter must hold before its init is tried.
   */
  private int minSamples = 5;
  
  /**
   * Largest fit error accepted from the fitter.
   */
  private double maxFitError = 10.0;
  
  /**
   * Predicted or smoothed values above this let a quantity spread to nodes that did not carry it,
   * when expandEnabled is set.
   */
  private double expandThreshold = -75.0;
  
  /**
   * Unmeasured nodes whose final value is below this, or that have no value, lose the quantity
   * when pruneEnabled is set.
   */
  private double pruneThreshold = -95.0;

  private boolean expandEnabled = true;

  private boolean pruneEnabled = true;
  
  /**
   * When set, measured nodes join the smoothing region and keep their smoothed value instead of
   * being reset to the measurement.
   */
  private boolean reuseMarked = false;

  /**
   * Physical source id to estimated position, written only together with estimatedRadioProperties.
   */
  private TreeMap estimatedSignalSourcePositions
    = new TreeMap();

  private TreeMap estimatedRadioProperties
    = new TreeMap();

  /**
   * Field initialisers run in declaration order, so traceEnabled is already set here; with it
   * false, every trace stream obtained below is null.
   */
  PrintStreamPool tracePool = traceEnabled
                              ? new PrintStreamPool("c:\\shared\\analysis\\radiosearch")
                              : null;

  DefaultSignalAccumulator model;

  // Construction

  public RadioSearchEstimator(
    TrackingContext referenceSlotCollection,
    TrackingContext referenceSlotCollection2,
    TrackingContext predictedValueSource,
    PositioningDataStore dataStore,
    QuantityService quantityService,
    QuantityIdSource autodiscoverQuantityMap,
    MapGeometry mapGeometry,
    int iterations,
    SingleTaskProgressListener progressListener)
    throws InterruptedException {

    // environment and pointSlots used throughout come from AbstractSlotCollection, set up from the
    // first reference collection's model.
    super(referenceSlotCollection.getModel());

    this.quantityService = quantityService;

    // Receives quantity assignments and group values while slots are built and expanded.
    model = new DefaultSignalAccumulator(environment, quantityService);
    
    quantityGroupTable = quantityService.getQuantityGroupLookupTable();

    int nodeCount = environment.getSize();

    // Scratch maps indexed by node, reused per quantity: predicted, measured, second-reference,
    // and the previous and current smoothing passes.
    FuzzyDoubleLookup predictedFuzzyValueMap = new FuzzyDoubleLookup(nodeCount);

    FuzzyDoubleLookup measuredFuzzyValueMap = new FuzzyDoubleLookup(nodeCount);

    FuzzyDoubleLookup reference2FuzzyValueMap = new FuzzyDoubleLookup(nodeCount);

    FuzzyDoubleLookup prevFuzzyValueMap = new FuzzyDoubleLookup(nodeCount);

    FuzzyDoubleLookup curFuzzyValueMap = new FuzzyDoubleLookup(nodeCount);

    PrintStream tuningStream = traceEnabled
                               ? tracePool.getOutput("tuning")
                               : null;

    // One set per quantity id, holding the current model's nodes that carry that quantity; it
    // grows as expansion adds nodes. Quantity id numbers must be below the location-dependent
    // quantity count.
    TreeSet measuredQuantityTreeSets[]
      = new TreeSet[quantityService.getLocationDependentQuantityCount()];

    for (int quantityIndex = 0; quantityIndex < measuredQuantityTreeSets.length; quantityIndex++)
      measuredQuantityTreeSets[quantityIndex] = new TreeSet();

    // expandMarker is the smoothing region, settledMarker the nodes whose neighbours were all
    // taken in, usedMarker the nodes of the current model.
    Marker expandMarker = new Marker(nodeCount);
    
    Marker settledMarker = new Marker(nodeCount);

    Marker usedMarker = new Marker(nodeCount);
    
    Marker allUsedQuantityMarker
      = new Marker(quantityService.getLocationDependentQuantityCount());
    
    progressListener.taskStarted();

    // Each model is processed on its own; the per-model sets and markers are reset first.
    for (short modelIndex = 0; modelIndex < dataStore.getNodeCount(); modelIndex++) {
      for (int quantityIndex = 0; quantityIndex < measuredQuantityTreeSets.length; quantityIndex++)
        measuredQuantityTreeSets[quantityIndex].clear();

      allUsedQuantityMarker.clear();

      usedMarker.clear();

      int entityCount = environment.countSpecies(modelIndex);

      // Registers each node of the model: marks it used, records its quantities in the accumulator
      // and the per-quantity sets, sets value 1.0 for every group and builds its SlotData.
      for (int entityIndex = 0; entityIndex < entityCount; entityIndex++) {
        int nodeIndex = environment.getTribe(modelIndex, entityIndex).getIndex();

        usedMarker.setMark(nodeIndex);

        QuantityID quantityIds[] = autodiscoverQuantityMap.getQuantityIds(nodeIndex);

        for (int quantityIndex = 0; quantityIndex < quantityIds.length; quantityIndex++) {
          int quantityId = quantityIds[quantityIndex].getIdNumber();

          model.setSourceQuantity(nodeIndex, quantityId);

          measuredQuantityTreeSets[quantityId].add(nodeIndex);

          allUsedQuantityMarker.setMark(quantityId);
        }

        for (int quantityGroupIndex = 0; quantityGroupIndex < quantityService.getQuantityGroupCount();
             quantityGroupIndex++)
          model.setValue(nodeIndex, quantityGroupIndex, 1.0);

        pointSlots[nodeIndex] = new SlotData(nodeIndex, quantityIds, quantityGroupTable);

      }

      // allUsedQuantityMarker lists each quantity seen in this model once, so each is handled once
      // per model.
      for (int quantityIndex = 0; quantityIndex < allUsedQuantityMarker.getMarkedCount(); quantityIndex++) {
        int quantityId = allUsedQuantityMarker.getMarked(quantityIndex);

        // Interruption is checked once per quantity, and the listener is told before the exception
        // leaves the constructor.
        if (Thread.interrupted()) {
          progressListener.taskAborted();

          throw new InterruptedException();
        }

        // All scratch state is cleared so nothing from the previous quantity leaks into this one.
        predictedFuzzyValueMap.clear();

        reference2FuzzyValueMap.clear();

        measuredFuzzyValueMap.clear();

        prevFuzzyValueMap.clear();
        
        curFuzzyValueMap.clear();

        expandMarker.clear();
        
        settledMarker.clear();

        // Index 0 tracks the weakest and index 1 the strongest measured mean. Starting at 0 and
        // -100 keeps the minimum at or below 0 and the maximum at or above -100; for example,
        // means -80 and -65 give [-80, -65].
        double rssiRange[] = new double[] {
          0.0, -100.0
        };

        boolean noPredictedSignalSources = true;

        if (predictedValueSource != null) {
          for (Iterator predictedQuantityNodeIndexIterator = measuredQuantityTreeSets[quantityId]
                 .iterator();
               predictedQuantityNodeIndexIterator.hasNext();) {
            Integer pointIndex = (Integer)predictedQuantityNodeIndexIterator.next();

            WeightedSummary quantityValue = predictedValueSource.getEntry(pointIndex).
                                            getValue(quantityId, quantityGroupTable);

            if (quantityValue != null && quantityValue.hasData())
              predictedFuzzyValueMap.storeValue(pointIndex, quantityValue.getMean(),
                quantityValue.getTotalWeight());
          }

          // With no predicted source, or none holding data, the radio fit is used instead.
          noPredictedSignalSources = predictedFuzzyValueMap.getMarkedCount() <= 0;
        }

        // The fitter exists only when there are no predicted values, and each later use of it sits
        // under the same condition.
        RadioFitter radioSearcher = noPredictedSignalSources
                                       ? (RadioFitter)new AnnealingOptimizer()
                                       : (RadioFitter)null;

        String quantityTitle = traceEnabled
                               ? TextUtil.makeValidFilename(
                                 quantityService.getQuantityName(quantityId))
                               : "";

        PrintStream sampleStream = traceEnabled
                                   ? tracePool.getOutput("M" + modelIndex + "-"
                                     + quantityTitle + "-raw")
                                   : null;

        PrintStream radioMapStream = traceEnabled
                                   ? tracePool.getOutput("M" + modelIndex + "-"
                                     + quantityTitle + "-sahara")
                                   : null;

        PrintStream errorStream = traceEnabled
                                   ? tracePool.getOutput("M" + modelIndex + "-"
                                     + quantityTitle + "-diff")
                                   : null;

        PrintStream grabbedStream = traceEnabled
                                   ? tracePool.getOutput("M" + modelIndex + "-"
                                     + quantityTitle + "-expand")
                                   : null;

        PrintStream interpolatedStream = traceEnabled
                                   ? tracePool.getOutput("M" + modelIndex + "-"
                                     + quantityTitle + "-filled")
                                   : null;

        PrintStream smoothedStream = traceEnabled
                                     ? tracePool.getOutput("M" + modelIndex + "-"
                                       + quantityTitle + "-cut")
                                     : null;

        // Each node carrying the quantity with second-reference data goes into
        // reference2FuzzyValueMap. It counts as measured only if the first reference also has data
        // there; its second-reference mean then feeds the range, the measured map and the fitter.
        for (Iterator freshQuantityNodeIndexIterator = measuredQuantityTreeSets[quantityId]
               .iterator();

             freshQuantityNodeIndexIterator.hasNext();) {
          Integer pointIndex2 = (Integer)freshQuantityNodeIndexIterator.next();

          WeightedSummary quantityValue2 = referenceSlotCollection2.getEntry(pointIndex2)
                                            .getValue(quantityId, quantityGroupTable);

          if (quantityValue2 == null || !quantityValue2.hasData())
            continue;

          double quantityValue2000 = quantityValue2.getMean();

          reference2FuzzyValueMap.storeValue(pointIndex2, quantityValue2000,
                                   quantityValue2.getTotalWeight());

          WeightedSummary weightedQuantityValue
            = referenceSlotCollection.getEntry(pointIndex2).getValue(quantityId,
                                           quantityGroupTable);

          if (weightedQuantityValue != null && weightedQuantityValue.hasData()) {
            rssiRange[0] = Math.min(rssiRange[0], quantityValue2000);
            rssiRange[1] = Math.max(rssiRange[1], quantityValue2000);

            measuredFuzzyValueMap.storeValue(pointIndex2, quantityValue2000,
                                   quantityValue2.getTotalWeight());

            PointData point = environment.getEntry(pointIndex2.intValue());

            MapPoint mapPoint = point.getMapPoint();

            if (noPredictedSignalSources)
              radioSearcher.addSample(mapPoint.getX(), mapPoint.getY(),
                quantityValue2000, 1.0);

            if (sampleStream != null)
              sampleStream.println(mapPoint.getX() + "\t" + -mapPoint.getY()
                                   + "\t" + quantityValue2000
                                   + "\t" + weightedQuantityValue.getMean());

          }
        }

        // With no measured node, predicted values are written straight into the slots. Nodes
        // without a prediction are skipped, and no fitting or smoothing happens.
        if (measuredFuzzyValueMap.getMarkedCount() == 0) {
          for (Iterator predictedQuantityNodeIndexIterator2 = measuredQuantityTreeSets[quantityId]
                 .iterator();
               predictedQuantityNodeIndexIterator2.hasNext();) {
            Integer pointIndex4 = (Integer)predictedQuantityNodeIndexIterator2.next();

            double predictedRssiValue = predictedFuzzyValueMap.lookupValue(pointIndex4);

            if (!Double.isNaN(predictedRssiValue))
              pointSlots[pointIndex4.intValue()].updateQuantity(quantityId,
                quantityGroupTable[quantityId], (float)predictedRssiValue, 1.0);

          }

        } else {

        // Stays true when predicted values exist, so those are smoothed without any fit.
        boolean isFitValid = true;

        // Checks run in order and the first failure rejects the fit: weak peak, narrow range, too
        // few samples, failed init with the model's points, then a fit error above maxFitError.
        if (noPredictedSignalSources) {
          if (rssiRange[1] < minPeakPower) {
            if (traceEnabled)
              System.err.println(quantityService.getQuantityName(quantityId)
                                 + "\tPeak signal too weak (" + rssiRange[1] + ")");

            isFitValid = false;

          } else if (rssiRange[1] - rssiRange[0] < minSignalRange) {
            if (traceEnabled)
              System.err
                .println(quantityService.getQuantityName(quantityId)
                         + "\tSignal range too small (" + rssiRange[0] + ".." + rssiRange[1] + ")");

            isFitValid = false;

          } else if (radioSearcher.getSampleCount() < minSamples) {
            if (traceEnabled)
              System.err
                .println(quantityService.getQuantityName(quantityId)
                         + "\tToo few samples (" + radioSearcher.getSampleCount() + ")");

            isFitValid = false;

          } else if (!radioSearcher.init(dataStore.getNodeById(modelIndex).getPoints())) {
            if (traceEnabled)
              System.err
                .println(quantityService.getQuantityName(quantityId)
                         + "\tRadio searcher init failed");

            isFitValid = false;

          } else {
            double fitError = radioSearcher.getFitError();

            if (fitError > maxFitError) {
              if (traceEnabled)
                System.err.println(quantityService.getQuantityName(quantityId)
                                   + "\tBad fit " + fitError);

              isFitValid = false;

            } else {
              if (traceEnabled)
                System.err.println(quantityService.getQuantityName(quantityId)
                                   + "\tRADIO OK, "
                                   + radioSearcher.getPosition().xyString()
                                   + " power=" + radioSearcher.getPower()
                                   + " fit=" + fitError);

              isFitValid = true;
            }
          }

          if (isFitValid) {
            Point antennaPointFloorCoords = radioSearcher.getPosition();

            double antennaHeight = radioSearcher.getHeight();

            // The fitted power is stored scaled by 1000.
            double radioPower = radioSearcher.getPower() * 1000.0;

            long physicalSignalSourceId
              = quantityService.getSignalStrengthQuantitySupport().getPhysicalSignalSourceId(
                quantityService.getQuantityID(quantityId));

            RadioProperties oldRadioProperties = (RadioProperties)estimatedRadioProperties
                                                 .get(physicalSignalSourceId);

            // Only the strongest fit per physical source is kept across models. For example, a
            // stored 2.0 is not replaced by a later 1.5, and the position changes only with the
            // power.
            if (oldRadioProperties == null
                || oldRadioProperties.getTransmitPower() < radioPower) {
              estimatedRadioProperties.put(physicalSignalSourceId,
                new RadioProperties(physicalSignalSourceId, radioPower));

              // Without mapGeometry the floor coordinates are used as map coordinates on the
              // model's map; otherwise they are converted with the fitted height.
              if (mapGeometry == null) {
                MapPoint antennaPointMapCoords = new MapPoint(dataStore.getNodeById(modelIndex)
                                                 .getMapId(),
                                                 antennaPointFloorCoords.getX(),
                                                 antennaPointFloorCoords.getY());

                estimatedSignalSourcePositions.put(
                  physicalSignalSourceId,
                  new PhysicalSignalSourcePosition(physicalSignalSourceId,
                    antennaPointMapCoords, antennaHeight));
              } else {
                MapPoint antennaPointMapCoords = mapGeometry
                  .getMapPoint(new FloorPoint(antennaPointFloorCoords.getX(),
                                 antennaPointFloorCoords.getY(), antennaHeight,
                                 dataStore.getNodeById(modelIndex).getMapId()));

                estimatedSignalSourcePositions.put(
                  physicalSignalSourceId,
                  new PhysicalSignalSourcePosition(physicalSignalSourceId,
                    antennaPointMapCoords, antennaHeight));
              }
            }

            // Predicts the fitted signal at every node of the model.
            for (int usedNodeIndex = 0; usedNodeIndex < usedMarker.getMarkedCount();
                 usedNodeIndex++) {
              int nodeIndex = usedMarker.getMarked(usedNodeIndex);

              PointData point = environment.getEntry(nodeIndex);

              MapPoint mapPoint = point.getMapPoint();

              double predictedValue = radioSearcher.predict(new Point(
                mapPoint.getX(), mapPoint.getY(), 1.0));

              // Since && binds tighter than ||, a prediction is kept for nodes already carrying
              // the quantity, or for other nodes when it exceeds expandThreshold and expansion is
              // on.
              if (measuredQuantityTreeSets[quantityId].contains(nodeIndex)
                  || predictedValue > expandThreshold && expandEnabled)
                predictedFuzzyValueMap.storeValue(nodeIndex, predictedValue, 1.0);

              if (radioMapStream != null)
                radioMapStream.println(mapPoint.getX() + "\t" + -mapPoint.getY()
                                       + "\t" + predictedValue);

              if (measuredFuzzyValueMap.hasMark(nodeIndex) && errorStream != null)
                errorStream.println(measuredFuzzyValueMap.lookupValue(nodeIndex)
                                    + "\t" + predictedValue);
            }
          }
        }

        // A rejected fit falls back to the raw second-reference means, applied to each slot
        // without smoothing.
        if (!isFitValid) {
          for (Iterator freshQuantityNodeIndexIterator2 = measuredQuantityTreeSets[quantityId]
                 .iterator();

               freshQuantityNodeIndexIterator2.hasNext();) {
            Integer pointIndex5 = (Integer)freshQuantityNodeIndexIterator2.next();

            WeightedSummary quantityValue3
              = referenceSlotCollection2.getEntry(pointIndex5).getValue(quantityId,
                quantityGroupTable);

            if (quantityValue3 != null && quantityValue3.hasData())
              pointSlots[pointIndex5.intValue()].applyMeasurement(
                quantityValue3, quantityGroupTable[quantityValue3.getIndex()], 1.0);
          }

        } else {
          // Seeds the region with neighbours of measured nodes that belong to this model and have
          // a prediction. Measured nodes and measured neighbours join only when reuseMarked is
          // set.
          for (int pointIndexIndex = 0; pointIndexIndex < measuredFuzzyValueMap.getMarkedCount();
               pointIndexIndex++) {
            int pointIndex6 = measuredFuzzyValueMap.getMarked(pointIndexIndex);
            PointData point = environment.getEntry(pointIndex6);
            if (reuseMarked)
              expandMarker.setMark(pointIndex6);
            
            CellAxis[] neighbors = point.getNeighbors();
            for (int neighborIndex = 0; neighborIndex < neighbors.length; neighborIndex++) {
              CellAxis neighborEdge = neighbors[neighborIndex];
              int nearIndex = neighborEdge.target.getId();
              
              if (usedMarker.hasMark(nearIndex)
                  && predictedFuzzyValueMap.hasMark(nearIndex)
                  && (!measuredFuzzyValueMap.hasMark(nearIndex)
                      || reuseMarked))
                expandMarker.setMark(nearIndex);
            }

          }

          // Each pass recomputes every region node as an unweighted mean of its measurement, its
          // previous-pass value and, for each neighbour with a known value, that value shifted by
          // the predicted difference between node and neighbour. Predictions supply the shape and
          // measurements the level.
          Average averager = new Average();
          for (int smoothingIterationIndex = 0; smoothingIterationIndex < iterations; smoothingIterationIndex++) {
            // regionSize is read once, so a pass visits only the region entries counted at its
            // start.
            int regionSize = expandMarker.getMarkedCount();

            for (int regionIndex = 0; regionIndex < regionSize; regionIndex++) {
              averager.reset();

              int regionIndex2 = expandMarker.getMarked(regionIndex);

              PointData point = environment.getEntry(regionIndex2);

              double predictedValue2 = predictedFuzzyValueMap.lookupValue(regionIndex2);

              // A node without a prediction cannot form shifted values and is skipped.
              if (Double.isNaN(predictedValue2)) {
                if (traceEnabled)
                  System.err.println("deltaTo is NaN");

                continue;
              }

              double measuredWeight = 0.0;

              if (measuredFuzzyValueMap.hasMark(regionIndex2)) {
                measuredFuzzyValueMap.getBelief(regionIndex2);

                measuredWeight = 1.0;

                averager.update(measuredFuzzyValueMap.lookupValue(regionIndex2),
                                measuredWeight);
              }

              double averageWeight = 1.0;

              if (prevFuzzyValueMap.hasMark(regionIndex2))
                averager.update(prevFuzzyValueMap.lookupValue(regionIndex2),
                    averageWeight);

              CellAxis[] neighbors = point.getNeighbors();

              for (int neighborIndex = 0; neighborIndex < neighbors.length; neighborIndex++) {
                CellAxis neighborEdge = neighbors[neighborIndex];

                int nearIndex = neighborEdge.target.getId();

                // A neighbour's previous-pass value is preferred, then its measurement. In the
                // first pass the previous map is empty, so only measured neighbours contribute.
                double nearValue = prevFuzzyValueMap.lookupValue(nearIndex);

                if (Double.isNaN(nearValue))
                  nearValue = measuredFuzzyValueMap.lookupValue(nearIndex);

                double predictedNearValue = predictedFuzzyValueMap
                                               .lookupValue(nearIndex);

                // Example: neighbour value -70, prediction here -60 and at the neighbour -65
                // contribute -70 + (-60 - -65) = -65.
                if (!Double.isNaN(nearValue) && !Double.isNaN(predictedNearValue))
                  averager.update(nearValue + (predictedValue2 - predictedNearValue),
                                  averageWeight);
              }

              if (averager.getCount() > 0.0) {
                double averageValue = averager.getAverage();

                curFuzzyValueMap.storeValue(regionIndex2, averager.getAverage(),
                                  1.0);
                
                // A node is settled once all its neighbours qualify to join the region. Qualifying
                // neighbours are added even when others fail, and an unsettled node is checked
                // again next pass.
                if (!settledMarker.hasMark(regionIndex2)) {
                  boolean settled = true;
                  
                  neighbors = point.getNeighbors();
  
                  for (int neighborIndex = 0; neighborIndex < neighbors.length; neighborIndex++) {
                    CellAxis neighborEdge = neighbors[neighborIndex];
  
                    int nearIndex = neighborEdge.target.getId();
                    
                    if ((measuredQuantityTreeSets[quantityId].contains(nearIndex)
                         || averageValue > expandThreshold)
                        && usedMarker.hasMark(nearIndex)
                        && predictedFuzzyValueMap.hasMark(nearIndex)
                        && (reuseMarked
                            || !measuredFuzzyValueMap.hasMark(nearIndex)))
                      expandMarker.setMark(nearIndex);
                    else
                      settled = false;
                  }

                  if (settled)
                    settledMarker.setMark(regionIndex2);
                }
              }
            }

            // Values are double-buffered: a pass reads only prevFuzzyValueMap, and its results
            // become the next pass's input here, so visiting order does not change the result.
            prevFuzzyValueMap.clear();

            for (int smoothingIterationIndex2 = 0; smoothingIterationIndex2 < curFuzzyValueMap
                 .getMarkedCount();
                 smoothingIterationIndex2++) {
              int smoothingIterationIndex3 = curFuzzyValueMap.getMarked(
                smoothingIterationIndex2);

              prevFuzzyValueMap.storeValue(
                smoothingIterationIndex3,
                curFuzzyValueMap.lookupValue(smoothingIterationIndex3),
                1.0);
            }

            curFuzzyValueMap.clear();
          }

          // Without reuseMarked the measurements overwrite the smoothed values at measured nodes.
          if (!reuseMarked) {
            for (int measuredFuzzyValueMapIndex = 0; measuredFuzzyValueMapIndex < measuredFuzzyValueMap
                   .getMarkedCount();
                 measuredFuzzyValueMapIndex++) {
              int pointIndex8 = measuredFuzzyValueMap
                          .getMarked(measuredFuzzyValueMapIndex);

              prevFuzzyValueMap.storeValue(pointIndex8,
                                 measuredFuzzyValueMap.lookupValue(pointIndex8),
                                 1.0);
            }
          }
          
          for (int prevFuzzyValueMapIndex = 0; prevFuzzyValueMapIndex < prevFuzzyValueMap
                 .getMarkedCount();
               prevFuzzyValueMapIndex++) {
            int pointIndex10 = prevFuzzyValueMap.getMarked(
              prevFuzzyValueMapIndex);

            double prevFuzzyValue = prevFuzzyValueMap.lookupValue(pointIndex10);

            if (!Double.isNaN(prevFuzzyValue)) {
              if (reuseMarked && tuningStream != null
                  && measuredFuzzyValueMap.hasMark(pointIndex10))
                tuningStream.println(measuredFuzzyValueMap.lookupValue(pointIndex10) + "\t"
                                     + prevFuzzyValue);

              boolean update = true;
              
              // A node that did not carry the quantity gets it only when its value exceeds
              // expandThreshold. For example, -72 gets a new measurement and is registered in the
              // accumulator and the set, while -80 leaves the slot untouched.
              if (!measuredQuantityTreeSets[quantityId].contains(pointIndex10)
                  && expandEnabled) {
                if (prevFuzzyValue > expandThreshold) {
                  pointSlots[pointIndex10].addMeasurement(quantityId,
                        quantityGroupTable[quantityId],
                        quantityService.getQuantityGroupCount());

                  model.setSourceQuantity(pointIndex10, quantityId);
                  model.setValue(pointIndex10, quantityService.getQuantityGroup(quantityId), 1.0);
                  
                  measuredQuantityTreeSets[quantityId].add(pointIndex10);

                  if (grabbedStream != null) {
                    PointData point = environment.getEntry(pointIndex10);

                    MapPoint mapPoint = point.getMapPoint();

                    grabbedStream.println(mapPoint.getX() + "\t" + -mapPoint.getY()
                                          + "\t" + prevFuzzyValue);
                  }
                } else {
                  update = false;
                }
              }
              
              if (update) {
                pointSlots[pointIndex10].updateQuantity(quantityId,
                  quantityGroupTable[quantityId], (float)prevFuzzyValue, 1.0);
              }

              if (interpolatedStream != null) {
                PointData point = environment.getEntry(pointIndex10);

                MapPoint mapPoint = point.getMapPoint();

                interpolatedStream.println(mapPoint.getX() + "\t"
                                           + -mapPoint.getY() + "\t"
                                           + prevFuzzyValue);
              }
            } else if (traceEnabled) {
              System.err.println("prevVal is NaN");
            }
          }

          // Among nodes carrying the quantity but not measured, those with no value or one below
          // pruneThreshold lose it; for example, -96 is removed and -90 is kept. With the default
          // thresholds, nodes added by expansion stay.
          if (pruneEnabled) {
            for (Iterator pointIndexIterator2 = measuredQuantityTreeSets[quantityId]
                   .iterator();
                 pointIndexIterator2.hasNext();) {
              Integer pointIndex13 = (Integer)pointIndexIterator2.next();

              if (!measuredFuzzyValueMap.hasMark(pointIndex13)) {
                double prevVal2 = prevFuzzyValueMap.lookupValue(pointIndex13);

                if (!Double.isNaN(prevVal2) && !(prevVal2 < pruneThreshold))
                  continue;
                
                pointSlots[pointIndex13.intValue()].removeMeasurement(quantityId,
                  quantityGroupTable[quantityId], quantityService.getQuantityGroupCount());

                model.getPairValue(pointIndex13, quantityId);
                
                if (smoothedStream != null) {
                  PointData point = environment.getEntry(pointIndex13.intValue());

                  MapPoint mapPoint = point.getMapPoint();

                  smoothedStream
                    .println(mapPoint.getX() + "\t" + -mapPoint.getY() + "\t"
                             + (Double.isNaN(prevVal2) ? "" : (prevVal2 + "")));
                }
              }
            }
          }

          // Progress is the quantity id's share of the quantity count; for example, id 25 of 100
          // gives 25.0. It is reported only for quantities that had measured nodes.
          progressListener.taskProgress(quantityId * 100.0 / measuredQuantityTreeSets.length);
        }
        }
      }
    }
    
    // Runs once after all models and quantities are done, before the accumulator is cleared.
    recalculate();
    model.clearAll();
    
    progressListener.taskCompleted();
  }

  // Accessing

  @Override
  public QuantityService getQuantityService() {
    return quantityService;
  }
  
  @Override
  public QuantityID[] getQuantityIds(int pointIndex) {
    return model.getQuantityIds(pointIndex);
  }

  @Override
  public double getRate(int pointIndex) {
    return model.getRate(pointIndex);
  }

  @Override
  public double getValue(int pointIndex) {
    return model.getValue(pointIndex);
  }

  @Override
  public double getPairValue(int quantityId1, int quantityId2) {
    return model.getPairValue(quantityId1, quantityId2);
  }
  
  /**
   * Both getters return the internal maps themselves, keyed by physical source id, so caller
   * changes affect this object.
   */
  public Map getEstimatedRadioProperties() {
    return estimatedRadioProperties;
  }

  public Map getEstimatedSignalSourcePositions() {
    return estimatedSignalSourcePositions;
  }

}
