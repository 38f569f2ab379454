/*
 * Groups child elements into one element. Painting goes through the children in list order, bounds
 * are the union of the children's bounds, and flattening recurses so that nested composites and
 * decorators contribute their leaves. Children live in a CopyOnWriteArrayList, so paint, getBounds
 * and iteration run over a snapshot and keep working while elements are added or removed.
 */
package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeGraphicsElement extends AbstractGraphicsElement
    implements Iterable<GraphicsElement> {

  private final List<GraphicsElement> components;

  public CompositeGraphicsElement() {
    this(Collections.<GraphicsElement>emptyList());
  }

  public CompositeGraphicsElement(GraphicsElement... elements) {
    this(Arrays.asList(elements));
  }

  /**
   * The given collection is copied, so the empty default and the fixed-size list from
   * Arrays.asList still give a mutable composite.
   */
  public CompositeGraphicsElement(Collection<? extends GraphicsElement> elements) {
    this.components = new CopyOnWriteArrayList<>(elements);
  }

  /**
   * Null is rejected here, but add(int, ...) and the constructors do not check for it.
   */
  public void add(GraphicsElement element) {
    if (element == null) {
      throw new NullPointerException("you gave me null!");
    }
    components.add(element);
  }

  public void add(int index, GraphicsElement element) {
    components.add(index, element);
  }

  public void remove(GraphicsElement component) {
    synchronized (components) {
      components.remove(component);
    }
  }

  public int getElementCount() {
    return components.size();
  }

  public GraphicsElement getElementAt(int index) {
    return components.get(index);
  }

  @Override
  public void paint(Graphics2D g2d) {
    for (GraphicsElement component : components) {
      component.paint(g2d);
    }
  }

  @Override
  public Rectangle2D getBounds() {
    // copy-on-write array list iterator is not allowed to make
    // modifications so no way of syncing things feasibly if using a shared
    // bounds Rectangle2D object...
    Iterator<GraphicsElement> iterator = components.iterator();
    // The first child's own rectangle is the start of the union, and the remaining children are
    // merged into it through addBounds; with no children the result is an empty rectangle at the
    // origin.
    if (iterator.hasNext()) {
      GraphicsElement element = iterator.next();
      return doAddBounds(iterator, element.getBounds());
    } else {
      return new Rectangle2D.Double();
    }
  }

  private Rectangle2D doAddBounds(
      Iterator<GraphicsElement> iterator, Rectangle2D bounds) {

    while (iterator.hasNext()) {
      GraphicsElement element = iterator.next();
      bounds = element.addBounds(bounds);
    }
    return bounds;
  }

  @Override
  public Rectangle2D addBounds(Rectangle2D bounds) {
    // Merges every child into the caller's rectangle; with no children the rectangle comes back
    // unchanged.
    return doAddBounds(components.iterator(), bounds);
  }

  public void removeAll() {
    components.clear();
  }

  public boolean contains(GraphicsElement element) {
    return components.contains(element);
  }

  /**
   * Test if the given elements appear in the flattened components in the
   * given order.
   *
   * @param elements
   *         elements to test order
   * @return true if these elements are found in the composite graphics
   * element in the given order.
   */
  public boolean containsInOrder(GraphicsElement... elements) {
    List<GraphicsElement> list =
        flattenTo(new LinkedList<GraphicsElement>());
    List<GraphicsElement> compare =
        Arrays.asList(elements);
    // retainAll keeps every occurrence in flattened order, so duplicates count. Flattened [a, b,
    // c, a] checked against [a, c] retains [a, c, a], which is not equal, and the result is false.
    list.retainAll(compare);
    return list.equals(compare);
  }

  @Override
  public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
    for (GraphicsElement element : components) {
      element.flattenTo(list);
    }
    return list;
  }

  public void addElements(GraphicsElement... elements) {
    addAll(Arrays.asList(elements));
  }

  /**
   * Goes through add, so a null entry throws part-way and the earlier entries stay added.
   */
  public void addAll(Iterable<GraphicsElement> list) {
    for (GraphicsElement element : list) {
      add(element);
    }
  }

  @Override
  public Iterator<GraphicsElement> iterator() {
    return components.iterator();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((components == null) ? 0 : components.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    CompositeGraphicsElement other = (CompositeGraphicsElement) obj;
    if (components == null) {
      if (other.components != null) return false;
    } else if (!components.equals(other.components)) return false;
    return true;
  }

}
