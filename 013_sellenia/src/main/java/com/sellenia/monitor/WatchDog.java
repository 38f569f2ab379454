package com.sellenia.monitor;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class implements a general watch dog for keeping track of connections, threads,
 * jobs in queue or anything else. Whenever the dog is updated/modified, it keeps track
 * when it was last modified. If too much or too little time passes from the previous
 * update, a 'bark' is given.
 */

public class WatchDog implements Comparable<WatchDog> {

	/**
	 * Registry ordered by name. Because compareTo uses only the name, a second dog with an
	 * existing name is not added.
	 */
	public static final TreeSet<WatchDog> dogs = new TreeSet<WatchDog>();

	private String name;
	private int current;
	private int interval;
	private int shifted;
	private int peek;
	private long last_time;
	private boolean noisy;
	/**
	 * Recency counts from construction until the first update.
	 */
	private long lastUpdateTime = System.currentTimeMillis();
	private int initialValue = 0;
	private long resetTime = 0;

	/** Construct a watch dog.
	 * @param name the name of the watch dog.
	 * @param low the desired lower limit of current value.
	 * @param high the desired upper limit of current value.
	 * @param step the step value to increment or step if watch dog goes out of bounds.
	 * @param interval number of ms to bark ...
	 */
	public WatchDog(String name, int low, int high, int step, int interval) {
		// With a resetTime of 0, the value never falls back to initialValue.
		this(name, low, high, step, interval, 0, 0);
	}

	/** Construct a watch dog.
	 * @param name the name of the watch dog.
	 * @param low the desired lower limit of current value.
	 * @param high the desired upper limit of current value.
	 * @param step the step value to increment or step if watch dog goes out of bounds.
	 * @param interval number of ms to bark ...
	 * @param initialValue initial value for the returned current value, if
	 * dog is not updated during the <code>resetTime</code>.
	 * @param resetTime number of ms without updates after which the current value
	 * falls back to <code>initialValue</code>.
	 */
	public WatchDog(String name, int low, int high, int step, int interval, int initialValue, long resetTime) {
		this.name = name;
		this.interval = interval;
		this.current = initialValue;
		this.initialValue = initialValue;
		this.resetTime = resetTime;
		this.last_time = 0;
		this.shifted = 0;
		this.peek = initialValue;
		synchronized (dogs) {
			dogs.add(this);
		}
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the value of the current watch dog measurement,
	 * but only if the watch dog has been updated recently.
	 * If the dog has not been updated for a while then
	 * the <code>initialValue</code> is returned.
	 * The update must have occurred within the last
	 * <code>resetTime</code> milliseconds to be valid
	 * (<code>-1</code> disables recency test of updates).
	 *
	 * @return	the current value of the measurement.
	 */
	public int getCurrentValue() {
		// A resetTime of zero or less disables the fallback. With resetTime 5000 and the last
		// update 6 s ago, current is overwritten with initialValue, and a later updateValue adds
		// onto it.
		if (resetTime > 0) {
			long now = System.currentTimeMillis();
			if (now - lastUpdateTime > resetTime) {
				current = initialValue;
			}
		}
		return current;
	}

	/**
	 * Returns the peek value of the watch dog measurement.
	 * @return	the peek value of the measurement.
	 */
	public int getPeekValue() {
		return peek;
	}

	/**
	 * Clears the peek value, setting it to the current value.
	 */
	public void clearPeekValue() {
		// Uses the stored current, not getCurrentValue, so no recency fallback applies here.
		this.peek = this.current;
	}

	/**
	 * Call this to make the dog bark.
	 */
	public void bark() {
		shifted = 0;
		last_time = System.currentTimeMillis();
	}

	public void setValue(int val) {
		current = val;
		valueChanged();
	}

	/**
	 * The read-modify-write runs under this dog's lock.
	 */
	public synchronized void updateValue(int more) {
		current += more;
		valueChanged();
	}

	private void valueChanged() {
		// Peek only rises; a falling value leaves it unchanged.
		if (current > peek) {
			peek = current;
		}
		long now = System.currentTimeMillis();
		lastUpdateTime = now;
		// A bark happens only when shifted is nonzero and interval is non-negative. For example,
		// interval 1000 with the last bark 1,500 ms ago barks again.
		if (shifted == 0 || interval < 0) { // we're not active anyway
			return;
		}
		if (interval >= 0 && last_time + interval < now) {
			bark();
		}
	}

	public void setName(String name) {
		// The TreeSet orders by name, so renaming in place would leave the dog misplaced and
		// unfindable by remove.
		synchronized (dogs) {
			// have to remove & add with TreeSet
			dogs.remove(this);
			this.name = name;
			dogs.add(this);
		}
	}

	public void setNoisy(boolean noisy) {
		this.noisy = noisy;
	}

	public boolean getNoisy() {
		return this.noisy;
	}

	public void die() {
		synchronized (dogs) {
			dogs.remove(this);
		}
	}

	@Override
	public int compareTo(WatchDog dog2) {
		// Ordering and equality use the name only, so a null name throws here.
		return name.compareTo(dog2.getName());
	}

	/** Returns the current value of the named watch dog.
	 *
	 * @param dogName the name of the watch dog to find.
	 * @return the current value or -1 if not found
	 */
	public static int getValue(String dogName) {
		synchronized (dogs) {
			// Linear scan. A result of -1 means either no such dog or a current value of -1.
			for (Iterator<WatchDog> iter = dogs.iterator(); iter.hasNext();) {
				WatchDog dog = iter.next();
				if (dog.getName().equals(dogName)) {
					return dog.getCurrentValue();
				}
			}
			return -1;
		}
	}

	/** Returns the named watch dog.
	 *
	 * @param dogName the name of the watch dog to find.
	 * @return the watch dog or <code>null</code> if not found.
	 */
	public static WatchDog getWatchDog(String dogName) {
		synchronized (dogs) {
			for (Iterator<WatchDog> iter = dogs.iterator(); iter.hasNext();) {
				WatchDog dog = iter.next();
				if (dog.getName().equals(dogName)) {
					return dog;
				}
			}
			return null;
		}
	}

}
