/*
 * Groups graphics elements into a tree node that paints, measures and flattens its children in
 * list order. Painting delegates to each child in turn, so later children draw over earlier ones.
 * Bounds start from the first child's bounds, and each following child widens them through
 * addBounds.
 */
package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeGraphicsElement extends AbstractGraphicsElement {

    private List<GraphicsElement> components = new ArrayList<GraphicsElement>();

    public void add(GraphicsElement element) {
        if (element == null) {
            throw new NullPointerException("you gave me null!");
        }
        components.add(element);
    }

    public void add(int index, GraphicsElement element) {
        components.add(index, element);
    }

    public void remove(GraphicsElement element) {
        components.remove(element);
    }

    public void remove(int index) {
        components.remove(index);
    }

    public int getElementCount() {
        return components.size();
    }

    public GraphicsElement getElementAt(int index) {
        return components.get(index);
    }

    @Override
    public void paint(Graphics2D graphics) {
        for (GraphicsElement element : components) {
            element.paint(graphics);
        }
    }

    @Override
    public Rectangle2D getBounds() {
        // The first child's bounds seed the union; an empty composite yields an empty rectangle at
        // the origin rather than null.
        Iterator<GraphicsElement> iterator = components.iterator();
        if (iterator.hasNext()) {
            GraphicsElement element = iterator.next();
            return doAddBounds(iterator, element.getBounds());
        } else {
            return new Rectangle2D.Double();
        }
    }

    private Rectangle2D doAddBounds(Iterator<GraphicsElement> iterator, Rectangle2D bounds) {
        while (iterator.hasNext()) {
            bounds = iterator.next().addBounds(bounds);
        }
        return bounds;
    }

    /**
     * Folds every child into the given bounds, so a nested composite can widen its parent's union
     * without a seed of its own.
     */
    @Override public Rectangle2D addBounds(Rectangle2D bounds) {
        return doAddBounds(components.iterator(), bounds);
    }

    public void removeAll() {
        components.clear();
    }

    public boolean contains(GraphicsElement element) {
        return components.contains(element);
    }

    /**
     * Checks that the given elements appear among the flattened leaves in this relative order with
     * no extra occurrences: flattening [a, b, c, a] and keeping only a and c gives [a, c, a],
     * which is not equal to [a, c], so the result is false.
     */
    public boolean containsInOrder(GraphicsElement... elements) {
        List<GraphicsElement> actualElements = flattenTo(new LinkedList<GraphicsElement>());
        List<GraphicsElement> expectedElements = Arrays.asList(elements);
        actualElements.retainAll(expectedElements);
        return actualElements.equals(expectedElements);
    }

    @Override public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
        for (GraphicsElement component : components) {
            component.flattenTo(list);
        }
        return list;
    }

    public void addElements(GraphicsElement... elements) {
        for (GraphicsElement each : elements) {
            this.add(each);
        }
    }
}
