/*
 * Turns each measurement of an AnalysisRecord into per-cell log-weight accumulators and scores,
 * then prepares one measurement at a time for analysis. loadMeasurements must run first: it sizes
 * the per-measurement arrays, growing them only when more measurements arrive, and fills them.
 * selectMeasurement then points the current fields at one row, seeds the shared accumulator and
 * marks the observed cells. setScale and getScale read and write temperature, not the scale field.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.Random;

class PositionEstimator3 implements AnalysisModel
{

    final ProbabilityEstimator model;

    AnalysisRecord measurements;

    // Estimates for all measurements
    LogWeightAccumulator[][] cellBeliefs;
    /**
     * One accumulator per measurement, merging all of its accepted cells.
     */
    LogWeightAccumulator[] sampleBeliefs;
    /**
     * Per measurement and cell, the weight times belief computed in loadMeasurements, or 0 for a
     * rejected cell.
     */
    double[][] cellScores;

    // Current measurement
    int currentIndex;
    BeliefVector currentObservation;
    LogWeightAccumulator[] currentBeliefs;
    double[] currentScores;

    // Partial analysis details
    int step;
    Marker marks;

    // Accumulators
    LogWeightAccumulator accumulator;
    double lastLikelihood;
    double totalWeight;
    QuantityIDSet quantityFilter;
    AnalysisOptions resultSink;

    // Random selection
    Random random;
    double scale;
    double temperature;
    AnalysisOutput strategy;

    /**
     * Cells are the service's location-dependent quantities; marks is sized to that count, and the
     * EstimateVisitor receives this instance.
     */
    PositionEstimator3(ProbabilityEstimator model)
    {
        this.model = model;
        currentIndex = 0;
        step = 0;
        marks =
            new Marker(model.quantityService
                .getLocationDependentQuantityCount());
        accumulator = new LogWeightAccumulator();
        lastLikelihood = 0;
        totalWeight = 0;
        quantityFilter = null;

        random = new Random();
        scale = 1;
        temperature = 0;

        strategy = new EstimateVisitor(this);
    }

    void loadMeasurements(AnalysisRecord measurements,
        QuantityIDSet quantityFilter, AnalysisOptions resultSink)
    {
        this.measurements = measurements;
        this.quantityFilter = quantityFilter;
        this.resultSink = resultSink;

        // Reallocates only when the record has more measurements than there are rows; a smaller
        // record reuses the old rows, and rows past measurements.size() keep their earlier values.
        if (cellBeliefs == null || measurements.size() > cellBeliefs.length)
        {
            cellBeliefs =
                new LogWeightAccumulator[measurements.size()][model.quantityService
                    .getLocationDependentQuantityCount()];
            sampleBeliefs = new LogWeightAccumulator[measurements.size()];

            // Creates every accumulator up front, so the reset and add calls below always have an
            // object.
            for (int measurementIter = 0; measurementIter < cellBeliefs.length; measurementIter++)
            {
                for (int quantityIter = 0; quantityIter < cellBeliefs[measurementIter].length; quantityIter++)
                    cellBeliefs[measurementIter][quantityIter] =
                        new LogWeightAccumulator();
            }

            for (int sampleIter = 0; sampleIter < sampleBeliefs.length; sampleIter++)
                sampleBeliefs[sampleIter] = new LogWeightAccumulator();

            cellScores = new double[measurements.size()][model.quantityService
                .getLocationDependentQuantityCount()];
        }

        // Translate all measurements, skipping cells outside the quantity
        // filter and NaN measurements
        for (int measurementIter = 0; measurementIter < measurements.size(); measurementIter++)
        {
            sampleBeliefs[measurementIter].reset();

            BeliefVector current = measurements.getMeasurement(measurementIter);

            for (int qualityIter = 0; qualityIter < current.getMarkedCount(); qualityIter++)
            {
                int quality = current.getMarked(qualityIter);
                double obsValue = current.getValue(quality);

                // Only cells marked in this measurement are reset and rewritten; unmarked cells
                // keep whatever an earlier load left there.
                cellBeliefs[measurementIter][quality].reset();

                // Precedence groups this as (filter present and cell excluded) or value is NaN;
                // either case scores 0 and adds nothing to the accumulators.
                if (quantityFilter != null
                    && !quantityFilter.contains(quality)
                    || Double.isNaN(obsValue))
                    cellScores[measurementIter][quality] = 0;
                else
                {
                    // Scale by the cell's belief
                    double obsValScale = model.quantityFunctions[quality].weightOf(obsValue);
                    double prob = current.getBelief(quality);
                    // The local scale shadows the field. For example, a weight of 0.5 and a belief
                    // of 0.4 give 0.2, which is stored as the score and added with the offset.
                    double scale = obsValScale * prob;
                    cellScores[measurementIter][quality] = scale;
                    double offset = model.quantityFunctions[quality].offsetOf(obsValue);
                    cellBeliefs[measurementIter][quality]
                        .add(offset, scale, prob);
                    // Folds the cell's accumulator into the measurement's total.
                    sampleBeliefs[measurementIter]
                        .merge(cellBeliefs[measurementIter][quality]);
                }
            }
        }
    }
    
	/**
	 * index must be below the count of the last load; rows past it may hold data from an earlier,
	 * larger record.
	 */
	void selectMeasurement(int index)
	{
		currentIndex = index;
		currentObservation = measurements.getMeasurement(index);
		currentBeliefs = cellBeliefs[index];
		currentScores = cellScores[index];

		accumulator.reset();
		// Adds a base term (offset 0, scale .0001, belief 1) before merging the measurement's
		// total.
		accumulator.add(0, .0001, 1);
		accumulator.merge(sampleBeliefs[index]);

		step = 0;
		totalWeight = 0;
		// Clears old marks before marking the cells of the new observation.
		marks.clear();
		marks.setMarks(currentObservation);
	}


    /**
     * Stores into temperature; the scale field is left unchanged.
     */
    public void setScale(double scale)
    {
        this.temperature = scale;
    }

    public double getScale() {
        return this.temperature;
    }
}
