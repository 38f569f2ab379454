package com.sellenia.monitor;

import java.util.LinkedList;

/**
 * This watchdog keeps track of operations per second.
 */
public class OperationsPerSecondWatch extends WatchDog {

	/** Keeps track of all live instances. */
	public static final LinkedList<OperationsPerSecondWatch> instances = new LinkedList<OperationsPerSecondWatch>();

	/**
	 * A raw count since the last reset. The class holds no time, so the rate is whatever count
	 * builds up between resets.
	 */
	int operations;

	/** Construct and start keeping track of. */
	public OperationsPerSecondWatch(String name, int low, int high, int step, int interval) {
		super(name, low, high, step, interval);
		this.operations = 0;
		synchronized (instances) {
			// The watch is registered both here and in WatchDog.dogs, and die removes it from
			// both.
			instances.add(this);
		}
	}

	@Override
	public void die() {
		synchronized (instances) {
			instances.remove(this);
		}
		super.die();
	}

	/** Add one operation to the operation count. */
	public void addOperation() {
		operations++;
	}

	/** Add multiple operations to the operation count. */
	public void addOperation(int more) {
		operations += more;
	}

	/** Get the current operation count. */
	public int getOperations() {
		return operations;
	}

	/** Reset the operations count. */
	public void resetOperations() {
		operations = 0;
	}

}
