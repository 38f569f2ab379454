/*
 * Wraps a ColoredLabelPainter as a graphics element so channel labels can be added to composite
 * graphics. Both the reported bounds and the painting come from the painter it holds.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.ui.accesspoint.list.ColoredLabelPainter;
import com.sellenia.ui.graphics.AbstractGraphicsElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class LabelGraphicsElement extends AbstractGraphicsElement {

    private final ColoredLabelPainter labelPainter;

    public LabelGraphicsElement(Rectangle rectangle, ColoredLabelPainter labelPainter) {
        this.labelPainter = labelPainter;
    }

    @Override
    public Rectangle2D getBounds() {
        return labelPainter.getBounds();
    }

    @Override
    public void paint(Graphics2D graphics) {
        labelPainter.paint(graphics);
    }
}
