/*
 * Walks slot data for a PositionEstimator3 and adjusts its accumulator. A slot that matches the
 * current observation adds its model item. Each measurement either removes model weights or adds a
 * transformed sample, depending on whether the observation value and the model score are NaN.
 * accepts admits every SlotData and stores its total as lastLikelihood. As side effects, the
 * estimator's step, totalWeight and marks are updated.
 */
package com.sellenia.tracking;

class EstimateVisitor implements HxFilter {
    final PositionEstimator3 estimator;

    EstimateVisitor(PositionEstimator3 estimator) {
        this.estimator = estimator;
    }

    @Override
    public boolean visitSlot(SlotEntry slot) {
        int slotId = slot.getSlot();
        if (estimator.currentObservation.getSlot() == slotId) {
            int index = slot.getItemIndex();
            estimator.accumulator.add(estimator.model.items[index]);
            return true;
        }
        return false;
    }

    /**
     * The factor is 1.0 unless both scale and temperature are positive; otherwise it is scale *
     * u^temperature + (1 - scale) with u from random.nextDouble(). For u in [0,1) and scale 0.5,
     * the factor lies between 0.5 and 1.0.
     */
    double computeSpread() {
        if (!(estimator.scale > 0.0 && estimator.temperature > 0.0)) {
            return 1.0;
        }
        return estimator.scale * Math.pow(estimator.random.nextDouble(), estimator.temperature) + (1.0 - estimator.scale);
    }

    @Override
    public boolean accepts(SlotData data) {
        estimator.lastLikelihood = data.getTotal();
        return true;
    }

    @Override
    public boolean visitMeasurement(WeightedSummary sample) {
        int quantityId = sample.getIndex();
        int modelIndex = sample.getRank();
        double logVal = estimator.model.scores[modelIndex];
        double obsVal = estimator.currentObservation.lookupValue(quantityId);
        boolean validObs = !Double.isNaN(obsVal);
        boolean validModel = !Double.isNaN(logVal);
        // A quantity passes when the result sink accepts its id and the threshold is either NaN or
        // no greater than the model score.
        boolean accepted = estimator.resultSink.accepts(quantityId) && (Double.isNaN(estimator.resultSink.getThreshold())
                || estimator.resultSink.getThreshold() <= logVal);
        // Quantities outside a non-null filter only lose their model weight.
        if (estimator.quantityFilter != null && !estimator.quantityFilter.contains(quantityId)) {
            estimator.accumulator.remove(estimator.model.weights[modelIndex]);
        } else if (validObs) {
            estimator.accumulator.remove(estimator.model.weights[modelIndex]);
            estimator.accumulator.remove(estimator.currentBeliefs[quantityId]);
            // With an observed value but no model score, the belief is added back with the model's
            // default weight.
            if (!validModel) {
                estimator.accumulator.add(estimator.currentBeliefs[quantityId], estimator.model.defaultWeight);
            } else {
                // The quantity's curve combines model score and observed value, the model offset
                // is added, and a random spread scales the result when temperature is positive.
                double transformed = estimator.model.curves[quantityId].evaluate(logVal, obsVal) + estimator.model.offsets[modelIndex];
                if (estimator.temperature > 0.0) {
                    transformed *= computeSpread();
                }
                double contribution = estimator.currentScores[quantityId] * estimator.model.factors[modelIndex];
                double belief = estimator.currentObservation.getBelief(quantityId);
                double weight = belief * estimator.model.scales[modelIndex];
                estimator.accumulator.addSample(transformed, contribution, weight);
                estimator.step++;
                estimator.totalWeight += estimator.currentScores[quantityId];
            }
        } else if (validModel) {
            // With a model score but no observed value, the model weight is dropped if the
            // observation lacks the quantity or the sink rejects it; otherwise the quantity is
            // marked.
            if (!estimator.currentObservation.hasValue(quantityId)) {
                estimator.accumulator.remove(estimator.model.weights[modelIndex]);
            } else if (!accepted) {
                estimator.accumulator.remove(estimator.model.weights[modelIndex]);
            } else {
                if (estimator.scale > 0.0 && estimator.temperature > 0.0) {
                    estimator.accumulator.remove(estimator.model.weights[modelIndex]);
                    // Mean weight per count times the spread, re-added under the original count:
                    // sum 12 over count 4 gives 3 before spreading.
                    double averageWeight = estimator.model.weights[modelIndex].getSum()
                            / estimator.model.weights[modelIndex].getCount() * computeSpread();
                    estimator.accumulator.addSample(averageWeight, estimator.model.weights[modelIndex].getCount(), 1.0);
                }
                estimator.marks.setMark(quantityId);
            }
        }
        return true;
    }
}
