/*
 * Paints a button by letting a subclass draw its inside and then drawing one of three borders over
 * it, chosen from the button model's rollover and pressed flags. The contents are painted first
 * and the border last, so the border always lies on top. Installing defaults makes the button
 * opaque with a zero margin.
 */
package com.sellenia.ui.swing.plaf;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicButtonUI;

public abstract class BorderButtonUI extends BasicButtonUI {

    Border pressedBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    Border raisedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    Border normalBorder = BorderFactory.createEtchedBorder();

    @Override
    protected void installDefaults(AbstractButton b) {
        b.setOpaque(true);
        b.setMargin(new Insets(0, 0, 0, 0));
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        paintContents(g, c, b);
        paintBorder(g, c, b);
    }

    public abstract void paintContents(Graphics g, JComponent c, AbstractButton b);

    /**
     * Pressed takes priority over rollover: a pressed button gets the lowered bevel whether
     * hovered or not, a hovered unpressed one gets the raised bevel, and any other state gets the
     * etched border. Each border spans the whole button from 0,0.
     */
    private void paintBorder(Graphics g, JComponent c, AbstractButton b) {
        if (b.getModel().isRollover()) {
            if (b.getModel().isPressed()) {
                pressedBorder.paintBorder(c, g, 0, 0, b.getWidth(), b.getHeight());
            } else {
                raisedBorder.paintBorder(c, g, 0, 0, b.getWidth(), b.getHeight());
            }
        } else {
            if (b.getModel().isPressed()) {
                pressedBorder.paintBorder(c, g, 0, 0, b.getWidth(), b.getHeight());
            } else {
                normalBorder.paintBorder(c, g, 0, 0, b.getWidth(), b.getHeight());
            }
        }

    }

}
