/*
 * Scores how well the survey samples of a set of good sites separate from a set of bad sites,
 * using averaged distances from a sample distance model. Construction supplies the sample index,
 * the threshold and the early-stop flag, and initialize must then supply the distance model,
 * quantity service and topology before any scoring. For each sample stored for a good site, the
 * sample is loaded into the model, and the mean distance to the good sites is compared with the
 * mean distance to the bad ones. computeRatio returns the share of samples that pass, and
 * exceedsRatio returns as soon as the count of passing samples is large enough.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.positioning.target.imp.MeasurementDeviceInfoImp;
import com.sellenia.positioning.target.imp.TargetObjectInfoImp;
import com.sellenia.positioning.util.StringID;
import com.sellenia.util.collections.TopScores;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ProximityScorer {
    private QuantityService service;
    private SampleDistanceModel dataModel;
    private double threshold;
    private boolean stopEarly;
    private Logger logger = Logger.getLogger("com.sellenia.positioning.visualization");
    private RenderConfig topology;
    private AccuracyAnalysisController sampleIndex;
    /**
     * Every sample is loaded against this same placeholder target, built from a fixed id and no
     * devices.
     */
    private TargetObjectInfo defaultTarget = new TargetObjectInfoImp(new StringID("foo"), new MeasurementDeviceInfoImp[0]);

    public ProximityScorer(final AccuracyAnalysisController cache, final double threshold, final boolean stopEarly) {
        this.sampleIndex = cache;
        this.threshold = threshold;
        this.stopEarly = stopEarly;
    }

    public void initialize(final SampleDistanceModel model, final QuantityService quantityService, final RenderConfig topology) {
        this.dataModel = model;
        this.service = quantityService;
        this.topology = topology;
    }

    private TargetObjectInfo getTargetInfo() {
        return this.defaultTarget;
    }

    /**
     * Sums the model's distance for each hypothesis id at position 0 under the given selection;
     * the sample argument is not read, and an empty list gives 0.
     */
    public double sumDistances(final LinkedList<Integer> hyps, final SurveySample sample, final QuantitySelection quant) {
        double sum = 0.0;
        for (final int hyp : hyps) {
            sum += this.dataModel.getDistance(hyp, 0, quant);
        }
        return sum;
    }

    public double computeRatio(final LinkedList<Integer> good, final LinkedList<Integer> bad, final QuantityIDSet quantities, final QuantitySelection idx) {
        if (good == null || bad == null) {
            return Double.NaN;
        }
        final int maxSize = 10;
        final int maxGood = Math.min(maxSize, good.size());
        final int maxBad = Math.min(maxSize, bad.size());
        final TopScores goodScores = new TopScores(maxGood);
        final TopScores badScores = new TopScores(maxBad);
        double pass = 0.0;
        double total = 0.0;
        for (final Integer site : good) {
            final Iterator iter = this.sampleIndex.iterateResults(site);
            while (iter.hasNext()) {
                final SurveySample smp = (SurveySample) iter.next();
                this.dataModel.loadSample(smp, quantities, this.dataModel.createTargetState(getTargetInfo()), idx);
                // An empty bad list makes alt 0/0 = NaN, so the sample fails the test below but
                // still counts toward total.
                final double goal = this.sumDistances(good, smp, idx) / good.size();
                final double alt = this.sumDistances(bad, smp, idx) / bad.size();
                // Passes when the good share of the combined distance is below 0.4; for example,
                // goal 2 and alt 6 give 0.25 + 0.1 = 0.35 < 0.5.
                if (goal / (alt + goal) + 0.1 < 0.5) {
                    ++pass;
                    if (this.stopEarly) {
                        return 1.0;
                    }
                }
                ++total;
            }
        }
        // If no good site has any sample, the result is NaN rather than a zero ratio.
        if (total == 0.0) {
            return Double.NaN;
        }
        return pass / total;
    }

    public boolean exceedsRatio(final LinkedList<Integer> good, final LinkedList<Integer> bad, final QuantityIDSet quantities, final QuantitySelection idx, final double thresholdScore, final double threshold) {
        // Two thresholds are in play: the field from the constructor bounds the per-sample share,
        // while this parameter must be positive and divides the pass count.
        if (good == null || bad == null || threshold <= 0.0) {
            return false;
        }
        double pass = 0.0;
        for (final Integer site : good) {
            final Iterator iter = this.sampleIndex.iterateResults(site);
            while (iter.hasNext()) {
                final SurveySample sample = (SurveySample) iter.next();
                this.dataModel.loadSample(sample, quantities, this.dataModel.createTargetState(getTargetInfo()), idx);
                final double goal = this.sumDistances(good, sample, idx) / good.size();
                final double alt = this.sumDistances(bad, sample, idx) / bad.size();
                if (goal / (alt + goal) < this.threshold) {
                    ++pass;
                    if (this.stopEarly) {
                        return true;
                    }
                }
                // Checked after every sample, passing or not; for example, threshold 4 and
                // thresholdScore 0.5 return true once 3 samples pass, since 3/4 = 0.75 > 0.5.
                if (pass / threshold > thresholdScore) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSampleIndex(final AccuracyAnalysisController index) {
        this.sampleIndex = index;
    }
}
