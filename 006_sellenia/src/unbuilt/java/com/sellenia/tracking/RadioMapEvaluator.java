/*
 * Looks up the measurement's cell count in the particle store and branches on its sign. A negative
 * count records zero heat, score and peak, clears the type's mark, and returns 0. Otherwise the
 * model's strength and variance are recorded, their product becomes the tracked peak, and the
 * model's probability is returned. That probability is scaled by the model holder when it has
 * entries, and forced to 0 for a negative stamp.
 */
package com.sellenia.tracking;

/**
 * evaluates a measurement against the positioning model, records its
 * statistics in the algorithm state and returns its probability.
 */
public class RadioMapEvaluator implements SignalFunction {
	private PositioningEngine model;

	public RadioMapEvaluator(PositioningEngine model) {
		this.model = model;
	}

	@Override
	public double evaluate(PooledNode evaluatable, AlgorithmState state) {
		NumericSink source1 = StateAccess.numericSink(state);
		ModelHolder holder = StateAccess.modelHolder(state);
		// Requires the node to be a MeasurementRecord; any other PooledNode throws
		// ClassCastException here.
		MeasurementRecord measurement = (MeasurementRecord) evaluatable;
		int slotIndex = state.slotDistance(evaluatable);
		ParticleStore engine = model.getParticleStore();
		// The elapsed time goes into the numeric sink before the three model queries, each of
		// which receives that sink.
		source1.setDouble(state.getElapsed());
		int countByQuantity = engine.countCell(measurement.channel,
				measurement.frequency, measurement.cellIndex);
		double result = 0.0D;
		if (countByQuantity >= 0) {
			double strength = this.model.strengthOf(countByQuantity, slotIndex,
					source1);
			state.recordHeat(measurement, strength, true);
			double variance = this.model.varianceOf(countByQuantity, slotIndex,
					source1);
			state.recordScore(measurement, variance, true);
			state.trackPeak(measurement, strength * variance);
			result = this.model.probabilityOf(countByQuantity, slotIndex,
					source1);
			if ((holder != null) && (holder.size() > 0)) {
				// The holder factor uses the coordinate of the cell's pool and the measurement
				// score. For example, a probability of 0.4 and a factor of 0.5 give 0.2.
				result *= holder.evaluate(engine.getPool(countByQuantity)
						.getCoordinate(), measurement.getScore(), result);
			}
			// A negative stamp zeroes only the returned value; heat, score, peak and the stored
			// cell count are still recorded.
			if (measurement.getStamp() < 0) {
				result = 0.0D;
			}
			state.storeValue(measurement.getType(), countByQuantity);
		} else {
			state.recordHeat(measurement, 0.0D, true);
			state.recordScore(measurement, 0.0D, true);
			state.trackPeak(measurement, 0.0D);
			state.getValueLookup().clearMark(measurement.getType());
		}
		return result;
	}
}
