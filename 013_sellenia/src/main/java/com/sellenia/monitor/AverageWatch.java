package com.sellenia.monitor;

import java.util.LinkedList;

/**
 * AverageWatchs keep track of the average of the operations added per update.
 */

public class AverageWatch extends WatchDog
{
	/** Keeps track of all live instances. */
	public static final LinkedList<AverageWatch> instances = new LinkedList<AverageWatch>();

	/** If background active. */
	static boolean active = false;

	int operations;
	/**
	 * Counts addOperation calls, not operations, so the average is per call. With integer
	 * division, 7 operations over 2 calls gives 3.
	 */
	int updates = 0;

	/** Construct and start keeping track of. */
	public AverageWatch(String name, int low, int high, int step, int interval) {
		super(name, low, high, step, interval);
		this.operations = 0;
		this.updates = 0;
		synchronized(instances) {
			// The watch is registered both here and in WatchDog.dogs, and die removes it from
			// both.
			instances.add(this);
		}
	}

	public void die() {
		synchronized(instances) {
			instances.remove(this);
		}
		super.die();
	}

	/** Marks the background as inactive. */
	public static void shutdown() {
		// Only clears the flag; registered instances stay listed.
		active = false;
	}

	/** Add one operation to the operation count. */
	public void addOperation()
	{
		operations++;
		updates++;
	}

	/** Add multiple operations to the operation count. */
	public void addOperation(int more)
	{
		operations += more;
		updates++;
	}

	/** Get the current operation count since last reset. */
	public int getOperations() {
		return operations;
	}

	/** Get the number of updates for average. */
	public int getUpdates() {
		return updates;
	}

	/** Reset the operations count, used in averages.*/
	public void resetOperations() {
		operations = 0;
		updates = 0;
	}

	/** Get the running average. */
	public int getAverage()
	{
		// avoid dividing by zero when there have been no updates,
		// e.g. right after resetOperations()

		return (updates > 0) ? (operations/updates) : 0;
	}

} // end AverageWatch
