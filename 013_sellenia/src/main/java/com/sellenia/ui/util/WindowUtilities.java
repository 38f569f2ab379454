/*
 * Provides Swing helpers that show a component in a packed frame centred on the screen. The
 * calling thread can optionally block until that frame is closed. Another helper binds Enter and
 * Escape to a dialog's close button and action.
 */
package com.sellenia.ui.util;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class WindowUtilities {

	public static void positionWindow(Window window) {
		// Passing null centres the window on the screen.
		window.setLocationRelativeTo(null);
	}

	public static void showInFrame(Component component) {
		JFrame frame = new JFrame("<test>");
		// Closing this frame exits the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		showInFrame(component, frame);
	}

	public static void showInFrame(Component component, JFrame frame) {
		frame.getContentPane().add(component);
		frame.pack();
		positionWindow(frame);
		frame.setVisible(true);
	}

	public static void showInFrameAndWaitUntilClosed(Component component) {
		JFrame frame = new JFrame("<test>");
		// Disposing on close is what fires windowClosed, which releases the wait.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		showInFrameAndWaitUntilClosed(component, frame);
	}

	public static void showInFrameAndWaitUntilClosed(Component component, JFrame frame) {
		showInFrame(component, frame);
		waitUntilWindowClosed(frame);
	}

	public static void waitUntilWindowClosed(Window window) {
		CountDownLatch latch = new CountDownLatch(1);
		// The listener is added only after the frame is shown, so the loop below also checks
		// isVisible instead of relying on the latch alone.
		window.addWindowListener(new WindowAdapter() {
    		@Override public void windowClosed(WindowEvent e) {
    			latch.countDown();
    		}
    	});
		while (window.isVisible()) {
			try {
				// An interrupt is swallowed and the wait resumes for as long as the window stays
				// visible.
				latch.await();
			} catch (InterruptedException e) {
				// keep waiting
			}
		}
	}

	public static void assignShortcuts(JRootPane rootPane, JButton closeButton, Action closeAction) {
		// Enter triggers the default button. Escape is bound in the window-wide input map, with
		// closeAction itself used as the action map key.
		rootPane.setDefaultButton(closeButton);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), closeAction);
		rootPane.getActionMap().put(closeAction, closeAction);
	}

}
