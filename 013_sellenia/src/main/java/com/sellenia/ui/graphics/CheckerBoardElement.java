/*
 * Fills a shape with a two-colour checkerboard texture and then outlines it. Each paint builds a
 * fresh tile of 2s by 2s pixels from four squares of s by s, fills the shape with a TexturePaint
 * of that tile and draws the outline. The colour and stroke are saved first and restored at the
 * end.
 */
package com.sellenia.ui.graphics;

import com.sellenia.accesspoint.ColorPalette;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class CheckerBoardElement extends AbstractGraphicsElement {
   private final Shape shape;
   private final Color color1;
   private final Color color2;
   private final Stroke stroke;

   private final Color strokeColor;
   private final int scale;

   /**
    * The outline colour defaults to black.
    */
   public CheckerBoardElement(Shape shape, Color color1, Stroke stroke,
         int scale) {
      this(shape, color1, stroke, Color.BLACK, scale);
   }

   /**
    * color2 becomes ColorPalette.withAlpha(color1, 0), which fills the off-diagonal squares.
    */
   public CheckerBoardElement(Shape shape, Color color1, Stroke stroke,
         Color strokeColor, int scale) {
      this(shape, color1, ColorPalette.withAlpha(color1, 0), stroke, strokeColor
            , scale);
   }

   public CheckerBoardElement(Shape shape, Color color1, Color color2,
         Stroke stroke, Color strokeColor, int scale) {
      this.stroke = stroke;
      this.shape = shape;
      this.color1 = color1;
      this.color2 = color2;
      this.strokeColor = strokeColor;
      this.scale = scale;
   }

   public void paint(Graphics2D g2d) {
      Color savedColor = g2d.getColor();
      Stroke savedStroke = g2d.getStroke();

      // TransparentImage fill
      int s = scale;
      // A scale of 0 would ask for a 0-by-0 image, which BufferedImage rejects, so it becomes 1; a
      // negative scale still makes the image constructor throw.
      if (s == 0) {
         s = 1;
      }
      BufferedImage texture = new BufferedImage(s * 2, s * 2,
            BufferedImage.TYPE_INT_ARGB);

      {
         Graphics2D gImage = texture.createGraphics();
         // Clearing the tile and then switching to Src makes each square take its colour's alpha
         // exactly instead of blending, so a transparent color2 leaves real holes.
         gImage.setComposite(AlphaComposite.Clear);
         gImage.fillRect(0, 0, texture.getWidth(), texture.getHeight());

         gImage.setComposite(AlphaComposite.Src);

         gImage.setColor(color1);

         // color1 fills the top-left and bottom-right squares and color2 the other two; with s = 3
         // the tile is 6x6.
         gImage.fillRect(0, 0, s, s);
         gImage.fillRect(s, s, s, s);
         gImage.setColor(color2);
         gImage.fillRect(0, s, s, s);
         gImage.fillRect(s, 0, s, s);
         gImage.dispose();
      }

      // The anchor rectangle sits at the user-space origin, so neighbouring shapes share one
      // aligned pattern.
      Rectangle rect = new Rectangle(0, 0, s * 2, s * 2);
      g2d.setPaint(new TexturePaint(texture, rect));
      g2d.fill(shape);

      // Outline

      if (stroke != null) {
         g2d.setStroke(stroke);
      }
      g2d.setColor(strokeColor);
      g2d.draw(shape);

      g2d.setColor(savedColor);
      g2d.setStroke(savedStroke);
   }

   public Rectangle2D getBounds() {
      return shape.getBounds2D();
   }

   public Shape getShape() {
      return shape;
   }

   public Color getFirstColor() {
      return color1;
   }

   public Color getSecondColor() {
      return color2;
   }

   @Override
   public String toString() {
      return "color1: " + color1.toString() + "color2: " + color2.toString()
            + " shape: " + shape.toString();
   }
}
