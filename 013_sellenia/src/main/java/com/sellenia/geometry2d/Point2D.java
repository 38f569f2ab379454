package com.sellenia.geometry2d;

import com.sellenia.geometry.Point;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Immutable 2D point that also serves as a vector. Every arithmetic method returns a new instance
 * and leaves this one unchanged.
 */
public class Point2D implements Positional2D, Serializable
{
	private static final long serialVersionUID = 1L;

	private final double x;
	private final double y;

	public Point2D(final double x, final double y)
	{
		super();
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D pos)
	{
		this(pos.getX(), pos.getY());
	}

	public Point2D(Point pos)
	{
		this(pos.getX(), pos.getY());
	}

	public final double getX()
	{
		return x;
	}

	public final double getY()
	{
		return y;
	}

	/**
	 * The epsilon bound is inclusive, so an epsilon of 0 accepts only points at exactly zero
	 * distance.
	 */
	public final boolean isAlmostSame(Point2D c, double epsilon)
	{
		return this.distance(c) <= epsilon;
	}

	public final Point2D getVectorTo(final Point2D goal)
	{
		return new Point2D((goal.getX() - this.getX()), (goal.getY() - this.getY()));
	}

	/**
	 * This is an exact floating-point comparison, so values that differ only by rounding count as
	 * different, and a NaN coordinate is never the same as itself.
	 */
	public final boolean isSame(final Point2D c)
	{
		return ((this.x == c.getX()) && (this.y == c.getY()));
	}

	/**
	 * Squared distance, which skips the square root. For example, (0,0) to (3,4) gives 25.
	 */
	public final double xyDistance2(final Point2D point)
	{
		final double dx = (this.x - point.getX());
		final double dy = (this.y - point.getY());
		return ((dx * dx) + (dy * dy));
	}

	public final double distance(final Point2D point)
	{
		return Math.sqrt(xyDistance2(point));
	}

	public double distance(final double x2, final double y2)
	{
		return Math.sqrt(xyDistance2(x2, y2));
	}

	public final double xyDistance2(final double x2, final double y2)
	{
		final double dx = (this.x - x2);
		final double dy = (this.y - y2);
		return ((dx * dx) + (dy * dy));
	}

	@Override
	public String toString()
	{
		return "Point(" + this.x + ", " + this.y + ")";
	}

	public final String xyString()
	{
		return "(" + this.x + "," + this.y + ")";
	}

	public final void printXY(PrintStream out)
	{
		out.println(this.x + "\t" + this.y);
	}

	public final void printXY(PrintStream out, double z)
	{
		out.println(this.x + "\t" + this.y + "\t" + z);
	}

	public final void printXY(PrintStream out, double z, double w)
	{
		out.println(this.x + "\t" + this.y + "\t" + z + "\t" + w);
	}

	public final void printXY(PrintStream out, double... zArray)
	{
		out.print(this.x + "\t" + this.y);
		for (double z: zArray)
			out.print("\t" + z);
		out.println();
	}

	public final Point2D multiplyMe(double w)
	{
		Point2D p = new Point2D(this.x * w, this.y * w);
		return p;
	}

	public final Point2D divideMe(double w)
	{
		Point2D p = new Point2D(this.x / w, this.y / w);
		return p;
	}

	public final double getLength()
	{
		return Math.sqrt(this.x * this.x + this.y * this.y);
	}

	/**
	 * Returns a copy of this vector such that its length equals to {@code length}.
	 *
	 * @param length
	 *               new length of the vector
	 *
	 * @return a vector with length set to {@code length}
	 */
	public final Point2D setLengthTo(final double length)
	{
		// Scales by length / current length, so (3,4) set to length 10 is multiplied by 2 to give
		// (6,8). A zero-length vector divides by zero and yields NaN coordinates.
		return multiplyMe(length / getLength());
	}

	public final Point2D addMe(Point2D point)
	{
		Point2D p = new Point2D(this.x + point.getX(), this.y + point.getY());
		return p;
	}

	public final Point2D addMe(final double x2, final double y2)
	{
		Point2D p = new Point2D(this.x + x2, this.y + y2);
		return p;
	}

	/**
	 * Returns the sum [ this + w * v ] as a 2D vector.
	 *
	 * @param v
	 *          another 2D vector to be multiplied by scalar factor w
	 * @param w
	 *          scale factor which is applied to second vector v
	 *
	 * @return sum vector [ this + w * v ]
	 */
	public final Point2D getSum2D(final Point2D v, final double w)
	{
		return new Point2D(this.x + w * v.getX(), this.y + w * v.getY());
	}

	/**
	 * Calculates 2D dot product between this vector and another vector vec.
	 *
	 * @param vec
	 *
	 * @return dot product between this and vec
	 */
	public final double dotProduct2D(final Point2D vec)
	{
		return ((this.x * vec.x) + (this.y * vec.y));
	}

	/**
	 * Returns the signed angle relative to given vector as a double between [-PI, PI].
	 * <p>
	 * Returns zero if either of the vectors is zero length.
	 *
	 * @param vec
	 *
	 * @return the signed angle between vectors [-PI, PI]
	 */
	public final double getSignedAngle(final Point2D vec)
	{
		final double d1 = this.getLength();
		final double d2 = vec.getLength();

		if ((d1 != 0) && (d2 != 0))
		{
			double cosAngle = this.dotProduct2D(vec) / (d1 * d2);
			// Rounding can push the ratio slightly outside [-1, 1], and clamping keeps acos from
			// returning NaN.
			cosAngle = Math.max(-1, cosAngle);
			cosAngle = Math.min(1, cosAngle);
			final double rad = Math.acos(cosAngle);
			// The sign comes from the 2D cross product and is positive when vec lies
			// counterclockwise from this. A zero cross product gives -1, so opposite vectors
			// return -PI rather than PI.
			final double sgn = (this.x * vec.y > vec.x * this.y) ? 1d : -1d;
			return sgn * rad;
		}
		return 0;
	}

	/**
	 * Returns the absolute value of the unsigned angle between this and another vector as a double between [0, PI].
	 * <p>
	 * Returns zero if either of the vectors is zero length.
	 *
	 * @param vec
	 *
	 * @return the absolute value of angle between vectors [0, PI]
	 */
	public final double getAngle(final Point2D vec)
	{
		final double d1 = this.getLength();
		final double d2 = vec.getLength();

		if ((d1 != 0) && (d2 != 0))
		{
			// clamp rounding errors so that acos does not return NaN
			double cosAngle = this.dotProduct2D(vec) / (d1 * d2);
			cosAngle = Math.max(-1, cosAngle);
			cosAngle = Math.min(1, cosAngle);
			return Math.acos(cosAngle);
		}
		return 0;
	}

	@Override
	public int hashCode()
	{
		// The two bit patterns are XORed and truncated to int, so swapping x and y gives the same
		// hash.
		long hash = 0;
		hash ^= Double.doubleToLongBits(x + 0.0);
		hash ^= Double.doubleToLongBits(y + 0.0);
		return (int) (hash);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
			return true;

		if (obj == null)
			return false;

		// The class must match exactly, so a subclass instance never equals a plain Point2D with
		// the same coordinates.
		if (obj.getClass() != getClass())
			return false;

		final Point2D p = (Point2D) obj;
		return ((p.x == this.x) && (p.y == this.y));
	}

	public final boolean isOK()
	{
		// Rejects NaN and infinite coordinates, which callers use to drop results of degenerate
		// calculations.
		return (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isInfinite(x) && !Double.isInfinite(y));
	}

	public Point toPoint()
	{
		return new Point(x, y);
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		return new Rectangle2D(x, y, 0, 0);
	}

	/**
	 * A point has no extent, so its area is zero.
	 */
	@Override
	public double getArea()
	{
		return 0;
	}
}
