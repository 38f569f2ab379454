/*
 * Computes the signal for one pooled node by asking the engine for value, rate and spread at the
 * node's index and recording rate, score and their product in the solver state. The value is then
 * scaled by the projection estimator when it has entries. The elapsed time goes into the sink
 * before the engine calls that read it. The node must be a ScanSample or the cast fails.
 */
package com.sellenia.tracking;

public class SignalCalculator implements SignalFunction {

  private PositioningEngine model;

  // Construction
  
  public SignalCalculator(PositioningEngine model) {
    this.model = model;
  }
  
  // Calculating
  
  @Override
  public double computeSignal(PooledNode pointRef, AlgorithmState solverContext) {
    NumericSink localSink = SignalStateHelper.getSink(solverContext);
    ProjectionEstimator evaluator = SignalStateHelper.getProjection(solverContext);

    ScanSample pointSample = (ScanSample)pointRef;

    ParticleStore environment = model.getEnvironment();

    int samplePointIndex = environment.countTribe(pointSample.type, pointSample.tribe);

    int pointSampleIndex = solverContext.slotDistance(pointRef);

    localSink.setDouble(solverContext.getElapsed());

    double value = model.computeValue(samplePointIndex, pointSampleIndex, localSink);

    double rate = model.computeRate(samplePointIndex, pointSampleIndex, localSink);

    solverContext.recordHeat(pointSample, rate, true);

    double score = model.computeSpread(samplePointIndex, pointSampleIndex, localSink);

    solverContext.recordScore(pointSample, score, true);

    solverContext.trackPeak(pointSample, rate * score);

    if (evaluator != null && evaluator.size() > 0) {
      value *= evaluator.evaluate(environment.getPool(samplePointIndex).getSlot(),
                                  pointRef.getScore(), value);
    }

    // A negative stamp zeroes the value after projection, so the projection result is dropped.
    if (pointRef.getStamp() < 0)
      value = 0.0;

    solverContext.storeValue(pointSample.getType(), samplePointIndex);

    return value;
  }

}
