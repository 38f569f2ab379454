package com.sellenia.tracking;

/**
 * Fixed rings of 32 slots; head is the next write position and, once the ring has wrapped, also
 * the oldest entry.
 */
public class TimeSeries {
	public NodeStackCollection[] entries;

	// supposed start time of the time series or "date zero"
	public long startTime =0;

	// cyclic buffers of timestamps and indices
	public float [] values = new float [32];
	public long [] times = new long [32];
	public int [] indices = new int [32];

	// index of oldest element in cyclic buffer
	public byte head = 0;

	/**
	 * add never updates count; it changes only through setCount.
	 */
	public int count = 0;

	private double weight = 0;
	
	// initial -1
	private long lastTime = -1;
	
	/**
	 * Counts back from the newest entry to the first one older than aTargetTime, starting at 0.
	 * Example: newest 100, then 90, target 95 gives 1. Gives 32 when nothing is older, 31 when
	 * only the oldest slot is.
	 */
	public int findIndexBefore(long aTargetTime) {
		// A startTime of 0 means no stamp has been added yet.
		if (startTime == 0) {
			// series not initialized, assume all times allowed
			return 0;
		}

		// walk backwards through times buffer
		int i = head;
		int steps = 0;

		while (true) {
			i -= 1;

			if (i < 0) {
				i = times.length -1;
			}

			steps++;

			if (times[i] == 0) {
				// unwritten slot reached, no older entry exists
				return times.length;
			}

			if (i == head) {
				if (times[i] >= aTargetTime) {
					// impossible operation
					return times.length;
				} else {
					return times.length -1;
				}
			}

			if (times[i] < aTargetTime) {
				// match found
				return steps -1;
			}
		}
	}

	public int getHead() {
		return head;
	}

	/**
	 * appends a timestamp and index into the cyclic buffers
	 */
	public void add(long aStamp, int aIndex) {
		if (startTime == 0) {
			startTime = aStamp;
		}

		// Seconds since the first stamp, as a float: a stamp 1500 ms after it gives 1.5.
		float seconds = (float) (aStamp - startTime)	/ 1000.0f;

		// append into values buffer
		values[head] = seconds;
		times[head] = aStamp;
		indices[head] = aIndex;

		// Wraps after 32 writes, overwriting the oldest slot; 32 fits in a byte.
		head = (byte) ((head + 1) % values.length);
	}

    /**
     * entries must be assigned before this is called.
     */
    public void updateAll() {
        for(int i=0; i < entries.length; i++) {
        	entries[i].clearAll();
        }
    }

	public long getTime(int i) {
		return times[i];
	}

	public void setCount(int aCount) {
		count = aCount;
	}

	public int getCount() {
		return count;
	}

	public boolean acceptAll(ParticlePredicate mHist) {
		for (int b = 0; b < entries.length; ++b) {
			NodeStackCollection cf = entries[b];

			if (!cf.allMatch(mHist)) {
				return false;
			}
		}

		return true;
	}

	public void setWeight(double aWeight) {
		weight = aWeight;
	}

	public double getWeight() {
		return weight;
	}
	
	public void setLastTime(long l) {
		lastTime = l;
	}
	
	public void resetLastTime() {
		this.lastTime = -1;
	}
	
	public long getLastTime() {
		return lastTime;
	}
}
