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

import org.apache.log4j.Logger;

/**
 * Forwards mouse and keyboard events of a map view to the currently active tool.
 */
public class ToolContext {
	private static final Logger LOG = Logger.getLogger(ToolContext.class);
	private final List<UpdateListener> activeToolUpdateListenerList = new ArrayList<>();
	private final EventFilter filter;
	private final JfxPopupMenuBuilder popupMenuBuilder;
	private final Executor mouseEventExecutor;
	private final SimpleObjectProperty<Cursor> cursor = new SimpleObjectProperty<>();
	private final ChangeListener<Cursor> toolCursorListener;
	/**
	 * Buttons whose last press was accepted; drags and releases are only forwarded for buttons in
	 * this set.
	 */
	private Set<MouseButton> mousePressedAtValidPoint = new HashSet<>();
	/**
	 * Last accepted position per button, used as the release point when the button is released
	 * outside the valid area.
	 */
	private Map<MouseButton, Point2D> lastKnownValidPoint = new HashMap<>();
	/**
	 * Keeps entered and exited calls to the tool paired, since moves and drags also send them.
	 */
	private boolean mouseInsideMapArea = false;
	/**
	 * Starts with the null tool so forwarding and switching never have to handle a missing tool.
	 */
	private Tool tool = NullTool.getInstance();

	/**
	 * Initialize tool context with a default filter accepting the whole map.
	 */
	public ToolContext() {
		this(new AcceptingEventFilter(), new DefaultJfxPopupMenuBuilder(), new InvokingThreadExecutor());
	}

	/**
	 * Initialize tool context with a given filter, which is used to decide which events are accepted.
	 * 
	 * @param filter tool context pointer event filter.
	 */
	public ToolContext(final EventFilter filter) {
		this(filter, new DefaultJfxPopupMenuBuilder(), new InvokingThreadExecutor());
	}

	/**
	 * Allows overriding the default implementations of {@link JfxPopupMenuBuilder} and {@link EventFilter}.
	 * 
	 * @param filter rejecting area filter for mouse events.
	 * @param popupMenuBuilder factory for building popup menu when the tool context pointer button is pressed.
	 * @param mouseEventExecutor used for passing all change requests to ui toolkit threading system.
	 *            {@link InvokingThreadExecutor} if you don't need extra.
	 */
	public ToolContext(EventFilter filter, JfxPopupMenuBuilder popupMenuBuilder, Executor mouseEventExecutor) {
		this.popupMenuBuilder = popupMenuBuilder;
		this.mouseEventExecutor = mouseEventExecutor;
		this.filter = filter;

		// Reads the cursor of whichever tool is current when notified, not the value passed in.
		this.toolCursorListener = (obs, oldv, newv) -> cursor.set(tool.getCursor());
	}

	/**
	 * Method for subscribing mouse and keyboard events from custom map view component and pane components from JFX implementation.
	 * 
	 * @param mapViewer JFX implementation map viewer component to be subscribed.
	 * @param focusPane Component from which key events are received.
	 */
	public void subscribeEventsFrom(JfxLayeredView mapViewer, Node focusPane) {
		// Handlers are added on each call, so subscribing twice forwards every event twice.
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> mouseClicked(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> mousePressed(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_RELEASED, event -> mouseReleased(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_ENTERED, event -> mouseEntered(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_EXITED, event -> mouseExited(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_DRAGGED, event -> mouseDragged(mapViewer.getRoot(), event));
		mapViewer.getRoot().addEventHandler(MouseEvent.MOUSE_MOVED, event -> mouseMoved(mapViewer.getRoot(), event));

		focusPane.addEventHandler(KeyEvent.KEY_TYPED, event -> keyTyped(event));
		focusPane.addEventHandler(KeyEvent.KEY_PRESSED, event -> keyPressed(event));
		focusPane.addEventHandler(KeyEvent.KEY_RELEASED, event -> keyReleased(event));
	}

	/**
	 * Forwards key typed event notification to current tool instance.
	 * 
	 * @param event description of the key typed event.
	 */
	public void keyTyped(KeyEvent event) {
		// Key events go through the same executor as mouse events, so the tool gets them in
		// arrival order.
		mouseEventExecutor.execute(() -> tool.keyTyped(event));
	}

	/**
	 * Forwards key pressed event notification to current tool instance.
	 * 
	 * @param event description of the key pressed event.
	 */
	public void keyPressed(KeyEvent event) {
		mouseEventExecutor.execute(() -> tool.keyPressed(event));
	}

	/**
	 * Forwards key released event notification to current tool instance.
	 * 
	 * @param event description of the key released event.
	 */
	public void keyReleased(KeyEvent event) {
		// key releases inside text fields are not forwarded to the tool
		if (!(event.getTarget() instanceof TextField)) {
			mouseEventExecutor.execute(() -> tool.keyReleased(event));
		}
	}

	/**
	 * Forwards click events to tool implementation. Check is done based on the event coordinates if filter accepts the
	 * point.
	 * 
	 * @param mapViewer - pane the event coordinates relate to. Must not be null.
	 * @param mouseEvent description of the mouse event that occurred on this tool context.
	 */
	public void mouseClicked(Pane mapViewer, MouseEvent mouseEvent) {
		// The wrapper is built on the calling thread; the validity check runs later on the
		// executor, against the tool active at that moment.
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(mapViewer, mouseEvent);
		mouseEventExecutor.execute(() -> {
			if (hasValidPosition(mouse)) {
				tool.mouseClicked(mouse);
			}
		});
	}

	/**
	 * Forwards press events to tool implementation. Check is done based on the event coordinates if filter accepts the
	 * point. Activates tracking of mouse events. Related events are accepted until mouse button is released.
	 * 
	 * @param pane Jfx implementation of map viewer
	 * @param event pointer events data.
	 */
	public void mousePressed(Pane pane, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(pane, event);
		mouseEventExecutor.execute(() -> {
			if (hasValidPosition(mouse)) {
				// Marks the button as tracked before the tool sees the press, so drags and the
				// release that follow are forwarded.
				mousePressedAtValidPoint.add(event.getButton());
				tool.mousePressed(mouse);
				lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
			} else {
				// A press outside clears tracking left over from an earlier valid press of the
				// same button.
				mousePressedAtValidPoint.remove(event.getButton());
				tool.mouseClickedOutsideToolContext(mouse);
			}
		});
	}

	/**
	 * Forwards mouse release events to tool if tracking phase for this mouse button is active. Tracking phase is activated
	 * if mouse pressed event was received on valid area.
	 * 
	 * @param mapViewer Jfx implementation of map viewer.
	 * @param event pointer events data.
	 */
	public void mouseReleased(Pane mapViewer, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(mapViewer, event);
		mouseEventExecutor.execute(() -> {
			// A release is forwarded only if the press started in the valid area.
			if (mousePressedAtValidPoint.contains(event.getButton())) {
				if (hasValidPosition(mouse)) {
					tool.mouseReleased(mouse);
				} else if (lastKnownPointIsValid(event.getButton())) {
					final com.sellenia.ui.event.MouseEvent mouse2 = createWrapperWithLastValidPoint(mapViewer, event);
					tool.mouseReleased(mouse2);
				}
			}
			// Runs for every release, tracked or not.
			lastKnownValidPoint.remove(event.getButton());
		});
	}

	/**
	 * Forwards mouse enter event to tool if filter accepts the position.
	 * 
	 * @param pane Jfx implementation of map viewer
	 * @param event - represents event of entering onto component.
	 */
	public void mouseEntered(Pane pane, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(pane, event);
		mouseEventExecutor.execute(() -> {
			// Ignored if a move or drag has already sent the tool an enter.
			if (hasValidPosition(mouse) && !mouseInsideMapArea) {
				tool.mouseEntered(mouse);
				mouseInsideMapArea = true;
			}
		});
	}

	/**
	 * Forwards mouse exit event to tool if the mouse was inside the map area, regardless of the position.
	 */
	public void mouseExited(Pane pane, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(pane, event);
		mouseEventExecutor.execute(() -> {
			// Sent regardless of position so that every enter gets an exit.
			if (mouseInsideMapArea) {
				tool.mouseExited(mouse);
				mouseInsideMapArea = false;
			}
		});
	}

	/**
	 * Simulates exiting and reentering to component if filter does not accept the position. Forwards only events which are
	 * within valid area for the active filter.
	 * 
	 * @param pane Jfx implementation of map viewer
	 * @param event - event data for the mouse event type.
	 */
	public void mouseDragged(Pane pane, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(pane, event);
		mouseEventExecutor.execute(() -> {
			// Drags use the filter directly, so the crop tool's own position check does not apply
			// here.
			if (mousePressedAtValidPoint.contains(event.getButton()) && filter.accepts(mouse)) {
				if (!mouseInsideMapArea) {
					tool.mouseEntered(mouse);
					mouseInsideMapArea = true;
				}
				tool.mouseDragged(mouse);
				lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
			} else {
				// A drag outside is not forwarded and the last accepted point is kept for the
				// release.
				if (mouseInsideMapArea) {
					tool.mouseExited(mouse);
					mouseInsideMapArea = false;
				}
			}
		});
	}

	/**
	 * Simulates entering to component if filter accepts the position and exiting if it is not within valid area. Forwards
	 * only valid events for the active filter.
	 * 
	 * @param pane Jfx implementation of map viewer
	 * @param event pointer events data.
	 */
	public void mouseMoved(Pane pane, MouseEvent event) {
		final com.sellenia.ui.event.MouseEvent mouse = createWrapper(pane, event);
		mouseEventExecutor.execute(() -> {
			if (hasValidPosition(mouse)) {
				if (!mouseInsideMapArea) {
					tool.mouseEntered(mouse);
					mouseInsideMapArea = true;
				}

				tool.mouseMoved(mouse);
				// Buttonless moves are reported by JavaFX as MouseButton.NONE, so this entry does
				// not change the release point of a pressed button.
				lastKnownValidPoint.put(event.getButton(), new Point2D(event.getX(), event.getY()));
			} else {
				if (mouseInsideMapArea) {
					tool.mouseExited(mouse);
					mouseInsideMapArea = false;
				}
			}
		});
	}

	/**
	 * Switches tool implementation which responds for mouse and keyboard events from now on.
	 * 
	 * @param tool is the new implementation which will receive the events. Cannot be null.
	 */
	public void setTool(final Tool tool) {
		if (tool == null) {
			throw new IllegalArgumentException("tool null");
		}
		// Reselecting an equal tool does nothing and does not ask it for permission to deactivate.
		if (this.tool != null && this.tool.equals(tool)) {
			return;
		}
		runIfAllowed(createToolSwitchCommand(tool));
	}

	private void runIfAllowed(Runnable command) {
		// The current tool may answer later or not at all; the switch only runs if it answers
		// true.
		tool.allowsDeactivating(allowed -> {
			if (allowed) {
				// The switch runs on the executor and replaces whichever tool is current when it
				// runs.
				mouseEventExecutor.execute(command);
			}
		});
	}

	private Runnable createToolSwitchCommand(final Tool newTool) {
		return () -> {
			// The old tool is deactivated before the field changes, so it never receives events
			// after deactivation.
			tool.deactivate();
			tool = newTool;
			tool.activate();

			// The cursor is set before listening, so a tool whose cursor never changes still shows
			// its cursor.
			cursor.set(tool.getCursor());
			tool.getCursorObservable().addListener(toolCursorListener);

			// finally notify all interested parts that the tool has been changed:
			for (UpdateListener activeToolListener : activeToolUpdateListenerList) {
				activeToolListener.stateUpdated();
			}
			LOG.debug("Tool selected: " + newTool.getName());
		};
	}

	/**
	 * For listening to cursor changes of the active tool.
	 * 
	 * @return active tool cursor observable
	 */
	public ObservableValue<Cursor> getCursorObservable() {
		return cursor;
	}

	/**
	 * @return selected tool's cursor
	 */
	public Cursor getCursor() {
		return cursor.get();
	}

	/**
	 * Gives the selected tool.
	 * 
	 * @return current tool in this tool context.
	 */
	public Tool getTool() {
		return tool;
	}

	/**
	 * Registers a listener which is executed whenever current tool is changed.
	 * 
	 * @param listener which is executed when tool is changed.
	 */
	public void addActiveToolUpdateListener(UpdateListener listener) {
		activeToolUpdateListenerList.add(listener);
	}

	private com.sellenia.ui.event.MouseEvent createWrapper(Pane mapViewer, MouseEvent mouseEvent) {
		return createWrapper(mapViewer, mouseEvent, mouseEvent.getX(), mouseEvent.getY());
	}

	private com.sellenia.ui.event.MouseEvent createWrapper(Pane mapViewer, MouseEvent mouseEvent, double x, double y) {
		final Point mapViewCoordinate = Point.create(x, y);
		return new com.sellenia.ui.event.MouseEvent(mapViewer, mouseEvent, mapViewCoordinate, popupMenuBuilder);
	}

	/**
	 * Requires a stored point for the button; callers check lastKnownPointIsValid first.
	 */
	protected com.sellenia.ui.event.MouseEvent createWrapperWithLastValidPoint(Pane mapViewer, MouseEvent mouseEvent) {
		Point2D lastValidPoint = lastKnownValidPoint.get(mouseEvent.getButton());
		return createWrapper(mapViewer, mouseEvent, lastValidPoint.getX(), lastValidPoint.getY());
	}

	/**
	 * Tells if the given tool is the active one.
	 * 
	 * @param tool which is candidate for being equal with current active tool.
	 * @return true if tool implementation passed as parameter equals the currently selected one.
	 */
	public boolean isToolAction(Tool tool) {
		// Uses the same equality as the duplicate check in setTool.
		return this.tool.equals(tool);
	}

	private boolean lastKnownPointIsValid(MouseButton button) {
		return lastKnownValidPoint.containsKey(button);
	}

	private boolean hasValidPosition(com.sellenia.ui.event.MouseEvent mouse) {
		// The crop tool decides validity itself instead of the filter for clicks, presses,
		// releases, enters and moves.
		if (this.tool instanceof CropTool) {
			return ((CropTool) this.tool).hasValidPosition(mouse);
		} else {
			return filter.accepts(mouse);
		}
	}
}
