package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Null graphics element that does nothing and can be used when there would be
 * no graphics element.
 * 
 */
public class NullGraphicsElement implements GraphicsElement {

    /**
     * Singleton instance.
     */
    private static volatile NullGraphicsElement instance = null;

    private NullGraphicsElement() {
    }

    /**
     * Gets singleton instance.
     * 
     * @return instance.
     */
    public static NullGraphicsElement getInstance() {
        // Locks on every call. Because the field is volatile, the read after the lock sees the
        // published instance.
        synchronized (NullGraphicsElement.class) {
            if (instance == null) {
                instance = new NullGraphicsElement();
            }
        }
        return instance;
    }

    public void paint(Graphics2D graphics) {
        // empty, this is null graphics element
    }

    public Rectangle2D getBounds() {
        // A new empty rectangle is returned on each call, so callers may modify it.
        return new Rectangle2D.Double();
    }

    public Rectangle2D addBounds(Rectangle2D bounds) {
        // Returns the given bounds unchanged, so this element adds nothing to a union; flattenTo
        // likewise adds nothing.
        return bounds;
    }

    public List<GraphicsElement> flattenToList() {
        return flattenTo(new ArrayList<GraphicsElement>());
    }

    public List<GraphicsElement> flattenTo(List<GraphicsElement> flattened) {
        return flattened;
    }

    @Override
    public int hashCode() {
        // A class-based hash agrees with identity equality because only one instance exists.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object otherObject) {
        // NOTE: 'Singleton' means that object identity is enough.
        return instance == otherObject;
    }
}
