package com.sellenia.tracking;

// Written from its callers (InfraredProbabilityModel implements it; PositionEstimator3, EstimateVisitor call it).
/**
 * Log-probability function of one quantity: evaluate(signal) for a signal level with no matching
 * observation, evaluate(observed, signal) for an observation with no signal level,
 * evaluateDerivative(observed, signal) for both, derivative(value) the quantity's weight.
 */
public interface LookupFunction {

    double evaluate(double signalLevel);

    double evaluate(double observedValue, double signalLevel);

    double evaluateDerivative(double observedValue, double signalLevel);

    double derivative(double value);
}
