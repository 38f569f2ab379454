/*
 * Scores a candidate map point against the current measurement batch. accumulate() must run first.
 * It clears the lookup, stores each measurement whose quantity the model factory knows under its
 * model index, and keeps the radio map. evaluate() then works through each marked index that has
 * samples. It draws random radio map samples, turns each into a likelihood from the expected value
 * at that distance, and averages them. The averages are multiplied together and raised to a power
 * taken from the prior model.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.FuzzyDoubleLookup;
import com.sellenia.positioning.quantity.QuantityMeasurement;
import com.sellenia.positioning.quantity.QuantityMeasurements;

import java.util.Iterator;

/**
 * Scores a point by comparing the stored measurements against
 * randomly drawn radio map samples.
 */

class FuzzyMeasurementLikelihood
    implements ProjectionEstimator
{

    private FuzzyDoubleLookup lookup;
    /**
     * Set by accumulate(), and read by evaluate() for every marked index.
     */
    private RadioMapAccess measurements;

    private SeededRandomSource randomSource;


    final SimulationContext owner;

    public FuzzyMeasurementLikelihood(SimulationContext simulation,
                                      int measurementSpaceSize,
                                      SeededRandomSource src)
    {
        this.owner=simulation;
        this.randomSource=src;
        this.lookup=new FuzzyDoubleLookup(measurementSpaceSize);
    }

    @Override
    public double evaluate(TypedMapPoint coordinate,
                           int trials, double densityAtLower)
    {

        // Product of the per-index averages. It stays 1 when nothing is scored, so an empty batch
        // scores 1.
        double result=1;
        int scoredCount=0;

        int mcount=lookup.getMarkedCount();

        for (int i=0; i<mcount; i++)
        {
            double product=0;
            int pcount=0;

            // The number of draws per index scales with the owner's iteration count: 10 iterations
            // and 5 trials give 50 draws.
            int trialCount=owner.iterations*trials;
            int idx= lookup.getMarked(i);

            int count=measurements.getSampleCount(idx);

            // Indices with no radio map samples are skipped and do not add to scoredCount.
            if (count==0)
            {
                // skip
            }
            else
            {
                double observation=lookup.lookupValue(idx);

                double sigma=lookup.getBelief(idx);

                TypedMapPoint[] samples=measurements.getSamples(idx);

                for (int p=0; p<trialCount; p++)
                {
                    // Picks a sample by a random index bounded by count, and count is positive in
                    // this branch.
                    TypedMapPoint particle=
                        samples[randomSource.nextBounded(count)];

                    double pointLikelihood;

                    if (particle.type != coordinate.type)
                    {
                        // A sample whose type differs from the candidate's contributes only the
                        // floor value stepSize.
                        pointLikelihood=owner.stepSize; // fallback
                    }
                    else
                    {
                        // Divides the map distance by the map's pixels per meter to get meters.
                        double absoluteDistance=(
                            particle.distance(coordinate) /
                            owner.serviceInfo.getMapPixelsPerMeter(coordinate.getMapId())
                            );

                        // Residual between the observed value and the owner's expected value at
                        // that distance.
                        double difference=observation-
                            owner.randomSource.expectedValue(absoluteDistance);

                        // Scales the residual by the owner's noise level.
                        double valueDistance=difference/owner.noiseLevel;

                        // Blends a Gaussian term above a floor. With stepSize 0.1, a zero residual
                        // gives 1.0 and a very large residual tends to 0.1, so no draw scores
                        // zero.
                        pointLikelihood=owner.stepSize+
                            (1.0-owner.stepSize)*
                            Math.exp(-valueDistance*valueDistance/sigma);
                    }

                    product+=pointLikelihood;
                    pcount++;

                }

                // pcount ends equal to trialCount, so an index is scored only when trialCount is
                // positive.
                if (pcount>0)
                {
                    result*=(product/pcount);
                    scoredCount++;
                }

            }

        }

        if (scoredCount>0)
        {
            double exponent=owner.priorModel.evaluate(scoredCount);

            // Raises the product to exponent/scoredCount. For example, three averages of 0.5 with
            // exponent 1.5 give 0.125^0.5, about 0.354.
            result=Math.pow(result, exponent/scoredCount);
        }

        return result;

    }

    /**
     * Collects the measurements to score and the radio map to sample from.
     */

    @Override
    public void accumulate(Iterator iterator,
                           RadioMapAccess radioMap)
    {
        // Clears marks from the previous batch, so only this batch is scored.
        lookup.clear();

        while (iterator.hasNext())
        {
            MeasurementSource source=(MeasurementSource)iterator.next();
            QuantityMeasurements set=source.getMeasurements();
            for (int i=0; i<set.getMeasurementCount(); i++)
            {
                QuantityMeasurement m=set.getMeasurement(i);
                // figure out the corresponding index in the historical data
                int id=m.getQuantityID().getIdNumber();
                // Quantities unknown to the model factory are dropped without notice.
                if ( owner.modelFactory.containsQuantity( id ))
                {
                    int index=owner.modelFactory.getQuantityIndex( id );
                    // Stores the measured value together with the radio map value at the same
                    // model index.
                    lookup.storeValue(index, m.getQuantityValue(),
                                      radioMap.getValueAt(index));
                }
            }
        }

        // Kept so that evaluate() samples from the same radio map the values were read from.
        this.measurements=radioMap;

    }

    @Override
    public int size()
    {
        // Number of indices marked by the last accumulate().
        return lookup.getMarkedCount();
    }

}
