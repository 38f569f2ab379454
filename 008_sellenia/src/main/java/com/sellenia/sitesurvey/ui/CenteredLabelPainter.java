/*
 * Draws a text string centred in a given width and height, on a light grey box, using a font two
 * points smaller than the graphics' current font.
 */
package com.sellenia.sitesurvey.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CenteredLabelPainter {

    private static final Color LIGHT_GRAY = new Color(220, 220, 220);

    public static void paintCenteredLabel(Graphics2D g2, String text, int widthWithInsets, int heightWithInsets) {
        Font font = g2.getFont();
        // The smaller font stays set on g2, so a second call on the same graphics shrinks the text
        // again.
        font = font.deriveFont((float) (font.getSize() - 2));
        g2.setFont(font);

        Rectangle bounds = g2.getFontMetrics().getStringBounds(text, g2).getBounds();

        int leadingWidth = (widthWithInsets - bounds.width) / 2;
        int leadingHeight = (heightWithInsets - bounds.height) / 2;

        g2.setColor(LIGHT_GRAY);
        g2.fillRect(leadingWidth, leadingHeight + 1, bounds.width + 3, bounds.height);

        g2.setColor(Color.BLACK);
        g2.drawString(text, leadingWidth + 2, leadingHeight + bounds.height - 2);
    }

}
