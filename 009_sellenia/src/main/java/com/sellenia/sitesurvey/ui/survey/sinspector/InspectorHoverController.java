/*
 * Turns an observed value (a time point, power, frequency, round-trip time or rate) into a
 * fraction between 0 and 1, and draws a one-pixel line across a pane at that fraction. Each static
 * factory creates a fresh double property and registers a listener on the source value. That
 * listener writes the fraction, or NaN when nothing should be shown, and the factory then builds a
 * controller that listens to the property. The controller adds the hidden line to the pane once
 * and afterwards only moves it and toggles its visibility. In vertical mode the line is horizontal
 * and measured from the bottom; otherwise it is vertical and measured from the left.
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
import javafx.beans.value.ObservableObjectValue;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

/**
 * Controller that binds a {@link Line} on a Pane to a value (Double) between 0.0 and 1.0
 */
public class InspectorHoverController
{
    private final DoubleProperty valueAsPercent;
    private final Pane parent;
    private final Line hoverLine = new Line();
    /**
     * Tracks whether the line is currently shown; the line is added to the pane in the constructor
     * regardless, so this flag only gates the visibility toggles.
     */
    private boolean hoverLineAdded = false;
    private boolean isVertical;

    public InspectorHoverController(DoubleProperty valueAsPercent, Pane parent, boolean isVertical)
    {
        this.valueAsPercent = valueAsPercent;
        this.parent = parent;
        this.isVertical = isVertical;
        hoverLine.setStrokeWidth(1);
        hoverLine.setStroke(InspectorStyle.HOVER_COLOR);
        hoverLine.setMouseTransparent(true);
        hoverLine.setVisible(false);
        // The line is added here exactly once and starts hidden; updateHover never adds or removes
        // it, only repositions it and flips visibility.
        parent.getChildren().add(hoverLine);
        // Repositioning happens only when the fraction changes; nothing in this class reacts to
        // the pane being resized, so the line keeps the coordinates computed from the pane size at
        // the last update.
        valueAsPercent.addListener((observable, oldValue, newValue) -> {
            updateHover();
        });
    }

    protected void updateHover()
    {
        // NaN is the "nothing to hover" signal every factory below writes, so it hides the line
        // instead of placing it.
        if (!Double.isNaN(valueAsPercent.getValue())) {
            if (isVertical) {
                hoverLine.setStartX(0);
                // The Y axis is inverted so a fraction grows upward: a fraction of 0.25 on a
                // 200-pixel-high pane gives y = (1 - 0.25) * 200 = 150.
                hoverLine.setStartY((1 - valueAsPercent.getValue()) * parent.getHeight());
                hoverLine.setEndX(parent.getWidth());
                hoverLine.setEndY((1 - valueAsPercent.getValue()) * parent.getHeight());
            }
            else {
                // A fraction of 0.25 on a 400-pixel-wide pane gives x = 0.25 * 400 = 100.
                hoverLine.setStartX(valueAsPercent.getValue() * parent.getWidth());
                hoverLine.setStartY(0);
                hoverLine.setEndX(valueAsPercent.getValue() * parent.getWidth());
                hoverLine.setEndY(parent.getHeight());
            }
            // Visibility is changed only on a transition, so repeated updates with valid values
            // just move the line.
            if (!hoverLineAdded) {
                hoverLine.setVisible(true);
                hoverLineAdded = true;
            }
        }
        else {
            if (hoverLineAdded) {
                hoverLine.setVisible(false);
                hoverLineAdded = false;
            }
        }
    }

    /**
     * The fraction is (t - start) / (end - start) in epoch milliseconds, so with an interval of
     * 1000 to 3000 and t = 2500 it is 1500 / 2000 = 0.75. Only changes of valueToBeHovered trigger
     * a recompute; a change to timeInterval or valueIsDetected alone leaves the line where it is.
     */
    public static void createForTime(Pane parent, boolean isVertical,
            ObservableObjectValue<TimePoint> valueToBeHovered, BooleanProperty valueIsDetected,
            ObservableObjectValue<TimeInterval> timeInterval)
    {
        SimpleDoubleProperty asPercent = new SimpleDoubleProperty();
        valueToBeHovered.addListener((observable, oldValue, newValue) -> {
            // Without an interval there is no scale to map onto, so the line is hidden.
            if (timeInterval.get() == null) {
                asPercent.set(Double.NaN);
                return;
            }
            long begin = timeInterval.get().start().asJavaUtilDate().getTime();
            long end = timeInterval.get().end().asJavaUtilDate().getTime();
            long timeIntervalLength = end - begin;
            TimePoint binValueToBeHovered = valueToBeHovered.get();
            // While valueIsDetected is true, or there is no hovered time, the line is hidden.
            if (!valueIsDetected.get() && binValueToBeHovered != null) {
                double asPercentValue = ((double) binValueToBeHovered.asJavaUtilDate().getTime() - (double) begin)
                        / (double) timeIntervalLength;
                // Points outside the interval hide the line. A zero-length interval yields NaN or
                // an infinity from the division, and both fail this check.
                if (asPercentValue >= 0.0 && asPercentValue <= 1.0) {
                    asPercent.set(asPercentValue);
                }
                else {
                    asPercent.set(Double.NaN);
                }
            }
            else {
                asPercent.set(Double.NaN);
            }
        });
        new InspectorHoverController(asPercent, parent, isVertical);
    }

    /**
     * Maps dBm linearly between the fixed bounds: with minimum -100 and maximum -20, a power of
     * -60 gives (-60 + 100) / 80 = 0.5. Unknown powers and detected values hide the line.
     */
    public static void createForPower(Pane parent, boolean isVertical,
            ObservableObjectValue<Power> powerToBeHovered, BooleanProperty valueIsDetected,
            double minimumDbm, double maximumDbm)
    {
        SimpleDoubleProperty asPercent = new SimpleDoubleProperty();
        powerToBeHovered.addListener((observable, oldValue, newValue) -> {
            Power powerValueToBeHovered = powerToBeHovered.get();
            if (!valueIsDetected.get() && powerValueToBeHovered != null
                    && powerValueToBeHovered.isKnown()) {
                double dbm = powerValueToBeHovered.dBmValue();
                double asPercentValue = (dbm - minimumDbm) / (maximumDbm - minimumDbm);
                if (asPercentValue >= 0.0 && asPercentValue <= 1.0) {
                    asPercent.set(asPercentValue);
                }
                else {
                    asPercent.set(Double.NaN);
                }
            }
            else {
                asPercent.set(Double.NaN);
            }
        });
        new InspectorHoverController(asPercent, parent, isVertical);
    }

    /**
     * The mapping is delegated to the interval helper, read anew on each change; only a NaN result
     * is filtered, and no 0 to 1 range check is applied here.
     */
    public static void createForFrequency(Pane parent, boolean isVertical,
            ObservableObjectValue<Frequency> frequencyToBeHovered, BooleanProperty valueIsDetected,
            ReadOnlyObjectProperty<InspectorFrequencyIntervalHelper> intervalHelper)
    {
        SimpleDoubleProperty asPercent = new SimpleDoubleProperty();
        frequencyToBeHovered.addListener((observable, oldValue, newValue) -> {
            Frequency frequencyValueToBeHovered = frequencyToBeHovered.get();
            if (!valueIsDetected.get() && frequencyValueToBeHovered != null) {
                double asPercentValue = intervalHelper.get()
                        .getRelativePosition(frequencyValueToBeHovered);
                if (!Double.isNaN(asPercentValue)) {
                    asPercent.set(asPercentValue);
                }
                else {
                    asPercent.set(Double.NaN);
                }
            }
            else {
                asPercent.set(Double.NaN);
            }
        });
        new InspectorHoverController(asPercent, parent, isVertical);
    }

    /**
     * Maps the round-trip time onto 0 to maximum in nanoseconds: with a maximum of 200,000,000 ns,
     * an RTT of 50,000,000 ns gives 0.25.
     */
    public static void createForRtt(Pane parent, boolean isVertical,
            ObservableObjectValue<RoundTripTime> rttToBeHovered, BooleanProperty valueIsDetected,
            ObservableObjectValue<RoundTripTime> maximumRtt)
    {
        SimpleDoubleProperty asPercent = new SimpleDoubleProperty();
        rttToBeHovered.addListener((observable, oldValue, newValue) -> {
            long begin = 0;
            // maximumRtt is dereferenced before any null or detection check, so it must hold a
            // value whenever the hovered RTT changes.
            long end = maximumRtt.get().getValueInNanos();
            long timeIntervalLength = end - begin;
            RoundTripTime rttValueToBeHovered = rttToBeHovered.get();
            if (!valueIsDetected.get() && rttValueToBeHovered != null) {
                double asPercentValue = ((double) rttValueToBeHovered.getValueInNanos()
                        - (double) begin) / (double) timeIntervalLength;
                if (asPercentValue >= 0.0 && asPercentValue <= 1.0) {
                    asPercent.set(asPercentValue);
                }
                else {
                    asPercent.set(Double.NaN);
                }
            }
            else {
                asPercent.set(Double.NaN);
            }
        });
        new InspectorHoverController(asPercent, parent, isVertical);
    }

    /**
     * Same mapping as for RTT but on doubles from zero to the maximum rate: with a maximum of
     * 54.0, a rate of 27.0 gives 0.5. maximumRate is unboxed before any check, so it must be
     * non-null whenever the hovered rate changes.
     */
    public static void createForRate(Pane parent, boolean isVertical,
            ObservableObjectValue<Double> rateToBeHovered, BooleanProperty valueIsDetected,
            ObservableObjectValue<Double> maximumRate)
    {
        SimpleDoubleProperty asPercent = new SimpleDoubleProperty();
        rateToBeHovered.addListener((observable, oldValue, newValue) -> {
            double begin = 0.0;
            double end = maximumRate.get();
            double timeIntervalLength = end - begin;
            Double rateValueToBeHovered = rateToBeHovered.get();
            if (!valueIsDetected.get() && rateValueToBeHovered != null) {
                double asPercentValue = (rateValueToBeHovered - begin) / timeIntervalLength;
                if (asPercentValue >= 0.0 && asPercentValue <= 1.0) {
                    asPercent.set(asPercentValue);
                }
                else {
                    asPercent.set(Double.NaN);
                }
            }
            else {
                asPercent.set(Double.NaN);
            }
        });
        new InspectorHoverController(asPercent, parent, isVertical);
    }

}
