/*
 * Draws the active-survey graph for one frequency band on a canvas. In ping mode it draws one
 * narrow bar per ping, and in throughput mode one rectangle per throughput measurement, each
 * placed along the x axis by its time within the view's current time interval. A sample is drawn
 * only while a known association covers it whose channel is either unknown or in this view's band.
 * The constructor calls update() when either scale maximum or the mode changes. It also writes the
 * hovered rate or round-trip time back into the model from the mouse position, and the hover
 * controllers read those values. doUpdate repaints the whole canvas, then draws the frame,
 * bookmarks and focus time on top.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class SInspectorActiveSurveyView extends SInspectorAbstractTimeBasedView {

    /**
     * Keyed by the three statuses doUpdate paints. Each entry is a horizontal two-stop gradient,
     * lighter on the left, with proportional coordinates so it spans each bar's own width.
     */
    private static final Map<Ping.Status, LinearGradient> STATUS_COLORS = createStatusColors();

    /**
     * Grey column drawn at full height behind each answered ping, so its coloured value bar sits
     * on a visible track.
     */
    private static final LinearGradient PING_BG_PAINT = new LinearGradient(0, 0, 1, 0,
            true, CycleMethod.NO_CYCLE, new Stop(0, Color.rgb(232, 232, 232)),
            new Stop(1, Color.rgb(208, 208, 208)));

    /**
     * Band that associations are filtered by; it is set once in the constructor.
     */
    private FrequencyBand band;

    private static Map<Ping.Status, LinearGradient> createStatusColors() {
        Map<Ping.Status, LinearGradient> map = new HashMap<>();
        // Green is for answered pings, red for unanswered ones and grey for pings whose send
        // failed.
        map.put(Ping.Status.REPLY_RECEIVED,
                new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE,
                        new Stop(0, Color.rgb(72, 232, 72)),
                        new Stop(1, Color.rgb(48, 208, 48))));
        map.put(Ping.Status.NO_REPLY,
                new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE,
                        new Stop(0, Color.rgb(232, 72, 72)),
                        new Stop(1, Color.rgb(208, 48, 48))));
        map.put(Ping.Status.SEND_FAILED,
                new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE,
                        new Stop(0, Color.rgb(136, 136, 136)),
                        new Stop(1, Color.rgb(96, 96, 96))));
        return map;
    }

    public SInspectorActiveSurveyView(SInspectorStyle style,
            SInspectorModel model, FrequencyBand band) {
        // The view id passed to the base class ends with the band name, so each band's instance
        // has its own id.
        super(style, model, "SInspectorActiveSurveyView." + band.getName(),
                band, true, false);

        this.band = band;
        // A change to either scale maximum changes every bar's height, so both changes call
        // update().
        model.pingRttScaleMaxProperty().addListener(
                (observable, oldValue, newValue) -> update());
        model.throughputRateScaleMaxProperty().addListener(
                (observable, oldValue, newValue) -> update());
        // Switching mode clears both hover values first, so a reading from the previous mode
        // doesn't stay on screen.
        model.activeSurveyModeProperty().addListener(
                (ChangeListener<InspectorActiveSurveyMode>) (observable,
                        oldMode, newMode) -> {
                    model.hoverRateProperty().set(null);
                    model.hoverRttProperty().set(null);
                    update();
                });
        // Maps the pointer height to a value on the active scale, with zero at the bottom edge and
        // the scale maximum at the top. Example: on a 200 px canvas a pointer at y=50 gives yRatio
        // 0.25, so the hover rate becomes 0.75 of the throughput maximum.
        getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED, (event) -> {

            double yRatio = event.getY() / getCanvas().getHeight();

            if (InspectorActiveSurveyMode.THROUGHPUT
                    .equals(model.activeSurveyModeProperty().get())) {
                model.hoverRateProperty().set(
                        (1 - yRatio) * model.throughputRateScaleMaxProperty()
                                .get());
            }

            if (InspectorActiveSurveyMode.PING
                    .equals(model.activeSurveyModeProperty().get())) {
                // Uses the same mapping in nanoseconds, truncated to a long. With a 100 ms
                // maximum, a pointer at y=50 on a 200 px canvas gives 75 ms.
                model.hoverRttProperty()
                        .set(
                                DefaultRoundTripTime.fromNanos((long) ((1 - yRatio)
                                        * model.pingRttScaleMaxProperty().get()
                                                .getValueInNanos())));
            }

        });
        // Clearing both values on exit removes the hover readout once the pointer leaves the
        // canvas.
        getCanvas().addEventHandler(MouseEvent.MOUSE_EXITED, (event) -> {
            model.hoverRateProperty().set(null);
            model.hoverRttProperty().set(null);
        });

        // The hover controllers on the view's pane show the hover values written above, each
        // against its own scale maximum.
        SInspectorHoverController.createForRtt(style, getPane(), true,
                getModel().hoverRttProperty(), getModel().zoomEnabledProperty(),
                getModel().pingRttScaleMaxProperty());
        SInspectorHoverController.createForRate(style, getPane(), true,
                getModel().hoverRateProperty(), getModel().zoomEnabledProperty(),
                getModel().throughputRateScaleMaxProperty());
    }

    /**
     * Repaints from scratch: background first, then pings or throughputs for the current mode,
     * then the frame, bookmarks and focus time. The background fill wipes everything from the
     * previous frame.
     */
    @Override
    protected void doUpdate() {

        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();

        Rectangle2D bounds = new Rectangle2D(0, 0, width, height);

        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        gc.setFill(getStyle().getGraphBackgroundPaint());
        gc.fillRect(0, 0, width, height);

        gc.setStroke(getStyle().getOverlayPaint());
        gc.setFont(getStyle().getSmallFont());

        TimeInterval interval = getTimeInterval().get();

        // Nothing is drawn unless at least one known association lies in this band. An association
        // whose channel is unknown counts for every band.
        boolean containsAssociationsInCorrectBand = false;
        for (AssociationInterval association : getModel()
                .associationsProperty()) {
            if (association.isKnown()
                    && association.getAssociation().isKnown()) {
                if (!association.getAssociation().getChannel().isKnown()
                        || band.equals(FrequencyBand.forChannel(
                                association.getAssociation().getChannel()))) {
                    containsAssociationsInCorrectBand = true;
                }
            }
        }

        // A null interval skips all sample drawing, but the frame, bookmarks and focus time are
        // still painted.
        if (interval != null && containsAssociationsInCorrectBand) {

            // Times become epoch milliseconds, so each position is a plain ratio of the interval's
            // duration.
            long intervalStartMs = interval.start().asJavaUtilDate().getTime();
            long intervalDurationMs = interval.end().asJavaUtilDate().getTime()
                    - intervalStartMs;

            if (InspectorActiveSurveyMode.PING
                    .equals(getModel().activeSurveyModeProperty().get())) {
                for (SInspectorPing sPing : getModel().pingsProperty()) {

                    TimePoint sendSystemTime = sPing.getPing()
                            .getSendSystemTime();
                    // Pings sent outside the visible interval are skipped, which keeps xRatio
                    // between 0 and 1.
                    if (!getTimeInterval().get()
                            .includes(sendSystemTime)) {
                        continue;
                    }

                    long startMs = sendSystemTime.asJavaUtilDate()
                            .getTime();

                    // A ping is drawn only if its send time falls inside the interval of a known
                    // association in this band. The search stops at the first match.
                    boolean containsAssociationAtCorrectTime = false;
                    for (AssociationInterval association : getModel()
                            .associationsProperty()) {
                        if (association.isKnown()
                                && association.getAssociation().isKnown()) {
                            if (association.getTimeInterval()
                                    .includes(sendSystemTime)
                                    && (!association.getAssociation()
                                            .getChannel().isKnown()
                                            || band.equals(FrequencyBand
                                                    .forChannel(association
                                                            .getAssociation()
                                                            .getChannel())))) {
                                containsAssociationAtCorrectTime = true;
                                break;
                            }
                        }
                    }
                    if (containsAssociationAtCorrectTime) {

                        // Example: with a 60 000 ms interval and a ping sent 15 000 ms after its
                        // start, xRatio is 0.25. On an 800 px canvas the 4 px bar then runs from
                        // x=198 to 202.
                        double xRatio = (startMs - intervalStartMs)
                                / (double) intervalDurationMs;

                        long rttNs = sPing.getPing().getRtt().getValueInNanos();
                        Ping.Status status = sPing.getPing().getStatus();

                        LinearGradient valuePaint = STATUS_COLORS.get(status);

                        // The height ratio is the RTT divided by the scale maximum, clamped to
                        // 0..1, so an RTT above the maximum is drawn at full height.
                        double yRatio = (double) rttNs
                                / getModel().pingRttScaleMaxProperty().get()
                                        .getValueInNanos();
                        if (yRatio < 0) {
                            yRatio = 0;
                        } else if (yRatio > 1) {
                            yRatio = 1;
                        }

                        // Pings with no reply or a failed send are drawn at full height in their
                        // status colour, whatever their RTT. Only answered pings get the grey
                        // background column.
                        if (status.equals(Ping.Status.NO_REPLY)
                                || status.equals(Ping.Status.SEND_FAILED)) {
                            yRatio = 1;
                        } else {
                            gc.setStroke(PING_BG_PAINT);
                            gc.setFill(PING_BG_PAINT);

                            gc.fillRect(xRatio * width - 2, 0, 4, height);
                        }

                        // Bars are at least 6 px tall so very short RTTs stay visible. Example: 40
                        // ms against a 100 ms maximum on a 200 px canvas gives an 80 px bar from
                        // y=120 to the bottom, while 1 ms would give 2 px, raised to 6.
                        double valueHeight = Math.max(6, height * yRatio);
                        double valueY = height - valueHeight;

                        gc.setStroke(valuePaint);
                        gc.setFill(valuePaint);

                        gc.fillRect(xRatio * width - 2, valueY, 4, valueHeight);

                    }
                }

            }

            if (InspectorActiveSurveyMode.THROUGHPUT
                    .equals(getModel().activeSurveyModeProperty().get())) {
                // Each throughput is drawn once for every association in this band that overlaps
                // both the visible interval and the measurement. Only the overlapping part is
                // drawn, so several overlapping associations each draw their own segment.
                for (SInspectorThroughput sThroughput : getModel()
                        .throughputsProperty()) {

                    long startMs = sThroughput.getTimeInterval().start()
                            .asJavaUtilDate().getTime();
                    long endMs = sThroughput.getTimeInterval().end()
                            .asJavaUtilDate().getTime();

                    for (AssociationInterval association : getModel()
                            .associationsProperty()) {
                        if (association.isKnown()
                                && association.getAssociation().isKnown()
                                && (!association.getAssociation().getChannel().isKnown()
                                        || band.equals(FrequencyBand.forChannel(
                                                association.getAssociation().getChannel())))) {
                            if (getTimeInterval().get().intersects(
                                    association.getTimeInterval())) {
                                long assocStartMs = association.getTimeInterval()
                                        .start().asJavaUtilDate().getTime();
                                long assocEndMs = association.getTimeInterval()
                                        .end().asJavaUtilDate().getTime();
                                // The overlap test treats the ranges as closed, so touching
                                // endpoints count. Example: a measurement from 10 s to 20 s and an
                                // association from 15 s to 30 s give a segment from 15 s to 20 s.
                                if (!(assocEndMs < startMs
                                        || assocStartMs > endMs)) {
                                    long overlapStartMs = Math.max(startMs, assocStartMs);
                                    long overlapEndMs = Math.min(endMs, assocEndMs);

                                    double startXRatio = (overlapStartMs - intervalStartMs)
                                            / (double) intervalDurationMs;
                                    double endXRatio = (overlapEndMs - intervalStartMs)
                                            / (double) intervalDurationMs;

                                    // The rate is truncated to whole bits per second before it is
                                    // scaled.
                                    long dataRate = (long) sThroughput
                                            .getDataRateBitsPerSecond();

                                    // Failed measurements are red, and all others are light green.
                                    Color paint = SInspectorThroughput.ThroughputState.FAIL
                                            .equals(sThroughput.getState())
                                                    ? Color.RED
                                                    : Color.LIGHTGREEN;

                                    // The height ratio is the rate divided by the scale maximum,
                                    // clamped to 0..1.
                                    double yRatio = dataRate
                                            / getModel()
                                                    .throughputRateScaleMaxProperty()
                                                    .get();
                                    if (yRatio < 0) {
                                        yRatio = 0;
                                    } else if (yRatio > 1) {
                                        yRatio = 1;
                                    }

                                    gc.setStroke(paint);
                                    gc.setFill(paint);

                                    // A 3 px minimum keeps tiny rates visible. Failures are forced
                                    // to exactly 3 px, so they appear as a marker rather than a
                                    // rate.
                                    double valueHeight = Math.max(3,
                                            height * yRatio);
                                    if (SInspectorThroughput.ThroughputState.FAIL
                                            .equals(sThroughput.getState())) {
                                        valueHeight = 3;
                                    }
                                    double valueY = height - valueHeight;

                                    // The segment's x positions are not clamped to the visible
                                    // interval. An overlap that starts before the interval begins
                                    // at a negative x, and the canvas cuts off the part outside
                                    // it.
                                    gc.fillRect(startXRatio * width, valueY,
                                            (endXRatio - startXRatio) * width,
                                            valueHeight);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The frame is drawn after the data so bars don't cover it. Only the left, bottom and
        // right edges are stroked.
        gc.setLineWidth(1);
        gc.setStroke(getStyle().getOverlayPaint());

        gc.strokeLine(bounds.getMinX(), bounds.getMinY(), bounds.getMinX(),
                bounds.getMaxY());
        gc.strokeLine(bounds.getMinX(), bounds.getMaxY(), bounds.getMaxX(),
                bounds.getMaxY());
        gc.strokeLine(bounds.getMaxX(), bounds.getMinY(), bounds.getMaxX(),
                bounds.getMaxY());

        // Bookmarks and focus time are painted last so they sit on top of the data.
        paintSurveyBookmarks();
        paintFocusTime();
    }

}
