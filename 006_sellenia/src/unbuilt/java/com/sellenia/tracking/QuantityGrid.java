/*
 * Builds a per-slot view that merges measured quantities with a compiled model and exposes it
 * through the ModelInput and ModelContext interfaces. The constructor walks every slot of the
 * measured model's particle store, picks or merges a QuantityGroup for it, then numbers the
 * resulting SlotData in three passes whose totals become width and height. All rate and value
 * getters return the constant 1.0, and progress goes to the listener as a percentage while slots
 * are processed.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;

import java.util.TreeSet;

public class QuantityGrid implements ModelInput, ModelContext {
	private QuantityGroup[] cells;
	private int firstTotal;
	private int secondTotal;
	private ParticleStore grid;
	private QuantityService quantityService;

	public QuantityGrid(ModelContext measureSource, ModelInput pointSource, SurveyPositioningModel compiledMeasures, SingleTaskProgressListener progressListener) {
		progressListener.taskStarted();
		this.grid = measureSource.getModel();
		this.quantityService = pointSource.getQuantityService();
		int[] lookupTable = this.quantityService.getQuantityGroupLookupTable();
		this.cells = new QuantityGroup[this.grid.getSize()];
		TreeSet<QuantityID> scratchQuantities = new TreeSet<>();
		for (int i = 0; i < this.cells.length; i++) {
			QuantityID[] snapshotQuantities, resultQuantities;
			SlotData snapshotSlot, resultSlot;
			// The measured slot is kept when it has a positive rate, or when the compiled model
			// has no positive rate there; otherwise the compiled slot and its quantities are used
			// whole.
			if (measureSource.getRate(i) > 0.0 || compiledMeasures.getRate(i) <= 0.0) {
				snapshotQuantities = measureSource.getQuantityIds(i);
				snapshotSlot = pointSource.getEntry(i);
				resultQuantities = snapshotQuantities;
				boolean hasSimulatedQuantity = false;
				QuantityID[] routeQuantities = compiledMeasures.getQuantityIds(i);
				if (routeQuantities != null) {
					for (int t = 0; t < routeQuantities.length; t++) {
						if (routeQuantities[t].getIdNumber() == 21) {
							double debug = 2.0;
						}
						// A single simulated quantity in the compiled slot is enough to switch
						// this slot to merging.
						if (this.quantityService.getWlanSupport().isSimulated(routeQuantities[t].getIdNumber())) {
							hasSimulatedQuantity = true;
							break;
						}
					}
				}
				if (hasSimulatedQuantity) {
					// Combine the measured slot with the simulated quantities of the compiled model
					scratchQuantities.clear();
					// The TreeSet orders the union and drops quantities present in both sources,
					// so each id appears once in the merged array.
					for (QuantityID quantityId : snapshotQuantities) {
						scratchQuantities.add(quantityId);
					}
					for (int t = 0; t < routeQuantities.length; t++) {
						QuantityID id = routeQuantities[t];
						if (this.quantityService.getWlanSupport().isSimulated(id.getIdNumber())) {
							scratchQuantities.add(id);
						}
					}
					resultQuantities = scratchQuantities.toArray(new QuantityID[scratchQuantities.size()]);
					SlotData routeSlot = compiledMeasures.getEntry(i);
					resultSlot = new SlotData(i, resultQuantities, lookupTable);
					// The measured data goes in first at weight 1.0, then each simulated summary
					// of the compiled slot is applied on top; summaries the compiled slot lacks
					// are skipped.
					resultSlot.mergeFrom(snapshotSlot, 1.0);
					for (int t = 0; t < routeQuantities.length; t++) {
						QuantityID id = routeQuantities[t];
						if (this.quantityService.getWlanSupport().isSimulated(id.getIdNumber())) {
							WeightedSummary summary = routeSlot.getValue(id.getIdNumber(), lookupTable);
							if (summary != null) {
								resultSlot.applyMeasurement(summary, lookupTable[id.getIdNumber()], 1.0);
							}
						}
					}
				} else {
					resultSlot = snapshotSlot;
				}
			} else {
				resultSlot = compiledMeasures.getEntry(i);
				resultQuantities = compiledMeasures.getQuantityIds(i);
			}
			this.cells[i] = new QuantityGroup(i, resultQuantities, resultSlot);
			progressListener.taskProgress((100.0 * i) / this.cells.length);
		}
		this.firstTotal = 0;
		this.secondTotal = 0;
		// Each pass finishes for every slot before the next starts, and the running counter is
		// threaded through the slots in index order, so indices run consecutively across the whole
		// grid.
		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i].source.clearSlots();
		}
		for (int i = 0; i < this.cells.length; i++) {
			this.firstTotal = this.cells[i].source.assignIndices(this.firstTotal);
		}
		for (int i = 0; i < this.cells.length; i++) {
			this.secondTotal = this.cells[i].source.reindexFrom(this.secondTotal);
		}
		progressListener.taskCompleted();
	}

	@Override
	public QuantityID[] getQuantityIds(int i) {
		return this.cells[i].quantityIds;
	}

	@Override
	public ParticleStore getModel() {
		return this.grid;
	}

	@Override
	public double getRate(int i) {
		return 1.0;
	}

	@Override
	public double getValue(int i) {
		return 1.0;
	}

	@Override
	public double getPairValue(int slotIndex, int quantityIndex) {
		return 1.0;
	}

	@Override
	public QuantityService getQuantityService() {
		return this.quantityService;
	}

	@Override
	public int getHeight() {
		return this.secondTotal;
	}

	@Override
	public int getWidth() {
		return this.firstTotal;
	}

	@Override
	public SlotData getEntry(int i) {
		return this.cells[i].source;
	}
}
