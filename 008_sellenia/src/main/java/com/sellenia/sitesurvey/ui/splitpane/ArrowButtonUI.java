/*
 * Swing button look that paints a filled triangular arrow over the whole button and reports one
 * fixed size to layout. The direction is read on every paint, so setDirection followed by a
 * repaint flips the arrow. The button model captured at install time supplies the rollover state
 * that picks a dark gray or black fill.
 */
package com.sellenia.sitesurvey.ui.splitpane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class ArrowButtonUI extends BasicButtonUI {
    public static enum Direction {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT;
    }

    /**
     * Set in installDefaults and read by paint, so paint relies on this UI having been installed
     * on a button first.
     */
    private ButtonModel model;
    private Direction direction;
    /**
     * The same object is returned as minimum, maximum and preferred size, so layouts cannot
     * stretch or shrink the button.
     */
    private final Dimension size;

    public ArrowButtonUI(Direction direction, Dimension size) {
        this.direction = direction;
        this.size = size;

    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        b.setOpaque(true);
        b.setMargin(new Insets(0, 0, 0, 0));
        this.model = b.getModel();
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        return size;
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        return size;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        return size;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final GeneralPath arrow = createArrow(c.getSize());
        if (model.isRollover()) {
            g2.setColor(Color.DARK_GRAY);
        } else {
            g2.setColor(Color.BLACK);
        }
        g2.fill(arrow);
    }

    private GeneralPath createArrow(Dimension size) {
        if (direction.equals(Direction.LEFT_TO_RIGHT)) {
            return createLeftToRightArrow(size);
        }

        return createRightToLeftArrow(size);
    }

    /**
     * For an 8 by 16 size the vertices are (0,0), (8,8) and (0,16), so the tip sits at mid-height
     * on the right edge; odd heights round the tip down, e.g. 15 gives 7.
     */
    private GeneralPath createLeftToRightArrow(Dimension size) {
        final GeneralPath path = new GeneralPath();
        path.moveTo(0, 0);
        path.lineTo(size.width, size.height / 2);
        path.lineTo(0, size.height);
        path.closePath();
        return path;
    }

    private GeneralPath createRightToLeftArrow(Dimension size) {
        final GeneralPath path = new GeneralPath();
        path.moveTo(size.width, 0);
        path.lineTo(0, size.height / 2);
        path.lineTo(size.width, size.height);
        path.closePath();
        return path;
    }
}
