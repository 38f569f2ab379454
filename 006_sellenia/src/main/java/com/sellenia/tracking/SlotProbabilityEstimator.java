/*
 * Scores slots lazily once solve has run. solve stores the model input, builds and runs the slot
 * probability builder and flags low-signal slots; later calls read the space, quantity service and
 * builder it set. scoreFirst fills a per-observation SlotCache from pending area constraints, the
 * low-signal flag or the builder's analysis, in that priority, and scoreSecond and scoreThird
 * return the spread and range stored beside it. update loads a row and reruns the analysis, while
 * updateRail and updateZone overwrite bucket 0 with a single slot.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.math.series.Average;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SlotProbabilityEstimator implements PositioningEngine {
	protected int  sampleCount = 10;
	protected AnalysisEngine slotProbabilityBuilder;
	private boolean useCache = true;
    private int     pendingUpdates = 0;
    /**
     * Shared by every instance; update adds the number of cache fills made since the previous
     * update, skipping zero.
     */
    public final static Average averageStats = new Average();
    ModelInput model;
    private ParticleStore space;
    private QuantityService quantityService;
    private ObjectFactoryService factoryService;
    private ScanningConfig settings;
    private boolean[] lowSignalSlots; // slots without an entry or with a maximum below the empty-slot limit
    
	public SlotProbabilityEstimator(ObjectFactoryService factoryService, ScanningConfig settings) {
		this.factoryService = factoryService;
		this.settings = settings;
	}
    public void solve(ModelInput input,
        ModelProgressInput modelProgress) {
        solve(input, modelProgress,
            SingleTaskProgressListener.NULL);
    }
	public void solve(ModelInput input,
            ModelProgressInput modelProgress,
            SingleTaskProgressListener progressListener) {
		space = input.getModel();
        model = input;
		quantityService = input.getQuantityService();
		// The builder is created and initialized before lowSignalSlots is filled. The array is
		// sized to space.getSize() because scoreFirst indexes it directly by slot id.
		slotProbabilityBuilder = (AnalysisEngine) factoryService.createObject("SlotProbabilityBuilder");
		slotProbabilityBuilder.run(input, modelProgress, progressListener);
        // mark slots without an entry or with a low maximum value
        lowSignalSlots = new boolean[space.getSize()];
        for (int id = 0; id < lowSignalSlots.length; id++) {
            SlotData pool = input.getEntry(id);
            lowSignalSlots[id] = pool == null || pool.maxValue() < settings.emptySlotLimit;
        }
	}
	public ParticleStore getSnapshot() {
		return space;
	}

	public NumericSink getSink() {
		// Each call builds a new SampleBuckets with its own model from the builder, sized by
		// quantity count, sampleCount and slot count.
		return new SampleBuckets(quantityService.getLocationDependentQuantityCount(), sampleCount, space.getSize(), slotProbabilityBuilder.createModel());
	}
	public MapEventMarker createTarget(TargetObjectInfo targetObjectState) {
		return new TargetState(targetObjectState, quantityService.getLocationDependentQuantityCount(), settings.sensitivity);
	}

	public void update(ScoreSource row, QuantityIDSet types,
			MapEventMarker target, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		TargetState train = (TargetState) target;
        ObservedSignalFilter filter = train.filter;
        state.loadFrom(row);
        if (filter != null) filter.markFromSamples(row);
        // The target's filter is used only when learnScanning is on and a filter exists; otherwise
        // the target's options are used.
        Evaluator submodel = settings.learnScanning && filter != null ? filter : train.options;
		slotProbabilityBuilder.analyze(row, types, submodel, state.model);
        // Recording and then resetting makes each average entry the number of scoreFirst misses
        // between two update calls.
        if (pendingUpdates > 0) averageStats.update(pendingUpdates);
        pendingUpdates = 0;
	}

	public void updateRail(RailPosition pos, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		state.setInt(1);
		// Clearing first leaves bucket 0 with a single slot of weight 1.0, at the mapped id.
		state.buckets[0].fill(0.0);
		int id = space.countBin(pos);
		state.buckets[0].setValue(id, 1.0); // inject at target position
	}

	public void updateZone(ZoneConnection p, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		state.setInt(1);
		state.buckets[0].fill(0.0);
		int id = space.countItem(p);
		state.buckets[0].setValue(id, 1.0); // inject at target position
	}

	public void updateArea(AreaConnection c, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		// Constraints are only queued here; they reach the scores when scoreFirst next misses the
		// cache for a slot.
		state.addPending(c);			
	}
	
	public double scoreFirst(int id, int observation, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
        Scalable model = state.model;
        SlotCache bucket = state.buckets[observation];
        // The cache is read only when useCache is on and the model scale is zero or less.
        // Otherwise value starts as NaN and is recomputed, and a NaN from the bucket also counts
        // as a miss.
        double value = useCache && model.getScale() <= 0 ? bucket.getValue(id) : Double.NaN;
        if (Double.isNaN(value)) {
        	int tag = 0;
            double minValue = 0.0;
            double maxValue = 0.0;
            double sign = 1.0;
            if (!state.getPending().isEmpty()) {
            	// apply the pending constraints
            	tag = 0;
                sign = 1.0;
            	// Floor for this branch: constraints worth 0 still leave the slot at 1e-07, and
            	// the largest evaluation wins, so 0.2 and 0.6 give 0.6. minValue stays 0.
            	value = 1e-07;
            	TypedMapPoint m = space.getPool(id).getOwner();
                // Pending is tested before lowSignalSlots, so a queued constraint overrides the
                // low-signal flag.
                for (AreaConnection c : (ArrayList<AreaConnection>) state.pending) {
                	value = Math.max(value, c.evaluate(m));
                }
                maxValue = value;
            } else if (lowSignalSlots[id]) {
            	// low-signal slot: all values are zero
            	tag = 0;
                sign = 0.0;
                value = 0.0;
            } else {
            	// compute the slot values from the model
            	SlotFilter output = slotProbabilityBuilder.createOutput(observation, model);
            	// this.model is the ModelInput kept by solve, not the local Scalable model taken
            	// from the sink.
            	SlotData slotData = this.model.getEntry(id);
        		slotData.visit(output);
        		// The builder's statistics are read from the Scalable model after visit, so visit
        		// must run first.
        		value = slotProbabilityBuilder.varianceOf(model);
        		tag = slotProbabilityBuilder.countOf(model);
        		minValue = slotProbabilityBuilder.spreadOf(model);
        		maxValue = slotProbabilityBuilder.rangeOf(model);
                sign = slotProbabilityBuilder.weightOf(model);
            }        	
        	// All five fields are written on every miss, so the other two score methods can read
        	// them right after calling scoreFirst.
        	bucket.setValue(id, value);
        	bucket.setTag(id, tag);
        	bucket.setMinValue(id, minValue);
        	bucket.setSign(id, sign);
        	bucket.setMaxValue(id, maxValue);
            pendingUpdates++;
        }
        return value;
	}

	public double scoreSecond(int id, int observation, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		SlotCache bucket = state.buckets[observation];
		if (!bucket.hasValue(id)) scoreFirst(id, observation, current);
		return bucket.getMinValue(id);
	}

	public double scoreThird(int id, int observation, NumericSink current) {
		SampleBuckets state = (SampleBuckets) current;
		SlotCache bucket = state.buckets[observation];
		if (!bucket.hasValue(id)) scoreFirst(id, observation, current);
		return bucket.getMaxValue(id);
	}
	public void loadSettings(HashMap settings) {}
}
