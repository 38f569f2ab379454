/*
 * Immutable floor record holding its ID, owning building ID, floor number, floor-level altitude
 * and optional height, attenuation and thickness. Three constructors fill progressively more
 * fields; omitted height and attenuation become NaN and thickness defaults to 0.4. Floors order by
 * building, then altitude, then floor ID, so sorting groups each building's floors from lowest to
 * highest.
 */
package com.sellenia.modelservice;

public class Floor
implements Comparable<Floor>
{
    private final long floorId;

    private final long buildingId;

    private final int floorNumber;

    private final double altitude;

    /** Floor height. NaN if not set. */
    private final double floorHeight;

    /**
     * NaN unless given to the full constructor; callers must test it with Double.isNaN, because
     * NaN never compares equal to anything.
     */
    private final double floorAttenuation;

    /**
     * Set to 0.4 by the two shorter constructors.
     */
    private final double floorThickness;

    public Floor(long floorId, long buildingId, int floorNumber, double altitude)
    {
        super();
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        this.floorHeight = Double.NaN;
        this.floorAttenuation = Double.NaN;
        this.floorThickness = 0.4;
    }

    public Floor(long floorId, long buildingId, int floorNumber, double altitude, double floorHeight)
    {
        super();
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        this.floorHeight = floorHeight;
        this.floorAttenuation = Double.NaN;
        this.floorThickness = 0.4;
    }

    public Floor(long floorId,
                 long buildingId,
                 int floorNumber,
                 double altitude,
                 double floorHeight,
                 double floorAttenuation,
                 double floorThickness)
    {
        super();
        this.floorId = floorId;
        this.buildingId = buildingId;
        this.floorNumber = floorNumber;
        this.altitude = altitude;
        this.floorHeight = floorHeight;
        this.floorAttenuation = floorAttenuation;
        this.floorThickness = floorThickness;
    }

    public double getFloorThickness()
    {
        return this.floorThickness;
    }

    public double getFloorAttenuation()
    {
        return this.floorAttenuation;
    }

    public long getFloorId()
    {
        return floorId;
    }

    public double getAltitude()
    {
        return this.altitude;
    }

    /**
     * Returns the same value as getAltitude: the altitude field is the floor level, and
     * getCeilingAltitude adds the height to it.
     */
    public double getFloorAltitude()
    {
        return this.altitude;
    }

    /**
     * Floor altitude plus height, e.g. altitude 3.0 and height 2.8 give 5.8; when the height was
     * not set the sum is NaN, so the ceiling reads as unknown rather than equal to the floor.
     */
    public double getCeilingAltitude()
    {
        return this.altitude + this.floorHeight;
    }

    public double getFloorHeight()
    {
        return floorHeight;
    }

    public long getBuildingId()
    {
        return buildingId;
    }

    public int getFloorNumber()
    {
        return floorNumber;
    }

    /**
     * Orders floors by building ID, and floors of the same building
     * by altitude.
     */
    @Override
    public int compareTo(Floor f)
    {
        // Sorts buildings by ascending ID, then floors within one building by ascending altitude,
        // and floors of equal altitude by floor ID. Floor number plays no part in the order.
        if( this.getBuildingId() == f.getBuildingId() )
        {
            // Double.compare gives a total order over altitudes, NaN included, so sorting stays
            // consistent; equal altitudes fall back to the floor ID so distinct floors never
            // compare as equal.
            int c = Double.compare(altitude, f.altitude);
            return c != 0 ? c : Long.compare(floorId, f.floorId);
        }
        else
        {
            return Long.compare(getBuildingId(), f.getBuildingId());
        }
    }

    @Override
    public String toString()
    {
        // Lists only ID, building, number and altitude, and ends in a newline so several floors
        // print one per line.
        StringBuilder b = new StringBuilder();
        b.append("FloorId = " + floorId);
        b.append(", BuildingId = " + buildingId);
        b.append(", FloorNumber = " + floorNumber);
        b.append(", altitude = " + altitude);
        b.append("\n");
        return b.toString();
    }
}
