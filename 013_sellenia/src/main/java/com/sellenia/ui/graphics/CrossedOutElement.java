/*
 * Fills a shape with a repeating diagonal-line texture in the given stroke and colour; no outline
 * is drawn.
 */
package com.sellenia.ui.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class CrossedOutElement extends AbstractGraphicsElement {
   private final Shape shape;
   private final Stroke stroke;
   private final Color strokeColor;

   public CrossedOutElement(Shape shape, Stroke stroke,
         Color strokeColor) {
      this.stroke = stroke;
      this.shape = shape;
      this.strokeColor = strokeColor;
   }

   public void paint(Graphics2D g2d) {
      Color savedColor = g2d.getColor();
      Stroke savedStroke = g2d.getStroke();

      // A 5x5 tile holding one diagonal from the top-left corner; the line runs toward (10, 10)
      // and is clipped at the tile edge.
      BufferedImage texture = new BufferedImage(5, 5,
            BufferedImage.TYPE_INT_ARGB);
      {
         Graphics2D gImage = texture.createGraphics();
         // Src writes the stroke colour with its own alpha onto the new, fully transparent image.
         gImage.setComposite(AlphaComposite.Src);

         gImage.setStroke(stroke);
         gImage.setColor(strokeColor);
         gImage.drawLine(0, 0, 10, 10);

         gImage.dispose();
      }

      // The 5x5 tile is stretched over an 8x8 anchor at the user-space origin, so the hatch
      // repeats every 8 units and lines up across shapes.
      Rectangle rect = new Rectangle(0, 0, 8, 8);
      g2d.setPaint(new TexturePaint(texture, rect));
      g2d.fill(shape);

      g2d.setColor(savedColor);
      g2d.setStroke(savedStroke);
   }

   public Rectangle2D getBounds() {
      return shape.getBounds2D();
   }
}
