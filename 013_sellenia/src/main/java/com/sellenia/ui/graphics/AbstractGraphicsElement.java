/*
 * Supplies the default leaf behaviour for graphics elements. Merging bounds unions this element's
 * getBounds into the caller's rectangle in place and returns that same rectangle, and flattening
 * appends only this element.
 */
package com.sellenia.ui.graphics;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGraphicsElement implements GraphicsElement {

   public Rectangle2D addBounds(Rectangle2D bounds) {
      bounds.add(getBounds());
      return bounds;
   }

   public List<GraphicsElement> flattenToList() {
      return flattenTo(new ArrayList<GraphicsElement>());
   }

   public List<GraphicsElement> flattenTo(List<GraphicsElement> list) {
      list.add(this);
      return list;
   }

}
