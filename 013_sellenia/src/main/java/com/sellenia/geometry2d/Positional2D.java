package com.sellenia.geometry2d;

/**
 * A shape in the plane with a bounding box and an area.
 */
public interface Positional2D
{
	Rectangle2D getBounds2D();

	double getArea();
}
