/*
 * Copies a polygon and attaches a minimum, a maximum and a weight; the three-argument constructor
 * leaves weight at 0.0. VisibilityMap scales a polygon's cut ratio by its minimum.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Polygon;

public class WeightedPolygon extends Polygon
{

    private double minimum;
    private double maximum;
    private double weight;

    public WeightedPolygon(Polygon drawable, double minimum, double maximum)
    {
        super(drawable);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public WeightedPolygon(Polygon polygon, double minimum, double maximum,
        double weight)
    {
        this(polygon, minimum, maximum);
        this.weight = weight;
    }

    public double getMinimum()
    {
        return minimum;
    }

    public double getWeight()
    {
        return weight;
    }


}
