package com.sellenia.tracking;

import org.apache.log4j.Logger;

/**
 * Gives log-probability scores for infrared readings: a fixed penalty for a missing observation, a
 * squared-difference penalty otherwise.
 */
public class InfraredProbabilityModel implements LookupFunction {
  private static Logger LOG = Logger.getLogger("com.sellenia.possys.infrared");

  /**
   * Fixed log of 0.001, about -6.9.
   */
  private static final double MISSING_LOG_PROBABILITY = Math.log(0.001);

  private InfraredSettings params;


  public InfraredProbabilityModel(InfraredSettings params) {
    this.params = params;

    if(LOG.isDebugEnabled()) LOG.debug("punishMissingObservation="+params.punishMissingObservation);
    if(LOG.isDebugEnabled()) LOG.debug("punishMissingObservationImportance="+params.punishMissingObservationImportance);
    if(LOG.isDebugEnabled()) LOG.debug("infraredImportance="+params.infraredImportance);
  }

  // There was no observation matching this rssi:
  @Override
  public double evaluate(double signalLevel) {
    if(LOG.isDebugEnabled()) LOG.debug("getMissingFromCalibrationProbability("+signalLevel+")="+MISSING_LOG_PROBABILITY);
    return MISSING_LOG_PROBABILITY;
  }

  // There was no signal level to match this observation. Therefore if we were punishing missing observations,
  // check if this observation is valid (missing measurements are denoted with NaNs)
  @Override
  public double evaluate(double observedValue, double signalLevel) {
    double prob = 0.0;
    if(!Double.isNaN(observedValue) && params.punishMissingObservation) {
      // Example: observed -70 with importance 10 gives -((-90+70)/10)^2 = -4. A NaN observation or
      // the flag switched off gives 0.
      prob = -Math.pow((-90 - observedValue) / params.punishMissingObservationImportance, 2);
    }
    if(LOG.isDebugEnabled()) LOG.debug("getMissingFromObservationProbability("+observedValue+","+signalLevel+")="+prob);
    return prob;
  }

  // There was observed measurement and signal level to match. Now apply probability based on the
  // their similarity.
  @Override
  public double evaluateDerivative(double observedValue, double signalLevel) {
    double prop = 0.0;
    // A NaN observation uses the fixed missing penalty. A NaN signal uses the missing-observation
    // penalty.
    if(Double.isNaN(observedValue)) {
      prop = evaluate(signalLevel);
    } else if(Double.isNaN(signalLevel)) {
      prop = evaluate(observedValue,Double.NaN);
    } else {
      // Example: signal -60 and observed -75 give -(15/15)^2 = -1.
      prop = -Math.pow((signalLevel-observedValue)/15.0,2);
    }
    if(LOG.isDebugEnabled()) LOG.debug("getObservedValueProbability("+observedValue+","+signalLevel+")="+prop);
    return prop;
  }

  @Override
  public double derivative(double param) {
    return params.infraredImportance;
  }

}
