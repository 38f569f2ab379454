package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Something that paints itself on a map view and knows the area it covers. Composites flatten to
 * their parts.
 */
public interface GraphicsElement {

    void paint(Graphics2D graphics);

    Rectangle2D getBounds();

    /**
     * Adds this element's bounds to the given bounds and returns them.
     */
    Rectangle2D addBounds(Rectangle2D bounds);

    List<GraphicsElement> flattenToList();

    /**
     * Adds the plain elements this element is made of to the list and returns it.
     */
    List<GraphicsElement> flattenTo(List<GraphicsElement> list);
}
