/*
 * An immutable point or vector in up to three dimensions. addMe, multiplyMe, mix and similar
 * methods return new Points instead of changing this one. The 2D and xy methods ignore z. equals,
 * hashCode and compareTo all go by exact coordinate values, and equals also requires the same
 * runtime class.
 */
package com.sellenia.geometry;

import java.awt.geom.Point2D;
import java.io.PrintStream;

public class Point implements Shape, Comparable<Point> {

	private final double x,y,z;

	public Point() {
		x=0;
		y=0;
		z=0;
	}

	public Point(double x, double y) {
		this.x=x;
		this.y=y;
		this.z=0;
	}

	public Point(double x,double y,double z) {
		this.x=x;
		this.y=y;
		this.z=z;
	}

	public Point(Point pos) {
		this.x=pos.x;
		this.y=pos.y;
		this.z=pos.z;
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}

	public final double getZ() {
		return z;
	}

	public final boolean isAlmostSame(Point c,double epsilon) {
		return distance(c)<=epsilon;
	}

	public final boolean isSame(Point c) {
		return x==c.getX() && y==c.getY() && z==c.getZ();
	}

	public final boolean isSameXY(Point c) {
		return x==c.getX() && y==c.getY();
	}

	public final boolean includes(Shape shape) {
		// A point includes only another Point with identical x, y and z.
		return shape instanceof Point && isSame((Point) shape);
	}
	
	public final double xyDistance2(Point point) {
		final double dx = x - point.getX();
		final double dy = y - point.getY();
		return (dx * dx + dy * dy);
	}

	public final double distance2(Point point) {
		final double dx = x - point.getX();
		final double dy = y - point.getY();
		final double dz = z - point.getZ();
		return (dx * dx + dy * dy + dz * dz);
	}

	public final double xyDistance(Point point) {
		return Math.sqrt(xyDistance2(point));
	}
	
	public final double distance(Point point) {
		return Math.sqrt(distance2(point));
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ", " + z +")";
	}

	public final String xyString() {
		// Coordinates are cast to int, so fractions are truncated toward zero.
		return "("+(int)x+","+(int)y+")";
	}

	public final void printXY(PrintStream out) {
		out.println(x+"\t"+y);
	}

	public final void printXY(PrintStream out,double Z) {
		out.println(x+"\t"+y+"\t"+Z);
	}

	public final void printXYZ(PrintStream out) {
		out.println(x+"\t"+y+"\t"+z);
	}

	public final Point getVectorTo(Point goal) {
		return new Point(goal.getX()-x,goal.getY()-y,goal.getZ()-z);
	}

	public final Point multiplyMe(double w) {
		final Point p = new Point(x*w,y*w,z*w);
		return p;
	}

	public final Point divideMe(double w) {
		final Point p = new Point(x/w,y/w,z/w);
		return p;
	}

	public final double getLength() {
		return Math.sqrt(x*x+y*y+z*z);
	}

	public final Point setLengthTo(double length) {
		// The length must be nonzero; otherwise the factor is infinite or NaN.
		return multiplyMe(length/getLength());
	}

	public final Point addMe(Point point) {
		final Point p = new Point(x+point.getX(),y+point.getY(),z+point.getZ());
		return p;
	}

	public final Point addMe(double x2,double y2,double z2) {
		final Point p = new Point(x+x2,y+y2,z+z2);
		return p;
	}

	public final Point getSum2D(double posx,double posy,double w) {
		return new Point(x+posx*w,y+posy*w);
	}

	public final Point getSum2D(Point pos,double w) {
		return new Point(x+pos.getX()*w,y+pos.getY()*w);
	}

	public final double dotProduct2D(Point vec) {
		return x*vec.x+y*vec.y;
	}

	public final double dotProduct3D(Point vec) {
		return x*vec.x+y*vec.y+z*vec.z;
	}

	public final double getAngle(Point vec) {
		final double d1=getLength();
		final double d2=vec.getLength();
		if (d1 != 0 && d2 != 0) {
			// The cosine is clamped to [-1,1] because rounding can push it slightly outside, which
			// would make acos return NaN.
			return Math.acos(Math.max(-1, Math.min(1, dotProduct2D(vec)/(d1*d2))));
		}
		return 0.0;
	}

	public final double getSignedAngle(Point vec) {
		final double d1=getLength();
		final double d2=vec.getLength();
		if (d1 != 0 && d2 != 0) {
			final double rad = Math.acos(Math.max(-1, Math.min(1, dotProduct2D(vec)/(d1*d2))));
			// The sign comes from the z component of the 2D cross product. For this = (1,0) and
			// vec = (0,1), 1*1 > 0*0, so the result is +π/2, meaning counterclockwise.
			final double sgn = x*vec.y > vec.x*y ? 1 : -1;
			return sgn * rad;
		}
		return 0.0;
	}

	public final int compareTo(Point pos) {
		// Orders lexicographically by x, then y, then z.
		if (x < pos.x) {
			return -1;
		} else if (x > pos.x) {
			return 1;
		} else if (y < pos.y) {
			return -1;
		} else if (y > pos.y) {
			return 1;
		} else if (z < pos.z) {
			return -1;
		} else if (z > pos.z) {
			return 1;
		} 
		return 0;
	}

	public final double getNorm() {
		return Math.sqrt(x*x+y*y+z*z);
	}
	
	@Override
	public int hashCode() {
		long hash = 0;
		// Adding 0.0 turns -0.0 into +0.0, so two points that equals treats as equal (-0.0 == 0.0)
		// also get the same hash.
		hash ^= Double.doubleToLongBits(x + 0.0);
		hash ^= Double.doubleToLongBits(y + 0.0);
		hash ^= Double.doubleToLongBits(z + 0.0);
		return (int)hash;
	}
	
	@Override
	public boolean equals(Object obj) {
	    if (obj == this) {
		return true;
	    }
	    if (obj == null) {
		return false;
	    }
	    // The class must match exactly, so a Point never equals an IdentityPoint with the same
	    // coordinates.
	    if (obj.getClass() != this.getClass()) {
		return false;
	    }
	    final Point p = (Point)obj;
	    return p.x == x && p.y == y && p.z == z;
	}
	
	public final boolean isOK() {
		return 
		(!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z))
		&&
		(!Double.isInfinite(x) && !Double.isInfinite(y) && !Double.isInfinite(z));

	}
	
	public static Point getWeightedAverage(Point pos1,Point pos2,double w1,double w2) {
		final double x1 = pos1.getX();
		final double y1 = pos1.getY();
		final double z1 = pos1.getZ();
		final double x2 = pos2.getX();
		final double y2 = pos2.getY();
		final double z2 = pos2.getZ();
		
		// w1+w2 must be nonzero; the weights need not sum to 1.
		final double wSum = w1+w2;
		return new Point((w1*x1+w2*x2)/wSum, (w1*y1+w2*y2)/wSum, (w1*z1+w2*z2)/wSum);
	}

	public Point2D getAwtPoint() {
		return new Point2D.Double(x,y);
	}

	public Point mix(Point that, double a) {
		// a = 0 returns this point's coordinates and a = 1 returns that's. For example, mixing
		// (0,0) with (4,0) at a = 0.25 gives (1,0).
		final double b = 1 - a;
		final double x = b * this.x + a * that.x;
		final double y = b * this.y + a * that.y;
		final double z = b * this.z + a * that.z;
		return new Point(x, y, z);
	}
}
