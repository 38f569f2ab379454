/*
 * Draws one string at a fixed anchor point and reports the box it covers, so it can be painted and
 * measured like other graphics elements. The anchor's y is the text baseline, and the anchor's x
 * is the left edge, centre or right edge depending on the alignment. Painting and bounds both take
 * the drawn x from textPositionX. Text width and line metrics come from a fixed font render
 * context, not from the graphics that paints the text.
 */
package com.sellenia.ui.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TextGraphicsElement extends AbstractGraphicsElement {

    /**
     * Identity transform with anti-aliasing and fractional metrics on, so measurements do not
     * depend on the device being painted to.
     */
    private static final FontRenderContext DEFAULT_RENDER_CONTEXT = new FontRenderContext(
            new AffineTransform(), true, true);

    private final String text;
    private final float x;
    private final float y;
    private Font font;
    private Color fontColor;
    private final Alignment alignment;

    public TextGraphicsElement(String text, float x, float y, Font font) {
        this(text, x, y, font, Color.BLACK);
    }

    public TextGraphicsElement(String text, float x, float y, Font font, Color color) {
        this(text, x, y, font, color, Alignment.LEFT);
    }

    public TextGraphicsElement(String text, float x, float y, Font font, Color fontColor,
            Alignment alignment) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.font = font;
        this.fontColor = fontColor;
        this.alignment = alignment;
    }

    @Override
    public void paint(Graphics2D graphics2d) {
        // Works on a copy so the hints, font and colour set below do not leak into the caller's
        // graphics; the copy is disposed in finally even if drawing throws.
        Graphics2D g2 = (Graphics2D)graphics2d.create();
        try{
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setFont(this.font);
            g2.setColor(this.fontColor);
            g2.drawString(this.text, textPositionX(), textPositionY());
        }finally{
            g2.dispose();
        }
    }
    
    private int textPositionY(){
        return (int)y;
    }

    /**
     * LEFT uses x as is; CENTER shifts left by the string bounds' centre x, for example about 30
     * for a 60 wide string; any other value, including RIGHT, shifts left by the full width.
     */
    private int textPositionX(){
        if (alignment == Alignment.LEFT) {
            return (int)x;
        }
        if (alignment == Alignment.CENTER) {
            return (int)(x - getStringBounds().getCenterX());
        }
        // Reached for RIGHT and also for a null alignment, since both earlier checks fail.
        Rectangle2D stringBounds = getStringBounds();
        return (int)(x - stringBounds.getWidth());
    }

    @Override
    public Rectangle2D getBounds() {
        LineMetrics lineMetrics = getLineMetrics();
        Rectangle2D stringBounds = getStringBounds();
        // The top edge is the baseline minus leading and ascent, for example y 100, ascent 12 and
        // leading 2 give 86; width and height are kept from the measured string bounds.
        stringBounds.setFrame(textPositionX(), 
                textPositionY() -lineMetrics.getLeading() - lineMetrics.getAscent(), 
                stringBounds.getWidth(), stringBounds.getHeight());
        return stringBounds;
    }

    public LineMetrics getLineMetrics() {
        return font.getLineMetrics(text, DEFAULT_RENDER_CONTEXT);
    }

    public Rectangle2D getStringBounds() {
        return font.getStringBounds(text, DEFAULT_RENDER_CONTEXT);
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

}
