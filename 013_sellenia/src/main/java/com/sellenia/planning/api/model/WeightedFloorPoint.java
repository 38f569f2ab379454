package com.sellenia.planning.api.model;

import com.sellenia.positioning.model.location.FloorPoint;

/**
 * Adds to FloorPoint a weight that can be changed and starts at 1.0. Constructors without a weight
 * keep that default; the ones with a weight first call their unweighted version, then overwrite
 * it.
 */
public class WeightedFloorPoint extends FloorPoint {

    private double weight = 1.0;

    public WeightedFloorPoint(double x, double y, double z, long floorID, double weight) {
	this(x, y, z, floorID);
	this.weight = weight;
    }

    public WeightedFloorPoint(double x, double y, double z, long floorID) {
	super(x, y, z, floorID);
    }

    /**
     * The third argument is the weight, not z; the two-argument FloorPoint constructor sets the
     * position.
     */
    public WeightedFloorPoint(double x, double y, double weight) {
	this(x, y);
	this.weight = weight;
    }

    public WeightedFloorPoint(double x, double y) {
	super(x, y);
    }

    public void setWeight(double weight) {
	this.weight = weight;
    }

    public double getWeight() {
	return weight;
    }

}
