/*
 * Draws a vertical and a horizontal scrollbar over the map view. Each thumb's position and length
 * mirror the visible part of a world range (the map plus a margin on every side), and drags or
 * wheel scrolls on a thumb become translations appended to the world-to-view transform. Listeners
 * on the model's map id, view size and transform drive the bars: viewResized lays out the tracks,
 * then revalidateScrollerPosition derives the thumbs and the world-per-pixel ratios that the drag
 * and scroll handlers read. Visibility combines a counter of hovered bar pieces with the drag
 * state, and scheduled steps fade one opacity property shared by all four rectangles. A
 * mouse-event suppressor reports which events fall on the thumbs or belong to a running drag.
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
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.TransformChangedEvent;
import javafx.scene.transform.Translate;

public class ScrollBarLayer extends AbstractMapDependentPaneLayer {

    /**
     * The same id is passed to schedule and cancel, so a pending hide can be cancelled when the
     * bars are needed again.
     */
    private static final String HIDE_SCROLLBAR_TASK_ID = "ScrollBarLayer-HideScrollbar";
    private static final int HIDE_SCROLLBAR_TASK_DELAY_MILLIS = 1000;
    /**
     * With steps of 0.2 every 30 ms, a full fade from 0 to 1 takes five scheduled steps, about 150
     * ms. Clamping in updateOpacity makes the exact 0 and 1 checks succeed despite floating
     * rounding.
     */
    private static final double FADE_PER_UPDATE = 0.2;
    private static final int FADE_UPDATE_INTERVAL_MILLIS = 30;
    private static final double SCROLLBAR_WIDTH_PIXELS = 12;
    /**
     * Tracks stay 20 px from both ends of their edge and 5 px from the view border; for an 800 px
     * wide view the vertical track sits at x = 800 - 5 - 12 = 783.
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
     * Counts how many bar rectangles the pointer is over: each enter handler increments it and
     * each exit handler decrements it.
     */
    private final AtomicInteger visibilityCtr = new AtomicInteger(0);

    /**
     * All four rectangles bind their opacity to this; it starts at 0, so the bars begin hidden.
     */
    private final DoubleProperty sliderOpacity = new SimpleDoubleProperty(0);

    /**
     * Target of the running fade: true steps the opacity toward 1, false toward 0.
     */
    private boolean shouldSlidersBeOpaque = false;

    /**
     * Pointer position at the previous drag event, or null when no thumb drag is running; a
     * non-null value also keeps the bars shown and makes the suppressor report drags.
     */
    Point2D dragFrom = null;

    /**
     * World units moved per pixel of thumb travel, set by revalidateScrollerPosition; until then
     * they are 0, so scrolls and drags move nothing.
     */
    private double worldStepsPerSliderPixelHorizontal = 0;
    private double worldStepsPerSliderPixelVertical = 0;

    public ScrollBarLayer(final MapModel model) {
        super(model, false);

        verticalScrollerBackground = new Rectangle();
        verticalScrollerBackground.setFill(SCROLLBAR_BACKGROUND_COLOR);
        verticalScrollerBackground.setWidth(SCROLLBAR_WIDTH_PIXELS);
        verticalScrollerBackground.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2);
        verticalScrollerBackground.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2);
        verticalScrollerBackground.opacityProperty().bind(sliderOpacity);
        // Moving from a track onto its thumb fires an exit and an enter; if the exit is handled
        // first, the counter briefly hits zero and schedules a hide, which the following enter
        // cancels.
        verticalScrollerBackground.setOnMouseEntered(evt -> updateVisibility(true, false));
        verticalScrollerBackground.setOnMouseExited(evt -> updateVisibility(false, true));

        horizontalScrollerBackground = new Rectangle();
        horizontalScrollerBackground.setFill(SCROLLBAR_BACKGROUND_COLOR);
        horizontalScrollerBackground.setHeight(SCROLLBAR_WIDTH_PIXELS);
        horizontalScrollerBackground.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2);
        horizontalScrollerBackground.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2);
        horizontalScrollerBackground.opacityProperty().bind(sliderOpacity);
        horizontalScrollerBackground.setOnMouseEntered(evt -> updateVisibility(true, false));
        horizontalScrollerBackground.setOnMouseExited(evt -> updateVisibility(false, true));

        verticalScroller = new Rectangle();
        verticalScroller.setFill(SCROLLBAR_COLOR);
        verticalScroller.setWidth(SCROLLBAR_WIDTH_PIXELS);
        verticalScroller.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2);
        verticalScroller.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2);
        verticalScroller.opacityProperty().bind(sliderOpacity);
        verticalScroller.setOnMouseEntered(evt -> updateVisibility(true, false));
        verticalScroller.setOnMouseExited(evt -> updateVisibility(false, true));
        verticalScroller.setOnMousePressed(this::startDrag);
        verticalScroller.setOnMouseReleased(this::stopDrag);
        verticalScroller.setOnMouseDragged(this::dragVertically);
        verticalScroller.setOnScroll(this::scrollVertically);
        verticalScroller.setCursor(Cursor.DEFAULT);

        horizontalScroller = new Rectangle();
        horizontalScroller.setFill(SCROLLBAR_COLOR);
        horizontalScroller.setHeight(SCROLLBAR_WIDTH_PIXELS);
        horizontalScroller.setArcWidth(SCROLLBAR_WIDTH_PIXELS / 2);
        horizontalScroller.setArcHeight(SCROLLBAR_WIDTH_PIXELS / 2);
        horizontalScroller.opacityProperty().bind(sliderOpacity);
        horizontalScroller.setOnMouseEntered(evt -> updateVisibility(true, false));
        horizontalScroller.setOnMouseExited(evt -> updateVisibility(false, true));
        horizontalScroller.setOnMousePressed(this::startDrag);
        horizontalScroller.setOnMouseReleased(this::stopDrag);
        horizontalScroller.setOnMouseDragged(this::dragHorizontally);
        horizontalScroller.setOnScroll(this::scrollHorizontally);
        horizontalScroller.setCursor(Cursor.DEFAULT);

        // The pane has to take mouse events for the rectangle handlers to fire.
        getPane().setMouseTransparent(false);
        // Tracks are added before thumbs so the thumbs are drawn above them and are hit first.
        getPane().getChildren().add(verticalScrollerBackground);
        getPane().getChildren().add(horizontalScrollerBackground);
        getPane().getChildren().add(verticalScroller);
        getPane().getChildren().add(horizontalScroller);

        // Bind to model.
        model.mapIdProperty().addListener((obs, oldId, newId) -> updateVisibility(false, false));
        model.getMapTransformModel().getViewSize().addListener((obs, oldSize, newSize) -> viewResized());
        // Every pan or zoom changes the transform and so recomputes the thumbs and ratios.
        model.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
            evt -> revalidateScrollerPosition());

        // The counter is still 0 here, so this only sets up the hidden state; viewResized lays out
        // the bars if the view already has a size.
        updateVisibility(false, false);
        viewResized();
    }

    /**
     * Only the primary button starts a drag. Re-evaluating visibility with dragFrom now set
     * cancels any pending hide and keeps the bars shown during the drag.
     */
    private void startDrag(final MouseEvent event) {
        if (event.isPrimaryButtonDown()) {
            dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();
            updateVisibility(false, false);
        }
    }

    /**
     * A release ends the drag for any button; the re-evaluation may then schedule a hide if the
     * pointer is over no bar piece.
     */
    private void stopDrag(final MouseEvent event) {
        dragFrom = null;
        event.consume();
        updateVisibility(false, false);
    }

    /**
     * The scroll delta is scaled by the current ratio; with a ratio of 2, deltaX 40 appends
     * Translate(80, 0).
     */
    private void scrollHorizontally(final ScrollEvent event) {
        getMapModel().getMapTransformModel().appendWorldToView(new Translate(worldStepsPerSliderPixelHorizontal * event.getDeltaX(), 0));
        event.consume();
    }

    /**
     * The delta is previous minus current, so dragging 10 px right with a ratio of 2 appends
     * Translate(-20, 0). Storing the new position afterwards makes each event apply only the step
     * since the previous event, not the total drag.
     */
    private void dragHorizontally(final MouseEvent event) {
        if (event.isPrimaryButtonDown() && dragFrom != null) {
            final double xDelta = dragFrom.getX() - event.getX();
            getMapModel().getMapTransformModel().appendWorldToView(
                new Translate(worldStepsPerSliderPixelHorizontal * xDelta, 0));
            dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();
        }
    }

    private void scrollVertically(final ScrollEvent event) {
        getMapModel().getMapTransformModel().appendWorldToView(new Translate(0, worldStepsPerSliderPixelVertical * event.getDeltaY()));
        event.consume();
    }

    /**
     * Same as the horizontal drag, on the y axis with the vertical ratio.
     */
    private void dragVertically(final MouseEvent event) {
        if (event.isPrimaryButtonDown() && dragFrom != null) {
            final double yDelta = dragFrom.getY() - event.getY();
            getMapModel().getMapTransformModel().appendWorldToView(
                new Translate(0, worldStepsPerSliderPixelVertical * yDelta));
            dragFrom = new Point2D(event.getX(), event.getY());
            event.consume();

        }
    }

    @Override
    public void layerVisibilityChanged() {
        // Nothing to do.
    }

    /**
     * The flags either adjust the hover counter or just re-check it. The bars should hide when no
     * drag runs and either no piece is hovered or the model holds NullID, so with no map they hide
     * even while hovered. Hiding only schedules the delayed task if the bars are currently meant
     * to be opaque. Showing cancels any pending hide and starts a fade-in only when not already
     * fading in, so repeated enters do not start parallel fade chains.
     */
    private void updateVisibility(final boolean increment, final boolean decrement) {
        final int ctr;
        if (increment) {
            ctr = visibilityCtr.incrementAndGet();
        } else if (decrement) {
            ctr = visibilityCtr.decrementAndGet();
        } else {
            ctr = visibilityCtr.get();
        }

        if (dragFrom == null && (ctr == 0 || NullID.INSTANCE.equals(getMapModel().getMapId()))) {
            if (shouldSlidersBeOpaque) {
                // When the pointer leaves the last bar piece, this waits 1000 ms and then fades
                // out over five 30 ms steps.
                DefaultUiScheduler.getJfxInstance().schedule(HIDE_SCROLLBAR_TASK_ID, () -> {
                    shouldSlidersBeOpaque = false;
                    updateOpacity();
                }, HIDE_SCROLLBAR_TASK_DELAY_MILLIS);
            }
        } else {
            DefaultUiScheduler.getJfxInstance().cancel(HIDE_SCROLLBAR_TASK_ID);
            if (!shouldSlidersBeOpaque) {
                shouldSlidersBeOpaque = true;
                updateOpacity();
            }
        }
    }

    /**
     * Moves one step toward the target and reschedules itself until the clamped end is reached:
     * from 0 it goes 0.2, 0.4, 0.6, 0.8, 1 and stops. The flag is re-read at every step, so
     * flipping it mid-fade reverses the same chain.
     */
    private void updateOpacity() {
        if (shouldSlidersBeOpaque) {
            sliderOpacity.set(Math.min(sliderOpacity.get() + FADE_PER_UPDATE, 1));
            if (sliderOpacity.get() != 1d) {
                scheduleOpacityUpdate();
            }
        } else {
            sliderOpacity.set(Math.max(sliderOpacity.get() - FADE_PER_UPDATE, 0));
            if (sliderOpacity.get() != 0d) {
                scheduleOpacityUpdate();
            }
        }
    }

    private void scheduleOpacityUpdate() {
        // These steps are scheduled without an id, so they are not cancelled by the hide id.
        DefaultUiScheduler.getJfxInstance().schedule(() -> updateOpacity(), FADE_UPDATE_INTERVAL_MILLIS);
    }

    /**
     * Skips non-positive sizes. For an 800x600 view: vertical track at x 783, y 20, height 560;
     * horizontal track at x 20, y 583, width 760. Only the cross-axis coordinate of each thumb is
     * set here; revalidateScrollerPosition must run after this because it reads the track
     * geometry.
     */
    private void viewResized() {
        final Dimension2D viewSize = getMapModel().getMapTransformModel().getViewSize().get();
        if (viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            // Nothing to do.
            return;
        }
        verticalScrollerBackground.setX(viewSize.getWidth() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        verticalScrollerBackground.setY(SCROLLBAR_EDGE_PADDING);
        verticalScrollerBackground.setHeight(viewSize.getHeight() - SCROLLBAR_EDGE_PADDING - SCROLLBAR_EDGE_PADDING);

        horizontalScrollerBackground.setX(SCROLLBAR_EDGE_PADDING);
        horizontalScrollerBackground.setY(viewSize.getHeight() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        horizontalScrollerBackground.setWidth(viewSize.getWidth() - SCROLLBAR_EDGE_PADDING - SCROLLBAR_EDGE_PADDING);

        verticalScroller.setX(viewSize.getWidth() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);
        horizontalScroller.setY(viewSize.getHeight() - SCROLLBAR_SIDE_PADDING - SCROLLBAR_WIDTH_PIXELS);

        revalidateScrollerPosition();
    }

    private void revalidateScrollerPosition() {
        // Mxx is used as the scale for both axes. A non-finite scale or an empty view leaves the
        // thumbs where they were.
        final double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        final Dimension2D viewSize = getMapModel().getMapTransformModel().getViewSize().get();
        if (!Double.isFinite(scale) || viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            // Nothing to do.
            return;
        }

        // The visible world rectangle comes from mapping the view's corners through the
        // view-to-world transform.
        final Point2D viewTopLeft = getMapModel().getMapTransformModel().getViewToWorldTransform().transform(0, 0);
        final Point2D viewBottomRight = getMapModel().getMapTransformModel().getViewToWorldTransform().transform(viewSize.getWidth(), viewSize.getHeight());

        // The margin is 0.8 of the view extent in world units. For a view 800 px wide at scale 2
        // and a map 1000 wide, marginX is 320 and the range runs from -320 to 1320, a span of
        // 1640.
        final double marginX = (viewSize.getWidth() * 0.8) / scale;
        final double marginY = (viewSize.getHeight() * 0.8) / scale;
        final Point2D worldMin = new Point2D(-marginX, -marginY);
        final Point2D worldMax = new Point2D(getMapModel().getMapWidth() + marginX, getMapModel().getMapHeight() + marginY);

        // View relative.
        final double horizontalStart = (viewTopLeft.getX() - worldMin.getX()) / (worldMax.getX() - worldMin.getX());
        // The fractions place the visible span within the range. For visible x 100 to 500 in that
        // example, start = 420 / 1640 ≈ 0.256 and end = 820 / 1640 = 0.5.
        final double horizontalEnd = (viewBottomRight.getX() - worldMin.getX()) / (worldMax.getX() - worldMin.getX());
        final double verticalStart = (viewTopLeft.getY() - worldMin.getY()) / (worldMax.getY() - worldMin.getY());
        final double verticalEnd = (viewBottomRight.getY() - worldMin.getY()) / (worldMax.getY() - worldMin.getY());

        // Thumb height is the end position minus the start position, both measured along the
        // track.
        verticalScroller.setY(verticalScrollerBackground.getY() + (verticalStart * verticalScrollerBackground.getHeight()));
        verticalScroller.setHeight((verticalScrollerBackground.getY() + (verticalEnd * verticalScrollerBackground.getHeight())) - verticalScroller.getY());

        // Continuing the example with a track at x 20 and width 760: the thumb starts at x ≈ 214.6
        // and ends at 400, so its width is ≈ 185.4.
        horizontalScroller.setX(horizontalScrollerBackground.getX() + (horizontalStart * horizontalScrollerBackground.getWidth()));
        horizontalScroller.setWidth((horizontalScrollerBackground.getX() + (horizontalEnd * horizontalScrollerBackground.getWidth())) - horizontalScroller.getX());

        // Metrics
        worldStepsPerSliderPixelHorizontal = (worldMax.getX() - worldMin.getX() - (viewBottomRight.getX() - viewTopLeft.getX()))
            / (horizontalScrollerBackground.getWidth() - horizontalScroller.getWidth());
        // Each ratio divides the scrollable world distance by the thumb's free travel, both per
        // axis. In the example, (1640 - 400) / (760 - 185.4) ≈ 2.16 world units per pixel.
        worldStepsPerSliderPixelVertical = (worldMax.getY() - worldMin.getY() - (viewBottomRight.getY() - viewTopLeft.getY()))
            / (verticalScrollerBackground.getHeight() - verticalScroller.getHeight());
    }

    /**
     * Mouse moves always pass, and drags are reported only while a thumb drag runs. Any other
     * event is reported when its x/y lies inside either thumb's current rectangle; the bare track
     * is not included. Each call returns a new suppressor that reads the live fields.
     */
    @Override
    public Optional<MouseEventSuppressor> getMouseEventSuppressor() {
        return Optional.of(new MouseEventSuppressor() {
            @Override
            public boolean shouldSuppressMouseEvent(final MouseEvent event) {
                if (event.getEventType().equals(MouseEvent.MOUSE_MOVED)) {
                    return false;
                }
                if (event.getEventType().equals(MouseEvent.MOUSE_DRAGGED)) {
                    // Suppress only while a slider drag is in progress.
                    return dragFrom != null;
                }
                final Rectangle2D verticalRect = new Rectangle2D(
                    verticalScroller.getX(), verticalScroller.getY(),
                    verticalScroller.getWidth(), verticalScroller.getHeight());
                final Rectangle2D horizontalRect = new Rectangle2D(
                    horizontalScroller.getX(), horizontalScroller.getY(),
                    horizontalScroller.getWidth(), horizontalScroller.getHeight());
                return verticalRect.contains(event.getX(), event.getY())
                    || horizontalRect.contains(event.getX(), event.getY());
            }
        });
    }
}
