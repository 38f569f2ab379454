/*
 * Draws a horizontal scroll thumb that shows where the model's short view interval sits inside its
 * max interval, and turns mouse input into focus changes. A drag converts pixel movement into a
 * millisecond offset held in pendingSlideOffsetMs. That offset is painted as a translucent ghost
 * thumb and applied to the focus by applyPendingSlide, either from a task scheduled 200 ms later
 * or on release. Clicking left or right of the thumb moves the focus to an adjacent scanning
 * start, or to a bookmark between that start and the focus. doUpdate records the painted thumb
 * edges, and the mouse handlers read them back.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class InspectorTimeScrollView extends InspectorAbstractGraphicsView {

    public static final double PREFERRED_HEIGHT = 18.0;
    /**
     * A thumb narrower than this is widened in doUpdate, and the extra width is kept in
     * sliderStretchPx.
     */
    private static final double MINIMUM_SCROLLER_WIDTH = 50.0;
    /**
     * Proportional coordinates, so the gradient runs from the top to the bottom of whatever shape
     * it fills.
     */
    private static final LinearGradient GRADIENT =
            new LinearGradient(0, 0, 0, 1, true, CycleMethod.REFLECT, new Stop[] {
                    new Stop(0, Color.web("#eeeeee")),
                    new Stop(1, Color.web("#dadada")),
            });
    /**
     * Fill for the ghost thumb painted while a drag is in progress.
     */
    private static final Color SLIDER_PENDING_COLOR = Color.rgb(0x60, 0x60, 0x60, 0.5);
    /**
     * Thumb left and right edges in canvas pixels as last painted; both stay -1 until the first
     * paint with both intervals present, and the drag handler checks this before moving anything.
     */
    private double sliderFromPx = -1;
    private double sliderToPx = -1;
    // Extra pixels added when the scroller is widened to its minimum width
    private double sliderStretchPx = 0;
    /**
     * Drag offset in ms not yet applied to the focus; applyPendingSlide resets it to 0, and the
     * drag handler clamps it so the shifted short interval stays inside the max interval.
     */
    private long pendingSlideOffsetMs = 0;
    /**
     * Last pointer position of a primary-button drag, or null when none is in progress; doUpdate
     * paints the ghost thumb only while it is set.
     */
    private final AtomicReference<Point2D> dragRef;

    public InspectorTimeScrollView(InspectorModel model, FrequencyBand focusedBand) {
        super(model, "SInspectorTimeScrollView." + focusedBand);
        // Any size or interval change repaints, which keeps sliderFromPx and sliderToPx in step
        // with what is drawn.
        getCanvas().widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());
        getCanvas().heightProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> update());
        model.shortViewTimeIntervalProperty().addListener((ChangeListener<TimeInterval>) (observable, oldValue, newValue) -> update());
        model.maxTimeIntervalProperty().addListener((ChangeListener<TimeInterval>) (observable, oldValue, newValue) -> update());

        dragRef = new AtomicReference<>(null);
        // Pointer x minus the thumb's left edge at press time, or -1 when not pressed; it is
        // negative or wider than the thumb if the press lands outside it.
        SimpleDoubleProperty dragStartOffsetX = new SimpleDoubleProperty(-1);
        getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            if (MouseButton.PRIMARY.equals(event.getButton())) {
                dragRef.set(new Point2D(event.getX(), event.getY()));
                dragStartOffsetX.set(event.getX() - sliderFromPx);
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
            if (MouseButton.PRIMARY.equals(event.getButton())) {
                dragRef.set(null);
                dragStartOffsetX.set(-1);
                // Applies what is left of the offset at once instead of waiting for the scheduled
                // task; the repaint then drops the ghost thumb because dragRef is now null.
                applyPendingSlide();
                update();
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_DRAGGED,
                event -> {
                    TimeInterval maxTimeInterval = getModel().maxTimeIntervalProperty().get();
                    TimeInterval shortTimeInterval = getModel().shortViewTimeIntervalProperty().get();
                    if (maxTimeInterval == null || shortTimeInterval == null) {
                        return;
                    }
                    Point2D lastDrag = dragRef.get();
                    long shortTimeIntervalEnd = shortTimeInterval.end().asJavaUtilDate().getTime();
                    long maxTimeIntervalEnd = maxTimeInterval.end().asJavaUtilDate().getTime();
                    // Distance from the grab point to the thumb's right edge, e.g. a thumb at
                    // 100..160 px grabbed at 110 gives 160 - 100 - 10 = 50.
                    double scrollerEnd = sliderToPx - sliderFromPx - dragStartOffsetX.get();
                    // When the pending offset already pins the interval to the max end, movement
                    // is ignored past the x where the grabbed spot would sit with the thumb
                    // touching the right edge.
                    if (shortTimeIntervalEnd + pendingSlideOffsetMs == maxTimeIntervalEnd && event.getX() > getPane().getWidth() - scrollerEnd) {
                        return;
                    }
                    long shortTimeIntervalStart = shortTimeInterval.start().asJavaUtilDate().getTime();
                    long maxTimeIntervalStart = maxTimeInterval.start().asJavaUtilDate().getTime();
                    // Mirror case at the start edge: with the interval pinned to the max start,
                    // the pointer cannot go left of its grab offset.
                    if (shortTimeIntervalStart + pendingSlideOffsetMs == maxTimeIntervalStart && event.getX() < dragStartOffsetX.get()) {
                        return;
                    }
                    // Moves only after a press has set dragRef and a paint has set the thumb
                    // edges.
                    if (lastDrag != null && sliderFromPx >= 0 && sliderToPx >= 0) {
                        // Pixels are scaled against the width minus the stretch, so a widened
                        // thumb still spans the whole time range; e.g. width 500, no stretch and a
                        // 10 px move over a 100000 ms max interval give 0.02 * 100000 = 2000 ms.
                        double maxRangeInPixels = (getPane().getWidth() - sliderStretchPx);
                        double positionDiff = event.getX() - lastDrag.getX();
                        double positionPercentage = positionDiff / maxRangeInPixels;
                        double maxRangeInMs = TimeUtil.millisecondsFrom(maxTimeInterval.length());
                        long diffInMs = (long) (positionPercentage * maxRangeInMs);
                        // Each delta adds to the pending offset, so movement builds up across drag
                        // events until it is applied.
                        long offsetMs = diffInMs + pendingSlideOffsetMs;
                        // Clamp so the shifted short interval ends no later than the max end and
                        // starts no earlier than the max start.
                        if (shortTimeIntervalEnd + offsetMs > maxTimeIntervalEnd) {
                            offsetMs = maxTimeIntervalEnd - shortTimeIntervalEnd;
                        } else if(shortTimeIntervalStart + offsetMs < maxTimeIntervalStart) {
                            offsetMs = maxTimeIntervalStart - shortTimeIntervalStart;
                        }

                        pendingSlideOffsetMs = offsetMs;
                        // Queues the focus move 200 ms ahead under this view's own key, while the
                        // ghost thumb shows the pending position in the meantime.
                        model.getUiScheduler().schedule(getIdentifier() + ".Scroll", () -> applyPendingSlide(), 200);
                        update();
                    }
                    // Stored on every drag event, so each delta is measured from the previous
                    // event rather than from the press point.
                    dragRef.set(new Point2D(event.getX(), event.getY()));
                }
        );
        getPane().addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            TimeInterval maxTimeInterval = getModel().maxTimeIntervalProperty().get();
            TimeInterval shortTimeInterval = getModel().shortViewTimeIntervalProperty().get();
            if (maxTimeInterval == null || shortTimeInterval == null) {
                return;
            }
            if (MouseButton.PRIMARY.equals(event.getButton())) {
                InspectorFocus focus = model.focusTimeProperty().get();
                TimePoint previous = null;
                TimePoint next = null;
                // Walks the scannings in list order: previous ends as the last start seen before
                // the focus, and next as the first start after it, where the loop stops; a start
                // equal to the focus counts as neither.
                for (InspectorScanning inspectorScanning : model.scanningsProperty()) {
                    if (inspectorScanning.getScanning().getTimeInterval().start().isBefore(focus.getFocus())) {
                        previous = inspectorScanning.getScanning().getTimeInterval().start();
                    }
                    if (inspectorScanning.getScanning().getTimeInterval().start().isAfter(focus.getFocus())) {
                        next = inspectorScanning.getScanning().getTimeInterval().start();
                        break;
                    }
                }
                // Click left of the thumb: the latest bookmark strictly between previous and the
                // focus wins, otherwise previous itself; clicks on the thumb fall through and
                // change nothing.
                if (event.getX() < sliderFromPx && previous != null) {
                    SurveyBookmark newBookmark = getPrecedingSurveyBookmark(previous, focus.getFocus());
                    if (newBookmark != null) {
                        model.focusTimeProperty()
                                .set(focus.focusedAt(newBookmark.getTimePoint()));
                    } else {
                        model.focusTimeProperty()
                                .set(focus.focusedAt(previous));
                    }
                    return;
                }
                // Click right of the thumb: the earliest bookmark strictly between the focus and
                // next wins, otherwise next itself.
                if (event.getX() > sliderToPx && next != null) {
                    SurveyBookmark newBookmark = getNextSurveyBookmark(next, focus.getFocus());
                    if (newBookmark != null) {
                        model.focusTimeProperty()
                                .set(focus.focusedAt(newBookmark.getTimePoint()));
                    } else {
                        model.focusTimeProperty()
                                .set(focus.focusedAt(next));
                    }
                    return;
                }
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            model.hoverTimeProperty().set(null);
        });

        getPane().setPrefHeight(PREFERRED_HEIGHT);
        update();
    }

    /**
     * Returns the bookmark with the latest time strictly between from and to, or null when there
     * is none or either bound is null; among equal times the first in list order is kept.
     */
    private SurveyBookmark getPrecedingSurveyBookmark(TimePoint from, TimePoint to) {
        if (from == null || to == null) {
            return null;
        }
        SurveyBookmark lastBookmark = null;
        for (SurveyBookmark candidate : getSurveyBookmarks()) {
            if (candidate.getTimePoint().isBefore(to) && candidate.getTimePoint().isAfter(from)) {
                if (lastBookmark == null) {
                    lastBookmark = candidate;
                } else if (candidate.getTimePoint().isAfter(lastBookmark.getTimePoint())) {
                    lastBookmark = candidate;
                }
            }
        }
        return lastBookmark;
    }

    /**
     * Returns the bookmark with the earliest time strictly after to and strictly before from,
     * which as called here means between the focus and the next scanning start; null when there is
     * none or a bound is null.
     */
    private SurveyBookmark getNextSurveyBookmark(TimePoint from, TimePoint to) {
        if (from == null || to == null) {
            return null;
        }
        SurveyBookmark lastBookmark = null;
        for (SurveyBookmark candidate : getSurveyBookmarks()) {
            if (candidate.getTimePoint().isAfter(to) && candidate.getTimePoint().isBefore(from)) {
                if (lastBookmark == null) {
                    lastBookmark = candidate;
                } else if (candidate.getTimePoint().isBefore(lastBookmark.getTimePoint())) {
                    lastBookmark = candidate;
                }
            }
        }
        return lastBookmark;
    }

    private List<SurveyBookmark> getSurveyBookmarks() {
        return getModel().surveyBookmarks();
    }

    /**
     * Takes the pending offset and zeroes it before moving the focus, so a scheduled call that
     * arrives after release finds 0 and does nothing; finally keeps the model's suspend counter
     * balanced if the focus move throws.
     */
    public void applyPendingSlide() {

        if (pendingSlideOffsetMs == 0) {
            return;
        }
        long offsetMs = pendingSlideOffsetMs;
        pendingSlideOffsetMs = 0;
        ObjectProperty<InspectorFocus> focus = getModel().focusTimeProperty();
        getModel().addToSuspendUpdatesCounter();
        try {
            InspectorFocus focusValue = focus.get();
            InspectorFocus newFocus = focusValue.movedBy(offsetMs);
            focus.set(newFocus);
        } finally {
            getModel().subtractSuspendUpdatesCounter();
        }

    }

    @Override
    protected void doUpdate() {
        double w = getCanvas().getWidth();
        double h = getCanvas().getHeight();
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        clearCanvas();
        gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setFont(InspectorStyle.SMALL_FONT);
        TimeInterval timeInterval = getModel().shortViewTimeIntervalProperty().get();
        TimeInterval maxTimeInterval = getModel().maxTimeIntervalProperty().get();
        if (timeInterval == null || maxTimeInterval == null) {
            return;
        }
        // Positions become fractions of the max interval, e.g. a max of 0..1000 ms with a short
        // interval of 200..300 ms gives start 0.2 and end 0.3.
        long intervalStart = timeInterval.start().asJavaUtilDate().getTime();
        long intervalEnd = timeInterval.end().asJavaUtilDate().getTime();
        long startTime = maxTimeInterval.start().asJavaUtilDate().getTime();
        long endTime = maxTimeInterval.end().asJavaUtilDate().getTime();
        long duration = endTime - startTime;
        double start = (intervalStart - startTime) / (double) duration;
        double end = (intervalEnd - startTime) / (double) duration;

        double scrollWidth = (end - start) * w;
        // Widens the thumb to 50 px while keeping its relative position: offset is the start over
        // the free fraction, mapped onto the track left after the wider thumb; continuing with w =
        // 400 gives stretch 10, fraction 0.125, offset ≈ 0.222, start ≈ 0.194, end ≈ 0.319, i.e.
        // 50 px.
        if (scrollWidth < MINIMUM_SCROLLER_WIDTH) {
            sliderStretchPx = MINIMUM_SCROLLER_WIDTH - scrollWidth;
            double scollerPercentWidth = MINIMUM_SCROLLER_WIDTH / w;
            double middle = start + (end - start) / 2.0;
            double from = middle - (end - start) / 2.0;
            double fullLengthPercent = 1 - (end - start);
            double offset = (from / fullLengthPercent);
            start = offset - (offset * scollerPercentWidth);
            end = offset + (scollerPercentWidth - (offset * scollerPercentWidth));
        } else {
            sliderStretchPx = 0;
        }
        // Clamp both ends to the track.
        if (start < 0) {
            start = 0;
        }
        if (end > 1) {
            end = 1;
        }
        sliderFromPx = start * w;
        sliderToPx = end * w;
        gc.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        gc.setLineWidth(1);
        gc.setFill(GRADIENT);
        // Inset by 1 px on each side with 7 px corner arcs so the border stroke stays inside the
        // canvas.
        gc.fillRoundRect(0 + 1 + start * w, 1, (end - start) * w - 2, h - 2, 7, 7);
        gc.strokeRoundRect(0 + 1 + start * w, 1, (end - start) * w - 2, h - 2, 7, 7);
        // The pending offset as a fraction of the max duration, scaled by the share of width not
        // taken by the stretch, matches the drag's pixel-to-ms mapping, so the ghost thumb lands
        // where the pointer moved it.
        if (dragRef.get() != null) {
            double paintedWidthInPixels = (1 - sliderStretchPx / w);
            double newOffset = pendingSlideOffsetMs / (double) duration;
            double pendingOffsetStart = start + newOffset * paintedWidthInPixels;
            double pendingOffsetEnd = end + newOffset * paintedWidthInPixels;
            gc.setFill(SLIDER_PENDING_COLOR);
            gc.fillRoundRect(0 + 1 + pendingOffsetStart * w, 1, (pendingOffsetEnd - pendingOffsetStart) * w - 2, h - 2, 7, 7);
        }
    }
}
