/*
 * Draws the time axis for an inspector view onto a canvas, either along the top edge or down the
 * right edge. It relabels whenever the canvas is resized. Ticks are spaced by a step picked from
 * the visible time span and canvas size, and they are aligned to the model's reference time. Each
 * tick reads as minutes and seconds relative to that reference. The reference tick itself shows
 * either the live label or a wall-clock time.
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

public class InspectorTimeScaleView extends InspectorAbstractTimeBasedView {

    private final static double PREFERRED_WIDTH = 50;
    private final static double PREFERRED_HEIGHT = 44;

    private static final double ESTIMATED_LABEL_LENGTH = 50;
    private static final double MARKER_LINE_LENGTH = 3;

    /**
     * The overview variant gets a fixed preferred height and the other variant a fixed preferred
     * width; the remaining size comes from the layout.
     */
    public InspectorTimeScaleView(InspectorModel model, FrequencyBand frequencyBand, boolean overview, boolean verticalTime) {
        super(model, "SInspectorTimeScaleView." + frequencyBand.getName(), frequencyBand, overview, verticalTime);
        // Width and height listeners redraw on every resize, because tick spacing and label
        // placement depend on the canvas size.
        getCanvas().widthProperty().addListener((observable, oldValue, newValue) -> {
            update();
        });
        getCanvas().heightProperty().addListener((observable, oldValue, newValue) -> {
            update();
        });
        if (overview) {
            getPane().setPrefHeight(PREFERRED_HEIGHT);
        } else {
            getPane().setPrefWidth(PREFERRED_WIDTH);
        }
        update();
    }


    @Override
    protected void doUpdate() {
        TimeInterval currentInterval = getTimeInterval().get();
        InspectorReferenceTime referenceTime = getModel().referenceTimeProperty().get();
        // With no interval or no reference time, the method returns before clearing the canvas, so
        // the previous drawing stays visible.
        if (currentInterval == null || referenceTime == null) {
            return;
        }

        // In a live model the reference becomes the end of the visible interval, marked live, so
        // the newest tick shows the live label instead of a clock time.
        if (getModel().isLiveModel()) {
            referenceTime = new InspectorReferenceTime(currentInterval.end(), true);
        }

        double imageWidth = getCanvas().getWidth();
        double imageHeight = getCanvas().getHeight();
        
        Rectangle2D bounds = new Rectangle2D(0,0, imageWidth,imageHeight);
        GraphicsContext graphicsContext2D = getCanvas().getGraphicsContext2D();
        graphicsContext2D.setFill(InspectorStyle.getBackgroundColor());
        graphicsContext2D.fillRect(0, 0, imageWidth, imageHeight);

        graphicsContext2D.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
        graphicsContext2D.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
        graphicsContext2D.setFont(InspectorStyle.SMALL_FONT);

        long timeStart = currentInterval.start().asJavaUtilDate().getTime();
        long timeEnd = currentInterval.end().asJavaUtilDate().getTime();
        long currentTime = referenceTime.getTime().asJavaUtilDate().getTime();
        long timeRange = timeEnd - timeStart;

        // Steps are measured along the drawing direction: width when horizontal, height when
        // vertical.
        long increment = timeIncrement(currentInterval.length(), isHorizontal() ? imageWidth : imageHeight);

        // Snaps the first tick onto the grid through the reference time, at or before the interval
        // start. For example, with reference 100000 ms, start 37000 and step 10000, floor(-6.3) is
        // -7, so the first tick is 30000. Its ratio is negative, so it falls just off the canvas.
        long time = currentTime + (long) Math.floor(((double) (timeStart - currentTime)) / ((double)increment)) * increment; // floor of time;
        // Ticks run up to and including the interval end; since the step is at least one second,
        // the loop always ends.
        while (time <= timeEnd) {
            double ratio = (time - timeStart) / ((double)timeRange);
            // Integer division truncates toward zero, so a tick 70.5 s before the reference gives
            // -70 s.
            long diffInSeconds = (time - currentTime) / 1000;
            String timeString;
            if (time != currentTime) {
                // The sign comes from the format, and both fields are made positive with abs. For
                // example, -70 s prints "-1:10" and -30 s prints "-0:30", which keeps the minus
                // sign that the 0 minutes would lose.
                timeString = String.format(diffInSeconds < 0 ? "-%d:%02d" : "%d:%02d", Math.abs(diffInSeconds / 60), Math.abs(diffInSeconds % 60));
            } else if (referenceTime.isLive()) {
                timeString = Messages.getString("SInspectorTimeScaleView.Live");
            } else {
                
                // Uses the default time zone, so the reference tick shows local wall-clock time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                timeString = String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            }

            double textLeft;
            double textTop;
            if (isHorizontal()) {
                double x = bounds.getMinX() + ratio * bounds.getWidth();
                graphicsContext2D.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
                graphicsContext2D.strokeLine(x, bounds.getMinY(), x, bounds.getMinY() + MARKER_LINE_LENGTH);
                // Within 25 px, half the estimated label width, of either edge, the label is
                // anchored to that edge instead of centered, so it is not clipped.
                if (x < ESTIMATED_LABEL_LENGTH/2) {
                	graphicsContext2D.setTextAlign(TextAlignment.LEFT);
                } else if (bounds.getMaxX()-x < ESTIMATED_LABEL_LENGTH/2) {
                	graphicsContext2D.setTextAlign(TextAlignment.RIGHT);
                } else {
                	graphicsContext2D.setTextAlign(TextAlignment.CENTER);
                }
                graphicsContext2D.setTextBaseline(VPos.TOP);
                textLeft = x;
                textTop = bounds.getMinY() + MARKER_LINE_LENGTH + 2;
            } else {
                // Measured from the bottom, so in the vertical layout earlier times sit lower and
                // the interval end sits at the top.
                double y = bounds.getMaxY() - ratio * bounds.getHeight();
                graphicsContext2D.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
                graphicsContext2D.strokeLine(bounds.getMaxX() - MARKER_LINE_LENGTH, y, bounds.getMaxX(), y);
                // Near the top, the text hangs below the tick; near the bottom, it sits above it;
                // elsewhere it is centered on the tick.
                if (y < 8) {
                	graphicsContext2D.setTextBaseline(VPos.TOP);
                } else if (bounds.getMaxY()-y < ESTIMATED_LABEL_LENGTH/2) {
                	graphicsContext2D.setTextBaseline(VPos.BOTTOM);
                } else {
                	graphicsContext2D.setTextBaseline(VPos.CENTER);
                }
                graphicsContext2D.setTextAlign(TextAlignment.RIGHT);
                textLeft = bounds.getMaxX() - MARKER_LINE_LENGTH - 3;
                textTop = y;
            }

            // Only the live reference tick uses the marker color; a non-live reference tick keeps
            // the border color.
            if (referenceTime.isLive() && time == currentTime) {
                graphicsContext2D.setFill(InspectorStyle.MARKER_COLOR);
            } else {
                graphicsContext2D.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
            }
            graphicsContext2D.fillText(timeString, textLeft, textTop);

            time += increment;
        }

        graphicsContext2D.setFill(InspectorStyle.COMPONENT_BORDER_COLOR);
        if (isHorizontal()) {
        	graphicsContext2D.setTextBaseline(VPos.BOTTOM);
        	graphicsContext2D.setTextAlign(TextAlignment.CENTER);
        	graphicsContext2D.fillText(Messages.getString("SInspectorTimeScaleView.Time"), bounds.getMaxX()/2, bounds.getMaxY() - 3);
        } else {
        	// The rotation is wrapped in save and restore so later drawing on this context is not
        	// left rotated or translated.
        	graphicsContext2D.save();
    	    graphicsContext2D.translate(bounds.getMinX() + 3, bounds.getMaxY()/2);
    	    graphicsContext2D.rotate(-90);
    	    graphicsContext2D.setTextBaseline(VPos.TOP);
    	    graphicsContext2D.setTextAlign(TextAlignment.CENTER);
    	    graphicsContext2D.fillText(Messages.getString("SInspectorTimeScaleView.Time"), 0, 0);
    	    graphicsContext2D.restore();
        }

    }
    
    /**
     * Picks the tick step in milliseconds. ms is the time covered by 50 pixels, and the result is
     * the first table step larger than ms, from 1 s up to 1 h. For example, 10 minutes over 500 px
     * gives 1200 ms per pixel and ms 60000, so the step is 2 minutes. A zero width makes ms
     * infinite or NaN, and both fall through to the one-hour step.
     */
    private static long timeIncrement(Duration duration, double width) {
        double ms = 50 * (TimeUtil.millisecondsFrom(duration) / width);

        if (ms < 1_000) {
            return 1_000;
        } else if (ms < 2_000) {
            return 1_000 * 2;
        } else if (ms < 4_000) {
            return 1_000 * 4;
        } else if (ms < 10_000) {
            return 1_000 * 10;
        } else if (ms < 20_000) {
            return 1_000 * 20;
        } else if (ms < 30_000) {
            return 1_000 * 30;
        } else if (ms < 60_000) {
            return 60_000;
        } else if (ms < 120_000) {
            return 60_000 * 2;
        } else if (ms < 180_000) {
            return 60_000 * 3;
        } else if (ms < 300_000) {
            return 60_000 * 5;
        } else if (ms < 600_000) {
            return 60_000 * 10;
        } else if (ms < 1_200_000) {
            return 60_000 * 20;
        } else if (ms < 1_800_000) {
            return 1_000 * 60 * 30;
        } else {
            return 1_000 * 60 * 60;
        }
    }

}
