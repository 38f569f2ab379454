/*
 * A Swing tile for one channel number that edits a set of selected channels supplied by the
 * caller. A left button adds the channel, and a right click (or a control-click on macOS) removes
 * it. Painting reads the set each time: the tile is green when the channel is in it, red when it
 * is not, and light grey when disabled. Listening to the supplied update event makes the tile
 * repaint when the set is changed from outside.
 */
package com.sellenia.client.tester;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ChButton extends JComponent {

    /**
     * Held by reference, not copied, so additions and removals here change the caller's set
     * directly.
     */
    private Set<Integer> channels;
    private Integer channel;

    public ChButton(Set<Integer> channels, int channel, boolean enabled, UpdateSupport channelsChangedEvent) {
        super();
        this.channels = channels;
        this.channel = channel;
        setEnabled(enabled);
        channelsChangedEvent.addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                repaint();
            }
        });
        // Every mouse event, including enter and exit, goes to the same handler, so dragging onto
        // the tile with the left button held also adds the channel.
        this.addMouseListener(new MouseListener() {

            public void mouseReleased(MouseEvent e) {
                handleMouse(e);
            }

            public void mousePressed(MouseEvent e) {
                handleMouse(e);
            }

            public void mouseExited(MouseEvent e) {
                handleMouse(e);
            }

            public void mouseEntered(MouseEvent e) {
                handleMouse(e);
            }

            public void mouseClicked(MouseEvent e) {
                handleMouse(e);
            }
            
        });
        // Preferred size is 36 by 18 pixels.
        this.setPreferredSize(new Dimension(36, 18));
    }

    private void handleMouse(MouseEvent e) {

        // The right-click test must come first: a macOS control-click also passes the left-button
        // test, and would add the channel instead of removing it. The contains guards make the
        // repeated press, release and click events harmless after the first one.
        if (isRightMouseClick(e) && channels.contains(channel)) {
            channels.remove(channel);
            repaint();
        } else if (SwingUtilities.isLeftMouseButton(e) && !channels.contains(channel)) {
            channels.add(channel);
            repaint();
        }
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Dimension size = getSize();
        if (isEnabled()) {
            g2.setColor(channels.contains(channel) ? Color.GREEN : Color.RED);
        } else g2.setColor(Color.LIGHT_GRAY);
            // The fill, border and label are drawn in both the enabled and disabled states.
            g2.fillRect(0, 0, size.width, size.height);
            g2.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
            // One pixel is subtracted so that the outline stays inside the component bounds.
            g2.drawRect(0, 0, size.width - 1, size.height - 1);
            int width = g2.getFontMetrics().stringWidth(channel.toString());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
            // The label is centred by its measured width. For a 36-pixel tile and text 12 pixels
            // wide, x is 18 minus 6, which is 12.
            g2.drawString(Integer.toString(channel), (size.width / 2) - (width / 2),
                size.height / 2 + g2.getFont().getSize() / 2);
    }

    // On macOS a control-click with the primary button also counts as a right click
    private static boolean isRightMouseClick(MouseEvent e) {
        return e.getButton() == MouseEvent.BUTTON3
                || (OS.isMacOS() && ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) && ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0));
    }
    
}
