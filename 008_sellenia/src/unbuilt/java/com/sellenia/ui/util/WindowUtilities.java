/*
 * Static helpers that place, size and show Swing windows. Placement reads the usable screen area
 * from the graphics environment and puts a window either centered or with its top at the
 * golden-ratio point. The show-in-frame helpers build on that placement, and one variant then
 * blocks the calling thread until the frame is closed. Other helpers derive dialog owners, keep
 * windows from shrinking below their preferred size, bind keyboard shortcuts and trim windows
 * taller than the screen.
 */
package com.sellenia.ui.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class WindowUtilities {
    /**
     * About 1.618; dividing a length by it gives about 61.8 percent of that length.
     */
    public static final double GOLDEN_RATIO = (1 + Math.sqrt(5)) / 2;

    public static void positionWindow(int width, int height, Window window) {
        int x = (width / 2) - (window.getWidth() / 2);
        // E.g. a 1600 by 1000 area and a 400 by 300 window: x = 800 - 200 = 600 and y = 1000 -
        // round(618.03) = 382, leaving about 38 percent of the height above the window.
        int y = height - ((int) Math.round((height / GOLDEN_RATIO)));

        // For a window 700 tall, 382 + 700 exceeds 1000, so y becomes 300 and the bottom edge
        // meets the bottom of the area.
        if ((y + window.getHeight()) > height) {
            y = height - window.getHeight();
        }

        window.setLocation(x, y);
    }

    public static void centerWindow(Window window) {
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // The offsets come from the bounds' width and height alone, so the window is centered as
        // though the usable area starts at 0,0.
        int x = (r.width - window.getSize().width) / 2;
        int y = (r.height - window.getSize().height) / 2;

       window.setLocation(x, y);
    }

    public static void positionWindow(Window window) {
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        positionWindow(r.width, r.height, window);
    }

    public static JDialog createDialog(Component parentComponent) {
        return createDialog(parentComponent, null, false);
    }

    public static JDialog createDialog(Component parentComponent, String title) {
        return createDialog(parentComponent, title, false);
    }

    public static JDialog createDialog(Component parentComponent, String title, boolean modal) {
        Window window = null;
        if (parentComponent != null) {
            if (parentComponent instanceof Window) {
                window = (Window) parentComponent;
            }
            else {
                window = SwingUtilities.getWindowAncestor(parentComponent);
            }
        }
        else {
            // With a null parent, JOptionPane supplies its shared hidden frame as the owner.
            window = JOptionPane.getFrameForComponent(parentComponent);
        }

        JDialog d = null;
        // An ancestor that is neither a Frame nor a Dialog, or no ancestor at all, leaves d null,
        // and null is returned.
        if (window instanceof Frame) {
            d = new JDialog((Frame) window, title, modal);
        }
        else if (window instanceof Dialog) {
            d = new JDialog((Dialog) window, title, modal);
        }
        return d;
    }

    public static void restrictMinimumSizeToPreferredSize(Window w) {
        w.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Each resize below the preferred size is undone per dimension: with a preferred
                // size of 300 by 200, a drag to 250 by 400 is reset to 300 by 400, while larger
                // sizes stay as they are.
                Component component = e.getComponent();
                Dimension actualSize = component.getSize();
                Dimension preferredSize = component.getPreferredSize();

                int allowedWidth = Math.max(actualSize.width, preferredSize.width);
                int allowedHeight = Math.max(actualSize.height, preferredSize.height);

                if (allowedWidth != actualSize.width || allowedHeight != actualSize.height) {
                    Dimension allowedSize = new Dimension(allowedWidth, allowedHeight);
                    component.setSize(allowedSize);
                }
            }
        });
    }

    public static Dimension createGoldenSectionByHeight(int height) {
        // E.g. height 100 gives width round(161.8) = 162.
        return new Dimension((int) Math.round(GOLDEN_RATIO * height), height);
    }

    public static Dimension createGoldenSectionByWidth(int width) {
        // E.g. width 100 gives height round(61.8) = 62.
        return new Dimension(width, (int) Math.round(width / GOLDEN_RATIO));
    }

    public static void showInFrame(Component component) {
        JFrame frame = new JFrame("<test>");
        // Closing this frame ends the JVM.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        showInFrame(component, frame);
    }

    public static void showInFrame(Component component, JFrame frame) {
        frame.getContentPane().add(component);
        frame.pack();
        // The frame is packed first because positionWindow reads its current size.
        positionWindow(frame);
        frame.setVisible(true);
    }

    public static void showInFrameAndWaitUntilClosed(Component component) {
        JFrame frame = new JFrame("<test>");
        // Dispose on close fires windowClosed, which releases the wait below, and it leaves the
        // JVM running.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        showInFrameAndWaitUntilClosed(component, frame);
    }

    public static void showInFrameAndWaitUntilClosed(Component component, JFrame frame) {
        showInFrame(component, frame);
        waitUntilWindowClosed(frame);
    }

    public static void waitUntilWindowClosed(Window window) {
        final CountDownLatch latch = new CountDownLatch(1);
        // The calling thread blocks until windowClosed fires, and that event is delivered on the
        // event dispatch thread, so calling this on that thread would keep the event from
        // arriving.
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                latch.countDown();
            }
        });

        // An interrupt is swallowed and the wait resumes while the window stays visible; a window
        // that is not visible on entry returns at once.
        while (window.isVisible()) {
            try {
                latch.await();
            }
            catch (InterruptedException e) {
                //  not much to do about it
            }
        }
    }

    public static void assignShortcuts(JRootPane target, JButton okButton, Action cancelAction) {
        target.setDefaultButton(okButton);
        // Enter goes to the default button. Escape goes through the root pane's in-focused-window input map,
        // with the action itself as the action map key.
        target.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), cancelAction);
        // Without this entry, the key stored in the input map has no matching action and Escape
        // does nothing.
        target.getActionMap().put(cancelAction, cancelAction);
    }

    public static void limitHeightToScreenHeight(Window window) {
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
        Rectangle screenBounds = gc.getBounds();
        Rectangle dialogBounds = window.getBounds();

        // Windows shorter than the screen are left untouched; equal or taller ones are cut to the
        // screen height minus the bottom inset, e.g. a 1080 screen, a 1200 window and a 40 taskbar
        // give 1040, with the width unchanged.
        if (screenBounds.height > dialogBounds.height) {
            return ;
        }

        int height = Math.min(screenBounds.height, dialogBounds.height);

        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        height -= screenInsets.bottom;

        window.setSize(dialogBounds.width, height);
    }

}
