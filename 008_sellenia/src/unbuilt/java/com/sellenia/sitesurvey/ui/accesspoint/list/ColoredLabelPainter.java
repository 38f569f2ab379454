/*
 * Paints a small rounded-off label as one unit: a gradient-filled box, an optional 2-pixel halo
 * when selected, a solid or dashed one-pixel border, and the text centred on it. All drawing
 * happens on a copy of the caller's Graphics2D, so rendering hints, stroke, paint and font set
 * here do not leak back to the caller. The painted box is the given area widened by PADDING on the
 * left and right, while the text is centred on the unwidened area. Steps run in a fixed order
 * (background, then border, then text), so each later layer draws over the earlier one.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.color.Palette;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class ColoredLabelPainter {

    private static final BasicStroke STROKE = new BasicStroke(1);
    /**
     * One pixel wide; the single-entry dash array gives alternating 3-unit dashes and 3-unit gaps.
     */
    private static final BasicStroke DASHED_STROKE = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 3 }, 0);
    private static final int PADDING = 2;
    private final Color backgroundColor;
    private final Color textColor;
    private final String text;
    private final Rectangle area;
    private final Font font;
    private final boolean dashedLine;
    private final boolean selected;
    private Color borderColor;

    /**
     * Uses the graphics' current font, a solid border and no selection halo.
     */
    public ColoredLabelPainter(Rectangle area, Color bgColor, Color fgColor, String text, Color borderColor) {
        this(area, bgColor, fgColor, text, null, false, false, borderColor);
    }

    public ColoredLabelPainter(Rectangle area, Color bgColor, Color fgColor, String text, Font font, boolean dashedLine, boolean boldLine, Color borderColor) {
        this.area = area;
        this.backgroundColor = bgColor;
        this.textColor = fgColor;
        this.text = text;
        this.font = font;
        this.dashedLine = dashedLine;
        // The boldLine argument is what turns on the selected halo in paintBackground.
        this.selected = boldLine;
        this.borderColor = borderColor;
    }

    public void paint(Graphics2D graphics) {
        // Disposed in the finally block even if a paint step throws, so the copy never outlives
        // this call.
        Graphics2D scratchGraphics = (Graphics2D) graphics.create();
        try {
            scratchGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            scratchGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle rectangle = createBounds();
            paintBackground(scratchGraphics, rectangle);
            paintBorder(scratchGraphics, rectangle);
            paintText(scratchGraphics);
        } finally {
            scratchGraphics.dispose();
        }
    }

    private void paintBorder(Graphics2D scratchGraphics, Rectangle rectangle) {
        scratchGraphics.setColor(borderColor);
        scratchGraphics.setStroke(borderStroke());
        scratchGraphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    private void paintBackground(Graphics2D scratchGraphics, Rectangle rectangle) {
        // A zero-height box draws neither the fill nor the halo, but the border and text below are
        // still drawn.
        if (rectangle.height == 0) {
            return;
        } 
        int x = rectangle.x;
        int y = rectangle.y;
        int width = rectangle.width;
        int height = rectangle.height;
        if (selected) {
            // The halo fills a rectangle 2 pixels larger on every side, in the background hue at
            // half saturation and full brightness. It is then outlined in a darker shade with
            // saturation halved and brightness at 0.6 times. The gradient fill that follows covers
            // the inner part, leaving only a 2-pixel ring visible.
            int extra = 2;
            float[] hsb = Palette.hsbComponentsFrom(backgroundColor);
            hsb[1] = 0.5f;
            hsb[2] = 1.0f;
            scratchGraphics.setPaint(Palette.colorFromHSB(hsb[0], hsb[1], hsb[2]));
            scratchGraphics.fillRect(x - extra, y - extra, width + 2 * extra, height + 2 * extra);
            // Re-read from backgroundColor because the array was overwritten for the light halo
            // colour.
            hsb = Palette.hsbComponentsFrom(backgroundColor);
            hsb[1] = (float) (hsb[1] * 0.5);
            hsb[2] = (float) (hsb[2] * 0.6);
            scratchGraphics.setPaint(Palette.colorFromHSB(hsb[0], hsb[1], hsb[2]));
            scratchGraphics.setStroke(new BasicStroke(1 ));
            scratchGraphics.drawRect(x - extra, y - extra, width + 2 * extra, height + 2 * extra);
        }
        scratchGraphics.setPaint(Palette.createShinyGradient(x, y, x, y + height, backgroundColor, 0.0f));
        scratchGraphics.fillRect(x, y, width, height);
    }

    private Rectangle createBounds() {
        // Widens only horizontally, e.g. area (10, 5, 40, 12) gives (8, 5, 44, 12).
        int x = area.x - PADDING;
        int y = area.y;
        int width = area.width + 2*PADDING;
        int height = area.height;
        return new Rectangle(x, y, width, height);
    }

    private void paintText(Graphics2D graphics) {
        graphics.setColor(textColor);
        drawCenteredText(graphics, text);
    }

    private Stroke borderStroke() {
        if (dashedLine) {
            return DASHED_STROKE;
        }
        return STROKE;
    }

    private void drawCenteredText(Graphics2D graphics, String text) {
        if (font != null) {
            graphics.setFont(font);
        }
        FontMetrics fontMetrics = graphics.getFontMetrics();
        // Integer division centres on the area, not the padded box, e.g. width 40 and text width
        // 30 gives xOffset 5.
        int xOffset = (area.width - fontMetrics.stringWidth(text)) / 2;
        // The baseline sits one descent above the area's bottom edge, so descenders end at that
        // edge.
        graphics.drawString(text, area.x+xOffset, area.y + (area.height - fontMetrics.getDescent()));
    }

    /**
     * Returns a new padded rectangle on each call, matching what paint fills.
     */
    public Rectangle2D getBounds() {
        return createBounds();
    }

}
