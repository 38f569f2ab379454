package com.sellenia.engine;

import java.util.List;

/**	Interface for areas.
 */
public interface AreaListener extends MapPointSource {

	/** @param mapIndex index of the map.
	 *  @param newAreas areas.
	 */
	public abstract void onAreasAdded(long mapIndex, List newAreas);

	/** @param mapIndex index of the map.
	 *  @param removedAreas areas.
	 */
	public abstract void onAreasRemoved(
		long mapIndex, List removedAreas);

}
