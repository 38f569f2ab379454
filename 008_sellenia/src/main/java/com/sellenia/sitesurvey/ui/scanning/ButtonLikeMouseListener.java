/*
 * Makes any Swing component act like a push button. A press shows a lowered bevel, hovering shows
 * a raised bevel, and leaving restores the border the component had when the listener was built. A
 * press that is released inside the component is reported to the listeners added through
 * addUpdateListener. attachTo both builds the listener and registers it on the component.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ButtonLikeMouseListener extends MouseAdapter {

    private final JComponent component;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private Point pressedLocation = null;
    /**
     * Captured once at construction, so any border set on the component later is replaced by this
     * one on mouse exit.
     */
    private final Border originalBorder;

    public static ButtonLikeMouseListener attachTo(JComponent component) {
        ButtonLikeMouseListener result = new ButtonLikeMouseListener(component);
        component.addMouseListener(result);
        return result;
    }

    public ButtonLikeMouseListener(JComponent component) {
        this.component = component;
        this.originalBorder = component.getBorder();
    }
    
    public void mousePressed(MouseEvent e) {
        component.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        pressedLocation = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
        component.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // A release counts as a click only if a press was recorded and the pointer is still inside
        // the bounds. Pressing, dragging out and releasing outside gives no update.
        if (pressedLocation != null && component.contains(e.getPoint())) {
            updateSupport.stateUpdated();
        }
        // Cleared so that a later release with no matching press cannot fire.
        pressedLocation = null;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        component.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        component.setBorder(originalBorder);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
