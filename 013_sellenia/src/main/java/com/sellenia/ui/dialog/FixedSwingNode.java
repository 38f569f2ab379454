package com.sellenia.ui.dialog;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.embed.swing.SwingNode;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.swing.JComponent;

/**
 * This java fx swingnode supports two things:
 * 
 * 1) Repaints the swing component if the bounds change.
 * 
 * 2) On windows it forwards keyevents to awt path to support keylisteners
 *
 */
public class FixedSwingNode extends SwingNode
{
    private static final String DELAYED_REPAINT_TASK_ID_PREFIX = "FixedSwingNode.DelayedRepaint.";
    
    /**
     * Shared across all instances so that each node gets a distinct id.
     */
    private static final AtomicInteger INSTANCE_ID_CTR = new AtomicInteger(0);
    private final int instanceId = INSTANCE_ID_CTR.getAndIncrement();
    /**
     * Unique per instance, so a node's delayed repaints merge only with its own repaints.
     */
    private final String delayedRepaintTaskId;
    
    public FixedSwingNode()
    {
        // Initialize delayed repaint task id
        delayedRepaintTaskId = DELAYED_REPAINT_TASK_ID_PREFIX + Integer.toString(instanceId);
        
        // Repaint the Swing component whenever the bounds change. The repaint
        // occurs once 100ms have elapsed between bounds changes.
        boundsInLocalProperty().addListener((observable, oldBounds, newBounds) -> {
            // Content may still be unset when the task runs.
            DefaultUiScheduler.getJfxInstance().schedule(delayedRepaintTaskId, () -> {
                if (this.getContent() != null) {
                  this.getContent().repaint();
                }
            }, 100L);
        });
        
        // Repaint the Swing component when it becomes visible. The same delayed
        // task id is used so that repaints in quick succession are merged.
        visibleProperty().addListener((observable, oldValue, newValue) -> {
            DefaultUiScheduler.getJfxInstance().schedule(delayedRepaintTaskId, () -> {
                // newValue is the visibility at the moment of the change, checked only when the
                // task runs.
                if (newValue && getContent() != null) {
                    getContent().repaint();
                }
            }, 100L);
        });
        
        if (OS.isWindows()) {
            // This event handler forwards the keyboard events to the awt pipeline.
            setEventHandler(KeyEvent.ANY, new CustomKeyEventHandler());
        }
    }

    @Override
    public void requestFocus()
    {
        // The request is delayed by 100 ms and dropped if the node is not in a scene by then. The
        // task id is shared by all instances.
        DefaultUiScheduler.getJfxInstance().schedule("FixedSwingNode.GrabFocus", () -> {
            if (getScene() != null) {
                super.requestFocus();
            }
        }, 100L);
    }

    /**
     * Posting to the AWT event queue is asynchronous: Swing handles the event later on its own
     * event thread.
     */
    void sendKeyEvent(final AWTEvent event)
    {
        // Post the event to the system event queue with privileges
        AccessController.doPrivileged(new PrivilegedAction<Void>()
        {
            @Override
            public Void run()
            {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
                return null;
            }
        });
    }

    @Override
    public void setContent(JComponent node)
    {
        // We set minimum size to zero so that the component can be resized smaller if needed.
        node.setMinimumSize(new Dimension(0, 0));
        super.setContent(node);
    }

    private class CustomKeyEventHandler implements EventHandler<KeyEvent>
    {
        @Override
        public void handle(KeyEvent fxEvent)
        {
            // Events with no character are skipped, and this also keeps the later charAt(0) from
            // failing.
            if (fxEvent.getCharacter().isEmpty()) {
                return;
            }

            final int eventType;
            if (fxEvent.getEventType() == KeyEvent.KEY_PRESSED) {
                eventType = java.awt.event.KeyEvent.KEY_PRESSED;
            }
            else if (fxEvent.getEventType() == KeyEvent.KEY_RELEASED) {
                eventType = java.awt.event.KeyEvent.KEY_RELEASED;
            }
            else if (fxEvent.getEventType() == KeyEvent.KEY_TYPED) {
                eventType = java.awt.event.KeyEvent.KEY_TYPED;
            } else {
                eventType = 0;
            }

            // AWT extended modifier masks, built from the JavaFX modifier flags.
            int modifiers = 0;

            if (fxEvent.isControlDown()) {
                modifiers |= java.awt.event.KeyEvent.CTRL_DOWN_MASK;
            }
            if (fxEvent.isAltDown()) {
                modifiers |= java.awt.event.KeyEvent.ALT_DOWN_MASK;
            }
            if (fxEvent.isMetaDown()) {
                modifiers |= java.awt.event.KeyEvent.META_DOWN_MASK;
            }
            if (fxEvent.isShiftDown()) {
                modifiers |= java.awt.event.KeyEvent.SHIFT_DOWN_MASK;
            }

            // Unmodified arrow and Tab keys are consumed so JavaFX does not act on them. They are
            // still forwarded to AWT below.
            if (modifiers == 0) {

                if (fxEvent.getCode() == KeyCode.LEFT
                        || fxEvent.getCode() == KeyCode.RIGHT
                        || fxEvent.getCode() == KeyCode.UP
                        || fxEvent.getCode() == KeyCode.DOWN
                        || fxEvent.getCode() == KeyCode.TAB)
                {
                    fxEvent.consume();
                }
            }

            int keyCode = fxEvent.getCode().getCode();
            char keyChar = fxEvent.getCharacter().charAt(0);

            // JavaFX gives key presses no character, so the key text is used when it is exactly
            // one character.
            if (fxEvent.getEventType() == KeyEvent.KEY_PRESSED) {
                // Use the key text as the key char when it is a single character.
                final String charCodeStr = fxEvent.getText();
                if (charCodeStr.length() == 1) {
                    final char charCode = charCodeStr.charAt(0);
                    keyChar = charCode;
                }
            }

            // The Swing content is the event source, so the event is delivered to that component.
            final java.awt.event.KeyEvent event = new java.awt.event.KeyEvent(
                    FixedSwingNode.this.getContent(), eventType,
                    System.currentTimeMillis(),
                    modifiers, keyCode, keyChar);

            sendKeyEvent(event);

            // Windows reports AltGr as Ctrl+Alt, so the plain copy lets Swing see the typed
            // character.
            if (fxEvent.isControlDown() && fxEvent.isAltDown() && !Character.isWhitespace(keyChar)) {
                // For Ctrl+Alt combinations also send the key without modifiers
                final java.awt.event.KeyEvent altGraphEvent = new java.awt.event.KeyEvent(FixedSwingNode.this.getContent(),
                        eventType, System.currentTimeMillis(), 0, keyCode,
                        keyChar);

                sendKeyEvent(altGraphEvent);
            }
        }
    }
}
