package com.sellenia.commons.geometry.transform;

import com.sellenia.commons.geometry.Point;

/**
 * The transform that leaves every point where it is.
 */
public class IdentityTransform implements Transform {

    public static final IdentityTransform INSTANCE = new IdentityTransform();

    public Point<Double> transform(Point<Double> point) {
        return point;
    }
}
