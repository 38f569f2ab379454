package com.sellenia.ui.graphics.awtgeom;

import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Creates the plain shapes that map symbols are drawn from, centred on a point.
 */
public interface ShapeFactory {

    Ellipse2D createCircle(Point2D center, double radius);

    Area createDisc(Point2D center, double outerRadius, double innerRadius);

    Area createSquareFrame(Point2D center, double outerHalfSize, double innerHalfSize);

    Rectangle2D createSquare(Point2D center, double halfSize);
}
