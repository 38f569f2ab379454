/*
 * A topology rail. It stores an id, a type, a part count, connection arrays per direction, two
 * width codes and two end map points, and turns a part index into a map point. getMapPoint returns
 * a point, while fillMapPoint writes into a point the caller supplies. Both need the start and end
 * points set first. getTimestamps also needs setRegionIndex to have been called. compareTo orders
 * rails by id.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Rail;

import org.apache.log4j.Logger;

/**
 * compareTo orders rails by rail id.
 */
public class RailModel implements com.sellenia.tracking.RailView,Comparable {
	private long id;

	private short railType;

	/**
	 * Default of 10 parts, kept unless a positive length or setLength replaces it.
	 */
	private int partCount=10;

	/**
	 * Replaced in the constructor by one empty row per Direction value.
	 */
	private SpeedDirection[][] connections = new SpeedDirection[2][0];

	/**
	 * Two rows indexed by direction ordinal, each an empty array until setZoneConnections replaces
	 * it.
	 */
	private ZoneConnection[][] zoneConnections = new ZoneConnection[2][0];

	private TypedMapPoint startMapPoint=null;

	private TypedMapPoint endMapPoint=null;

	private LinkPointResult startLinkPoint=null;
	private LinkPointResult endLinkPoint=null;

	private RegionContextIndex regionIndex = null;

	private double lengthHint;

	/**
	 * Set true once the part count comes from a positive constructor length or from setLength.
	 */
	private boolean customLength = false;

	/**
	 * part length code, in one centimeter units
	 */
	private short widthCode;
	
	/**
	 * width code, in one centimeter units
	 */
	private short widthCode2;

	private Rail rail;

	private final static Logger LOG = Logger.getLogger("com.sellenia.topology");

	/**
	 * Creates new topology rail model. Codes are stored in one centimeter units.
	 */
	public RailModel(short aRailType, 
			Rail aRail, double aGrid) {
		// Delegates with the rail's id, length, part length and width, then keeps the rail for
		// getRail.
		this(aRailType, aRail.getId(), aRail.getLength(), aGrid, aRail.getPartLength(), aRail.getWidth());
		rail = aRail;
	}
	
	public RailModel(short aRailType, long aId, double aLength, double aGrid, double aPartLength, double aWidth) {
		railType = aRailType;
		lengthHint = aGrid;
		
		id = aId;
		// A NaN or non-positive length keeps the default 10 parts and leaves customLength false.
		// Otherwise the length becomes centimeters with a floor of 10, for example 2.5 gives 250
		// parts and 0.05 gives 10.
		if(!Double.isNaN(aLength) && aLength > 0) {
			// length in centimeters, at least 10
			partCount = (int) Math.max(10,  aLength * 100);
			customLength = true;
		}
		
		// Meters to centimeters, truncated: 0.759 gives 75. The short cast wraps values above
		// 32767.
		widthCode = (short) (int) (aPartLength * 100);
		widthCode2 = (short) (int) (aWidth * 100);

		// Every direction starts with an empty array, so getTracks returns an empty array rather
		// than null before setConnections is called.
		connections = new SpeedDirection[Direction.copyValues().length][];
		for (Direction dir:Direction.copyValues()) {
			connections[dir.ordinal()] = new SpeedDirection[0];
		}
	}

	public Rail getRail() {
		return rail;
	}
	
	public boolean hasCustomLength() {
		return customLength;
	}

	public void setLength(int aPartCount) {
		// Counts below 10 are raised to 10, matching the constructor's floor.
		partCount = Math.max(aPartCount, 10);
		customLength = true;
	}
	
	public void setRegionIndex(RegionContextIndex aIndex) {
		this.regionIndex= aIndex;
	}

	public void setZoneConnections(ZoneConnection[] aConns, Direction dir) {
		this.zoneConnections[dir.ordinal()] = aConns;
	}

	public void setStartMapPoint(TypedMapPoint aP) {
		startMapPoint = aP;
	}

	public void setEndMapPoint(TypedMapPoint aP) {
		endMapPoint = aP;
	}

	public void setConnections(SpeedDirection[] aConns, Direction dir) {
		this.connections[dir.ordinal()] = aConns;
	}

	@Override
	public short getRailType() {
		return railType;
	}

	@Override
	public int getPartCount() {
		return partCount;
	}

	@Override
	public SpeedDirection[] getTracks(Direction dir) {
		return connections[dir.ordinal()];
	}

	@Override
	public ZoneConnection[] getSegments(Direction dir) {
		return zoneConnections[dir.ordinal()];
	}

	@Override
	public TypedMapPoint getMapPoint(int pointIndex) {
		// Both end points are needed; if either is missing the call logs at debug level and
		// returns null.
		if (endMapPoint == null) {
            LOG.debug(
                    "Internal error @ RailModelImp.getMapPoint(short) : endMapPoint is null!");
            return null;
        }

        if (startMapPoint == null) {
            LOG.debug(
                    "Internal error @ RailModelImp.getMapPoint(short) : startMapPoint is null!");
            return null;
        }
        
        // Indexes at or below 0 return the stored start instance, and indexes at or above
        // partCount return the end instance, not copies.
        if(pointIndex<=0){
        	return  startMapPoint;
        }
        
        if(pointIndex >=partCount){
        	return endMapPoint;
        }
        
        
        // Fraction along the rail, for example index 25 of 100 parts gives 0.25.
        double grade = (double)pointIndex/this.getPartCount();
        // Ends on different maps cannot be interpolated, so the nearer end by grade is returned. A
        // grade of exactly 0.5 goes to the end point.
        if(endMapPoint.getMapId() != startMapPoint.getMapId()){
            if(grade < 0.5){
            	return startMapPoint;
            }else{
            	return endMapPoint;
            }
            
        }else{
            //both start and end point are on a same map, perform a linear interpolation
	        double s1=startMapPoint.getX();
	        double t1=startMapPoint.getY();
	        double s2=endMapPoint.getX();
	        double t2=endMapPoint.getY();
	        double es=(s2-s1);
		    double et=(t2-t1);
		    // Linear interpolation, for example start (0,0), end (10,20) and grade 0.25 give
		    // (2.5,5). The new point takes the start's map id and type.
		    double s3=s1+grade*es;
		    double t3=t1+grade*et;
		    return new TypedMapPoint(startMapPoint.getMapId(),startMapPoint.type,s3,t3);
        }		
	}
	/** uses the given point instance to return the map point
	 */
	@Override
	public boolean fillMapPoint(int pointIndex, TypedMapPoint aInto) {
		// Same rules as getMapPoint, but the result is copied into aInto. It returns false only
		// when an end point is missing, and then aInto is not touched.
		if (endMapPoint == null) {
            LOG.debug(
                    "Internal error @ RailModelImp.getMapPoint(short) : endMapPoint is null!");
            return false;
        }

        if (startMapPoint == null) {
            LOG.debug(
                    "Internal error @ RailModelImp.getMapPoint(short) : startMapPoint is null!");
            return false;
        }
        
        if(pointIndex<=0){
        	aInto.copyFrom(startMapPoint);
        	return true;
        }
        
        if(pointIndex >=partCount){
        	aInto.copyFrom(endMapPoint);
        	return true;
        }
        
        
        double grade = (double)pointIndex/this.getPartCount();
        if(endMapPoint.getMapId() != startMapPoint.getMapId()){
            if(grade < 0.5){
            	aInto.copyFrom(startMapPoint);
            	return true;
            }else{
            	aInto.copyFrom(endMapPoint);
            	return true;
            }
            
        }else{
            //both start and end point are on a same map, perform a linear interpolation
	        double s1=startMapPoint.getX();
	        double t1=startMapPoint.getY();
	        double s2=endMapPoint.getX();
	        double t2=endMapPoint.getY();
	        double es=(s2-s1);
		    double et=(t2-t1);
		    double s3=s1+grade*es;
		    double t3=t1+grade*et;
		    // Coordinates, type and map id are all written, so nothing from aInto's earlier
		    // contents remains.
		    aInto.set(s3, t3);
		    aInto.setType(startMapPoint.type);
		    aInto.setMapId(startMapPoint.getMapId());
		    return true;
        }		
	}

	/** return the context ids at given part of the rail 
	 */
	@Override
	public long[] getTimestamps(int pointIndex) {
		// Uses getMapPoint, so missing end points pass null into the region index lookup.
		TypedMapPoint coordPoint = getMapPoint(pointIndex);
		long [] contextIds = regionIndex.lookup(coordPoint);
		return contextIds;
	}
	
	/**
	 * returns the rail id
	 */
	@Override
	public long getStartTime() {
		// The rail id is what RailView exposes under this name.
		return id;
	}

	@Override
	public TypedMapPoint getStartMapPoint() {
		return startMapPoint;
	}

	@Override
	public TypedMapPoint getEndMapPoint() {
		return endMapPoint;
	}

	public int compareTo(Object aSlave) {
		// Long.compare gives the ordering without the overflow a subtraction could cause. Any
		// other type makes the cast throw ClassCastException.
		return Long.compare(id, ((RailModel) aSlave).id);
	}

	@Override
	public short getWidthCode() {
		return this.widthCode;
	}
	
	@Override
	public short getWidthCode2() {
		return widthCode2;
	}

	public void setLinkPoints(LinkPointResult aStart, LinkPointResult aEnd) {
		startLinkPoint = aStart;
		endLinkPoint = aEnd;
	}

	@Override
	public void setWidthCode(short aWidthCode) {
		this.widthCode = aWidthCode;
	}
	
	@Override
	public void setWidthCode2(short widthCode2) {
		this.widthCode2 = widthCode2;
	}
}
