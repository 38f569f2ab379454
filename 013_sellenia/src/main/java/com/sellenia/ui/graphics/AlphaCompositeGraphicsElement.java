package com.sellenia.ui.graphics;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Paints a wrapped element with a chosen AlphaComposite, swapping that composite into the
 * Graphics2D only around the delegate's paint. Bounds and flattening go straight to the delegate,
 * so a flattened list holds the delegate's elements without the composite.
 */
public class AlphaCompositeGraphicsElement implements GraphicsElement {
   private AlphaComposite composite;
   private final GraphicsElement delegate;

   public AlphaCompositeGraphicsElement(GraphicsElement delegate) {
      // SRC_OVER at alpha 1 draws the delegate as if it were unwrapped, until setAlpha or
      // setComposite changes it.
      this(delegate, AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
   }

   public AlphaCompositeGraphicsElement(GraphicsElement delegate,
         AlphaComposite composite) {
      this.delegate = delegate;
      this.composite = composite;
   }

   public void setComposite(AlphaComposite composite) {
      this.composite = composite;
   }

   public void setAlpha(float alpha) {
      // derive keeps the current rule and replaces only the alpha, so SRC_OVER at 1 becomes
      // SRC_OVER at 0.5 after setAlpha(0.5f).
      this.composite = composite.derive(alpha);
   }

   public AlphaComposite getComposite() {
      return composite;
   }

   public Rectangle2D addBounds(Rectangle2D bounds) {
      return delegate.addBounds(bounds);
   }

   public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
      return delegate.flattenTo(list);
   }

   public List<GraphicsElement> flattenToList() {
      return delegate.flattenToList();
   }

   public Rectangle2D getBounds() {
      return delegate.getBounds();
   }

   public void paint(Graphics2D g2d) {
      // These states needs to be restored, because they may leak into other
      // elements.
      Composite backupState = g2d.getComposite();
      g2d.setComposite(composite);
      delegate.paint(g2d);
      g2d.setComposite(backupState);
   }

   public GraphicsElement getDelegate() {
      return delegate;
   }

}
