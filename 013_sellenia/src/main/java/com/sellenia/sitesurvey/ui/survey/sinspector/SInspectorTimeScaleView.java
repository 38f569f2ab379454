/*
 * Draws a time axis for an inspector graph on a canvas, either horizontally or vertically.
 * Resizing the canvas triggers update(), and doUpdate, the redraw hook overridden from the base
 * view, clears the canvas and asks timeIncrement for a tick spacing that leaves room for one label
 * per tick. It then steps ticks across the model's visible interval, aligned to the model's
 * reference time. Each tick is labelled with its signed minute:second offset from the reference,
 * and the reference tick with a live text or its clock time.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.Calendar;

import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class SInspectorTimeScaleView extends SInspectorAbstractTimeBasedView {

    private static final double PREFERRED_WIDTH = 50;
    private static final double PREFERRED_HEIGHT = 44;
    /**
     * Pixel width reserved for one label; timeIncrement turns it into milliseconds to choose the
     * tick step.
     */
    private static final double ESTIMATED_LABEL_LENGTH = 50;
    /**
     * Tick length in pixels; label positions are offset from the tick end by this amount.
     */
    private static final double MARKER_LINE_LENGTH = 3;

    public SInspectorTimeScaleView(SInspectorStyle style, SInspectorModel model,
                                   FrequencyBand band, boolean horizontal,
                                   boolean topOrLeft) {
        super(style, model, "SInspectorTimeScaleView." + band.getName(), band,
                horizontal, topOrLeft);
        // Any change of canvas size redraws, since tick positions and spacing depend on the pixel
        // length of the axis.
        getCanvas().widthProperty().addListener((a, b, c) -> update());
        getCanvas().heightProperty().addListener((a, b, c) -> update());
        // Only the thickness across the axis is fixed: the height for a horizontal scale, the
        // width for a vertical one. The length follows the layout.
        if (horizontal) {
            getPane().setPrefHeight(PREFERRED_HEIGHT);
        } else {
            getPane().setPrefWidth(PREFERRED_WIDTH);
        }
        update();
    }

    @Override
    protected void doUpdate() {
        TimeInterval timeInterval = getTimeInterval().get();
        SInspectorReferenceTime referenceTime =
                getModel().referenceTimeProperty().get();
        // Nothing is drawn until both the interval and the reference time exist, so the canvas
        // keeps whatever it last showed.
        if (timeInterval == null || referenceTime == null) {
            return;
        }

        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();
        Rectangle2D bounds = new Rectangle2D(0, 0, width, height);

        GraphicsContext g = getCanvas().getGraphicsContext2D();

        // Fill background rectangle
        g.setFill(getStyle().getGraphBackgroundPaint());
        g.fillRect(0, 0, width, height);

        g.setStroke(getStyle().getOverlayPaint());
        g.setFill(getStyle().getOverlayPaint());
        g.setFont(getStyle().getSmallFont());

        long start = timeInterval.start().asJavaUtilDate().getTime();
        long end = timeInterval.end().asJavaUtilDate().getTime();
        long ref = referenceTime.getTime().asJavaUtilDate().getTime();
        long length = end - start;
        // Spacing is computed from the axis length in its own direction: the width when
        // horizontal, the height when vertical.
        long increment =
                timeIncrement(timeInterval.length(), isHorizontal() ? width : height);
        // Markers are aligned to the reference time
        long firstMarker = ref + increment * (long) Math.floor((double) (start - ref) / (double) increment);
        for (long t = firstMarker; t <= end; t+=increment) {
            // Find normalized position
            double relative = ((double) t - start) / length;
            long refDelta = (t - ref)/1000;
            String label;
            // The sign is added as a prefix because the minute part alone loses it: -90 s gives
            // "-1:30", and -30 s gives "-0:30".
            if (t != ref) {
                label = String.format((refDelta<0?"-":"")+"%d:%02d", Math.abs(refDelta/60), Math.abs(refDelta%60));
            } else if (referenceTime.isLive()) {
                label = Messages.getString("SInspectorTimeScaleView.Live");
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(t);
                label = String.format("%02d:%02d:%02d",
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND));
            }
            double labelX, labelY;
            if (isHorizontal()) {
                // Draw marker line
                double x = bounds.getMinX() + relative * bounds.getWidth();
                g.setStroke(getStyle().getOverlayPaint());
                g.strokeLine(x, bounds.getMinY(), x, bounds.getMinY() + MARKER_LINE_LENGTH);
                // Labels within 25 px of either edge are aligned inward so their text stays on the
                // canvas.
                if (x < 25) {
                    g.setTextAlign(TextAlignment.LEFT);
                } else if (bounds.getMaxX() - x < 25) {
                    g.setTextAlign(TextAlignment.RIGHT);
                } else {
                    g.setTextAlign(TextAlignment.CENTER);
                }
                g.setTextBaseline(VPos.TOP);
                labelX = x;
                labelY = bounds.getMinY() + MARKER_LINE_LENGTH + 2;
            } else {
                // The vertical axis runs upward: relative 0 is the bottom edge, and 1 is the top.
                double y = bounds.getMaxY() - relative * bounds.getHeight();
                g.setStroke(getStyle().getOverlayPaint());
                g.strokeLine(bounds.getMaxX() - MARKER_LINE_LENGTH, y, bounds.getMaxX(), y);
                // Near the top the label hangs below the tick, near the bottom it sits above it,
                // and elsewhere it is centred on it.
                if (y < 8) {
                    g.setTextBaseline(VPos.TOP);
                } else if (bounds.getMaxY() - y < 25) {
                    g.setTextBaseline(VPos.BOTTOM);
                } else {
                    g.setTextBaseline(VPos.CENTER);
                }
                g.setTextAlign(TextAlignment.RIGHT);
                labelX = bounds.getMaxX() - MARKER_LINE_LENGTH - 3;
                labelY = y;
            }
            // Only the live reference label uses the marker colour, so the fill is reset for every
            // other tick.
            if (referenceTime.isLive() && t == ref)  {
                g.setFill(getStyle().getMarkerColor());
            } else {
                g.setFill(getStyle().getOverlayPaint());
            }
            g.fillText(label, labelX, labelY);
        }

        g.setFill(getStyle().getOverlayPaint());
        if (isHorizontal()) {
            g.setTextBaseline(VPos.BOTTOM);
            g.setTextAlign(TextAlignment.CENTER);
            g.fillText(Messages.getString("SInspectorTimeScaleView.Time"),
                    bounds.getMaxX() / 2, bounds.getMaxY() - 3);
        } else {
            // save/restore keeps the rotation and translation from affecting later drawing.
            // Rotating by -90 makes the title read bottom-to-top, centred on the left edge.
            g.save();
            g.translate(bounds.getMinX() + 3, bounds.getMaxY() / 2);
            g.rotate(-90);
            g.setTextBaseline(VPos.TOP);
            g.setTextAlign(TextAlignment.CENTER);
            g.fillText(Messages.getString("SInspectorTimeScaleView.Time"), 0, 0);
            g.restore();
        }
    }

    /**
     * Example: 10 minutes (600000 ms) over 600 px is 1000 ms per pixel, so wantedMs is 50000 and
     * the ladder picks 60000. That gives one tick per minute, 60 px apart.
     */
    private static long timeIncrement(Duration totalTimeLength,
                                     double totalPixelLength) {
        long timeIncrement;
        double msPerPixel = TimeUtil.millisecondsFrom(totalTimeLength) / totalPixelLength;
        double wantedMs = ESTIMATED_LABEL_LENGTH * msPerPixel;

        // The result is the first step strictly above wantedMs, capped at one hour however long
        // the interval is.
        if (wantedMs < 1000) {
            timeIncrement = 1000L;
        } else if (wantedMs < 2000) {
            timeIncrement = 2000L;
        } else if (wantedMs < 4000) {
            timeIncrement = 4000L;
        } else if (wantedMs < 10000) {
            timeIncrement = 10000L;
        } else if (wantedMs < 20000) {
            timeIncrement = 20000L;
        } else if (wantedMs < 30000) {
            timeIncrement = 30000L;
        } else if (wantedMs < 60000) {
            timeIncrement = 60000L;
        } else if (wantedMs < 120000) {
            timeIncrement = 120000L;
        } else if (wantedMs < 180000) {
            timeIncrement = 180000L;
        } else if (wantedMs < 300000) {
            timeIncrement = 300000L;
        } else if (wantedMs < 600000) {
            timeIncrement = 600000L;
        } else if (wantedMs < 1200000) {
            timeIncrement = 1200000L;
        } else if (wantedMs < 1800000) {
            timeIncrement = 1800000L;
        } else {
            timeIncrement = 3600000L;
        }

        return timeIncrement;
    }
}
