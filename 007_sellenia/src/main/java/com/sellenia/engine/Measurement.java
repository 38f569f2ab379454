package com.sellenia.engine;

/**
 * A context id paired with a weight and an index.
 */
public class Measurement {
	/**
	 * Fixed at construction; only the index can change later.
	 */
	public final long contextId;

	public final double weight;

	/**
	 * The index, -1 until set.
	 */
	private int index = -1;

	/**
	 * Construct measurement object.
	 * 
	 * @param contextId
	 *                        the context id
	 * @param weight
	 *                        the weight
	 */
	public Measurement(long contextId, double weight) {
		this.contextId = contextId;
		this.weight = weight;
	}

	/**
	 * Sets the index.
	 * 
	 * @param index
	 *                        the index to set
	 */
	public void setIndex(int index) {
		// No range check: any int, including -1, is stored.
		this.index = index;
	}

	/**
	 * Returns the index.
	 * 
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}
}
