package com.sellenia.engine.sdk.route;

/**
 * A single route point received from the Engine.
 * 
 *  
 */

public interface RoutePoint {
	/**
	 * Returns the X-coordinate of the route point.
	 * 
	 * @return integer X-coordinate.
	 */
	public int getX();

	/**
	 * Returns the Y-coordinate of the route point.
	 * 
	 * @return integer Y-coordinate.
	 */
	public int getY();

	/**
	 * Returns the map ID of the route point.
	 * 
	 * @return integer map ID.
	 */
	public int getMapId();

	/**
	 * Returns the timestamp of the route point.
	 * 
	 * @return long timestamp.
	 */
	public long getTimestamp();

	/**
	 * Returns the zone ID of the route point.
	 * 
	 * @return long zone ID, or -1 if no zone ID is known.
	 */
	public long getZoneId();

	/**
	 * Returns the time to scan at the route point.
	 * 
	 * @return 0 if nothing has been specified, otherwise the time to scan.
	 */
	public long getTimeToScan();

	/**
	 * Tells whether the route point is a jump.
	 * 
	 * @return boolean is jump.
	 */
    public boolean isJump();
}
