/*
 * Describes an isosceles triangle by its tip, the midpoint of its base and its base width, and
 * outlines it as a closed path. The base corners lie on both sides of the base midpoint,
 * perpendicular to the base-to-tip direction. A factory places the triangle around a centre point
 * along a direction, and a gradient can run from tip to base.
 */
package com.sellenia.ui.graphics.geom;

import com.sellenia.commons.math.Vector2D;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class VectorTriangle extends VectorShape {

    private final Vector2D tip;
    private final Vector2D base;
    private final double width;

    public VectorTriangle(Vector2D tip, Vector2D base, double width) {
        this.tip = tip;
        this.base = base;
        this.width = width;
    }
    
    /**
     * @return offset vector calculated from tip and base, toLength(width*0.5)
     */
    private Vector2D offset(){
        // Half the width on each side of the base midpoint gives a full base equal to width.
        return Vector2D.fromTo(base, tip).calculateNormalVector().toLength(width*0.5d);
    }

    @Override
    public GeneralPath toPath(){
        GeneralPath path = new GeneralPath();
        moveTo(path, tip);

        Vector2D normal = offset();
        // Tip, then both base corners; closePath adds the last edge back to the tip.
        lineTo(path, base.plus(normal));
        lineTo(path, base.minus(normal));

        path.closePath();

        return path;
    }

    /**
     * direction is a point the triangle points toward, not a direction vector: center (0,0),
     * direction (10,0) and length 4 give half vector (2,0), tip (2,0) and base (-2,0).
     */
    public static VectorTriangle createFromCenter(Vector2D center, Vector2D direction, double length, double width){
        Vector2D halfVector = Vector2D.fromTo(center, direction).toLength(length/2d);
        Vector2D tip = center.plus(halfVector);
        Vector2D base = center.minus(halfVector);
        return new VectorTriangle(tip, base, width);
    }

    /**
     * The gradient runs along the triangle's axis, with colours blending between the tip and the
     * base midpoint.
     */
    public GradientPaint createGradientFromTipToBase(Color tipColor, Color baseColor){
        Point2D.Double tipPoint = new Point2D.Double(tip.getX(), tip.getY());
        Point2D.Double basePoint = new Point2D.Double(base.getX(), base.getY());
        return new GradientPaint(tipPoint, tipColor, basePoint, baseColor);
    }

}
