/*
 * Immutable circle given by its centre and radius. It stores the three doubles exactly as passed,
 * without checks.
 */
package com.sellenia.geometry2d;

/**
 * Circle centred at (x, y).
 */
public class Circle2D
{
	private final double x;
	private final double y;
	private final double radius;

	public Circle2D(double x, double y, double radius)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getRadius()
	{
		return radius;
	}
}
