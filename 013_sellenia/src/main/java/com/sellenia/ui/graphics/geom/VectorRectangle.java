/*
 * Turns a centre line, given by the midpoints of two opposite sides, into a closed rectangular
 * outline. Each side is offset by a normal vector of the requested length, so the rectangle is
 * twice the offset wide across the centre line and as long as that line.
 */
package com.sellenia.ui.graphics.geom;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.math.Vector2D;

import java.awt.geom.GeneralPath;

public class VectorRectangle extends VectorShape {
    
    private final Vector2D side1Center;
    private final Vector2D side2Center;
    private final double offset;

    private final ScaleTransform transform;

    public VectorRectangle(Vector2D side1Center, Vector2D side2Center, double offset, ScaleTransform transform) {
        super();
        this.side1Center = side1Center;
        this.side2Center = side2Center;
        this.offset = offset;
        this.transform = transform;
    }
    
    @Override
    public GeneralPath toPath() {
        return toPath(new GeneralPath());
    }

    /**
     * Appends to the given path instead of creating one, so several rectangles can be combined
     * into a single path.
     */
    public GeneralPath toPath(GeneralPath path){
        // Perpendicular to the side1-to-side2 direction and scaled to offset; for centres (0,0)
        // and (10,0) with offset 2 the corners are roughly 2 units above and below each centre.
        Vector2D normal = Vector2D.fromTo(side1Center, side2Center)
                .calculateNormalVector().toLength(offset);
        
        // first original side
        moveTo(path, side1Center.plus(normal));
        lineTo(path, side2Center.plus(normal));
        
        // then reverse
        lineTo(path, side2Center.minus(normal));
        lineTo(path, side1Center.minus(normal));
        path.closePath();

        return path;
    }

}
