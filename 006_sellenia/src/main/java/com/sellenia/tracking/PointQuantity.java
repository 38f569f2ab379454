/*
 * Binds a quantity id to a map point with its own value and weight, and keeps the value here
 * rather than in the superclass.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.quantity.QuantityID;

/**
 * A quantity bound to a map point.
 */
public class PointQuantity extends QuantityValue {

    /** The map point related to this quantity. */
    private MapPoint point;

    private double value2;

    private double weight;

    public PointQuantity(QuantityID quantity, MapPoint point, double value) {
        this(quantity, point, value, 1.0);
    }

    public PointQuantity(QuantityID quantity, MapPoint point, double value, double weight) {
        // The superclass gets NaN as its value, and getValue returns value2 instead; the
        // three-argument constructor uses a weight of 1.0.
        super(quantity, Double.NaN);
        this.point = point;
        this.value2 = value;
        this.weight = weight;
    }

    public MapPoint getPoint() {
        return point;
    }

    public double getValue() {
        return value2;
    }

    public double getWeight() {
        return weight;
    }

}
