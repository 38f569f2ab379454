/*
 * Holds the fixed data of one floor: the ids linking it to a building, its number, its altitude
 * and an optional height, attenuation and thickness. The three constructors fill more fields in
 * turn, and the shorter ones put NaN or 0.40 in the fields they leave out. Floors sort by building
 * id, then by ascending altitude, then by floor id.
 */
package com.sellenia.modelservice;

/**
 * Floor of a building. Height and attenuation are NaN when not given, and thickness then defaults
 * to 0.40.
 */
public class Floor implements Comparable<Floor> {
    private final long floorId;
    private final long buildingId;
    private final int floorNumber;
    private final double altitude;
    private final double floorHeight;
    private final double floorAttenuation;
    private final double floorThickness;

    public Floor(long floorId, long buildingId, int floorNumber, double altitude) {
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        // NaN marks the height as not supplied. Check with Double.isNaN, since == never matches
        // NaN.
        this.floorHeight = Double.NaN;
        this.floorAttenuation = Double.NaN;
        this.floorThickness = 0.40;
    }

    /**
     * Only the height is added here. Attenuation stays NaN and thickness is 0.40.
     */
    public Floor(long floorId, long buildingId, int floorNumber, double altitude, double floorHeight) {
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        this.floorHeight = floorHeight;
        this.floorAttenuation = Double.NaN;
        this.floorThickness = 0.40;
    }

    /**
     * Values are stored as given, with no range checks. Pass NaN for a height or attenuation that
     * is not known.
     */
    public Floor(long floorId, long buildingId, int floorNumber, double altitude, double floorHeight, double floorAttenuation, double floorThickness) {
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        this.floorHeight = floorHeight;
        this.floorAttenuation = floorAttenuation;
        this.floorThickness = floorThickness;
    }

    public double getFloorThickness() {
        return floorThickness;
    }

    public double getFloorAttenuation() {
        return floorAttenuation;
    }

    public long getFloorId() {
        return floorId;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getFloorHeight() {
        return floorHeight;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    /**
     * For example, in one building, altitudes 3.0 and 6.0 give a negative result whatever the ids
     * are. Equal altitudes fall back to floorId. Double.compare ranks NaN above every altitude, so
     * floors with a NaN altitude sort last within their building.
     */
    @Override
    public int compareTo(Floor f) {
        if (getBuildingId() == f.getBuildingId()) {
            int c = Double.compare(altitude, f.altitude);
            return c != 0 ? c : Long.compare(floorId, f.floorId);
        }
        // Floors in different buildings never reach the altitude comparison.
        return Long.compare(getBuildingId(), f.getBuildingId());
    }

    @Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		
		b.append("FloorId = " + floorId);
		b.append(", BuildingId = " + buildingId);
		b.append(", FloorNumber = " + floorNumber);
		b.append(", altitude = " + altitude);
		// Output ends with a newline. Height, attenuation and thickness are not printed.
		b.append("\n");
		
		return b.toString();
	}
}
