/*
 * Draws a horizontal scroll bar whose thumb shows where the model's short view interval lies
 * inside its maximum interval, and turns mouse input into moves of the model's focus time.
 * doUpdate computes the thumb's pixel bounds and stores them in fields that the mouse handlers
 * read, so the handlers use the geometry of the last redraw. Dragging accumulates a time offset in
 * pendingSlideOffsetMs and draws a translucent preview of it. applyPendingSlide moves the focus by
 * that offset on release, or from a task scheduled 200 ms after a drag step. Clicking left or
 * right of the thumb jumps the focus back or forward to a nearby bookmark or scanning start.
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
import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class SInspectorTimeScrollView extends SInspectorAbstractGraphicsView {

    public static final double PREFERRED_HEIGHT = 18;
    /**
     * The thumb is never drawn narrower than this many pixels; doUpdate enlarges it and records
     * the extra in sliderStretchPx.
     */
    private static final double MINIMUM_SCROLLER_WIDTH = 50;
    /**
     * A proportional vertical gradient, light grey at the top to a darker grey at the bottom, used
     * to fill the thumb.
     */
    private static final LinearGradient GRADIENT = new LinearGradient(
            0, 0, 0, 1,
            true,
            CycleMethod.REFLECT,
            new Stop(0, Color.web("#eeeeee")),
            new Stop(1, Color.web("#dadada")));
    private static final Color SLIDER_PENDING_COLOR = Color.rgb(96, 96, 96, 0.5);

    /**
     * Both stay -1 until the first doUpdate that has both intervals, and the drag handler ignores
     * moves while either is negative.
     */
    private double sliderFromPx = -1;
    private double sliderToPx = -1;
    /**
     * Pixels added to the thumb by the minimum width. They are subtracted from the track width
     * when converting pixels to milliseconds, so the drag and the preview use the same scale.
     */
    private double sliderStretchPx = 0;

    /**
     * Time offset dragged but not yet applied to the focus; 0 means nothing is pending.
     */
    private long pendingSlideOffsetMs = 0;

    /**
     * Last accepted pointer position during a primary-button drag, null otherwise. doUpdate draws
     * the pending preview only while it is set.
     */
    private final AtomicReference<Point2D> dragRef;

    public SInspectorTimeScrollView(SInspectorStyle style,
                                    SInspectorModel model, FrequencyBand band) {
        super(style, model, "SInspectorTimeScrollView." + band);

        getCanvas().widthProperty().addListener((a, b, c) -> update());
        getCanvas().heightProperty().addListener((a, b, c) -> update());

        // Either interval changing moves or resizes the thumb, so both trigger a redraw.
        model.shortViewTimeIntervalProperty().addListener((a, b, c) -> update());
        model.maxTimeIntervalProperty().addListener((a, b, c) -> update());

        dragRef = new AtomicReference<>(null);
        // Distance from the pointer to the thumb's left edge at press time, reset to -1 on
        // release. The drag handler uses it to tell when the thumb edge would pass the bar's ends.
        SimpleDoubleProperty grabOffsetPxProperty = new SimpleDoubleProperty(-1);
        getPane().addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
            if (MouseButton.PRIMARY.equals(e.getButton())) {
                dragRef.set(new Point2D(e.getX(), e.getY()));
                grabOffsetPxProperty.set(e.getX() - sliderFromPx);
           }
        });
        // Release applies any pending offset at once rather than waiting for the scheduled task,
        // then redraws without the preview.
        getPane().addEventHandler(MouseEvent.MOUSE_RELEASED, e -> {
            if (MouseButton.PRIMARY.equals(e.getButton())) {
                dragRef.set(null);
                grabOffsetPxProperty.set(-1);
                applyPendingSlide();
                update();
            }
        });
        getPane().addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
            TimeInterval maxTime = getModel().maxTimeIntervalProperty().get();
            TimeInterval shortTime = getModel().shortViewTimeIntervalProperty().get();
            if (maxTime == null || shortTime == null) {
                return;
            }
            Point2D ref = dragRef.get();
            // Once the pending offset puts the short interval's end exactly on the maximum end,
            // moves past the point where the thumb's right edge would meet the pane edge are
            // ignored; the start is handled the same way. dragRef is not updated here, so the next
            // accepted move is measured from the last accepted point.
            if (shortTime.end().asJavaUtilDate().getTime() + pendingSlideOffsetMs ==
                    maxTime.end().asJavaUtilDate().getTime() &&
                    e.getX() > getPane().getWidth() -
                            (sliderToPx - sliderFromPx - grabOffsetPxProperty.get())) {
                // already at end
                return;
            } else if (shortTime.start().asJavaUtilDate().getTime() + pendingSlideOffsetMs ==
                    maxTime.start().asJavaUtilDate().getTime() &&
                    e.getX() < grabOffsetPxProperty.get()) {
                // Already at beginning
                return;
            }
            if (ref != null && sliderFromPx >= 0 && sliderToPx >= 0) {
                // The pixel change since the last accepted event is scaled from the effective
                // track width to the full interval length and added to the pending offset.
                // Example: width 500, no stretch, maximum length 100000 ms, and a 10 px move give
                // 2000 ms.
                long offsetMs = (long) ((e.getX() - ref.getX()) / (getPane().getWidth() - sliderStretchPx) * TimeUtil.millisecondsFrom(maxTime.length())) + pendingSlideOffsetMs;
                // Clamping keeps the shifted short interval inside the maximum one. Example: if
                // the short end is 3000 ms before the maximum end, an offset of 5000 becomes 3000.
                if (shortTime.end().asJavaUtilDate().getTime() + offsetMs > maxTime.end().asJavaUtilDate().getTime()) {
                    offsetMs = maxTime.end().asJavaUtilDate().getTime() -
                            shortTime.end().asJavaUtilDate().getTime();
                } else if (shortTime.start().asJavaUtilDate().getTime() + offsetMs < maxTime.start().asJavaUtilDate().getTime()) {
                    offsetMs = maxTime.start().asJavaUtilDate().getTime() -
                            shortTime.start().asJavaUtilDate().getTime();
                }
                pendingSlideOffsetMs = offsetMs;
                // Each drag step schedules applyPendingSlide 200 ms later under a key built from
                // this view's identifier, so the focus also moves while the button is still held.
                model.getUiScheduler().schedule(
                        getIdentifier() + ".Scroll", () -> applyPendingSlide(), 200);
                update();
            }
            // Moving the reference to the current point makes each step's delta incremental, with
            // the total kept in pendingSlideOffsetMs.
            dragRef.set(new Point2D(e.getX(), e.getY()));
        });
        getPane().addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            TimeInterval maxTime = getModel().maxTimeIntervalProperty().get();
            TimeInterval shortTime = getModel().shortViewTimeIntervalProperty().get();
            if (maxTime == null || shortTime == null) {
                return;
            }
            if (MouseButton.PRIMARY.equals(e.getButton())) {
                SInspectorFocus focus = model.focusTimeProperty().get();
                TimePoint closestLower = null;
                TimePoint closestHigher = null;
                // The loop overwrites closestLower with each scanning start before the focus and
                // stops at the first start after it. With starts in ascending order, these are the
                // nearest neighbours on either side.
                for (SInspectorScanning scanning : model.scanningsProperty()) {
                    if (scanning.getScanning().getTimeInterval().start().isBefore(focus.getFocus())) {
                        closestLower = scanning.getScanning().getTimeInterval().start();
                    }
                    if (scanning.getScanning().getTimeInterval().start().isAfter(focus.getFocus())) {
                        closestHigher = scanning.getScanning().getTimeInterval().start();
                        break;
                    }
                }
                // Clicks on the thumb itself do nothing. A bookmark between the neighbouring
                // scanning start and the focus takes precedence over that start.
                if (e.getX() < sliderFromPx && closestLower != null) {
                    SurveyBookmark surveyBookmark  = getPrecedingSurveyBookmark(closestLower, focus.getFocus());
                    if (surveyBookmark != null) {
                        model.focusTimeProperty().set(focus.focusedAt(surveyBookmark.getTimePoint()));
                    } else {
                        model.focusTimeProperty().set(focus.focusedAt(closestLower));
                    }
                } else if (e.getX() > sliderToPx && closestHigher != null) {
                    SurveyBookmark surveyBookmark  = getNextSurveyBookmark(closestHigher, focus.getFocus());
                    if (surveyBookmark != null) {
                        model.focusTimeProperty().set(focus.focusedAt(surveyBookmark.getTimePoint()));
                    } else {
                        model.focusTimeProperty().set(focus.focusedAt(closestHigher));
                    }
                }
            }
        });
        // Leaving the bar clears the hover time.
        getPane().addEventHandler(MouseEvent.MOUSE_EXITED,
                e -> {
                    model.hoverTimeProperty().set(null);
                });

        getPane().setPrefHeight(PREFERRED_HEIGHT);

        update();
    }

    /**
     * Returns the latest bookmark strictly between start and focus, or null if there is none or
     * either argument is null. Example: start at 100 s, focus at 200 s, and bookmarks at 120 s and
     * 150 s give the one at 150 s.
     */
    private SurveyBookmark getPrecedingSurveyBookmark(TimePoint start, TimePoint focus) {
        if (start == null || focus == null) {
            return null;
        }
        SurveyBookmark candidate = null;
        List<SurveyBookmark> surveyBookmarks = getSurveyBookmarks();
        for (SurveyBookmark surveyBookmark : surveyBookmarks) {
            if (surveyBookmark.getTimePoint().isBefore(focus) &&
                    surveyBookmark.getTimePoint().isAfter(start)) {
                if (candidate == null) {
                    candidate = surveyBookmark;
                } else if (surveyBookmark.getTimePoint().isAfter(candidate.getTimePoint())) {
                    candidate = surveyBookmark;
                }
            }
        }
        return candidate;
    }

    /**
     * Returns the earliest bookmark strictly after focus and before start (the next scanning
     * start), or null.
     */
    private SurveyBookmark getNextSurveyBookmark(TimePoint start, TimePoint focus) {
        if (start == null || focus == null) {
            return null;
        }
        SurveyBookmark candidate = null;
        List<SurveyBookmark> surveyBookmarks = getSurveyBookmarks();
        for (SurveyBookmark surveyBookmark : surveyBookmarks) {
            if (surveyBookmark.getTimePoint().isAfter(focus) &&
                    surveyBookmark.getTimePoint().isBefore(start)) {
                if (candidate == null) {
                    candidate = surveyBookmark;
                } else if (surveyBookmark.getTimePoint().isBefore(candidate.getTimePoint())) {
                    candidate = surveyBookmark;
                }
            }
        }
        return candidate;
    }

    private List<SurveyBookmark> getSurveyBookmarks() {
        return getModel().surveyBookmarks();
    }

    public void applyPendingSlide() {
        // The offset is read and zeroed before the focus changes, so listeners fired by the set
        // and later drag steps see nothing pending.
        if (pendingSlideOffsetMs != 0) {
            long offsetMs = pendingSlideOffsetMs;
            pendingSlideOffsetMs = 0;

            ObjectProperty<SInspectorFocus> focusProperty =
                    getModel().focusTimeProperty();

            // The suspend counter is raised around the focus change and lowered in finally, so it
            // stays balanced even if the set throws.
            getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get() + 1);
            try {
                focusProperty.set(focusProperty.get().movedBy(offsetMs));
            } finally {
                getModel().suspendUpdatesCtr().set(getModel().suspendUpdatesCtr().get() - 1);
            }
        }
    }

    @Override
    protected void doUpdate() {
        // The background is cleared before the null check, so without intervals the bar is blank
        // and the slider fields keep their previous values.
        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();

        GraphicsContext g = getCanvas().getGraphicsContext2D();

        // Fill background rectangle
        g.setFill(getStyle().getGraphBackgroundPaint());
        g.fillRect(0, 0, width, height);

        g.setStroke(getStyle().getOverlayPaint());
        g.setFill(getStyle().getOverlayPaint());
        g.setFont(getStyle().getSmallFont());

        TimeInterval shortTimeInterval = getModel().shortViewTimeIntervalProperty().get();
        TimeInterval maxTimeInterval = getModel().maxTimeIntervalProperty().get();
        if (shortTimeInterval == null || maxTimeInterval == null) {
            return;
        }
        long shortStart = shortTimeInterval.start().asJavaUtilDate().getTime();
        long shortEnd = shortTimeInterval.end().asJavaUtilDate().getTime();
        long fullStart = maxTimeInterval.start().asJavaUtilDate().getTime();
        long fullEnd = maxTimeInterval.end().asJavaUtilDate().getTime();

        // Find normalized slider from/to positions
        long fullLength = fullEnd - fullStart;
        // Start and end of the short interval as fractions of the maximum interval, 0 to 1.
        double fromPercentage = (double) (shortStart - fullStart) / (double) fullLength;
        double toPercentage = (double) (shortEnd - fullStart) / (double) fullLength;
        
        // Example: width 500 with a span of 0.02 (10 px) starting at 0.49 gives a stretch of 40.
        // The start position within the free travel is 0.49/0.98 = 0.5, and zoomFactor is 0.1, so
        // the thumb becomes 0.45 to 0.55 (225 to 275 px), still centred on 0.5.
        if (((toPercentage - fromPercentage) * width) < MINIMUM_SCROLLER_WIDTH) {
            sliderStretchPx = MINIMUM_SCROLLER_WIDTH - (toPercentage - fromPercentage) * width;
            double zoomToX = 0 + fromPercentage + (toPercentage - fromPercentage) / 2;
            double zoomFactor = MINIMUM_SCROLLER_WIDTH / width;
            // This rescales the start from the track minus the real span to a 0..1 position within
            // the travel left for the thumb.
            zoomToX = (zoomToX - (toPercentage - fromPercentage) / 2) / (1 - (toPercentage - fromPercentage));

            fromPercentage = (zoomToX * (1 - zoomFactor));
            toPercentage = fromPercentage + zoomFactor;
        } else {
            sliderStretchPx = 0;
        }
        if (fromPercentage < 0){
            fromPercentage = 0;
        }
        if (toPercentage > 1){
            toPercentage = 1;
        }
        // Stored for the mouse handlers, which compare pointer positions against the last drawn
        // thumb.
        sliderFromPx = fromPercentage*width;
        sliderToPx = toPercentage*width;

        g.setStroke(getStyle().getOverlayPaint());
        g.setLineWidth(1);
        g.setFill(GRADIENT);
        // The thumb is inset 1 px on each side, with rounded corners of arc size 7.
        g.fillRoundRect(1+ width * fromPercentage, 1,
                width * (toPercentage - fromPercentage) - 2, height - 2,
                7, 7);
        g.strokeRoundRect(1+ width * fromPercentage, 1,
                width * (toPercentage - fromPercentage) - 2, height - 2,
                7, 7);

        if (dragRef.get() != null) {
            // The offset fraction is scaled by (1 - stretch/width), the inverse of the drag
            // mapping. Example: 2000 ms over 100000 ms with a 40 px stretch at width 500 gives
            // 0.0184, or 9.2 px.
            double pendingFromPercentage = fromPercentage + (double) pendingSlideOffsetMs / fullLength * (1 - sliderStretchPx/width);
            double pendingToPercentage = toPercentage + (double) pendingSlideOffsetMs / fullLength * (1 - sliderStretchPx/width);
            g.setFill(SLIDER_PENDING_COLOR);
            g.fillRoundRect(1+ width * pendingFromPercentage, 1,
                    width * (pendingToPercentage - pendingFromPercentage) - 2, height - 2,
                    7, 7);
        }
    }
}
