package com.sellenia.math.radio.threed;

import java.util.Map;

/**
 * Cut per absorption type is keyed by the absorption value as a Double. Walls share an entry only
 * when their absorption values are exactly equal, so computed values such as 0.1+0.2 and 0.3 land
 * under different keys.
 */
public interface PropagationWorkspace {
	
	/**
	 * Adds a crossed wall to the cut.
	 * @param absorbtion type of wall
	 * @param cut of wall
	 */
	public void incCrossedWallCount(double absorbtion, double cut); 
	
	/**
	 * Adds a crossed floor to the cut
	 * @param floorType type of the floor
	 * @param absorbtionPerSecond absorbtion of the floor
	 * @param cut cut of the floor that is added to current cut
	 */
	public void incCrossedFloorCount(long floorType, double absorbtionPerSecond, double cut);
	
	/**
	 * Gets the total count of walls and floors
	 */
	public int getCrossedWallOrFloorCount();
	
	/**
	 * Gets the count of walls
	 */
	public int getCrossedWallCount();
	

	/**
	 * Gets the count of floors
	 */
	public int getCrossedFloorCount();
	
	/**
	 * Gets cut per absorbtion type 
	 */
	public Map<Double, Double> getCutPerAbsorptionType();
	
	/**
	 * Gets cut per floor type
	 */
	public Map<Long, Double> getCutPerFloorType();
	
	/**
	 * Indicates that wall absorbtion should be taken into account
	 */
	public boolean isWallAbsorbtionEnabled();
	
	/**
	 * Indicates that floor absorption should be taken into account
	 */
	public boolean isFloorAbsorbtionEnabled();
	
	/**
	 * @param keepCounters 
	 */
	public void reset(boolean keepCounters);
	
	/**
	 * Indicates that maximum cut was exceeded
	 */
	public void markMaxCutExceeded();
	
	/**
	 * Indicates whether maximum cut was exceeded for last walk
	 */
	public boolean isMaxCutExceeded();

}
