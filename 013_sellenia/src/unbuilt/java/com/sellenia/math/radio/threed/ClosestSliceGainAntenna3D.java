/*
 * Estimates antenna gain for a ray direction by reading two pattern slices, azimuth and elevation,
 * from an AntennaPattern and blending them with weights that depend on the direction. The static
 * flag bUseElevationAngleProjection chooses between two blends: angles of projections onto the XY
 * and XZ planes, or true azimuth and elevation angles weighted by how far the direction tilts from
 * each plane. The antenna's tilt and rotation angles are kept in fields with getters and setters,
 * while the gain calculations work on the direction vector alone.
 */
package com.sellenia.math.radio.threed;

import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.x.AntennaPattern;
import com.sellenia.x.AntennaPatternViewer;
import com.sellenia.x.DebugSettings;

public class ClosestSliceGainAntenna3D implements Antenna3D {
	
	public static final double EPSILON = 1.0e-6;

	AntennaPattern pattern;

	private double elevationAngleInDegrees;

	private double azimuthAngleInDegrees;

	private static AntennaPatternViewer debugViewer;
	
	/**
	 * The flag is static and public, so changing it switches the method for every instance at
	 * once.
	 */
	public static boolean bUseElevationAngleProjection = true;

	static {
		// The viewer is created and shown once, at class load, when debugging is on.
		if (DebugSettings.debugEnabled) {
			debugViewer = new AntennaPatternViewer();
			debugViewer.initialize();
			debugViewer.setVisible(true);
		}
	}

	public static ClosestSliceGainAntenna3D create(AntennaType antennaType) {
		return create(antennaType, 0.0, 0.0);
	}

	public static ClosestSliceGainAntenna3D create(AntennaType antennaType,
			double antennaElevationAngleInDegrees,
			double antennaAzimuthAngleInDegrees) {
		AntennaPattern antennaPattern = new AntennaPattern();
		antennaPattern.setAntennaType(antennaType);
		return new ClosestSliceGainAntenna3D(antennaPattern,
				antennaElevationAngleInDegrees, antennaAzimuthAngleInDegrees);
	}

	public ClosestSliceGainAntenna3D(AntennaPattern pattern,
			double antennaElevationAngleInDegrees,
			double antennaAzimuthAngleInDegrees) {
		this.pattern = pattern;
		this.elevationAngleInDegrees = antennaElevationAngleInDegrees;
		this.azimuthAngleInDegrees = antennaAzimuthAngleInDegrees;
	}

	@Override
	public double getGain(RayDirection direction) {

		if (bUseElevationAngleProjection) {
			return getGainFromPlaneProjections(direction);
		} else {
			return getGainFromDirectAngles(direction);
		}

	}


	private double getAzimuthAngle(RayDirection direction) {

		Point standardPosition = new Point(0,0,0);

		Point target = standardPosition.addMe(direction.getDirectionVector());

		// A direction within 1e-6 of the Z axis in both X and Y has no defined azimuth. It yields
		// NaN, which getGainFromDirectAngles treats as missing.
		if (Math.abs(target.getX()) < EPSILON && Math.abs(target.getY()) < EPSILON) {

			// There is no azimuth angle for direction directly up or down from
			// th "antenna location"
			return Double.NaN;
		}

		double azimuthAngle = Geometry.getAngle(target.getX(), target.getY());

		return azimuthAngle;

	}

	private double getElevationAngle(RayDirection direction) {

		Point standardPosition = new Point(0,0,0);

		Point target = standardPosition.addMe(direction.getDirectionVector());

		double horizontalLen = Math.sqrt(target.getX()*target.getX() + target.getY()*target.getY());

		// The horizontal length takes the sign of X, so a direction with X at or below zero gets a
		// negative horizontal coordinate and an elevation angle measured on the back side.
		double elevationAngle = Geometry.getAngle(target.getX() > 0 ? horizontalLen : -horizontalLen, target.getZ());

		return elevationAngle;
	}

	private double getGainFromDirectAngles(RayDirection direction) {

		double elevationAngle = getElevationAngle(direction);

		double azimuthAngle = getAzimuthAngle(direction);

		if (!Double.isNaN(azimuthAngle) && !Double.isNaN(elevationAngle)) {

			// Both elevation and azimuth angle available

			double x = direction.getDirectionVector().getX();
			double y = direction.getDirectionVector().getY();
			double z = direction.getDirectionVector().getZ();

			Point position = new Point(x,y,z);

			double rXY = Math.sqrt(x*x + y*y);
			double rXZ = Math.sqrt(x*x + z*z);

			// Angle between the direction and the XY plane
			double zAxisAngle = Math.acos(rXY / position.getLength());

			// Angle between the direction and the XZ plane
			double yAxisAngle = Math.acos(rXZ / position.getLength());

			// Higher value is more inflence
			double zAxisInflence = Math.PI /2.0 - zAxisAngle ;
			double yAxisInflence = Math.PI /2.0 - yAxisAngle ;

			double elevationGain = pattern.getInterpolatedGain(elevationAngle, pattern.elevationGains);
			double azimuthGain = pattern.getInterpolatedGain(azimuthAngle, pattern.azimuthGains);

			// Elevation gain is weighted by closeness to the XZ plane and azimuth gain by
			// closeness to the XY plane. Example: direction (1,1,0) gives zAxisInflence pi/2 and
			// yAxisInflence pi/4, so the result is (elevationGain + 2*azimuthGain)/3. Along
			// (1,0,0) both weights are pi/2 and the two gains are averaged.
			double finalGain = (elevationGain * yAxisInflence + azimuthGain * zAxisInflence) / (zAxisInflence + yAxisInflence);

			return finalGain;

		} else if (!Double.isNaN(azimuthAngle) && Double.isNaN(elevationAngle)) {

			// Only azimuth angle available

			return pattern.getInterpolatedGain(azimuthAngle, pattern.azimuthGains);

		} else if (!Double.isNaN(elevationAngle) && Double.isNaN(azimuthAngle)) {

			// Only elevation angle available

			return pattern.getInterpolatedGain(elevationAngle, pattern.elevationGains);

		} else {

			// Neither azimuth or elevation angle available
			return Double.NaN;

		}
	}
	
	private double getGainFromPlaneProjections(RayDirection direction) {
			double x = direction.getDirectionVector().getX();
			double y = direction.getDirectionVector().getY();
			double z = direction.getDirectionVector().getZ();

			// Angle of the projection on the XY plane
			double aziAngle = Math.atan(y/x);
			// Corrects atan for negative X so the angle covers the full circle, like atan2.
			// Example: x=-1 and y=1 give atan(-1)=-pi/4, then adding pi gives 3pi/4. With X
			// exactly zero and a nonzero y, y/x is infinite and atan gives plus or minus pi/2 with
			// no correction.
			if (x < 0) {
				if (y >= 0) {
					aziAngle = Math.PI + aziAngle;
				} else if (y < 0) {
					aziAngle = aziAngle - Math.PI;
				}
			}
			
			// Angle of the projection on the XZ plane
			double eleAngle = Math.atan(z/x);
			// Same quadrant correction for the XZ projection, with z in place of y.
			if (x < 0) {
				if (z >= 0) {
					eleAngle = Math.PI + eleAngle;
				} else if (z < 0) {
					eleAngle = eleAngle - Math.PI;
				}
			}

			double zAngle = Math.abs(z);
			double yAngle = Math.abs(y);

			// Each weight falls as the direction leaves the slice's plane: a large |z| reduces the
			// azimuth share and a large |y| reduces the elevation share. Example: (0.6,0.8,0)
			// gives azWeight 1 and elWeight 0.2, so the result is (0.2*eleGain + aziGain)/1.2.
			double azWeight = 1.0 - zAngle;
			double elWeight = 1.0 - yAngle;
			
			// Both angles passed to the pattern here are in radians, as Math.atan returns them.
			double aziGain = pattern.getInterpolatedGain(aziAngle, pattern.azimuthGains);
			double eleGain = pattern.getInterpolatedGain(eleAngle, pattern.elevationGains);
			
			double finalGain = (eleGain * elWeight + aziGain * azWeight) / (azWeight + elWeight);

			return finalGain;
			
	}

	public double getAntennaAzimuthAngleInDegrees() {
		return azimuthAngleInDegrees;
	}

	public double getAntennaElevationAngleInDegrees() {
		return elevationAngleInDegrees;
	}

	@Override
	public void setElevationTiltAngleInDegrees(double elevationTiltAngleInDegrees) {
		this.elevationAngleInDegrees = elevationTiltAngleInDegrees;
	}

	@Override
	public void setAzimuthRotationAngleInDegrees(double azimuthRotationAngleInDegrees) {
		this.azimuthAngleInDegrees = azimuthRotationAngleInDegrees;
	}

	@Override
	public double getMaxGain() {
		return pattern.getMaxGain();
	}

	@Override
	public double getMinGain() {
		return pattern.getMinGain();
	}

}
