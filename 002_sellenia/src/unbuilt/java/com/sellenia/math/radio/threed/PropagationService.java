package com.sellenia.math.radio.threed;

/**
 * createRotatedAntenna takes elevation before azimuth, the reverse of the order in its parameter
 * docs. Pass arguments by position with care, since both are plain doubles and a swap compiles
 * silently.
 */
public interface PropagationService {
	
	/**
	 * Constant name of the propagation model.
	 */
	public final String PROPAGATION_MODEL = "FloorBasedPropagatedSlotModel";
	
	/**
	 * Creates a rotated antenna. 
	 * If current antenna is defined by an elevation angle different to 0 or 180, then 
	 * it creates a new rotated antenna based on the data rotation. 
	 *                    
	 * @param antenna Original antenna
	 * @param rotationAzimuthInDegrees rotation applies on TX unit equipement
	 * @param rotationElevationInDegrees rotation applies on TX unit equipement
	 * @return a new rotated antenna (or the same antenna if it doesn't need to be rotated)
	 */
	public Antenna3D createRotatedAntenna(Antenna3D antenna, double rotationElevationInDegrees, 
			double rotationAzimuthInDegrees);
	
	/**
	 * Returns the air absorption for specific floor ID
	 * @param floorId ID of the floor          
	 * @return the air absorption per second for the floor 
	 */
	public double getAirAbsorbtionForFloor(long floorId);
	
	/**
	 * The wall flag comes first and the floor flag second. Swapping them silently swaps which
	 * absorption is considered.
	 */
	public PropagationWorkspace createPropagationWorkspace(boolean considerWallAbsorbtion, boolean considerFloorAbsorbtion) ;
}
