package com.sellenia.x;

import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.Gain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The radiation pattern of an antenna type as two slices, azimuth (horizontal plane) and elevation
 * (vertical plane): gains in dBi at angles in degrees (0 to 360), interpolated linearly between the
 * given angles and around the full turn.
 */
public class AntennaPattern {

	public List<Gain> azimuthGains = Collections.emptyList();
	public List<Gain> elevationGains = Collections.emptyList();

	public void setAntennaType(AntennaType antennaType) {
		azimuthGains = sorted(antennaType.getAzimuthGains());
		elevationGains = sorted(antennaType.getElevationGains());
	}

	private static List<Gain> sorted(List<? extends Gain> gains) {
		List<Gain> result = new ArrayList<Gain>(gains);
		Collections.sort(result);
		return result;
	}

	/**
	 * @param angle direction in radians, measured from the pattern's 0 degrees.
	 * @return the gain in dBi at the angle, or NaN when the slice has no gains.
	 */
	public double getInterpolatedGain(double angle, List<Gain> gains) {
		if (gains.isEmpty() || Double.isNaN(angle)) {
			return Double.NaN;
		}
		if (gains.size() == 1) {
			return gains.get(0).getDbiValue();
		}
		double degrees = Math.toDegrees(angle) % 360.0;
		if (degrees < 0) {
			degrees += 360.0;
		}
		Gain below = gains.get(gains.size() - 1);
		double belowAngle = below.getAngle() - 360.0;
		for (Gain above : gains) {
			if (above.getAngle() >= degrees) {
				return interpolate(belowAngle, below.getDbiValue(), above.getAngle(), above.getDbiValue(), degrees);
			}
			below = above;
			belowAngle = above.getAngle();
		}
		Gain first = gains.get(0);
		return interpolate(belowAngle, below.getDbiValue(), first.getAngle() + 360.0, first.getDbiValue(), degrees);
	}

	private static double interpolate(double a0, double g0, double a1, double g1, double a) {
		if (a1 == a0) {
			return g1;
		}
		return g0 + (g1 - g0) * (a - a0) / (a1 - a0);
	}

	/**
	 * @return the highest gain of both slices in dBi, NaN without gains.
	 */
	public double getMaxGain() {
		double max = Double.NaN;
		for (Gain gain : all()) {
			if (Double.isNaN(max) || gain.getDbiValue() > max) {
				max = gain.getDbiValue();
			}
		}
		return max;
	}

	/**
	 * @return the lowest gain of both slices in dBi, NaN without gains.
	 */
	public double getMinGain() {
		double min = Double.NaN;
		for (Gain gain : all()) {
			if (Double.isNaN(min) || gain.getDbiValue() < min) {
				min = gain.getDbiValue();
			}
		}
		return min;
	}

	private List<Gain> all() {
		List<Gain> all = new ArrayList<Gain>(azimuthGains);
		all.addAll(elevationGains);
		return all;
	}
}
