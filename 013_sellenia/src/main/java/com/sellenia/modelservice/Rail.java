/*
 * Describes a rail between two link points, given by their model ids, with its own id, its length,
 * width and part length, all fixed at construction.
 */
package com.sellenia.modelservice;

/**
 * A rail (a path the target moves along) between two link points; lengths and width in metres.
 */
public class Rail {

    private final long id;
    /**
     * The two link point ids are kept in the order given, and nothing here requires them to differ
     * or be sorted.
     */
    private final long linkPoint1Id;
    private final long linkPoint2Id;
    private final double length;
    private final double width;
    private final double partLength;

    public Rail(long id, long linkPoint1Id, long linkPoint2Id, double length, double width, double partLength) {
        this.id = id;
        this.linkPoint1Id = linkPoint1Id;
        this.linkPoint2Id = linkPoint2Id;
        this.length = length;
        this.width = width;
        this.partLength = partLength;
    }

    public long getId() {
        return id;
    }

    public long getLinkPoint1Id() {
        return linkPoint1Id;
    }

    public long getLinkPoint2Id() {
        return linkPoint2Id;
    }

    public double getLength() {
        return length;
    }

    public double getWidth() {
        return width;
    }

    public double getPartLength() {
        return partLength;
    }
}
