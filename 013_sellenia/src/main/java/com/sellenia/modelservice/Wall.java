/*
 * Describes a wall as the segment between two link points, each referred to by id, with its width,
 * its material id and the heights of its lower and upper edges. Instances are set once and read
 * through getters. create is a static factory that passes its arguments to the constructor
 * unchanged.
 */
package com.sellenia.modelservice;

/**
 * A wall between two link points: width, material and the heights of its lower and upper edge above the floor, in metres.
 */
public class Wall {

    private final long id;
    private final long linkPoint1Id;
    private final long linkPoint2Id;
    private final double width;
    private final long wallMaterialId;
    private final double lowerEdgeHeight;
    private final double upperEdgeHeight;

    public Wall(long id, long linkPoint1Id, long linkPoint2Id, double width, long wallMaterialId, double lowerEdgeHeight, double upperEdgeHeight) {
        this.id = id;
        this.linkPoint1Id = linkPoint1Id;
        this.linkPoint2Id = linkPoint2Id;
        this.width = width;
        this.wallMaterialId = wallMaterialId;
        this.lowerEdgeHeight = lowerEdgeHeight;
        this.upperEdgeHeight = upperEdgeHeight;
    }

    /**
     * getID and getId both return the same id field, so callers get the same value whichever
     * spelling they use.
     */
    public long getID() {
        return id;
    }

    public long getId() {
        return id;
    }

    public long getLinkPoint1ID() {
        return linkPoint1Id;
    }

    public long getLinkPoint2ID() {
        return linkPoint2Id;
    }

    public double getWidth() {
        return width;
    }

    public long getWallMaterialID() {
        return wallMaterialId;
    }

    public double getLowerEdgeHeight() {
        return lowerEdgeHeight;
    }

    public double getUpperEdgeHeight() {
        return upperEdgeHeight;
    }

    /**
     * Takes the arguments in the constructor's order. Swapping the two link point ids or the two
     * edge heights would go unnoticed, because all of them are plain numbers and none is checked.
     */
    public static Wall create(long id, long linkPoint1Id, long linkPoint2Id, double width, long wallMaterialId,
            double lowerEdgeHeight, double upperEdgeHeight) {
        return new Wall(id, linkPoint1Id, linkPoint2Id, width, wallMaterialId, lowerEdgeHeight, upperEdgeHeight);
    }
}
