/*
 * Base for views that draw with time along one axis, over the model's long or short view interval.
 * It redraws on changes to the interval (for non-live views), the focus time, adapter push
 * selection and survey bookmarks. Mouse movement maps the pointer position to the model's hover
 * time. A primary or middle drag turns pixel movement into a pending time offset, clamped to the
 * max time interval. The offset moves the focus time when the scheduler fires or the button is
 * released. Subclasses use paintSurveyBookmarks and paintFocusTime to overlay markers in their own
 * doUpdate.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * Common class for widgets that are drawn with the time on one axis.
 */
public abstract class InspectorAbstractTimeBasedView extends InspectorAbstractGraphicsView {

    private static final String TASK_ID = "SInspectorAbstractTimeBasedView.Scroll";

    /**
     * Drag offset in milliseconds not yet applied to the focus time. It builds up across drag
     * events and is reset to 0 once applied.
     */
    private long pendingSlideOffsetMs = 0L;
    private final FrequencyBand band;
    private final boolean isHorizontal;
    /**
     * Chooses the long view interval when true and the short view interval otherwise; see
     * getTimeInterval.
     */
    protected boolean isLong;

    public InspectorAbstractTimeBasedView(InspectorModel model, String name, FrequencyBand band, boolean horizontal, boolean isLong) {
        super(model, name);
        this.band = band;
        this.isHorizontal = horizontal;
        this.isLong = isLong;
        getTimeInterval().addListener(new ChangeListener<TimeInterval>() {
            @Override
            public void changed(ObservableValue<? extends TimeInterval> observable, TimeInterval oldValue, TimeInterval newValue) {
                // Live views skip redrawing on interval changes; the other listeners still trigger
                // updates for them.
                if (!isLiveComponent())
                    update();
            }
        });
        model.focusTimeProperty().addListener(new ChangeListener<InspectorFocus>() {
            public void changed(ObservableValue<? extends InspectorFocus> observablevalue, InspectorFocus oldFocus, InspectorFocus newFocus) {
                update();
            }
        });
        // Adapter selection may be absent, and then no push-selection listener is registered.
        if (model.getWlanAdapterSelection() != null) {
            model.getWlanAdapterSelection().addPushSelectionListener(stationId -> update());
        }
        model.surveyBookmarks().addListener(new ListChangeListener<SurveyBookmark>() {
            @Override
            public void onChanged(Change<? extends SurveyBookmark> change) {
                update();
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            TimeInterval timeInterval = getTimeInterval().get();
            if (timeInterval == null) {
                // Time interval not set yet.
                return;
            }
            // Vertical views put the start at the bottom, so the ratio is inverted. For example,
            // with width 400, x 100 and a 60 s interval, the ratio is 0.25 and the hover time is
            // start plus 15000 ms.
            double ratio;
            if (horizontal)
                ratio = event.getX() / getCanvas().getWidth();
            else
                ratio = 1.0 - event.getY() / getCanvas().getHeight();
            model.hoverTimeProperty().set(timeInterval.start().plus(Duration.milliseconds((long) (TimeUtil.millisecondsFrom(timeInterval.length()) * ratio))));
        });
        // Last pointer position of the current primary or middle drag; null when no such button is
        // held, which makes drag events do nothing.
        AtomicReference<Point2D> clickPoint = new AtomicReference<Point2D>(null);
        getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
            if (MouseButton.PRIMARY.equals(event.getButton()) || MouseButton.MIDDLE.equals(event.getButton())) {
                clickPoint.set(new Point2D(event.getX(), event.getY()));
            }
        });
        // Releasing applies any pending offset at once instead of waiting for the scheduled task.
        getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, (MouseEvent event) -> {
            if (MouseButton.PRIMARY.equals(event.getButton()) || MouseButton.MIDDLE.equals(event.getButton())) {
                clickPoint.set(null);
                applyPendingSlide();
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_DRAGGED, (MouseEvent event) -> {
            TimeInterval maxTimeInterval = getModel().maxTimeIntervalProperty().get();
            TimeInterval shortViewTime = model.shortViewTimeIntervalProperty().get();
            Point2D point = clickPoint.get();
            if (maxTimeInterval == null || shortViewTime == null || point == null) {
                return;
            }
            long dx;
            if (horizontal) {
                // Dragging left or up gives a positive offset, which moves later in time. For
                // example, with width 500, a 600000 ms interval and a 50 px drag left, dx is 60000
                // ms.
                dx = (long)((point.getX() - event.getX()) / getPane().getWidth() * TimeUtil.millisecondsFrom(getTimeInterval().get().length()));
            } else {
                dx = (long)((event.getY() - point.getY()) / getPane().getHeight() * TimeUtil.millisecondsFrom(getTimeInterval().get().length()));
            }

            // The new movement is added to the pending offset. The total is then clamped so the
            // short view interval stays inside the max interval, even when this view shows the
            // long interval.
            dx = dx + pendingSlideOffsetMs;
            // For example, if the short view ends 20000 ms before the max end and dx is 60000, dx
            // becomes 20000.
            if (shortViewTime.end().asJavaUtilDate().getTime() + dx > maxTimeInterval.end().asJavaUtilDate().getTime()) {
                dx = maxTimeInterval.end().asJavaUtilDate().getTime() - shortViewTime.end().asJavaUtilDate().getTime();
            } else if (shortViewTime.start().asJavaUtilDate().getTime() + dx < maxTimeInterval.start().asJavaUtilDate().getTime()) {
                dx = maxTimeInterval.start().asJavaUtilDate().getTime() - shortViewTime.start().asJavaUtilDate().getTime();
            }
            pendingSlideOffsetMs = dx;
            // Asks the UI scheduler to apply the pending offset after 200 ms under a fixed task id
            // shared by all time-based views.
            getModel().getUiScheduler().schedule(TASK_ID, () -> applyPendingSlide(), 200L);

            // The reference point moves with each event, so the next drag event measures only the
            // new movement.
            clickPoint.set(new Point2D(event.getX(), event.getY()));
        });
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED, (MouseEvent event) -> model.hoverTimeProperty().set(null));
        InspectorHoverController.createForTime(getPane(), !horizontal, getModel().hoverTimeProperty(), getModel().zoomEnabledProperty(), getTimeInterval());

        getModel().maxTimeIntervalProperty().addListener(new ChangeListener<TimeInterval>() {
            @Override
            public void changed(ObservableValue<? extends TimeInterval> observablevalue, TimeInterval oldV, TimeInterval newV) {
                updateCursor();
            }
        });
        updateCursor();
    }

    private void updateCursor() {
        // The max interval is needed to clamp a slide, so the resize cursor appears only once it
        // is known. Vertical views also get H_RESIZE.
        if (getModel().maxTimeIntervalProperty().get() == null) {
            // If we don't have the max time interval, we will not be able to slide time frame.
            getPane().setCursor(Cursor.DEFAULT);
        } else {
            getPane().setCursor(Cursor.H_RESIZE);
        }
    }

    public boolean isHorizontal() {
        return isHorizontal;
    }

    public FrequencyBand getBand() {
        return band;
    }

    /**
     * Moves the focus time by the pending offset. It is called from the scheduled task and on
     * mouse release, and does nothing when the offset is 0.
     */
    public void applyPendingSlide() {
        if (this.pendingSlideOffsetMs == 0) {
            // No pending slide
            return;
        }

        // The offset is cleared before the focus moves, so a call during the move finds nothing
        // pending.
        long offsetMillis = this.pendingSlideOffsetMs;
        this.pendingSlideOffsetMs = 0;

        ObjectProperty<InspectorFocus> focusTimeProperty = getModel().focusTimeProperty();
        // Disable all updates
        getModel().addToSuspendUpdatesCounter();
        try {
            focusTimeProperty.set(focusTimeProperty.get().movedBy(offsetMillis));
        } finally {
            // Restore resuming of the updates
            getModel().subtractSuspendUpdatesCounter();
        }
    }

    public ObservableObjectValue<TimeInterval> getTimeInterval() {
        return isLong ? getModel().longViewTimeIntervalProperty() : getModel().shortViewTimeIntervalProperty();
    }

    protected void paintSurveyBookmarks() {
        // Bookmarks are drawn only when some exist and the view has a band.
        if (getModel().surveyBookmarks().isEmpty() || band == null) {
            return;
        }
        TimeInterval timeInterval = getTimeInterval().get();
        if (timeInterval == null) {
            return;
        }

        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        // The line width, dashes, fill and stroke are restored after drawing, so callers keep
        // their own drawing state.
        Paint oldFillPaint = gc.getFill();
        double oldLineWidth = gc.getLineWidth();
        Paint oldStrokePaint = gc.getStroke();
        double[] oldDash = gc.getLineDashes();
        gc.setStroke(InspectorStyle.getStrokeColor());
        gc.setLineWidth(2.0D);
        gc.setLineDashes(7.0D);

        long zeroLine = timeInterval.start().asJavaUtilDate().getTime();
        long range = timeInterval.end().asJavaUtilDate().getTime() - zeroLine;
        for (SurveyBookmark bookmark : getModel().surveyBookmarks()) {
            if (bookmark.getFrequencyBandSelection().equals(band)) {
                TimePoint timePoint = bookmark.getTimePoint();
                // The bounds are inclusive: a bookmark exactly at the start or the end of the
                // interval is still drawn.
                if (timePoint != null && !timePoint.isBefore(timeInterval) && !timePoint.isAfter(timeInterval)) {
                    // This is the fraction of the interval. For example, with an interval of 0 to
                    // 1000 ms, a bookmark at 250 ms and height 200, the vertical line is at y =
                    // 150.
                    double x = (double)(timePoint.asJavaUtilDate().getTime() - zeroLine) / (double)range;
                    if (isHorizontal) {
                        gc.strokeLine(x * w, 0.0D, x * w, h);
                    } else {
                        gc.strokeLine(0.0D, h - x * h, w, h - x * h);
                    }
                }
            }
        }
        gc.setLineWidth(oldLineWidth);
        gc.setLineDashes(oldDash);
        gc.setFill(oldFillPaint);
        gc.setStroke(oldStrokePaint);
    }

    protected void paintFocusTime() {
        TimeInterval timeInterval = getTimeInterval().get();
        if (timeInterval == null) {
            // Time interval not set yet.
            return;
        }
        InspectorFocus focus = getModel().focusTimeProperty().get();
        // Nothing is drawn unless the focus interval overlaps the visible interval.
        if (focus == null || !timeInterval.intersects(focus.getTimeInterval())) {
            return;
        }

        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        long zeroLine = timeInterval.start().asJavaUtilDate().getTime();
        long range = timeInterval.end().asJavaUtilDate().getTime() - zeroLine;
        long start = focus.getTimeInterval().start().asJavaUtilDate().getTime();
        long end = focus.getTimeInterval().end().asJavaUtilDate().getTime();
        long focusTime = focus.getFocus().asJavaUtilDate().getTime();

        // Paint focus
        gc.setFill(Color.rgb(255, 255, 255, 0.5D));

        // If the focus interval only partly overlaps, these fractions can fall below 0 or above 1,
        // and those lines land outside the canvas.
        double focusStart = (double)(start - zeroLine) / (double)range;
        double focusStop = (double)(end - zeroLine) / (double)range;
        double focusPosition = (double)(focusTime - zeroLine) / (double)range;

        // Paint focused entry
        double[] dashes = gc.getLineDashes();
        // The focus point is drawn dashed in the stroke colour and the interval edges dashed in
        // the marker colour; the dashes are then restored.
        gc.setLineDashes(new double[] { 1.0D, 3D });
        if (isHorizontal) {
            gc.setStroke(InspectorStyle.getStrokeColor());
            gc.strokeLine(focusPosition * w, 0.0D, focusPosition * w, h);
            gc.setStroke(InspectorStyle.MARKER_COLOR);
            gc.strokeLine(focusStart * w, 0.0D, focusStart * w, h);
            gc.strokeLine(focusStop * w, 0.0D, focusStop * w, h);
        } else {
            gc.setStroke(InspectorStyle.getStrokeColor());
            gc.strokeLine(0.0D, h - focusPosition * h, w, h - focusPosition * h);
            gc.setStroke(InspectorStyle.MARKER_COLOR);
            gc.strokeLine(0.0D, h - focusStart * h, w, h - focusStart * h);
            gc.strokeLine(0.0D, h - focusStop * h, w, h - focusStop * h);
        }
        gc.setLineDashes(dashes);

        // A solid line in the marker colour, the stroke left from the edge lines, marks the
        // interval end when the reference time is live and the midpoint otherwise. For example,
        // with start 0.2, stop 0.6 and w 500, the midpoint line is at x = 200.
        if ((getModel().referenceTimeProperty().get() != null)
                && getModel().referenceTimeProperty().get().isLive()) {
            if (isHorizontal) {
                gc.strokeLine(focusStop * w, 0.0D, focusStop * w, h);
            } else {
                gc.strokeLine(0.0D, h - focusStop * h, w, h - focusStop * h);
            }
        } else {
            if (isHorizontal) {
                gc.strokeLine((focusStart + focusStop) * w / 2.0D, 0.0D, (focusStart + focusStop) * w / 2.0D, h);
            } else {
                gc.strokeLine(0.0D, h - (focusStart + focusStop) * h / 2.0D, w, h - (focusStart + focusStop) * h / 2.0D);
            }
        }
    }

}
