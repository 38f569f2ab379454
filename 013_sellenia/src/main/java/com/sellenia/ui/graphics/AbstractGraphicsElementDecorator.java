/*
 * Wraps another GraphicsElement and forwards bounds, painting and flattening to it, so subclasses
 * override only what they change. Flattening yields the wrapped element's entries, never the
 * decorator itself.
 */
package com.sellenia.ui.graphics;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public abstract class AbstractGraphicsElementDecorator extends AbstractGraphicsElement {
   protected GraphicsElement delegate;

   protected AbstractGraphicsElementDecorator(GraphicsElement delegate) {
      this.delegate = delegate;
   }

   public Rectangle2D getBounds() {
      return delegate.getBounds();
   }

   public void paint(Graphics2D g2d) {
      delegate.paint(g2d);
   }

   public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
      return delegate.flattenTo(list);
   }

   public GraphicsElement getDelegate() {
      return delegate;
   }

}
