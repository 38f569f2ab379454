package com.sellenia.engine;

import java.util.Iterator;

/**
 * Walks the SampleRecords in slots.items. Every call to next returns the same
 * ReusableMeasurementSet, refilled, so a caller must read or copy it before calling next again.
 */
class MeasurementSetIterator implements Iterator {

	final SlotList slots;
	int index;
	SignalBuffer buffer;
	ReusableMeasurementSet reusableResult;

	MeasurementSetIterator(SlotList slots) {
		this.slots = slots;
		index = 0;
		reusableResult = new ReusableMeasurementSet();
		com.sellenia.positioning.quantity.QuantityService quantityService = this.slots.owner.quantityService; 
		int size = quantityService.getLocationDependentQuantityCount();
		// The buffer is sized once, to the number of location-dependent quantities at
		// construction.
		buffer = reusableResult.createBuffer(size, 0);
	}

	/**
	 * Returns true if the iteration has more elements.
	 *
	 * @return true if the iterator has more elements.
	 */
	public boolean hasNext() {
		return index < slots.items.size();
	}


	/**
	 * Returns the next element in the iteration. The same measurement set
	 * instance is reused for every call.
	 *
	 * @return the next element in the iteration.
	 */    
	public MeasurementSet next() {
		SampleRecord sample = (SampleRecord) slots.items.get(index);
		index++;
		// Clears the previous sample's values. Invalid entries are skipped, and valid ones are
		// stored with weight 1.0.
		buffer.setTimestamp(0);
		buffer.reset();
		for (int i=0; i<sample.size(); i++) {
			int quantityID = slots.owner.registry.getQuantity(slots.capacity, i).getIdNumber();
			if (sample.isValid(i))
				buffer.storeValue(quantityID, sample.getRssi(i), 1.0);
		}
		return reusableResult;
	}


	/**
	 * Not supported.
	 *
	 * @exception UnsupportedOperationException always.
	 */
	public void remove() {
  	throw new UnsupportedOperationException();
	}

}
