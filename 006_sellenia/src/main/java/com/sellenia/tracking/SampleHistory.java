/*
 * Keeps time-stamped values, expected in time order, in pooled TimedValue objects. valueAt treats
 * them as a step function: it returns the value of the latest entry at or before the time, or the
 * first entry's value for an earlier time.
 */
package com.sellenia.tracking;

public class SampleHistory {
	TimedValue entries[];
	int size = 0;
	public SampleHistory() {
		entries = new TimedValue[10];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new TimedValue();
		}
		size = 0;
	}
	public void collapseToFirst() {
		if (size > 1) {
			// Only the latest entry survives, copied into slot 0; the other objects stay allocated
			// for reuse.
			entries[0].copyFrom(entries[size-1]);
			size = 1;
		}		
	}
	public void add(long time, double value) {
		if (size >= entries.length) {
			TimedValue[] bigger = entries;
			// Grows by five slots, carrying over the existing TimedValue objects and creating new
			// ones for the added slots.
			entries = new TimedValue[bigger.length + 5];
			for (int i = 0; i < entries.length; i++) {
				if (i < bigger.length) {
					entries[i] = bigger[i];
				} else {
					entries[i] = new TimedValue();
				}
			}
		}
		entries[size++].set(time, value);
	}
	public double valueAt(long other) {
		if (size == 0) return 0.5; // we don't know
		long lastTime = entries[0].getTime();
		double lastLlr = entries[0].getValue();
		for (int i = 1; i < size; i++) {
			// step along
			long nextTime = entries[i].getTime();
			double nextLlr = entries[i].getValue();
			// see if we are in between
			if (other < nextTime) {
				// before next one
				return lastLlr;
			}
			lastTime = nextTime;
			lastLlr = nextLlr;
		}
		return lastLlr;
	}
}
