/*
 * Models a wall segment between two linked points, carrying a wall type, a collection of layer IDs
 * and a mutable poisoned flag that marks it dead. Identity rests on the numeric id alone, so
 * equality and hashing ignore endpoints and direction, and a swapped copy equals the original.
 */
package com.sellenia.model.wall.detection.cad;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.math.IDPoint;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;

public class WallEdge {
    private final long id;
    private final IDPoint linkPoint1;
    private final IDPoint linkPoint2;
    private final WallType wallType;
    private Collection<ID> layers;
    /**
     * Set only by poison() and never cleared; copies made by swap() start out unpoisoned, because
     * the constructor does not copy the flag.
     */
    private boolean bPoisoned = false;

    @SuppressWarnings ("hiding") public  WallEdge(long id, IDPoint linkPoint1, IDPoint linkPoint2, final WallType wallType, Collection<ID> layers) {
        this.id = id;
        this.linkPoint1 = linkPoint1;
        this.linkPoint2 = linkPoint2;
        this.wallType = wallType;
        // The layer collection is stored as passed in, and getLayerIDs() returns that same
        // reference, so changes made through either side are shared.
        this.layers = layers;
    }

    public Edge2D getEdge() {
        return new Edge2D(this.linkPoint1, this.linkPoint2);
    }
    
    public long getId() {
        return this.id;
    }

    public IDPoint getLinkPoint1() {
        return this.linkPoint1;
    }

    public IDPoint getLinkPoint2() {
        return this.linkPoint2;
    }
    
    public Collection<ID> getLayerIDs() {
    	return this.layers;
    }
    
    /**
     * Reverses direction by exchanging the endpoints while keeping the id, type and layer
     * collection; the result has the same id and therefore equals this edge.
     */
    public WallEdge swap() {
    	return new WallEdge(this.id, this.linkPoint2, this.linkPoint1, this.wallType, this.layers);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its high and low halves; for id 1L<<32 that
        // fold gives 1, so the hash is 31 + 1 = 32.
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof WallEdge)) {
            return false;
        }

        WallEdge other = (WallEdge) obj;

        return this.id == other.id;
    }
    
    public WallType getWallType() {
        return this.wallType;
    }
    
    /**
     * Returns the endpoint opposite p, or null when p matches neither endpoint; if both endpoints
     * equal p, linkPoint2 is returned.
     */
    public IDPoint getOther(IDPoint p) {
        if(linkPoint1.equals(p)) return linkPoint2;
        if(linkPoint2.equals(p)) return linkPoint1;
        return null;
    }
    
    public boolean hasTheseLinkPoints(IDPoint p1, IDPoint p2) {
        // Matches the pair in either order, so an edge and its swapped copy both answer true for
        // the same two points.
        return (linkPoint1.equals(p1) && linkPoint2.equals(p2)) || (linkPoint1.equals(p2) && linkPoint2.equals(p1));
    }
    
    @Override
    public String toString() {
        return "WallEdge@"+Integer.toHexString(hashCode()) + ":"+getEdge()+" lp1:"+linkPoint1+" lp2:"+linkPoint2;
    }

	public void poison() {
		bPoisoned = true;
	}
	
	public boolean isDead() {
		return bPoisoned;
	}
}
