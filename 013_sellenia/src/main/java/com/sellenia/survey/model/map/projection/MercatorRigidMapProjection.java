package com.sellenia.survey.model.map.projection;

import com.sellenia.commons.geometry.Point;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.map.ReferencePoint;

import java.util.List;

/**
 * Projects GPS points to map pixels: the spherical Mercator projection of the point, then the
 * similarity transform (rotation, uniform scale and shift, the map not being mirrored) that fits the
 * reference points best in the least-squares sense. Needs at least two reference points at
 * different places; the constructor throws otherwise.
 */
public class MercatorRigidMapProjection implements MapProjection {

    private static final double EARTH_RADIUS_M = 6378137.0;

    /**
     * map = (a + ib) * mercator + (c + id), written as complex numbers.
     */
    private final double a;
    private final double b;
    private final double c;
    private final double d;

    public MercatorRigidMapProjection(List<ReferencePoint> referencePoints) {
        int n = referencePoints.size();
        if (n < 2) {
            throw new IllegalArgumentException("At least two reference points are needed, got " + n);
        }
        double[] mx = new double[n];
        double[] my = new double[n];
        double[] px = new double[n];
        double[] py = new double[n];
        double meanMx = 0;
        double meanMy = 0;
        double meanPx = 0;
        double meanPy = 0;
        for (int i = 0; i < n; i++) {
            ReferencePoint each = referencePoints.get(i);
            mx[i] = mercatorX(each.getGpsPoint().getLongitude().toDegrees());
            my[i] = mercatorY(each.getGpsPoint().getLatitude().toDegrees());
            px[i] = each.getMapPoint().getX();
            py[i] = each.getMapPoint().getY();
            meanMx += mx[i] / n;
            meanMy += my[i] / n;
            meanPx += px[i] / n;
            meanPy += py[i] / n;
        }
        // Least squares of p = z * m + t over complex numbers, about the centroids:
        // z = sum(conj(m') * p') / sum(|m'|^2).
        double re = 0;
        double im = 0;
        double norm = 0;
        for (int i = 0; i < n; i++) {
            double ux = mx[i] - meanMx;
            double uy = my[i] - meanMy;
            double vx = px[i] - meanPx;
            double vy = py[i] - meanPy;
            re += ux * vx + uy * vy;
            im += ux * vy - uy * vx;
            norm += ux * ux + uy * uy;
        }
        if (norm == 0) {
            throw new IllegalArgumentException("Reference points are all at the same place");
        }
        this.a = re / norm;
        this.b = im / norm;
        this.c = meanPx - (a * meanMx - b * meanMy);
        this.d = meanPy - (b * meanMx + a * meanMy);
    }

    @Override
    public Point<Double> project(GpsPoint gpsPoint) {
        double x = mercatorX(gpsPoint.getLongitude().toDegrees());
        double y = mercatorY(gpsPoint.getLatitude().toDegrees());
        return new Point<Double>(a * x - b * y + c, b * x + a * y + d);
    }

    @Override
    public GpsPoint project(Point<Double> mapPoint) {
        double vx = mapPoint.getX() - c;
        double vy = mapPoint.getY() - d;
        double norm = a * a + b * b;
        double x = (a * vx + b * vy) / norm;
        double y = (a * vy - b * vx) / norm;
        double longitude = Math.toDegrees(x / EARTH_RADIUS_M);
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(-y / EARTH_RADIUS_M)) - Math.PI / 2);
        return gpsPoint(latitude, longitude);
    }

    private static double mercatorX(double longitudeDegrees) {
        return EARTH_RADIUS_M * Math.toRadians(longitudeDegrees);
    }

    /**
     * Northwards is up on the earth but down on a map image; the fitted transform takes care of
     * that by rotation, as the map is not mirrored.
     */
    private static double mercatorY(double latitudeDegrees) {
        return -EARTH_RADIUS_M * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitudeDegrees) / 2));
    }

    static GpsPoint gpsPoint(double latitudeDegrees, double longitudeDegrees) {
        return new GpsPoint(
                new Latitude(sexagesimal(latitudeDegrees), latitudeDegrees < 0 ? Quadrant.SOUTH : Quadrant.NORTH),
                new Longitude(sexagesimal(longitudeDegrees), longitudeDegrees < 0 ? Quadrant.WEST : Quadrant.EAST));
    }

    private static SexagesimalAngle sexagesimal(double degrees) {
        double value = Math.abs(degrees);
        int wholeDegrees = (int) value;
        double minutes = (value - wholeDegrees) * 60;
        int wholeMinutes = (int) minutes;
        return new SexagesimalAngle(wholeDegrees, wholeMinutes, (minutes - wholeMinutes) * 60);
    }
}
