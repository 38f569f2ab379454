package com.sellenia.engine;

import com.sellenia.positioning.model.survey.SurveyModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receiver for survey samples.
 *
 */
class SurveyRecorder implements SurveySink {

	private SurveyModel surveyModel;

	/**
	 * A firstTimestamp of 0 means no sample has been seen yet. A sample stamped 0 therefore leaves
	 * it unset for the next sample to fill.
	 */
	long firstTimestamp;
	long lastTimestamp;
	int currentFloorId;
	ArrayList blocks;
	ArrayList pendingRecords;

	final SurveyDataManager owner;
	/**
	 * Creates a new <code>SurveyRecorder</code>.
	 */
	public SurveyRecorder(SurveyDataManager owner, SurveyModel surveyModel) {
		this.owner = owner;
		firstTimestamp = 0;
		lastTimestamp = 0;
		currentFloorId = -1;
		blocks = new ArrayList();
		pendingRecords = new ArrayList();
		this.surveyModel = surveyModel;
	}

	public void addSample(SurveySample sample) {
		if (firstTimestamp == 0) {
			firstTimestamp = sample.getTimestamp();
			lastTimestamp = firstTimestamp;
		}
		SampleRecord record = new SampleRecord(sample);
		// The floor id indexes owner.slots directly, so it must be within that array. The record
		// is stored there before any block handling.
		owner.slots[sample.getFloorId()].add(record);

		// see if we need to start a new collection of samples associated with the same floor id
		int timeSinceLastScan = (int) (sample.getTimestamp() - lastTimestamp );

		// A floor change closes the pending block before this sample is queued, so each block
		// holds consecutive samples from one floor.
		if (currentFloorId >= 0 && sample.getFloorId() != currentFloorId) {
			flushBlock();
		}

		currentFloorId = sample.getFloorId();
		lastTimestamp = sample.getTimestamp();

		// keep the time since the previous sample with this record
		WeightedEntry forRecording = new WeightedEntry(owner, timeSinceLastScan, record);

 		// record sample in the current block
 		pendingRecords.add(forRecording);
	}

	/**
	 * Finalizes loading: prepares to accept sample iterators.
	 */
	public void finish() {
		// Flushes the last open block. Resetting the floor to -1 means a second call adds no empty
		// block.
		if (currentFloorId >=0) {
			flushBlock();
			currentFloorId = -1;
		}
		blocks.trimToSize();
	}

	/**
	 * Assumes currentFloorId is still the floor of the pending records, so it must be called
	 * before the floor is updated.
	 */
	void flushBlock() {
		WeightedEntry[] records = (WeightedEntry[]) pendingRecords.toArray(new WeightedEntry[pendingRecords.size()]);
		pendingRecords.clear();
		SlotEntry newBlock = new SlotEntry(owner, currentFloorId, records);
		blocks.add(newBlock);

	}

	/**
	 * Returns an iterator over the recorded samples.
	 * @return	the sample iterator
	 */
	public Iterator createIterator() {
			return new ObservationIterator(this);
	}
}
