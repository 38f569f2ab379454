/*
 * Builds java.awt.geom shapes centred on a point: circles, squares, and ring-like areas made by
 * cutting a smaller centred shape out of a larger one. Every shape sets its frame through one
 * helper that treats the size as a distance from the centre, so a square's half size plays the
 * same role as a circle's radius. getInstance hands out one shared factory, created on first
 * request.
 */
package com.sellenia.ui.graphics.awtgeom;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class DefaultShapeFactory implements ShapeFactory {
    
    private static ShapeFactory instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static ShapeFactory getInstance() {
        if (instance == null) {
            instance = new DefaultShapeFactory();
        }
        return instance;
    }
    
    @Override
    public Ellipse2D createCircle(Point2D center, double radius){
        Ellipse2D.Double circle = new Ellipse2D.Double();
        setFrameFromCenterUsingRadius(circle, center, radius);
        return circle;
    }
    
    /**
     * The corner is placed at center plus radius on both axes, so each side is twice the radius:
     * center (10,10) and radius 5 give the frame (5,5) to (15,15).
     */
    private void setFrameFromCenterUsingRadius(RectangularShape shape, Point2D center, double radius){
        shape.setFrameFromCenter(center, new Point2D.Double(center.getX()+radius, center.getY()+radius));
    }
    
    @Override
    public Area createDisc(Point2D center, double outerRadius, double innerRadius) {
        return createArea(createCircle(center, outerRadius),createCircle(center, innerRadius)) ;
    }
    
    /**
     * Returns the shape minus the cutout; if the cutout covers the whole shape, as when the inner
     * size is at least the outer, the area is empty.
     */
    private Area createArea(Shape shape, Shape cutout){
        Area area = new Area(shape);
        area.subtract(new Area(cutout));
        return area;
    }
    
    @Override
    public Area createSquareFrame(Point2D center, double outerHalfSize, double innerHalfSize) {
        return createArea(createSquare(center, outerHalfSize),createSquare(center, innerHalfSize));
    }
    
    @Override
    public Rectangle2D createSquare(Point2D center, double halfSize) {
        Rectangle2D.Double square = new Rectangle2D.Double();
        setFrameFromCenterUsingRadius(square, center, halfSize);
        return square;
    }

}
