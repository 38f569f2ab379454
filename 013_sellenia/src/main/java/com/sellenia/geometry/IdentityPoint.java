package com.sellenia.geometry;

/**
 * Point carrying an int id. Ids come from a shared counter unless one is given explicitly.
 */
public class IdentityPoint extends Point {

    private static final Object mutex = new Object();
    private static       int idCount  = 0;
    private final int id;

    public IdentityPoint(double x, double y, double z) {
	super(x,y,z);
	// The lock stops concurrent constructions from taking the same id.
	synchronized (mutex) {
	    id = idCount++;
	}
    }

    public IdentityPoint(double x, double y, double z, int id) {
	super(x,y,z);
        this.id = id;
    }
    
    public IdentityPoint(double x, double y) {
        this(x, y, 0.0);
    }

    public IdentityPoint(double x, double y, int id) {
	this(x, y, 0, id);
    }

    public IdentityPoint(Point p, int id) {
	this(p.getX(),p.getY(),p.getZ(),id);
    }

    public IdentityPoint(Point p) {
        this(p.getX(),p.getY(),p.getZ());
    }

    @Override
    public final boolean equals(Object o) {
	if (o == null) {
	    return false;
	}
	if (o.getClass() != this.getClass()) {
	    return false;
	}
	final IdentityPoint p = (IdentityPoint) o;
	return p.getID() == this.getID() ||  p.distance(this) == 0;
    }

    @Override
    public final int hashCode() {
	// Equality holds for a shared id or for equal coordinates, so neither alone can feed the
	// hash; a constant keeps equal points in the same bucket.
	return 0;
    }
    
    public final int getID() {
	return id;
    }
}
