package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Composite graphics element that has multiple layers with each having a single
 * {@link CompositeGraphicsElement}.
 *
 * @param <T>
 *            the layer id type. Can be any kind of object that works as a map
 *            key; could be for example {@link String} or an enumeration, etc.
 */
public class MultiLayerGraphicsElement<T> extends AbstractGraphicsElement {

    /**
     * Insertion order fixes paint order: layers are painted in the order their ids were given, so
     * later layers draw over earlier ones. A duplicate id replaces its layer with a new empty one
     * but keeps the first position.
     */
    private final Map<T, CompositeGraphicsElement> layers = new LinkedHashMap<>();

    /**
     * Creates a new multi layer element with given layer ids.
     *
     * @param layerIds
     *            Layer ids.
     */
    public MultiLayerGraphicsElement(Iterable<T> layerIds) {
        for (T layerId : layerIds) {
            layers.put(layerId, new CompositeGraphicsElement());
        }
    }

    /**
     * Gets composite element for given layer.
     *
     * @param layerId
     *            Layer id.
     * @return layer or null if no layer with given id.
     */
    public CompositeGraphicsElement getLayer(T layerId) {
        return layers.get(layerId);
    }

    /**
     * Adds element to given layer.
     *
     * @param layerId
     *            Layer id.
     * @param element
     *            Graphics element.
     */
    public void addToLayer(T layerId, GraphicsElement element) {
        // Unknown layer ids are ignored silently, here and in clearLayer.
        CompositeGraphicsElement layer = layers.get(layerId);
        if (layer != null) {
            layer.add(element);
        }
    }

    /**
     * Removes all from given layer.
     *
     * @param layerId
     *            Layer id.
     */
    public void clearLayer(T layerId) {
        CompositeGraphicsElement layer = layers.get(layerId);
        if (layer != null) {
            layer.removeAll();
        }
    }

    public void paint(Graphics2D graphics) {
        for (GraphicsElement element : layers.values()) {
            element.paint(graphics);
        }
    }

    public Rectangle2D getBounds() {
        Iterator<CompositeGraphicsElement> it = layers.values().iterator();
        if (it.hasNext()) {
            // Starts from the first layer's bounds and grows them with each later layer. With no
            // layers the result is an empty rectangle at the origin.
            Rectangle2D bounds = it.next().getBounds();
            while (it.hasNext()) {
                bounds = it.next().addBounds(bounds);
            }
            return bounds;
        }
        return new Rectangle2D.Double();
    }

    public List<GraphicsElement> flattenTo(List<GraphicsElement> flattened) {
        for (CompositeGraphicsElement layer : layers.values()) {
            layer.flattenTo(flattened);
        }
        return flattened;
    }

    /**
     * Removes all layer elements.
     */
    public void clear() {
        for (CompositeGraphicsElement layer : layers.values()) {
            layer.removeAll();
        }
    }

    /**
     * Gets layer elements.
     *
     * @return elements.
     */
    public Iterator<? extends GraphicsElement> getLayers() {
        return layers.values().iterator();
    }

    /**
     * Add all given multi-layer graphics elements.
     *
     * Note: The id's of layerId must be same between the two graphics-elements
     * including order.
     *
     * @param newGraphics
     */
    public void add(MultiLayerGraphicsElement<T> newGraphics) {
        // Every layer id of newGraphics must exist here. A missing one makes layers.get return
        // null, and addAll then throws NullPointerException.
        for (Map.Entry<T, CompositeGraphicsElement> entry : newGraphics.layers.entrySet()) {
            CompositeGraphicsElement newLayer = entry.getValue();
            layers.get(entry.getKey()).addAll(newLayer);
        }
    }
}
