package com.sellenia.geometry;

/**
 * Class to hold identity tagged point.
 */
public class IdentityPoint extends Point
{
    /**
     * This counter is shared by all instances. Only the constructors without an ID advance it, so
     * an explicit ID can match an automatic one.
     */
    private static int idCount = 0;
    private int id;

    /** Constructor */
    public IdentityPoint(double x, double y, double z)
    {
        super(x, y, z);
        id = idCount++;
    }

    /** Constructor */
    public IdentityPoint(double x, double y, double z, int id)
    {
        super(x, y, z);
        this.id = id;
    }

    /** Constructor */
    public IdentityPoint(double x, double y)
    {
        this(x, y, 0.0);
    }

    /** Creates point from given coordinates with given ID. */
    public IdentityPoint(double x, double y, int id)
    {
        this(x, y, 0, id);
    }

    /** Creates point with given ID. */
    public IdentityPoint(Point p, int id)
    {
        this(p.getX(), p.getY(), p.getZ(), id);
    }

    /** Creates new IdentityPoint with the same coordinates as p. */
    public IdentityPoint(Point p)
    {
        this(p.getX(), p.getY(), p.getZ());
    }

    /** Test for exactly same identity, not only coordinate equality. */
    public boolean isExactlySame(IdentityPoint point)
    {
        // Compares IDs only and ignores coordinates.
        return id == point.getID();
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof IdentityPoint))
            return false;
        IdentityPoint p = (IdentityPoint) o;
        // Points count as equal when they share an ID or lie at zero distance, even with different
        // IDs.
        return p.getID() == getID() ||
               p.distance(this) == 0;
    }

    /**
     * Equality holds for a shared ID or for equal coordinates, so neither alone can feed the hash;
     * a constant keeps equal points in the same bucket.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

    /**
     * @return internal ID for this point.
     */
    public int getID()
    {
        return id;
    }
}
