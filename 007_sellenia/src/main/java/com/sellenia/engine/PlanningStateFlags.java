package com.sellenia.engine;

/**
 * A simple interface consisting of boolean accessors for planning state.
 */
public interface PlanningStateFlags {

	/**
	 * These flags are independent; nothing here requires exactly one of them to be true.
	 */
	public abstract boolean isReady();

	public abstract boolean isUpdating();

	public abstract boolean isComplete();
}
