/*
 * Hosts the map layers in a clipped StackPane and turns keyboard, mouse, wheel, trackpad and touch
 * input into pans and zooms on the map's transform model. Pans and zooms keep a world-space anchor
 * (dragPoint, or mouseDragPoint for space-drag) and move the view so that anchor stays under the
 * pointer. The flags scrolling and zooming mark an active gesture, during which other input is
 * consumed. On macOS scrolling pans and pinching zooms; elsewhere the wheel zooms and direct or
 * Ctrl-held scrolls pan. Layers can supply suppressors that exempt mouse events from this
 * handling, and drops from the access point list get their drop position stored in the dragboard.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.control.Spinner;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.input.ZoomEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class JfxLayeredView
{
	public static final String MAP_VIEW_CSS_RESOURCE_PATH = "/com/sellenia/sitesurvey/ui/map/jfx/map-view.css";
	public static final String MAP_VIEW_STYLE_CLASS = "map-root";

	/**
	 * Distance handed to panView for one arrow key press.
	 */
	private static final int ARROW_KEY_SCROLL_FACTOR = 50;

	private final MapModel mapModel;
	private final MapTransformModel mapTransformModel;

	private final StackPane root;

	private final ReadOnlyObjectWrapper<Cursor> defaultCursor = new ReadOnlyObjectWrapper<>(Cursor.DEFAULT);

	private final List<MouseEventSuppressor> mouseEventSuppressors = new ArrayList<>();

	private boolean isSpaceDown = false;
	private boolean scrolling = false;
	private boolean zooming = false;
	private boolean enableScrolling = false;

	/**
	 * Last pointer position mapped through the view-to-world transform.
	 */
	private Point2D currentMousePoint;
	/**
	 * World-space anchor for space-bar panning; non-null only while space is held.
	 */
	private Point2D mouseDragPoint;

	/**
	 * World-space anchor taken at press, scroll start or zoom start; cleared when the gesture
	 * ends.
	 */
	private Point2D dragPoint = null;

	public JfxLayeredView(final MapModel mapModel)
	{
		this.mapModel = mapModel;
		this.mapTransformModel = mapModel.getMapTransformModel();

		this.root = new StackPane();
		this.root.getStylesheets().add(MAP_VIEW_CSS_RESOURCE_PATH);
		this.root.getStyleClass().add(MAP_VIEW_STYLE_CLASS);

		// Both width and height changes schedule the same named task with a 100 ms delay, which
		// reads the current size when it runs.
		final ChangeListener<Number> listener = (observable, oldValue, newValue) ->
			DefaultUiScheduler.getJfxInstance().schedule(
				"JfxLayeredView.resize",
				() -> mapTransformModel.setViewSize(new Dimension2D(root.getWidth(), root.getHeight())),
				100L);

		root.widthProperty().addListener(listener);
		root.heightProperty().addListener(listener);

		// The clip is rebuilt at once on every size change so children cannot draw past the root's
		// bounds.
		root.widthProperty().addListener((observable, oldValue, newValue) -> {
			root.setClip(new Rectangle(root.getWidth(), root.getHeight()));
		});
		root.heightProperty().addListener((observable, oldValue, newValue) -> {
			root.setClip(new Rectangle(root.getWidth(), root.getHeight()));
		});

		addSceneListeners();

		registerEventListeners();

		enableDragAndDropFromApList();
	}

	/**
	 * Panning changes which world point lies under the pointer, so currentMousePoint is recomputed
	 * afterwards.
	 */
	private void panViewByEvent(Point2D mousePoint, double dx, double dy)
	{
		panView(dx, dy);
		if (mousePoint != null) {
			this.currentMousePoint = mapTransformModel.getViewToWorldTransform().transform(mousePoint);
		}
	}

	private void panView(double dx, double dy)
	{
		mapTransformModel.appendViewToWorld(new Translate(dx, dy));
	}

	private void zoomByMouseWheel(double delta, double x, double y)
	{
		// Negative delta zooms out by 10 percent, positive zooms in by 10 percent; callers never
		// pass zero.
		double factor = delta < 0 ? 0.90 : 1.10;
		zoom(factor, x, y);
	}

	/**
	 * Callers pass x and y already mapped to world coordinates, so the scale pivots on the world
	 * point under the pointer and that point keeps its place on screen.
	 */
	private void zoom(double factor, double x, double y)
	{
		mapTransformModel.appendWorldToView(new Scale(factor, factor, x, y));
	}

	private void addSceneListeners()
	{
		// Keyboard events
		EventHandler<KeyEvent> keyPressStartHandler = ke -> {
			// Installed as scene filters, so these run before the focused node sees the key.
			if (ShortcutKeyUtility.keyboardShortcutsDisabledBy(ke.getTarget())) {
				return;
			}
			// While a gesture is active every key press is swallowed.
			if (zooming || scrolling) {
				ke.consume();
			}
			else if (ke.getCode().equals(KeyCode.SPACE) && mouseDragPoint == null) {
				// Without a usable pointer position the root's centre is taken instead.
				if (currentMousePoint == null || Double.isNaN(currentMousePoint.getX()) || Double.isNaN(currentMousePoint.getY())) {
					this.currentMousePoint = new Point2D(root.getWidth() / 2.0, root.getHeight() / 2.0);
				}
				this.mouseDragPoint = currentMousePoint;
				this.isSpaceDown = true;
				ke.consume();
			}
			else if (isArrowKeyEventForScrolling(ke)) {
				if (ke.getCode().equals(KeyCode.RIGHT)) {
					panView(ARROW_KEY_SCROLL_FACTOR, 0);
					ke.consume();
				}
				else if (ke.getCode().equals(KeyCode.LEFT)) {
					panView(-ARROW_KEY_SCROLL_FACTOR, 0);
					ke.consume();
				}
				else if (ke.getCode().equals(KeyCode.UP)) {
					panView(0, -ARROW_KEY_SCROLL_FACTOR);
					ke.consume();
				}
				else if (ke.getCode().equals(KeyCode.DOWN)) {
					panView(0, ARROW_KEY_SCROLL_FACTOR);
					ke.consume();
				}
			}
		};
		EventHandler<KeyEvent> keyReleaseStartHandler = ke -> {
			if (ke.getCode().equals(KeyCode.SPACE)) {
				this.isSpaceDown = false;
				this.mouseDragPoint = null;
			}
		};
		// The filters follow the root between scenes so the old scene stops getting them.
		this.root.sceneProperty().addListener((observable, oldScene, newScene) -> {
			if (oldScene != null) {
				oldScene.removeEventFilter(KeyEvent.KEY_PRESSED, keyPressStartHandler);
				oldScene.removeEventFilter(KeyEvent.KEY_RELEASED, keyReleaseStartHandler);
			}
			if (newScene != null) {
				newScene.addEventFilter(KeyEvent.KEY_PRESSED, keyPressStartHandler);
				newScene.addEventFilter(KeyEvent.KEY_RELEASED, keyReleaseStartHandler);
			}
		});
	}

	private boolean isArrowKeyEventForScrolling(KeyEvent keyEvent)
	{
		// Arrow keys aimed at a Spinner, or pressed with Ctrl or Cmd, are left for other handlers.
		return !(keyEvent.getTarget() instanceof Spinner<?>) && !ShortcutKeyUtility.isCtrlOrCmdKeyDown(keyEvent);
	}

	private void enableDragAndDropFromApList() {
		this.root.setOnDragOver(event -> {
			event.acceptTransferModes(TransferMode.MOVE);
			event.consume();
    });
		// The dragboard's content is replaced by the drop position in root coordinates under the
		// access point format.
		this.root.setOnDragDropped(event -> {
		  Dragboard dragboard = event.getDragboard();
      ClipboardContent clipboardContent = new ClipboardContent();
      com.sellenia.geometry2d.Point2D point = new com.sellenia.geometry2d.Point2D(event.getX(), event.getY());
		  clipboardContent.put(AccessPointBox.apDragAndDropDataFormat, point);
		  dragboard.setContent(clipboardContent);
		  event.setDropCompleted(true);
		  event.consume();
		});
	}

	public void enableScrolling(boolean enableScrolling)
	{
		this.enableScrolling = enableScrolling;
	}

	private void registerEventListeners()
	{
		this.root.addEventFilter(MouseEvent.MOUSE_CLICKED, event -> {
			root.requestFocus();
		});

		if(OS.isMacOS()) {
			// Deltas are scaled by 0.25, then any nonzero value smaller than 1 in magnitude is
			// pushed out to plus or minus 1, so small trackpad moves still pan: deltaY 2.0 gives
			// 0.5, which becomes 1.0; deltaY 8.0 gives 2.0 unchanged.
			this.root.addEventFilter(ScrollEvent.SCROLL, se -> {
				double MULTIPLIER = 0.25;
				double deltaX = se.getDeltaX() * MULTIPLIER;
				double deltaY = se.getDeltaY() * MULTIPLIER;

				if (deltaX > -1.0 && deltaX < 0.0) {
					deltaX = -1.0;
				} else if (deltaX > 0.0 && deltaX < 1.0) {
					deltaX = 1.0;
				}

				if (deltaY > -1.0 && deltaY < 0.0) {
					deltaY = -1.0;
				} else if (deltaY > 0.0 && deltaY < 1.0) {
					deltaY = 1.0;
				}
				panViewByEvent(new Point2D(se.getX(), se.getY()), -deltaX, -deltaY);
				se.consume();
			});
			this.root.addEventHandler(ZoomEvent.ZOOM, de -> {
				Point2D transform = mapTransformModel.getViewToWorldTransform().transform(new Point2D(de.getX(), de.getY()));
				zoom(de.getZoomFactor(), transform.getX(), transform.getY());
			});
		} else {
			this.root.addEventFilter(ScrollEvent.SCROLL_STARTED, se -> {
				this.scrolling = true;
				this.dragPoint = mapTransformModel.getViewToWorldTransform().transform(new Point2D(se.getX(), se.getY()));
				se.consume();
			});
			this.root.addEventFilter(ScrollEvent.SCROLL, se -> {
				// Direct (touch) scrolls pan only when allowed; other scrolls with vertical motion
				// zoom, and inertia events are ignored.
				if(se.isDirect()) {
					if(allowScroll(se) && dragPoint != null) {
						final Point2D pos = new Point2D(se.getX(), se.getY());
						// Offset from the pointer to where the anchor now appears: anchor shown at
						// (120, 80) with the pointer at (100, 100) pans by (20, -20), which brings
						// the anchor back under the pointer.
						final Point2D dragPoint2 = mapTransformModel.getWorldToViewTransform().transform(dragPoint).subtract(pos);
						panViewByEvent(pos, dragPoint2.getX(), dragPoint2.getY());
						se.consume();
					}
				} else {
					if(se.getDeltaY() != 0 && !se.isInertia()) {
						final Point2D transform = mapTransformModel.getViewToWorldTransform().transform(new Point2D(se.getX(), se.getY()));
						zoomByMouseWheel(se.getDeltaY(), transform.getX(), transform.getY());
						se.consume();
					}
				}
			});
			this.root.addEventFilter(ScrollEvent.SCROLL_FINISHED, se -> {
				this.scrolling = false;
				// A pinch still in progress needs dragPoint, so it is kept until ZOOM_FINISHED.
				if (!zooming) {
					this.dragPoint = null;
				}
				se.consume();
			});

			root.addEventFilter(ZoomEvent.ZOOM_STARTED, de -> {
				zooming = true;
				dragPoint = mapTransformModel.getViewToWorldTransform().transform(new Point2D(de.getX(), de.getY()));
				de.consume();
			});
			root.addEventFilter(ZoomEvent.ZOOM, de -> {
				if(!de.isInertia()) {
					// The pivot is taken before the pan, then the pan realigns the start anchor
					// and the scale is applied; dragPoint must have been set by ZOOM_STARTED.
					final Point2D transform = mapTransformModel.getViewToWorldTransform().transform(new Point2D(de.getX(), de.getY()));
					Point2D dragPoint2 = mapTransformModel.getWorldToViewTransform().transform(dragPoint).subtract(new Point2D(de.getX(), de.getY()));
					panView(dragPoint2.getX(), dragPoint2.getY());
					zoom(de.getZoomFactor(), transform.getX(), transform.getY());
					de.consume();
				}
			});
			root.addEventFilter(ZoomEvent.ZOOM_FINISHED, de -> {
				zooming = false;
				dragPoint = null;
				de.consume();
			});
		}

		this.root.addEventFilter(MouseEvent.MOUSE_PRESSED, me -> {
			// A suppressed event bypasses all pan handling and passes on untouched.
			if (shouldBeSuppressed(me)) {
				return;
			}
			if(zooming) {
				me.consume();
			}
			else if (allowScroll(me)) {
				this.dragPoint = mapTransformModel.getViewToWorldTransform().transform(new Point2D(me.getX(), me.getY()));
				// With scrolling mode off only the middle button gets here, and its press is
				// consumed; with it on, the press also reaches the layers.
				if (!enableScrolling) {
					me.consume();
				}
			}
		});
		this.root.addEventFilter(MouseEvent.MOUSE_MOVED, me -> {
			if (shouldBeSuppressed(me)) {
				return;
			}
			Point2D mousePoint = new Point2D(me.getX(), me.getY());
			currentMousePoint = mapTransformModel.getViewToWorldTransform().transform(mousePoint);
			if(zooming || scrolling) {
				me.consume();
			} else {
				// Space-drag panning: the anchor taken at space press is kept under the pointer as
				// it moves.
				if(isSpaceDown && mouseDragPoint != null) {
					Point2D dragPoint2 = mapTransformModel.getWorldToViewTransform().transform(mouseDragPoint).subtract(mousePoint);
					panView(dragPoint2.getX(), dragPoint2.getY());
					if (!enableScrolling) {
						me.consume();
					}
				}
			}
		});
		this.root.addEventFilter(MouseEvent.MOUSE_RELEASED, me -> {
			if (shouldBeSuppressed(me)) {
				return;
			}
			if(zooming || scrolling) {
				me.consume();
			}
		});
		this.root.addEventFilter(MouseEvent.MOUSE_DRAGGED, me -> {
			if (shouldBeSuppressed(me)) {
				return;
			}
			if(zooming) {
				me.consume();
			} else if (allowScroll(me) && !me.isSynthesized() && dragPoint != null) {
				Point2D dragPoint2 = mapTransformModel.getWorldToViewTransform().transform(dragPoint)
				.subtract(new Point2D(me.getX(), me.getY()));
				panView(dragPoint2.getX(), dragPoint2.getY());
				if (!enableScrolling) {
					me.consume();
				}
			}
		});
	}

	private boolean allowScroll(MouseEvent me) {
		// The middle button always pans; the primary button pans only in scrolling mode.
		return me.isMiddleButtonDown() || (me.isPrimaryButtonDown() && enableScrolling);
	}

	private boolean allowScroll(ScrollEvent se) {
		// Scroll events pan when scrolling mode is on or Ctrl is held.
		return enableScrolling || se.isControlDown();
	}

	public void addLayer(Layer newLayer)
	{
		// StackPane draws later children on top, so each added layer covers the earlier ones.
		this.root.getChildren().add(newLayer.getNode());
		if(newLayer.getMouseEventSuppressor().isPresent()) {
			this.mouseEventSuppressors.add(newLayer.getMouseEventSuppressor().get());
		}
	}

	public Pane getRoot()
	{
		return root;
	}

	public ReadOnlyObjectProperty<Cursor> defaultCursorProperty()
	{
		return this.defaultCursor.getReadOnlyProperty();
	}

	public void setDefaultCursor(Cursor cursor)
	{
		// Both the exposed property and the root's actual cursor are updated.
		this.defaultCursor.set(cursor);
		this.root.setCursor(cursor);
	}

	public MapModel getMapModel()
	{
		return mapModel;
	}

	private boolean shouldBeSuppressed(MouseEvent event)
	{
		// True as soon as any suppressor claims the event; with no suppressors nothing is
		// suppressed.
		for (MouseEventSuppressor suppressor : this.mouseEventSuppressors) {
			if (suppressor.shouldSuppressMouseEvent(event)) {
				return true;
			}
		}
		return false;
	}


}
