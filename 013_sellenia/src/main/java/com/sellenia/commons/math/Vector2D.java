/*
 * Immutable two-dimensional vector of doubles whose arithmetic methods each return a new instance.
 * Angles come from the dot-product cosine, clamped before acos, and calculateSide supplies the
 * sign by testing which side of this vector's normal the other vector lies on.
 * coefficientsWithBasisVectors expresses this vector in a non-parallel basis after first applying
 * the tolerance-based isParallel and isZero checks.
 */
package com.sellenia.commons.math;

public class Vector2D {
    
    /**
     * Tolerance used as radians in isParallel and per component in isZero.
     */
    private static final double DOUBLE_DELTA = 0.0001;
	public static final Vector2D ZERO = new Vector2D(0,0);
    private final double x;
    private final double y;
    
    public static Vector2D fromTo(Vector2D from, Vector2D to) {
    	return to.minus(from);
	}
    
    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double dotProduct(Vector2D other) {
        return (this.x * other.x) + (this.y * other.y);
    }    
    
    public Vector2D multiply(double s) {
    	return new Vector2D(x*s, y*s);
    }
   
    public Vector2D plus(Vector2D other) {
    	return new Vector2D(this.x + other.x, this.y + other.y);
    }
    
    public Vector2D minus(Vector2D other) {
    	return new Vector2D(this.x - other.x, this.y - other.y);
    }
    
    public double getLength() {
        return Math.sqrt(x*x + y*y);
    }

    
    public double calculateSignedAngle(Vector2D other) {
    	return calculateSide(other) * calculateUnsignedAngle(other);
    }
    
    public double calculateUnsignedAngle(Vector2D other) {
        // Rounding can push the cosine just past ±1, where acos would give NaN, hence the clamp.
        return Math.acos(Math.max(-1, Math.min(1, calculateCosOfAngle(other))));
    }
   
    private double calculateCosOfAngle(Vector2D other) {
    	return dotProduct(other) / (getLength() * other.getLength());
    }


    private double calculateSide(Vector2D other) {
    	double s;
    	// Divides by the larger-magnitude component of the normal (-y, x); e.g. this=(1,0),
    	// other=(0,1): the projection is (0,0), the normal's y is 1, s=1, so other counts as
    	// counter-clockwise.
    	if (Math.abs(x) < Math.abs(y)){
    		s = (other.x - calculateProjectionVector(other).x) / calculateNormalVector().x;
    	} else {
    		s = (other.y - calculateProjectionVector(other).y) / calculateNormalVector().y;
    	}
    	// Collinear vectors give s == 0 and are treated as positive, so an angle of π stays
    	// positive.
    	if (s != 0) {
    		return Math.signum(s);
    	} else {
    		return 1;
    	}
    }


	public Vector2D calculateNormalVector() {
		return new Vector2D(-y, x);
	}

	public Vector2D calculateProjectionVector(Vector2D other) {
		// Scales this by projection length over own length; e.g. this=(2,0), other=(3,4): the
		// length is 3, the factor 1.5, and the result (3,0).
		return multiply( calculateProjectionVectorLength(other) / getLength());
	}

	public double calculateProjectionVectorLength(Vector2D other) {
		return other.getLength() * calculateCosOfAngle(other);
	}

    public Vector2D toUnitVector() {
        return multiply(1/getLength());
    }

    public Vector2D toLength(double length) {
    	return multiply(length / getLength());
    }

	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
    public Vector2D invert() {
    	return multiply(-1);
    }

    /** The same vector turned 90 degrees counter-clockwise. */
    public Vector2D rot90ccw() {
        return new Vector2D(-y, x);
    }

    /** The unit vector of the same direction. */
    public Vector2D normalize() {
        return toUnitVector();
    }

    public Vector2D divide(double s) {
        return multiply(1 / s);
    }

    @Override
    public int hashCode() {
        return 0;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a plain Vector2D;
        // components are compared exactly, without DOUBLE_DELTA.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        Vector2D that = (Vector2D) obj;
        return (that.x==this.x && that.y==this.y);
    }
    
	protected boolean isParallel(Vector2D v) {
		double angle = calculateUnsignedAngle(v);
		if (angle < DOUBLE_DELTA) {return true;}
		if (Math.abs(angle - Math.PI) < DOUBLE_DELTA) {return true;}
		return false;
	}

	protected boolean isZero() {
		return (Math.abs(x) < DOUBLE_DELTA) && (Math.abs(y) < DOUBLE_DELTA);
	}

	/**
	 * @param u is linearly independent of v
	 * @param v is linearly independent of u.
	 * @return A vector a with a[0] * u + a[1] * v == this
	 */
	public double[] coefficientsWithBasisVectors(Vector2D u, Vector2D v) {
		if (u.isParallel(v)) throw new IllegalArgumentException("base vectors may not be parallel");
		if (u.isZero() || v.isZero()) throw new IllegalArgumentException("base vectors may not be zero vectors");

		// Swapping guarantees u.x != 0 below; both x components cannot be zero because parallel
		// bases were rejected above.
		if (u.x == 0) {
			double[] reversed = coefficientsWithBasisVectors(v, u);
			return new double[] {reversed[1], reversed[0]};
		} else if (v.x == 0) {
			double a = x / u.x;
			double b = (y - a * u.y) /  v.y;
			return new double[] {a, b};
		} else if (v.y == 0) {
			double a = y / u.y;
			double b = (x - a * u.x) /  v.x;
			return new double[] {a, b};
		}
		
		// Cramer's rule; e.g. this=(3,5), u=(1,1), v=(1,-1): a=(-3-5)/(-1-1)=4, b=(5-4)/(-1)=-1.
		double a = (x * v.y - y * v.x) / (u.x * v.y - u.y * v.x);
		double b = (y - a * u.y) / v.y;
		return new double[]{a,b};
	}

	@Override
	public String toString() {
		return "Vector2D(" + x + "," + y + ")";
	}
	
}
