/*
 * Routes JavaFX mouse and key events to the selected tool, wrapping mouse events with their pane,
 * position and popup-menu builder and running every dispatch through one executor. Positions are
 * judged by the event filter, or by the crop tool itself while it is selected. Per-button state
 * records whether a press landed at a valid point and the last valid point, so releases and drags
 * reach the tool only after a valid press. A flag tracks whether the pointer is inside the
 * accepted area to produce entered and exited calls. Tool switches ask the current tool for
 * permission, then deactivate, activate, update the cursor and notify listeners.
 */
package com.sellenia.ui.tool;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.ui.menu.jfx.DefaultJfxPopupMenuBuilder;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolContext {

    private static final Logger LOG = LoggerFactory.getLogger(ToolContext.class);

    /**
     * Notified in the order added after each completed tool switch; subscribeEventsFrom adds one
     * that refocuses the key node.
     */
    private final List<UpdateListener> activeToolUpdateListenerList = new ArrayList<>();
    /**
     * Decides whether a wrapped mouse event lies at an accepted position; hasValidPosition
     * bypasses it while the crop tool is selected.
     */
    private final EventFilter filter;
    private final JfxPopupMenuBuilder popupMenuBuilder;
    /**
     * Every tool callback, tool switches included, is run through this executor.
     */
    private final Executor mouseEventExecutor;
    /**
     * Mirrors the selected tool's cursor so views can bind to one property that survives tool
     * switches.
     */
    private final SimpleObjectProperty<Cursor> cursor = new SimpleObjectProperty<>();

    /**
     * Copies the current tool's cursor into cursor whenever an observed tool cursor changes; it
     * reads the field tool, not the observable that fired.
     */
    private final ChangeListener<Cursor> toolCursorListener;
    /**
     * Buttons whose latest press was at a valid position; releases and drags of other buttons are
     * not passed on. An entry is removed only by a press at a rejected position.
     */
    private Set<MouseButton> mousePressedAtValidPoint = new HashSet<>();
    /**
     * Last accepted position per button, used to deliver a release that happens outside the
     * accepted area; cleared on each release of that button.
     */
    private Map<MouseButton, Point2D> lastKnownValidPoint = new HashMap<>();
    /**
     * True between a produced mouseEntered and mouseExited, so the tool sees each boundary
     * crossing once.
     */
    private boolean mouseInsideMapArea = false;
    /**
     * Starts as the NullTool instance so dispatch has a tool before setTool is first called.
     */
    private Tool tool = NullTool.getInstance();

    public ToolContext() {
        this(new AcceptingEventFilter(), new DefaultJfxPopupMenuBuilder(), new InvokingThreadExecutor());
    }

    public ToolContext(EventFilter filter) {
        this(filter, new DefaultJfxPopupMenuBuilder(), new InvokingThreadExecutor());
    }

    /**
     * The cursor listener is created here but attached to a tool only when that tool is switched
     * in.
     */
    public ToolContext(EventFilter filter, JfxPopupMenuBuilder popupMenuBuilder, Executor mouseEventExecutor) {
        this.popupMenuBuilder = popupMenuBuilder;
        this.mouseEventExecutor = mouseEventExecutor;
        this.filter = filter;
        this.toolCursorListener = (observable, oldVal, newVal) -> {
            cursor.set(tool.getCursor());
        };
    }

    /**
     * Mouse events come from the view's root pane and are passed with that pane; key events come
     * from node, which also requests focus after every tool switch so keys keep reaching it.
     */
    public void subscribeEventsFrom(JfxLayeredView view, Node node) {
        view.getRoot().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            mouseClicked(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            mousePressed(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
            mouseReleased(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
            mouseEntered(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            mouseExited(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> {
            mouseDragged(view.getRoot(), event);
        });
        view.getRoot().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            mouseMoved(view.getRoot(), event);
        });
        node.addEventHandler(KeyEvent.KEY_TYPED, event -> {
            keyTyped(event);
        });
        node.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            keyPressed(event);
        });
        node.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            keyReleased(event);
        });
        addActiveToolUpdateListener(() -> {
            node.requestFocus();
        });
    }

    /**
     * Key events go to the tool without any position check.
     */
    public void keyTyped(KeyEvent event) {
        mouseEventExecutor.execute(() -> {
            tool.keyTyped(event);
        });
    }

    public void keyPressed(KeyEvent event) {
        mouseEventExecutor.execute(() -> {
            tool.keyPressed(event);
        });
    }

    public void keyReleased(KeyEvent event) {
        // Releases targeted at a text field are dropped so the tool does not get them from typing
        // into a field; typed and pressed events are not filtered this way.
        if (!(event.getTarget() instanceof TextField)) {
            mouseEventExecutor.execute(() -> {
                tool.keyReleased(event);
            });
        }
    }

    public void mouseClicked(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Clicks at rejected positions are dropped silently; only presses report outside
            // clicks to the tool.
            if (hasValidPosition(e)) {
                tool.mouseClicked(e);
            }
        });
    }

    public void mousePressed(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // A valid press marks the button and records its point after the tool handles it; a
            // rejected one unmarks the button and calls mouseClickedOutsideToolContext instead, so
            // the following drag and release are ignored.
            if (hasValidPosition(e)) {
                mousePressedAtValidPoint.add(event.getButton());
                tool.mousePressed(e);
                lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
            } else {
                mousePressedAtValidPoint.remove(event.getButton());
                tool.mouseClickedOutsideToolContext(e);
            }
        });
    }

    public void mouseReleased(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Example: press left at a valid point, drag out so the last accepted drag point is
            // (40, 12), release outside: the tool gets mouseReleased positioned at (40, 12), not
            // at the real release position.
            if (mousePressedAtValidPoint.contains(event.getButton())) {
                if (hasValidPosition(e)) {
                    tool.mouseReleased(e);
                } else if (lastKnownPointIsValid(event.getButton())) {
                    tool.mouseReleased(createWrapperWithLastValidPoint(pane, event));
                }
            }
            // Removed whether or not the tool was notified, so a later release of the same button
            // cannot reuse a stale point.
            lastKnownValidPoint.remove(event.getButton());
        });
    }

    public void mouseEntered(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Entered is forwarded only at an accepted position and only once until the next exit;
            // entering at a rejected spot waits for a move into the accepted area.
            if (hasValidPosition(e) && !mouseInsideMapArea) {
                tool.mouseEntered(e);
                mouseInsideMapArea =  true;
            }
        });
    }

    public void mouseExited(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Exited is forwarded whenever the pointer was inside, without checking position.
            if (mouseInsideMapArea) {
                tool.mouseExited(e);
                mouseInsideMapArea =  false;
            }
        });
    }

    public void mouseDragged(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Drags consult the filter directly rather than hasValidPosition, so the crop tool's
            // own check is not applied here. A drag out of the accepted area, or after a rejected
            // press, produces one mouseExited and no mouseDragged.
            if (mousePressedAtValidPoint.contains(event.getButton()) && filter.accepts(e)) {
                if (!mouseInsideMapArea) {
                    tool.mouseEntered(e);
                    mouseInsideMapArea =  true;
                }
                tool.mouseDragged(e);
                lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
            } else {
                if (mouseInsideMapArea) {
                    tool.mouseExited(e);
                    mouseInsideMapArea =  false;
                }
            }
        });
    }

    public void mouseMoved(Pane pane, MouseEvent event) {
        com.sellenia.ui.event.MouseEvent e = createWrapper(pane, event);
        mouseEventExecutor.execute(() -> {
            // Moving from a rejected to an accepted point calls mouseEntered then mouseMoved; the
            // reverse calls mouseExited only.
            if (hasValidPosition(e)) {
                if (!mouseInsideMapArea) {
                    tool.mouseEntered(e);
                    mouseInsideMapArea =  true;
                }
                tool.mouseMoved(e);
                lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
            } else {
                if (mouseInsideMapArea) {
                    tool.mouseExited(e);
                    mouseInsideMapArea = false;
                }
            }
        });
    }

    public void setTool(Tool tool) {
        // Null is rejected; selecting the current tool again, by equals, does nothing.
        if (tool == null) {
            throw new IllegalArgumentException("tool null");
        } else if (this.tool == null || !this.tool.equals(tool)) {
            runIfAllowed(createToolSwitchCommand(tool));
        }
    }

    private void runIfAllowed(Runnable r) {
        // The current tool answers through the callback; only a true answer queues the switch on
        // the executor, and false leaves the current tool in place.
        tool.allowsDeactivating((b) -> {
            if (b) {
                mouseEventExecutor.execute(r);
            }
        });
    }

    private Runnable createToolSwitchCommand(Tool t) {
        return () -> {
            // Deactivate must run before the field changes so it reaches the old tool, and
            // activate after so it reaches the new one.
            tool.deactivate();
            this.tool = t;
            tool.activate();
            this.cursor.set(tool.getCursor());
            // The listener is added to each incoming tool and not removed from the outgoing one;
            // since it reads the field tool, a change on an older tool's observable just re-copies
            // the current tool's cursor.
            this.tool.getCursorObservable().addListener(toolCursorListener);
            for (UpdateListener listener:activeToolUpdateListenerList) {
                listener.stateUpdated();
            }
            LOG.debug("Tool selected: " + t.getName());
        };
    }

    public ObservableValue<Cursor> getCursorObservable() {
        return cursor;
    }

    public Cursor getCursor() {
        return cursor.get();
    }

    public Tool getTool() {
        return tool;
    }
    
    public boolean isCropTool() {
        // Matches by name against CropTool.NAME, whereas hasValidPosition matches by type.
        return CropTool.NAME.equals(getTool().getName());
    }

    public void addActiveToolUpdateListener(UpdateListener listener) {
        activeToolUpdateListenerList.add(listener);
    }

    private com.sellenia.ui.event.MouseEvent createWrapper(Pane pane, MouseEvent event) {
        return createWrapper(pane, event, event.getX(), event.getY());
    }

    private com.sellenia.ui.event.MouseEvent createWrapper(Pane pane, MouseEvent event, double x, double y) {
        return new com.sellenia.ui.event.MouseEvent(
                pane, event,
                Point.create(x, y),
                this.popupMenuBuilder);
    }

    protected com.sellenia.ui.event.MouseEvent createWrapperWithLastValidPoint(
            Pane pane, MouseEvent event) {

        // Callers must check lastKnownPointIsValid first, as mouseReleased does.
        Point2D pt = lastKnownValidPoint.get(event.getButton());
        return createWrapper(pane, event, pt.getX(), pt.getY());
    }

    public boolean isToolAction(Tool other) {
        return tool.equals(other);
    }
    
    private boolean lastKnownPointIsValid(MouseButton btn) {
        return lastKnownValidPoint.containsKey(btn);
    }
    
    private boolean hasValidPosition(final com.sellenia.ui.event.MouseEvent e) {
        // While a CropTool is selected it decides validity itself and the filter is not consulted;
        // any other tool uses the filter.
        return tool instanceof CropTool ? ((CropTool) tool).hasValidPosition(e) : filter.accepts(e);
    }
}
