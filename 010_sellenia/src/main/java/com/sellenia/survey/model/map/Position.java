/*
 * Pairs a final map reference with a pixel point and uses the pair to measure, compare and move
 * locations on that map. Derived positions are made through a map's createPosition, so they stay
 * tied to that map. Distance and closeness tests first check map membership through the map's
 * includes method. Pixel distances become real lengths through the map's scale.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.IdentityTransform;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;

public class Position {

    private final Map map;
    private final Point<Double> point;

    /**
     * Both arguments are required; a null map or point throws IllegalArgumentException.
     */
    public Position(Map map, Point<Double> point) {
        if (map == null) {
            throw new IllegalArgumentException("map: null");
        }
        if (point == null) {
            throw new IllegalArgumentException("point: null");
        }
        this.map = map;
        this.point = point;
    }

    public Position createPositionOnSameMap(double x, double y) {
        return createPositionOnSameMap(new Point<Double>(x, y));
    }
    
    public Position createPositionOnSameMap(Point<Double> point) {
        return this.map.createPosition(point);
    }

    public Map getMap() {
        return this.map;
    }
    public Point<Double> getPoint() {
        return this.point;
    }
    
    /**
     * Positions on different maps give an UnknownLength rather than a number; otherwise the
     * straight pixel distance is converted with this map's scale.
     */
    public Length distanceTo(Position other) {
        if (!other.hasSameMap(this)) {
            return new UnknownLength();
        }
        
        Scale scale = this.map.getScale();
        return scale.fromPixelsToMeter(other.point.distance(this.point));
    }

    public boolean isWithinDistance(Position other, double thresholdInPixels) {
        return isWithinDistance(other, thresholdInPixels, new IdentityTransform());
    }

    /**
     * The transform is applied to both points before measuring, and the threshold is inclusive:
     * points (0,0) and (3,4) under identity are 5 apart, so a threshold of 5 returns true.
     */
    public boolean isWithinDistance(Position other, double thresholdInPixels, Transform transform) {
        return hasSameMap(other) && (pointDistance(other, transform) <= thresholdInPixels);
    }
    
    public double pointDistance(Position other) {
        return pointDistance(other, IdentityTransform.INSTANCE);
    }
    
    public double pointDistance(Position other, Transform transform) {
        Point<Double> p1 = transform.transform(this.point);
        Point<Double> p2 = transform.transform(other.point);
        return p1.distance(p2);
    }
    
    public boolean hasSameMap(Position other) {
        return this.map.includes(other);
    }

    public boolean firstCloserThanSecond(Position first, Position second) {
        return firstCloserThanSecond(first, 0, second, 0);
    }

    /**
     * As above, each distance first lessened by the position's own threshold.
     */
    public boolean firstCloserThanSecond(Position first, double firstThreshold, Position second, double secondThreshold) {
        // If neither position is on this map, or only the first is, the first wins outright;
        // otherwise pixel distances from this point are compared with a strict less-than. Example:
        // this at (0,0), first at (10,0) with threshold 4, second at (7,0) with threshold 0 gives
        // 6 < 7, so true.
        if (!this.hasSameMap(first) && !this.hasSameMap(second)) {
            return true;
        } else if (this.hasSameMap(first) && !this.hasSameMap(second)) {
            return true;
        }
        return first.getPoint().distance(this.getPoint()) - firstThreshold < second.getPoint().distance(this.getPoint()) - secondThreshold;
    }

    public Position translate(Vector2D translation) {
        Position out = this.map.createPosition(this.getPoint().translatePoint(translation));
        return out;
    }

    public Position offset(double xOffset, double yOffset) {
        return createPositionOnSameMap(this.point.offset(xOffset, yOffset));
    }


    public boolean isUnknown() {
        return false;
    }

    @Override
    public int hashCode() {
        return this.map.hashCode() ^ this.point.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a plain Position even
        // with the same map and point.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        Position that = (Position) obj;
        return that.map.equals(this.map) && that.point.equals(this.point);
    }
    
    @Override
    public String toString() {
        return map.getName() + " " + point.toString();
    }

    public Position createPositionOnAnotherMap(Map newMap) {
        return newMap.createPosition(point);
    }

    /**
     * Create a new position with the offset calculated by using the maps
     * scale.
     * 
     * @param width
     * @param height
     */
    public Position offset(Length width, Length height) {
        // The scale returns whole pixels, so this offset moves in integer steps even though the
        // point holds doubles.
        Scale scale = this.map.getScale();
        int xOffset = scale.fromLengthToPixels(width);
        int yOffset = scale.fromLengthToPixels(height);
        return createPositionOnSameMap(this.point.offset(xOffset, yOffset));
    }
}
