/*
 * A wall between two segment points on one map, carrying a wall type and an optional CAD layer
 * name as undoable properties owned by the segment. Geometry checks turn the end positions into a
 * LineSegment for distance and projection, and map checks keep operations on the segment's own
 * map. The copy forms differ in what they share: copyOnMap recreates points on another map, copy
 * duplicates points and type, copyShallow reuses them, and isSimilar compares geometry, type and
 * map.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.text.MessageFormat;

public class WallSegment extends AbstractSegment implements Similarable<WallSegment> {

    /**
     * Both properties are created in the constructor with this segment as owner; the layer name
     * may be null.
     */
    private final UndoableProperty<AbstractSegment, WallType> wallType;

    private final UndoableProperty<AbstractSegment, String> layerName;

    /**
     * The shorter constructors pass a null layer name and a fresh ID down to the full constructor.
     */
    public WallSegment(SegmentPoint p1, SegmentPoint p2, WallType type) {
        this(p1, p2, type, null);
    }

    public WallSegment(SegmentPoint p1, SegmentPoint p2, WallType type, String layerName) {
        this(new ID(), p1, p2, type, layerName);
    }

    public WallSegment(ID id, SegmentPoint p1, SegmentPoint p2, WallType type, String layerName) {
        super(id, p1, p2);

        // Runs after super() because Java requires the parent constructor first; a segment whose
        // ends lie on different maps is rejected before any property is set.
        if (!p1.getPosition().hasSameMap(p2.getPosition())) {
            throw new IllegalArgumentException("cannot create a wall segment that locates between maps");
        }

        this.wallType = new UndoableProperty<>(this, type);
        this.layerName = new UndoableProperty<>(this, layerName);
    }

    public WallType getWallType() {
        return wallType.getValue();
    }

    public void setWallType(WallType wallType) {
        this.wallType.setValue(wallType);
    }

    public boolean isWithinDistance(Position position, double distance) {
        // A position on another map is never within distance, whatever its coordinates.
        if (!isOnMap(position.getMap())) {
            return false;
        }

        // For example, a wall from (0,0) to (10,0) is within 2 of (5,1.5) but not of (5,3).
        return asLineSegment().distanceFrom(position.getPoint()) <= distance;
    }

    private LineSegment asLineSegment() {
        return new LineSegment(getP1().getPosition().getPoint(), getP2().getPosition().getPoint());
    }

    public Position nearestPositionOnSegment(Point<Double> point) {
        // Projects the point onto the wall and builds the result on P1's map; the point carries no
        // map of its own, so it must be given in that map's coordinates.
        return getP1().getPosition().getMap().createPosition(asLineSegment().project(point));
    }

    public WallSegment copyOnMap(Map map) {
        // Each end is recreated on the target map and the result gets a new ID, while the wall
        // type and layer name are shared.
        SegmentPoint p1 = getP1().copyOnMap(map);
        SegmentPoint p2 = getP2().copyOnMap(map);
        return new WallSegment(p1, p2, getWallType(), getLayerName());
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0} - {1}", getP1().toString(), getP2().toString());
    }

    public String getLayerName() {
        return layerName.getValue();
    }

    public void shift(double x, double y) {
        // Both ends move by the same offset, so the wall keeps its length and direction.
        getP1().setPosition(getP1().getPosition().offset(x, y));
        getP2().setPosition(getP2().getPosition().offset(x, y));
    }

    @Override
    public WallSegment copy() {
        // Deep form: new ID, copied end points and a copied wall type, same layer name.
        return new WallSegment(getP1().copy(), getP2().copy(), getWallType().copy(), getLayerName());
    }

    public WallSegment copyShallow() {
        // New ID but the very same SegmentPoint and WallType objects, so moving a point of the
        // copy moves the original's point too.
        return new WallSegment(getP1(), getP2(), getWallType(), getLayerName());
    }

    @Override
    public boolean isSimilar(WallSegment other) {
        // Ends are compared in order, so a wall from A to B is not similar to one from B to A; the
        // layer name is not compared, and only P1's map is checked.
        if (this.getP1().getPosition().getPoint().equals(other.getP1().getPosition().getPoint())
                && this.getP2().getPosition().getPoint().equals(other.getP2().getPosition().getPoint())
                && this.getWallType().isSimilar(other.getWallType())
                && this.getP1().getPosition().getMap().isSimilar(other.getP1().getPosition().getMap())) {
            return true;
        }

        else {
            return false;
        }
    }
}
