package com.sellenia.monitor;

import java.util.List;

/**
 * Interface for objects which make available internal WatchDogs
 */
public interface WatchDogObservable {

	/**
	 * Initialize any WatchDogs which are an instance of the class.
	 *
	 * @param instanceId usually the object id of the calling class
	 */
	public void initInstanceId(String instanceId);

	/**
	 * Returns a List of the WatchDogs supported by the class.
	 *
	 * @return a List of the WatchDogs supported by the class
	 */
	public List<WatchDog> getWatchDogs();

	/**
	 * Resets all WatchDogs, so that the accumulated
	 * values are reset to zero.
	 */
	public void resetWatchDogs();

} // end WatchDogObservable
