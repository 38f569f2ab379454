/*
 * Hosts map layers in a clipped StackPane and turns keyboard, mouse, scroll and gesture input into
 * pan and zoom updates on the map's transform model. Pans pass view-space offsets to
 * appendViewToWorld, and zooms pass a Scale around a world point to appendWorldToView. The
 * handlers share anchor fields: a world point captured when a press or gesture starts is mapped
 * back to view space on each later event, and the view pans by the gap between it and the pointer.
 * Layers may register suppressors that make the mouse filters step aside.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.util.MacImageCursorWorkaround;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Dimension2D;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Spinner;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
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

import org.controlsfx.control.action.ActionUtils;
import org.controlsfx.control.action.ActionUtils.ActionTextBehavior;

public class JfxLayeredView {

    public static final String MAP_VIEW_CSS_RESOURCE_PATH = "/com/sellenia/ui/javafx/stylesheets/map.css";
    public static final String MAP_VIEW_STYLE_CLASS = "map-root";

    /**
     * Pixels panned per arrow-key press; RIGHT pans by +50 on x and UP by -50 on y.
     */
    private static final int ARROW_KEY_SCROLL_FACTOR = 50;

    /**
     * Delay handed to the UI scheduler before the new root size is pushed to the transform model.
     */
    public static final int RESIZE_DELAY_MS = 100;

    private final MapModel mapModel;
    private final MapTransformModel mapTransformModel;

    private final StackPane root;
    /**
     * Holds the cursor last set through setDefaultCursor and is exposed read-only to callers.
     */
    private final ReadOnlyObjectWrapper<Cursor> defaultCursor = new ReadOnlyObjectWrapper<>(Cursor.DEFAULT);
    /**
     * Filled by addLayer in insertion order; if any one of them returns true, the mouse filters
     * return without acting.
     */
    private final List<MouseEventSuppressor> mouseEventSuppressors = new ArrayList<>();

    /**
     * True between a SPACE press and its release; mouse moves pan the view only while this holds
     * and mouseDragPoint is set.
     */
    private boolean isSpaceDown = false;
    /**
     * The gesture START filters set scrolling and zooming, and the FINISHED filters clear them;
     * only the non-macOS branch touches them, and while they are true, mouse and key handling is
     * blocked.
     */
    private boolean scrolling = false;
    private boolean zooming = false;
    private boolean enableScrolling = false; // pan with the primary button and scroll without Ctrl (set by enableScrolling())

    /**
     * Last pointer position in world coordinates, refreshed by MOUSE_MOVED and by panViewByEvent;
     * a SPACE press anchors here.
     */
    private Point2D currentMousePoint;
    /**
     * World anchor of the current space-drag, or null when none is active.
     */
    private Point2D mouseDragPoint;
    /**
     * World-space anchor shared by mouse drags, direct scroll gestures and zoom gestures; null
     * until a press or gesture start records one.
     */
    private Point2D dragPoint = null;

    public JfxLayeredView(MapModel mapModel) {

        this.mapModel = mapModel;
        this.mapTransformModel = mapModel.getMapTransformModel();

        root = new StackPane();
        root.getStylesheets().add(MAP_VIEW_CSS_RESOURCE_PATH);
        root.getStyleClass().add(MAP_VIEW_STYLE_CLASS);

        // Update viewsize if the layered pane dimension changes
        ChangeListener<Number> resizeListener = (observable, oldValue, newValue) ->
            DefaultUiScheduler.getJfxInstance().schedule("JfxLayeredView.resize",
                () -> mapTransformModel.setViewSize(new Dimension2D(root.getWidth(), root.getHeight())),
                RESIZE_DELAY_MS);

        // Width and height changes both hand a size update to the scheduler under one fixed key
        // with a RESIZE_DELAY_MS delay instead of setting it directly; the task reads the root
        // size when it runs, not the size at the moment of the change.
        root.widthProperty().addListener(resizeListener);
        root.heightProperty().addListener(resizeListener);

        // Clip the layers to the bounds of the root
        root.widthProperty().addListener((observable, oldValue, newValue) -> root.setClip(new Rectangle(root.getWidth(), root.getHeight())));
        // The clip is rebuilt on every size change without delay, so layer content beyond the
        // root's bounds stays hidden even before the transform model learns the new size.
        root.heightProperty().addListener((observable, oldValue, newValue) -> root.setClip(new Rectangle(root.getWidth(), root.getHeight())));

        // Key filters attach to whichever scene the root joins, while mouse, scroll and gesture
        // filters go on the root itself.
        addSceneListeners();
        registerEventListeners();
        enableDragAndDropFromApList();
    }

    /**
     * Pans like panView, then re-derives currentMousePoint from the given view position through
     * the updated view-to-world transform, so a later SPACE press anchors at the world point now
     * under the pointer; a null position skips that step.
     */
    private void panViewByEvent(Point2D currentViewPosition, double dx, double dy) {
        panView(dx, dy);
        if (currentViewPosition != null) {
            currentMousePoint = this.mapTransformModel.getViewToWorldTransform().transform(currentViewPosition);
        }
    }

    /**
     * Appends a view-space translation to the model, passing dx and dy unchanged as the Translate
     * offsets.
     */
    private void panView(double dx, double dy) {
        this.mapTransformModel.appendViewToWorld(
            new Translate(
                dx,
                dy));
    }

    /**
     * Maps wheel direction to a fixed step: a negative delta gives factor 0.9, and zero or
     * positive gives 1.1; the SCROLL filter already drops zero deltas.
     */
    private void zoomByMouseWheel(double scrollDelta, double x, double y) {
        final double scale;
        if (scrollDelta < 0) {
            scale = 0.9;
        } else {
            scale = 1.1;
        }
        zoom(scale, x, y);
    }

    /**
     * Appends a uniform Scale pivoted at (x, y) to the world-to-view transform; every caller
     * passes a world-coordinate pivot.
     */
    private void zoom(double scale, double x, double y) {
        this.mapTransformModel.appendWorldToView(new Scale(scale, scale, x, y));
    }

    /**
     * Builds the key press and release handlers and keeps them installed as event filters on the
     * root's current scene, so they run before any node in that scene sees the key.
     */
    private void addSceneListeners() {
        // Register scene listeners for key presses

        EventHandler<? super Event> onKeyPressed = e -> {
            KeyEvent keyEvent = (KeyEvent) e;
            // Everything is skipped when ShortcutKeyUtility reports that the event target disables
            // keyboard shortcuts.
            if (! ShortcutKeyUtility.keyboardShortcutsDisabledBy(keyEvent.getTarget())) {
                if (zooming || scrolling) {
                    // keys are swallowed while zooming or scrolling
                    keyEvent.consume();
                }
                else {
                    if (keyEvent.getCode().equals(KeyCode.SPACE)) {
                        // start a space-drag at the current mouse position
                        if (mouseDragPoint == null) {
                            // Falls back to the root's centre when no finite pointer position is
                            // known, e.g. an 800x600 root gives (400, 300).
                            if (currentMousePoint == null ||
                                Double.isNaN(currentMousePoint.getX()) ||
                                Double.isNaN(currentMousePoint.getY())) {
                                currentMousePoint = new Point2D(root.getWidth() / 2, root.getHeight() / 2);
                            }
                            // Because of the null check above, auto-repeated SPACE presses keep
                            // the first anchor instead of moving it.
                            mouseDragPoint = currentMousePoint;
                            isSpaceDown = true;
                        }
                    } else if (isArrowKeyEventForScrolling(keyEvent)) {
                        // Each arrow press pans by ARROW_KEY_SCROLL_FACTOR and is consumed; other
                        // keys pass through untouched.
                        if (keyEvent.getCode().equals(KeyCode.RIGHT)) {
                            panView(ARROW_KEY_SCROLL_FACTOR, 0);
                            keyEvent.consume();
                        } else if (keyEvent.getCode().equals(KeyCode.LEFT)) {
                            panView(-ARROW_KEY_SCROLL_FACTOR, 0);
                            keyEvent.consume();
                        } else if (keyEvent.getCode().equals(KeyCode.UP)) {
                            panView(0, -ARROW_KEY_SCROLL_FACTOR);
                            keyEvent.consume();
                        } else if (keyEvent.getCode().equals(KeyCode.DOWN)) {
                            panView(0, ARROW_KEY_SCROLL_FACTOR);
                            keyEvent.consume();
                        }
                    }
                }
            }
        };

        EventHandler<? super Event> onKeyReleased = e -> {
            KeyEvent keyEvent = (KeyEvent) e;
            // Release ends the space-drag without the shortcut and gesture checks that the press
            // handler applies.
            if (keyEvent.getCode().equals(KeyCode.SPACE)) {
                isSpaceDown = false;
                mouseDragPoint = null; // end drag
            }
        };

        // Removing the filters from the old scene keeps a root moved between scenes from reacting
        // to keys in both.
        root.sceneProperty().addListener((ChangeListener<Scene>) (observable, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.removeEventFilter(KeyEvent.KEY_PRESSED, onKeyPressed);
                oldValue.removeEventFilter(KeyEvent.KEY_RELEASED, onKeyReleased);
            }

            if (newValue != null) {
                newValue.addEventFilter(KeyEvent.KEY_PRESSED, onKeyPressed);
                newValue.addEventFilter(KeyEvent.KEY_RELEASED, onKeyReleased);
            }
        });
    }

    /**
     * Arrow keys pan only when they are not aimed at a Spinner and Ctrl or Cmd is not held.
     */
    private boolean isArrowKeyEventForScrolling(KeyEvent keyEvent) {
        return !(keyEvent.getTarget() instanceof Spinner<?>) && !ShortcutKeyUtility.isCtrlOrCmdKeyDown(keyEvent);
    }

    private void enableDragAndDropFromApList() {
        // accept drops from the AP list and put the drop location on the dragboard
        root.setOnDragOver(event -> {
            event.acceptTransferModes(TransferMode.MOVE);
            event.consume();
        });

        root.setOnDragDropped(event -> {
            Dragboard dragboard = event.getDragboard();

            ClipboardContent content = new ClipboardContent();
            // The stored point is the drop position in the root's local coordinates, not in world
            // coordinates.
            content.put(AccessPointBox.apDragAndDropDataFormat,
                        new com.sellenia.geometry2d.Point2D(event.getX(), event.getY()));
            dragboard.setContent(content);

            event.setDropCompleted(true);
            event.consume();
        });
    }

    /**
     * Is scrolling with mouse buttons enabled? Default is false.
     *
     * @param enable if set to {@code true}, the map is panned with the left
     *               or middle button, and scroll gestures pan without <code>Ctrl</code>.
     *               For {@code false}, only the middle button or <code>Ctrl-</code>scroll pans.
     */
    public void enableScrolling(boolean enable) {
        this.enableScrolling = enable;
    }

    /**
     * Installs every mouse, scroll and gesture filter on the root: macOS gets a pan-on-scroll and
     * pinch-zoom pair, other platforms get wheel zoom plus a gesture state machine, and both share
     * the mouse filters.
     */
    private void registerEventListeners() {

        // Any press gives the root focus before suppressors or gesture state are checked.
        root.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> root.requestFocus());

        if (OS.isMacOS()) {
            // Scales trackpad deltas down to a quarter: a delta of 3 becomes 0.75 and is then
            // raised to 1.0, while 0 stays 0.
            final double SCROLL_FACTOR = 0.25;
            root.addEventFilter(ScrollEvent.SCROLL, scrollEvent -> {
                double deltaX = scrollEvent.getDeltaX() * SCROLL_FACTOR;
                double deltaY = scrollEvent.getDeltaY() * SCROLL_FACTOR;
                // ensure that small scroll deltas move the map by at least one pixel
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
                // pan opposite to the scroll delta
                panViewByEvent(
                    new Point2D(scrollEvent.getX(), scrollEvent.getY()),
                    -deltaX,
                    -deltaY);
                scrollEvent.consume();
            });
            // Registered as a handler rather than a filter, so it runs only if no node below
            // consumed the zoom; the factor is applied around the gesture point mapped to world
            // coordinates.
            root.addEventHandler(ZoomEvent.ZOOM, zoomEvent -> {
                Point2D zoomCenter = this.mapTransformModel.getViewToWorldTransform().transform(
                    new Point2D(zoomEvent.getX(), zoomEvent.getY()));
                zoom(zoomEvent.getZoomFactor(), zoomCenter.getX(), zoomCenter.getY());
            });

        } else {

            // Non-direct scroll events (mouse wheel) zoom the map; direct scroll
            // gestures pan it while scrolling is allowed. Zoom gestures pan and zoom
            // around the point where the gesture started.

            root.addEventFilter(ScrollEvent.SCROLL_STARTED, scrollStartedEvent -> {
                scrolling = true; // mouse handlers ignore events while scrolling
                // Records the world point under the gesture start, which direct SCROLL events then
                // keep under the fingers.
                dragPoint = this.mapTransformModel.getViewToWorldTransform().transform(
                    new Point2D(scrollStartedEvent.getX(), scrollStartedEvent.getY()));
                scrollStartedEvent.consume();
            });

            root.addEventFilter(ScrollEvent.SCROLL, scrollEvent -> {
                // Wheel-style events with a vertical delta zoom around the pointer's world
                // position; inertia events and purely horizontal ones are left unconsumed.
                if (!scrollEvent.isDirect()) {
                    if (scrollEvent.getDeltaY() != 0 && !scrollEvent.isInertia()) {
                        Point2D worldPosition = this.mapTransformModel.getViewToWorldTransform().transform(
                            new Point2D(scrollEvent.getX(), scrollEvent.getY()));
                        zoomByMouseWheel(scrollEvent.getDeltaY(), worldPosition.getX(), worldPosition.getY());
                        scrollEvent.consume();
                    }
                } else {
                    // Direct gestures pan only while enableScrolling is on or Ctrl is down, and
                    // only when an anchor exists.
                    if (allowScroll(scrollEvent)) {
                        if (dragPoint != null) {
                            // keep the drag point under the gesture position
                            Point2D currentViewPosition = new Point2D(scrollEvent.getX(), scrollEvent.getY());
                            // Example: the anchor now shows at view (150, 80) and the fingers are
                            // at (130, 80), so the delta (20, 0) goes to panViewByEvent.
                            Point2D delta = this.mapTransformModel.getWorldToViewTransform().transform(dragPoint).subtract(currentViewPosition);
                            panViewByEvent(currentViewPosition, delta.getX(), delta.getY());
                            scrollEvent.consume();
                        }
                    }
                }
            });

            root.addEventFilter(ScrollEvent.SCROLL_FINISHED, event -> {
                scrolling = false;
                // A zoom still in progress needs the shared anchor, so it is cleared here only
                // when no zoom is active.
                if (!zooming) {
                    dragPoint = null;
                }
                event.consume();
            });

            root.addEventFilter(ZoomEvent.ZOOM_STARTED, event -> {
                zooming = true;
                dragPoint = this.mapTransformModel.getViewToWorldTransform().transform(
                    new Point2D(event.getX(), event.getY()));
                event.consume();
            });

            root.addEventFilter(ZoomEvent.ZOOM, event -> {
                // Each non-inertia step first pans so the start anchor lines up with the current
                // gesture point, then scales around the world position computed before that pan;
                // this relies on ZOOM_STARTED having set dragPoint.
                if (!event.isInertia()) {
                    Point2D worldPosition = this.mapTransformModel.getViewToWorldTransform().transform(
                        new Point2D(event.getX(), event.getY()));
                    Point2D delta = this.mapTransformModel.getWorldToViewTransform().transform(dragPoint).subtract(
                        new Point2D(event.getX(), event.getY()));
                    panView(delta.getX(), delta.getY());
                    zoom(event.getZoomFactor(), worldPosition.getX(), worldPosition.getY());
                    event.consume();
                }
            });

            root.addEventFilter(ZoomEvent.ZOOM_FINISHED, event -> {
                zooming = false;
                dragPoint = null;
                event.consume();
            });
        }

        // This second press filter runs after the focus filter: a middle press, or a primary press
        // with enableScrolling, records the world anchor used by MOUSE_DRAGGED.
        root.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> {

            // Suppressed events return without being consumed, so they continue to the layers
            // untouched.
            if (shouldBeSuppressed(mouseEvent)) {
                return;
            }

            if (zooming) {
                // block mouse handling during gestures
                mouseEvent.consume();
            } else if (allowScroll(mouseEvent)) {
                dragPoint = this.mapTransformModel.getViewToWorldTransform().transform(
                    new Point2D(mouseEvent.getX(), mouseEvent.getY()));
                // With scrolling disabled only the middle button reaches this point, and consuming
                // the press keeps it from the layers; with scrolling enabled, the layers still see
                // it.
                if (! enableScrolling) {
                    mouseEvent.consume();
                }
            }
        });

        root.addEventFilter(MouseEvent.MOUSE_MOVED, mouseEvent -> {

            if (shouldBeSuppressed(mouseEvent)) {
                return;
            }

            Point2D mousePoint = new Point2D(mouseEvent.getX(), mouseEvent.getY());
            // The world position is refreshed before the gesture check, so a later SPACE press
            // anchors at the latest pointer position.
            currentMousePoint = this.mapTransformModel.getViewToWorldTransform().transform(mousePoint);

            if (zooming || scrolling) {
                // block mouse handling during gestures
                mouseEvent.consume();
            } else if (isSpaceDown && mouseDragPoint != null) {
                // Pans by the gap between where the space anchor now appears in view space and the
                // pointer, e.g. anchor at (200, 200) and pointer at (180, 210) gives (20, -10).
                Point2D delta = this.mapTransformModel.getWorldToViewTransform().transform(mouseDragPoint).subtract(mousePoint);
                panView(delta.getX(), delta.getY());
                if (! enableScrolling) {
                    mouseEvent.consume();
                }
            }
        });

        root.addEventFilter(MouseEvent.MOUSE_RELEASED, mouseEvent -> {

            if (shouldBeSuppressed(mouseEvent)) {
                return;
            }

            // Releases are blocked only during gestures and do not clear dragPoint, which keeps
            // its value until a new press or gesture replaces it.
            if (zooming || scrolling) {
                // block mouse handling during gestures
                mouseEvent.consume();
            }
        });

        root.addEventFilter(MouseEvent.MOUSE_DRAGGED, mouseEvent -> {

            if (shouldBeSuppressed(mouseEvent)) {
                return;
            }

            if (zooming) {
                // gobble mouse dragged events when zooming
                mouseEvent.consume();
            } else if (allowScroll(mouseEvent) && !mouseEvent.isSynthesized()) {
                // synthesized drags are left alone
                if (dragPoint != null) {
                    // Uses the same anchor arithmetic as the other drags; synthesized drags, which
                    // come from touch input, are left to the scroll gesture path.
                    Point2D delta = this.mapTransformModel.getWorldToViewTransform().transform(dragPoint).subtract(
                        new Point2D(mouseEvent.getX(), mouseEvent.getY()));
                    panView(delta.getX(), delta.getY());
                    if (! enableScrolling) {
                        mouseEvent.consume();
                    }
                }
            }
        });
    }

    /**
     * For mouse panning, the middle button always qualifies, and the primary button qualifies only
     * with enableScrolling.
     */
    private boolean allowScroll(MouseEvent mouseEvent) {
        return mouseEvent.isMiddleButtonDown() || (mouseEvent.isPrimaryButtonDown() && enableScrolling);
    }

    /**
     * Gesture panning is allowed whenever enableScrolling is on, and otherwise only while Ctrl is
     * held.
     */
    private boolean allowScroll(ScrollEvent scrollEvent) {
        return enableScrolling || scrollEvent.isControlDown();
    }

    /**
     * Stacks the layer's node above those added earlier and registers its suppressor when one is
     * present; getMouseEventSuppressor is called twice, once to test and once to fetch.
     */
    public void addLayer(Layer layer) {
        root.getChildren().add(layer.getNode());
        if (layer.getMouseEventSuppressor().isPresent()) {
            mouseEventSuppressors.add(layer.getMouseEventSuppressor().get());
        }
    }

    public Pane getRoot() {
        return root;
    }

    public ReadOnlyObjectProperty<Cursor> defaultCursorProperty() {
        return defaultCursor.getReadOnlyProperty();
    }

    /**
     * Stores the cursor for observers and applies it to the root through MacImageCursorWorkaround.
     */
    public void setDefaultCursor(Cursor cursor) {
        defaultCursor.set(cursor);
        MacImageCursorWorkaround.setCursor(root, cursor);
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    /**
     * Checks suppressors in registration order and stops at the first that returns true; with none
     * registered, nothing is suppressed.
     */
    private boolean shouldBeSuppressed(MouseEvent mouseEvent) {
        for (MouseEventSuppressor mouseEventSuppressor : mouseEventSuppressors) {
            if (mouseEventSuppressor.shouldSuppressMouseEvent(mouseEvent)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds a vertical zoom in, fit and zoom out toolbar pinned bottom-right with a 20 px margin;
     * calling it again adds a second toolbar.
     */
    public void addZoomButtons() {

        Group zoomContainer = new Group();

        StackPane.setAlignment(zoomContainer, Pos.BOTTOM_RIGHT);
        StackPane.setMargin(zoomContainer, new Insets(20));

        ToolBar zoomButtons = ActionUtils.createToolBar(
            List.of(
                new ViewZoomInAction(mapTransformModel),
                ActionUtils.ACTION_SEPARATOR,
                new ViewZoomToFitAction(mapModel),
                ActionUtils.ACTION_SEPARATOR,
                new ViewZoomOutAction(mapTransformModel)
            ),
            ActionTextBehavior.HIDE
        );
        zoomButtons.setOrientation(Orientation.VERTICAL);

        // size the button icons and style them as toolbar buttons
        zoomButtons.getItems().forEach(node -> {
            // The graphic of each Button is cast to ImageView, so every action here must supply an
            // ImageView graphic; separators and other items are skipped.
            if (node instanceof Button) {
                ((ImageView) ((Button) node).getGraphic()).setFitHeight(16);
                ((ImageView) ((Button) node).getGraphic()).setFitWidth(16);
                node.getStyleClass().add("button-toolbar");
            }
        });

        zoomButtons.getStyleClass().addAll("zoom-toolbar", "rounded");
        zoomContainer.getChildren().add(zoomButtons);

        root.getChildren().add(zoomContainer);
        // Moving the container to the end of the child list draws the buttons over every layer
        // added so far; layers added later stack above it.
        zoomContainer.toFront();
    }

}
