/*
 * Depth-first search of a graphics element tree for the first element of a given class that
 * satisfies a specification. Each element is tested itself first, then searched through its
 * composite children, decorator delegate, multi-layer layers and alpha-composite delegate in that
 * order. The first non-null result ends the search, and null means nothing in the tree matched.
 */
package com.sellenia.ui.graphics;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;

/**
 * {@link GraphicsElement} utility class.
 * 
 */
public class GraphicsElementUtil {
    
    /**
     * Searches given graphics element for an element that is type of
     * elementClass and that matches given specification. If no matching element
     * is found <code>null</code> is returned.
     * 
     * @param graphicsElement
     *            Graphics element.
     * @param elementClass
     *            Element class.
     * @param specification
     *            Matching specification.
     * @return Element or null.
     */
    public static <T> T findElement(GraphicsElement graphicsElement,
            Class<T> elementClass, Specification<T> specification) {
        // The element itself is tested before anything it contains, so a matching parent is
        // returned ahead of any matching descendant.
        if (elementClass.isInstance(graphicsElement)) {
            T element = elementClass.cast(graphicsElement);
            // An element of the right class that fails the specification is not returned, but the
            // search still continues into what it contains.
            if (specification.matches(element)) {
                return element;
            }
        }
        if (graphicsElement instanceof CompositeGraphicsElement) {
            CompositeGraphicsElement composite = (CompositeGraphicsElement) graphicsElement;
            // Children are visited by index, so the lowest-index matching subtree wins.
            for (int i = 0; i < composite.getElementCount(); i++) {
                T element = findElement(composite.getElementAt(i), elementClass,
                        specification);
                if (element != null) {
                    return element;
                }
            }
        }

        // A SlotElement falls in this branch; while it still holds the NullGraphicsElement, that
        // delegate matches nothing unless the requested class admits it.
        if (graphicsElement instanceof AbstractGraphicsElementDecorator) {
            GraphicsElement delegate = ((AbstractGraphicsElementDecorator) graphicsElement)
                    .getDelegate();

            T element = findElement(delegate, elementClass, specification);
            if (element != null) {
                return element;
            }
        }

        if (graphicsElement instanceof MultiLayerGraphicsElement) {
            MultiLayerGraphicsElement multi = (MultiLayerGraphicsElement) graphicsElement;
            // Layers come from a LinkedHashMap, so they are searched in the order their ids were
            // given to the MultiLayerGraphicsElement constructor.
            for (GraphicsElement element : (Iterable<GraphicsElement>) Elements.of(multi.getLayers())) {
                T result = findElement(element, elementClass, specification);
                if (result != null) {
                    return result;
                }
            }
        }
        
        if (graphicsElement instanceof AlphaCompositeGraphicsElement) {
            AlphaCompositeGraphicsElement alphaComposite = (AlphaCompositeGraphicsElement) graphicsElement;
            
            T element = findElement(alphaComposite.getDelegate(), elementClass,
                    specification);
            if (element != null) {
                return element;
            }
        }
        // Reached for leaf elements that did not match and for containers where no branch found a
        // match.
        return null;
    }
}
