/*
 * Draws a thin hover line across a pane at a position given as a fraction from 0 to 1, and hides
 * it when that fraction is NaN. Each static factory observes one kind of value: time, power,
 * frequency, round-trip time or rate. On every change it turns the value into that fraction. It
 * writes NaN when the feature is disabled, the value is missing or the value falls outside the
 * shown range. The factory then builds a controller that listens to the fraction. The controller
 * is not returned; its listener on the fraction property keeps it reachable.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

public class SInspectorHoverController {

    /**
     * Fraction along the axis from 0 to 1, or NaN to hide the line.
     */
    private final DoubleProperty valueAsPercent;
    private final Pane parent;
    private final Line hoverLine = new Line(); 
 
    /**
     * Mirrors the line's visibility so setVisible runs only on a change; the line itself stays in
     * the parent from construction on.
     */
    private boolean hoverLineAdded = false;

    /**
     * True draws a horizontal line measured from the bottom up; false draws a vertical line
     * measured from the left.
     */
    private boolean isVertical;
         
    public SInspectorHoverController(
            SInspectorStyle style,
            DoubleProperty valueAsPercent,
            Pane parent,
            boolean isVertical) {

        this.valueAsPercent = valueAsPercent;
        this.parent = parent;
        this.isVertical = isVertical;

        hoverLine.setStrokeWidth(1);
        hoverLine.setStroke(style.getHoverColor());
        hoverLine.setMouseTransparent(true);
        hoverLine.setVisible(false);

        parent.getChildren().add(hoverLine);

        valueAsPercent.addListener(
            (ChangeListener<Number>) 
            (observable, oldValue, newValue) -> {
                updateHover();
            });

    }
    
    /**
     * Coordinates use the parent's size at the moment the fraction changes; a resize alone does
     * not move the line.
     */
    protected void updateHover() {
        if (!Double.isNaN(valueAsPercent.getValue())) {
            if (isVertical) {
                hoverLine.setStartX(0d);
                // Inverted so 0 is the bottom edge; e.g. fraction 0.25 on a 200 px high pane puts
                // the line at y = 150.
                hoverLine.setStartY((1d - valueAsPercent.getValue()) * parent.getHeight());
                hoverLine.setEndX(parent.getWidth());
                hoverLine.setEndY((1d - valueAsPercent.getValue()) * parent.getHeight());
            } else {
                // E.g. fraction 0.4 on a 500 px wide pane puts the line at x = 200.
                hoverLine.setStartX(valueAsPercent.getValue() * parent.getWidth());
                hoverLine.setStartY(0d);
                hoverLine.setEndX(valueAsPercent.getValue() * parent.getWidth());
                hoverLine.setEndY(parent.getHeight());
            }
            if (!hoverLineAdded) {
                hoverLine.setVisible(true);
                hoverLineAdded = true;
            }
        } else {
            if (hoverLineAdded) {
                hoverLine.setVisible(false);
                hoverLineAdded = false;
            }
        }
    }

    public static void createForTime(
            SInspectorStyle style,
            Pane parent,
            boolean isVertical,
            ObservableObjectValue<TimePoint> timePoint,
            BooleanProperty disabled,
            ObservableObjectValue<TimeInterval> timeInterval) {

        final SimpleDoubleProperty valueAsPercent = new SimpleDoubleProperty(); 
        
        // Only timePoint is observed. The disabled flag and the interval are read when the point
        // changes, so toggling either alone does not update the line.
        timePoint.addListener((observable, oldValue, newValue) -> {
            if (timeInterval.get() == null) {
                valueAsPercent.set(Double.NaN);
                return;
            }
            final long startMs = timeInterval.get().start().asJavaUtilDate().getTime();
            final long rangeMs = timeInterval.get().end().asJavaUtilDate().getTime() - startMs;
            final TimePoint newPoint = timePoint.get();
            if (!disabled.get()) {
                if (newPoint != null) {
                    // Offset from the interval start over the interval length, in milliseconds;
                    // e.g. start 10000, end 20000 and point 12500 give 0.25. Points outside the
                    // interval give NaN.
                    final double newPos = (((double) newPoint.asJavaUtilDate().getTime()) - startMs) / rangeMs;
                    if (newPos >= 0 && newPos <= 1.0) {
                        valueAsPercent.set(newPos);
                    } else {
                        valueAsPercent.set(Double.NaN);
                    }
                } else {
                    valueAsPercent.set(Double.NaN);
                }
            } else {
                valueAsPercent.set(Double.NaN);
            }
        });

        new SInspectorHoverController(style, valueAsPercent, parent, isVertical);

    }

    public static void createForPower(
            SInspectorStyle style,
            Pane parent,
            boolean isVertical,
            ObservableObjectValue<Power> power,
            BooleanProperty disabled,
            double lowDbm,
            double highDbm) {

        final SimpleDoubleProperty valueAsPercent = new SimpleDoubleProperty(); 

        power.addListener((observable, oldValue, newValue) -> {
            final Power newPower = power.get();
            if (!disabled.get()) {
                if (newPower != null && newPower.isKnown()) {
                    // Linear in dBm between lowDbm and highDbm; e.g. -100 to -20 with -60 gives
                    // 0.5. Null or unknown power hides the line.
                    final double newPos = (newPower.dBmValue() - lowDbm) / (highDbm - lowDbm);
                    if (newPos >= 0 && newPos <= 1.0) {
                        valueAsPercent.set(newPos);
                    } else {
                        valueAsPercent.set(Double.NaN);
                    }
                } else {
                    valueAsPercent.set(Double.NaN);
                }
            } else {
                valueAsPercent.set(Double.NaN);
            }
        });

        new SInspectorHoverController(style, valueAsPercent, parent, isVertical);

    }

    public static void createForFrequency(
            SInspectorStyle style,
            Pane parent,
            boolean isVertical,
            ObservableObjectValue<Frequency> freq,
            BooleanProperty disabled,
            ReadOnlyObjectProperty<SInspectorFrequencyIntervalHelper> helper) {

        final SimpleDoubleProperty valueAsPercent = new SimpleDoubleProperty(); 

        freq.addListener((observable, oldValue, newValue) -> {
            final Frequency newFrequency = freq.get();
            if (!disabled.get()) {
                if (newFrequency != null) {
                    // The helper is fetched on each change, so a replaced helper applies from the
                    // next frequency on. Frequencies outside all intervals come back NaN and hide
                    // the line; frequencies in a gap snap to the next interval's start.
                    final double newPos = helper.get().getRelativePosition(newFrequency);
                    if (!Double.isNaN(newPos)) {
                        valueAsPercent.set(newPos);
                    } else {
                        valueAsPercent.set(Double.NaN);
                    }
                } else {
                    valueAsPercent.set(Double.NaN);
                }
            } else {
                valueAsPercent.set(Double.NaN);
            }
        });

        new SInspectorHoverController(style, valueAsPercent, parent, isVertical);

    }
 
    public static void createForRtt(
            SInspectorStyle style,
            Pane parent,
            boolean isVertical,
            ObservableObjectValue<RoundTripTime> rtt,
            BooleanProperty disabled,
            ObservableObjectValue<RoundTripTime> rttTop) {

        final SimpleDoubleProperty valueAsPercent = new SimpleDoubleProperty(); 

        rtt.addListener((observable, oldValue, newValue) -> {
            final long start = 0;
            // The scale runs from 0 to rttTop in nanoseconds. rttTop is read before the disabled
            // check, so it must hold a value. E.g. a top of 100 ms and an RTT of 25 ms give 0.25.
            final long range = rttTop.get().getValueInNanos() - start;
            final RoundTripTime newRtt = rtt.get();
            if (!disabled.get()) {
                if (newRtt != null) {
                    final long val = newRtt.getValueInNanos();
                    // Double division: a zero range yields infinity or NaN, and both fail the
                    // range test and hide the line.
                    final double newPos = (((double) val) - start) / range;
                    if (newPos >= 0 && newPos <= 1.0) {
                        valueAsPercent.set(newPos);
                    } else {
                        valueAsPercent.set(Double.NaN);
                    }
                } else {
                    valueAsPercent.set(Double.NaN);
                }
            } else {
                valueAsPercent.set(Double.NaN);
            }
        });

        new SInspectorHoverController(style, valueAsPercent, parent, isVertical);

    }
    
    public static void createForRate(
            SInspectorStyle style,
            Pane parent,
            boolean isVertical,
            ObservableObjectValue<Double> rate,
            BooleanProperty disabled,
            ObservableObjectValue<Double> rateTop) {

        final SimpleDoubleProperty valueAsPercent = new SimpleDoubleProperty(); 

        rate.addListener((observable, oldValue, newValue) -> {
            final double start = 0;
            // rateTop is unboxed here before the disabled check, so it must hold a value. E.g. a
            // top of 54 and a rate of 13.5 give 0.25. A zero top hides the line, as in
            // createForRtt.
            final double range = rateTop.get() - start;
            final Double newRate = rate.get();
            if (!disabled.get()) {
                if (newRate != null) {
                    final double newPos = (newRate - start) / range;
                    if (newPos >= 0 && newPos <= 1.0) {
                        valueAsPercent.set(newPos);
                    } else {
                        valueAsPercent.set(Double.NaN);
                    }
                } else {
                    valueAsPercent.set(Double.NaN);
                }
            } else {
                valueAsPercent.set(Double.NaN);
            }
        });

        new SInspectorHoverController(style, valueAsPercent, parent, isVertical);

    }

}
