/*
 * Draws translucent vertical and horizontal scroll bars over a map view and lets the user pan the
 * map by dragging or scrolling on a thumb. Each thumb's position and length come from where the
 * current view lies inside the map's bounds plus a margin. The view-size listener, the transform
 * listener and viewResized all feed revalidateScrollerPosition, which also sets the
 * world-per-pixel ratios that drag and scroll handlers use to build a Translate appended to the
 * world-to-view transform. Mouse enter/exit counts, the drag state and the map id decide whether
 * the bars fade in or are scheduled to fade out.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers;

import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MouseEventSuppressor;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.entity.NullID;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.TransformChangedEvent;
import javafx.scene.transform.Translate;

public class ScrollBarLayer extends AbstractMapDependentPaneLayer {
    /**
     * One fixed id lets a later show cancel a hide that is still pending.
     */
    private static final String HIDE_SCROLLBAR_TASK_ID = "ScrollBarLayer-HideScrollbar";
    private static final int HIDE_SCROLLBAR_TASK_DELAY_MILLIS = 1000;

    /**
     * Opacity moves 0.2 every 30 ms, so a full fade from 0 to 1 or back takes five steps, about
     * 150 ms.
     */
    private static final double FADE_PER_UPDATE = 0.2;
    private static final int FADE_UPDATE_INTERVAL_MILLIS = 30;

    private static final double SCROLLBAR_WIDTH_PIXELS = 12;
    /**
     * Edge padding shortens each track at both ends; side padding separates the track from the
     * view border it runs along.
     */
    private static final double SCROLLBAR_EDGE_PADDING = 20;
    private static final double SCROLLBAR_SIDE_PADDING = 5;

    private static final Color SCROLLBAR_BACKGROUND_COLOR = Color.rgb(224, 224, 224, 0.2);
    private static final Color SCROLLBAR_COLOR = Color.rgb(128, 128, 128, 0.6);

    private final Rectangle verticalScrollerBackground;
    private final Rectangle horizontalScrollerBackground;
    final Rectangle verticalScroller;
    final Rectangle horizontalScroller;

    /**
     * Net number of bar rectangles the pointer is over: enter adds one, exit subtracts one.
     */
    private final AtomicInteger visibilityCtr = new AtomicInteger(0);
    /**
     * All four rectangles bind their opacity to this one value, so they always fade together.
     */
    private final DoubleProperty sliderOpacity = new SimpleDoubleProperty(0);
    /**
     * Target of the fade; updateOpacity reads it on every step, so flipping it mid-fade reverses
     * direction.
     */
    private boolean shouldSlidersBeOpaque = false;

    /**
     * Last pointer position, in the thumb's own coordinates, during a primary-button drag; null
     * otherwise. While set, the bars stay shown.
     */
    Point2D dragFrom = null;
    /**
     * World units the view moves per pixel of thumb travel, recomputed whenever the thumbs are
     * laid out.
     */
    private double worldStepsPerSliderPixelHorizontal = 0;
    private double worldStepsPerSliderPixelVertical = 0;

    public ScrollBarLayer(MapModel model) {
        super(model, false);

        verticalScrollerBackground = new Rectangle();
        verticalScrollerBackground.setFill(SCROLLBAR_BACKGROUND_COLOR);
        verticalScrollerBackground.setWidth(SCROLLBAR_WIDTH_PIXELS);
        verticalScrollerBackground.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2.0);
        verticalScrollerBackground.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2.0);
        verticalScrollerBackground.opacityProperty().bind(sliderOpacity);

        verticalScrollerBackground.setOnMouseEntered(event -> {
            updateVisibility(true, false);
        });
        verticalScrollerBackground.setOnMouseExited(event -> {
            updateVisibility(false, true);
        });

        horizontalScrollerBackground = new Rectangle();
        horizontalScrollerBackground.setFill(SCROLLBAR_BACKGROUND_COLOR);
        horizontalScrollerBackground.setHeight(SCROLLBAR_WIDTH_PIXELS);
        horizontalScrollerBackground.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2.0);
        horizontalScrollerBackground.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2.0);
        horizontalScrollerBackground.opacityProperty().bind(sliderOpacity);

        horizontalScrollerBackground.setOnMouseEntered(event -> {
            updateVisibility(true, false);
        });
        horizontalScrollerBackground.setOnMouseExited(event -> {
            updateVisibility(false, true);
        });

        verticalScroller = new Rectangle();
        verticalScroller.setFill(SCROLLBAR_COLOR);
        verticalScroller.setWidth(SCROLLBAR_WIDTH_PIXELS);
        verticalScroller.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2.0);
        verticalScroller.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2.0);
        verticalScroller.opacityProperty().bind(sliderOpacity);

        verticalScroller.setOnMouseEntered(event -> {
            updateVisibility(true, false);
        });
        verticalScroller.setOnMouseExited(event -> {
            updateVisibility(false, true);
        });

        verticalScroller.setOnMousePressed(event -> startDrag(event));
        verticalScroller.setOnMouseReleased(event -> stopDrag(event));
        verticalScroller.setOnMouseDragged(event -> dragVertically(event));
        verticalScroller.setOnScroll(event -> scrollVertically(event));
        verticalScroller.setCursor(Cursor.DEFAULT);

        horizontalScroller = new Rectangle();
        horizontalScroller.setFill(SCROLLBAR_COLOR);
        horizontalScroller.setHeight(SCROLLBAR_WIDTH_PIXELS);
        horizontalScroller.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2.0);
        horizontalScroller.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2.0);
        horizontalScroller.opacityProperty().bind(sliderOpacity);

        horizontalScroller.setOnMouseEntered(event -> {
            updateVisibility(true, false);
        });
        horizontalScroller.setOnMouseExited(event -> {
            updateVisibility(false, true);
        });

        horizontalScroller.setOnMousePressed(event -> startDrag(event));
        horizontalScroller.setOnMouseReleased(event -> stopDrag(event));
        horizontalScroller.setOnMouseDragged(event -> dragHorizontally(event));
        horizontalScroller.setOnScroll(event -> scrollHorizontally(event));
        horizontalScroller.setCursor(Cursor.DEFAULT);

        // Without this the pane would let clicks through and the bars could not be dragged.
        getPane().setMouseTransparent(false);

        getPane().getChildren().add(verticalScrollerBackground);
        getPane().getChildren().add(horizontalScrollerBackground);
        // Thumbs are added after their tracks so they are drawn on top and receive the mouse
        // first.
        getPane().getChildren().add(verticalScroller);
        getPane().getChildren().add(horizontalScroller);

        model.mapIdProperty().addListener((observable, oldValue, newValue) -> {
            // Re-evaluates visibility with the counter unchanged, so switching to NullID hides the
            // bars even while hovered.
            updateVisibility(false, false);
        });
        model.getMapTransformModel().getViewSize().addListener((observable, oldValue, newValue) -> {
            viewResized();
        });
        model.getMapTransformModel().getWorldToViewTransform()
            .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                             event -> revalidateScrollerPosition());

        updateVisibility(false, false);

        // Lays the bars out for whatever view size is already set, since the listener only fires
        // on later changes.
        viewResized();
    }

    private void startDrag(MouseEvent event) {
        // Only the primary button starts a drag; consuming the press keeps it from also reaching
        // the map behind the bar.
        if (event.isPrimaryButtonDown()) {
            this.dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();
            updateVisibility(false, false);
        }
    }

    /**
     * Clears the drag for any button, then re-evaluates so the bars start their hide timer unless
     * the pointer is still over one.
     */
    private void stopDrag(MouseEvent event) {
        this.dragFrom = null;
        event.consume();
        updateVisibility(false, false);
    }

    /**
     * Wheel or trackpad delta is scaled by the same world-per-pixel ratio as a drag.
     */
    private void scrollHorizontally(ScrollEvent event) {
        getMapModel().getMapTransformModel().appendWorldToView(
            new Translate(worldStepsPerSliderPixelHorizontal * event.getDeltaX(),
                0));
        event.consume();
    }

    private void dragHorizontally(MouseEvent event) {
        if (event.isPrimaryButtonDown() && this.dragFrom != null) {
            // The translation is the pixel distance since the last event times the ratio. For
            // example, with a ratio of 2.708, moving the thumb 10 px right gives dragFrom.x minus
            // event.x equal to -10, so the translation is about -27.1.
            getMapModel().getMapTransformModel().appendWorldToView(
                new Translate(
                    worldStepsPerSliderPixelHorizontal * (this.dragFrom.getX() - event.getX()),
                    0));
            // Resetting the anchor makes each event apply only the movement since the previous
            // one, not the total since the press.
            this.dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();
        }
    }

    private void scrollVertically(ScrollEvent event) {
        getMapModel().getMapTransformModel().appendWorldToView(
            new Translate(0, worldStepsPerSliderPixelVertical * event.getDeltaY()));
        event.consume();
    }

    private void dragVertically(MouseEvent event) {
        if (event.isPrimaryButtonDown() && this.dragFrom != null) {
            getMapModel().getMapTransformModel().appendWorldToView(
                new Translate(0, worldStepsPerSliderPixelVertical * (this.dragFrom.getY() - event.getY())));
            this.dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();
        }
    }

    /**
     * show means the pointer entered a bar, hide means it left one, and neither means re-check the
     * current state without changing the count.
     */
    private void updateVisibility(boolean show, boolean hide) {
        int count;
        if (show) {
            count = visibilityCtr.incrementAndGet();
        } else if (hide) {
            count = visibilityCtr.decrementAndGet();
        } else {
            count = visibilityCtr.get();
        }

        // Bars stay shown while dragging, or while the pointer is over a bar and a real map is
        // loaded.
        if (this.dragFrom != null || (count != 0 && !NullID.INSTANCE.equals(getMapModel().getMapId()))) {
            DefaultUiScheduler.getJfxInstance().cancel(HIDE_SCROLLBAR_TASK_ID);
            // Starts a fade only on the change to opaque, so repeated enters do not start extra
            // fade chains.
            if (!shouldSlidersBeOpaque) {
                shouldSlidersBeOpaque = true;
                updateOpacity();
            }
        } else if (shouldSlidersBeOpaque) {
            // Fading out waits one second, and any show before then cancels it by the shared id.
            DefaultUiScheduler.getJfxInstance().schedule(
                HIDE_SCROLLBAR_TASK_ID, () -> {
                    shouldSlidersBeOpaque = false;
                    updateOpacity();
                }, HIDE_SCROLLBAR_TASK_DELAY_MILLIS);
        }
    }

    private void updateOpacity() {
        if (shouldSlidersBeOpaque) {
            // The clamp lets the opacity land exactly on 1.0, so the equality check ends the chain
            // even though repeated 0.2 steps drift in floating point.
            sliderOpacity.set(Math.min(sliderOpacity.get() + FADE_PER_UPDATE, 1.0));

            if (sliderOpacity.get() != 1.0) {
                scheduleOpacityUpdate();
            }
        } else {
            // Fades out in the same way, stopping exactly at 0.0.
            sliderOpacity.set(Math.max(sliderOpacity.get() - FADE_PER_UPDATE, 0.0));

            if (sliderOpacity.get() != 0.0) {
                scheduleOpacityUpdate();
            }
        }
    }

    private void scheduleOpacityUpdate() {
        DefaultUiScheduler.getJfxInstance().schedule(this::updateOpacity,
            FADE_UPDATE_INTERVAL_MILLIS);
    }

    @Override
    public void layerVisibilityChanged() {
        // nothing to do for now
    }

    private void viewResized() {
        final Dimension2D viewSize = getMapModel().getMapTransformModel().getViewSize().get();
        // Sizes of zero or less are skipped so tracks never get negative lengths.
        if (viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            return;
        }

        // For a 1000x800 view, the vertical track sits at x=983, y=20, with height 760, and the
        // horizontal track at x=20, y=783, with width 960.
        this.verticalScrollerBackground.setX(viewSize.getWidth() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        this.verticalScrollerBackground.setY(SCROLLBAR_EDGE_PADDING);
        this.verticalScrollerBackground.setHeight(viewSize.getHeight() - SCROLLBAR_EDGE_PADDING - SCROLLBAR_EDGE_PADDING);

        this.horizontalScrollerBackground.setX(SCROLLBAR_EDGE_PADDING);
        this.horizontalScrollerBackground.setY(viewSize.getHeight() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        this.horizontalScrollerBackground.setWidth(viewSize.getWidth() - SCROLLBAR_EDGE_PADDING - SCROLLBAR_EDGE_PADDING);

        // Only the cross-axis coordinate of each thumb is fixed here; the thumb's position and
        // length along the track are set in revalidateScrollerPosition.
        this.verticalScroller.setX(viewSize.getWidth() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        this.horizontalScroller.setY(viewSize.getHeight() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);

        revalidateScrollerPosition();
    }

    private void revalidateScrollerPosition() {
        // The x scale factor of the transform is used for both axes to turn view pixels into world
        // units for the margin.
        final double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        final Dimension2D viewSize = getMapModel().getMapTransformModel().getViewSize().get();
        // A non-finite scale or empty view would give meaningless fractions, so the last layout is
        // kept.
        if (!Double.isFinite(scale) || viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            return;
        }

        final Point2D viewOriginWorld = getMapModel().getMapTransformModel().getViewToWorldTransform().transform(0, 0);
        final Point2D viewEndWorld = getMapModel().getMapTransformModel().getViewToWorldTransform().transform(viewSize.getWidth(), viewSize.getHeight());

        // The scrollable extent reaches 80% of the view size beyond each map edge
        final double marginX = viewSize.getWidth() * 0.8 / scale;
        final double marginY = viewSize.getHeight() * 0.8 / scale;

        final Point2D extentMin = new Point2D(-marginX, -marginY);
        final Point2D extentMax = new Point2D(getMapModel().getMapWidth() + marginX, getMapModel().getMapHeight() + marginY);

        // Fractions place the visible world range inside the extent. For example, with scale 1, a
        // 1000-wide map and view, and the view starting at world x 0, the extent is -800 to 1800,
        // so the fractions are 800/2600 ≈ 0.308 and 1800/2600 ≈ 0.692.
        final double startXFraction = (viewOriginWorld.getX() - extentMin.getX()) / (extentMax.getX() - extentMin.getX());
        final double endXFraction = (viewEndWorld.getX() - extentMin.getX()) / (extentMax.getX() - extentMin.getX());

        final double startYFraction = (viewOriginWorld.getY() - extentMin.getY()) / (extentMax.getY() - extentMin.getY());
        final double endYFraction = (viewEndWorld.getY() - extentMin.getY()) / (extentMax.getY() - extentMin.getY());

        this.verticalScroller.setY(verticalScrollerBackground.getY() + startYFraction * verticalScrollerBackground.getHeight());
        this.verticalScroller.setHeight(
            verticalScrollerBackground.getY() + endYFraction * verticalScrollerBackground.getHeight() - this.verticalScroller.getY());

        // Continuing that example on a 960 px track, the thumb starts at 20 + 0.308·960 ≈ 315 and
        // is about 369 px wide.
        this.horizontalScroller.setX(horizontalScrollerBackground.getX() + startXFraction * horizontalScrollerBackground.getWidth());
        this.horizontalScroller.setWidth(horizontalScrollerBackground.getX() + endXFraction * horizontalScrollerBackground.getWidth() -
                                         this.horizontalScroller.getX());

        // The scrollable world distance is divided by the free track length: (2600 − 1000) / (960
        // − 369) ≈ 2.71 world units per thumb pixel.
        worldStepsPerSliderPixelHorizontal =
            (extentMax.getX() - extentMin.getX() - (viewEndWorld.getX() - viewOriginWorld.getX())) /
            (horizontalScrollerBackground.getWidth() - horizontalScroller.getWidth());
        worldStepsPerSliderPixelVertical =
            (extentMax.getY() - extentMin.getY() - (viewEndWorld.getY() - viewOriginWorld.getY())) /
            (verticalScrollerBackground.getHeight() - verticalScroller.getHeight());
    }

    @Override
    public Optional<MouseEventSuppressor> getMouseEventSuppressor() {
        // A new suppressor is created on each call.
        return Optional.of(new MouseEventSuppressor() {
            @Override
            public boolean shouldSuppressEvent(MouseEvent event, String parameters) {
                // Nothing is suppressed when neither thumb can take the mouse and each track is
                // either mouse-transparent or belongs to a hidden thumb; otherwise the base class
                // decides.
                if (verticalScroller.isMouseTransparent() &&
                    horizontalScroller.isMouseTransparent() &&
                    (verticalScrollerBackground.isMouseTransparent() || !verticalScroller.isVisible()) &&
                    (horizontalScrollerBackground.isMouseTransparent() || !horizontalScroller.isVisible())) {
                    return false;
                } else {
                    return super.shouldSuppressEvent(event, parameters);
                }
            }
        });
    }
}
