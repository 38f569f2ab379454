/*
 * Visualization that gives each map slot of the access point selected for a time the index of the
 * first coverage level its quantities match. updateRanges, reached through the range listener,
 * stores the coverage levels and builds one unit-wide range per level. applyModules builds the
 * signal source index from the positioning model once the base class reports ready. computeAreas
 * needs both of these to have run before it is called.
 */
package com.sellenia.engine;

import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.LocationCoverageLevels;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationContentChangedListener;

import java.util.List;
import java.util.Map;

public class DominantSignalOverlapVisualization extends AbstractDataVisualization {
	private Range[] ranges2;
	private LocationCoverageLevels coverageLevels;
        private SignalSourceIndex positioningModelAdapter;

	private PlanningDataBase rangeListener = new DominantSignalOverlapListener(this);

	@Override
	public GeneralRangeListener getRangeListener() {
		return this.rangeListener;
	}
	public DominantSignalOverlapVisualization(PosteriorRiskConfiguration config) {
		super("DominantSignalOverlapVisualization", config, false);
		this.config = config;
	}

	public void updateRanges(LocationCoverageLevels levels) {
		this.coverageLevels = levels;
		// Example: three levels give the ranges (-0.5, 0.5), (0.5, 1.5) and (1.5, 2.5), so integer
		// level i falls in range i.
		this.ranges2 = new Range[this.coverageLevels.getLevelCount()];
		// one range centred on each coverage level
		for (int i = 0; i < this.ranges2.length; i++) {
			this.ranges2[i] = new RangeImpl(i - 0.5, i + 0.5);
		}
		super.setRanges(this.ranges2);
	}

	@Override
	public void applyModules(Map _modules) {
		super.applyModules(_modules);
		// Stops when the base class is not ready, which leaves the previous adapter in place.
		if (!ready)
			return;
		PositioningSystem positioningSystem = (PositioningSystem) _modules
				.get("positioningSystem");
		ModelContext posModel = (ModelContext) positioningSystem
				.getModule("PositioningModel");

		positioningModelAdapter = new SignalSourceIndex(posModel);
	}

	@Override
	public void applyPositioningSystemIndependentModules(Map _modules) {
		super.applyPositioningSystemIndependentModules(_modules);
	}

	@Override
	public List[] getAreas(long time) throws InterruptedException {
		return super.getAreas(time);
	}

	@Override
	protected void computeAreas(long time, SignalValues data) {
		final SelectedAccessPointFilter filter = new SelectedAccessPointFilter(
				quantityIdManager);
		// The access point active at this time decides which topology objects are walked.
		short SelectedAPID = positioningModelAdapter.lookup(time)
				.getId();
		int count = this.topology.getObjectCount(SelectedAPID);
		for (int i = 0; i < count; i++) {
			MapObjectRef ptr = this.topology.getObject(SelectedAPID, i);
			QuantityCalculator sampling = this.currentSlotModel().getCalculator(ptr.getSlot());
			// Stores the index of the first coverage level whose matcher accepts this slot's
			// quantities, with the matcher chain also given the selected access point filter.
			data.setValue(ptr.getSlot(), new LocationCoverageMatcherChain(
					this.coverageLevels.createMatchers(), filter)
					.findFirstMatchingLevel(sampling));
			// Reports progress as i of count objects.
			this.progressHelper.update(count, i);
		}
	}

	@Override
	public void switchValueUpdated(String token, VisualizationContentChangedListener listener) {
		super.switchValueUpdated(token, listener);
	}
}
