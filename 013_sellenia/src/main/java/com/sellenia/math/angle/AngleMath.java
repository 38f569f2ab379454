package com.sellenia.math.angle;

/**
 * Angles in degrees on a circle of a given period (360 unless told).
 */
public final class AngleMath
{
	private AngleMath()
	{
	}

	/** The angle brought into [0, 360). */
	public static double checkAngleDegrees(double angle)
	{
		return checkAngleDegrees(angle, 360);
	}

	/** The angle brought into [0, period). */
	public static double checkAngleDegrees(double angle, int period)
	{
		double result = angle % period;
		if (result < 0)
			result += period;
		// -1e-20 % 360 + 360 rounds to 360 itself
		return result >= period ? 0 : result;
	}

	/** How far apart two angles are on the circle of the period, from 0 to period / 2. */
	public static double getAngleDeltaDegrees(double angle, double otherAngle, int period)
	{
		double delta = checkAngleDegrees(angle - otherAngle, period);
		return Math.min(delta, period - delta);
	}
}
