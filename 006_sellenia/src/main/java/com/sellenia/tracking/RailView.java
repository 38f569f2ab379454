package com.sellenia.tracking;

public interface RailView {

	/**
	 * unique id of the rail
	 */
	long getStartTime();

	short getRailType();

	/**
	 * return the number of parts of this rail
	 */
	int getPartCount();
	
	short getWidthCode();
	short getWidthCode2();
	void setWidthCode2(short widthCode2);
	void setWidthCode(short aWidthCode);
	
	SpeedDirection[] getTracks(Direction dir);

	ZoneConnection[] getSegments(Direction dir);

	TypedMapPoint getMapPoint(int pointIndex);

	TypedMapPoint getStartMapPoint();
	TypedMapPoint getEndMapPoint();
	
	/**
	 * Context ids at the given part.
	 */
	long[]getTimestamps(int pointIndex);
	
	/**
	 * Writes the point into aInto and returns false when none could be given.
	 */
	public boolean fillMapPoint(int pointIndex, TypedMapPoint aInto); 

}
