/*
 * Turns ping and throughput measurements into immutable display entries, each holding a timestamp
 * in milliseconds, a color, a numeric value, an optional formatted text and whether it is an
 * intermediate reading. The three static factories are the entry points. A ping gets its color
 * from its status and its round-trip time. A finished throughput test is green or red by its
 * success, and an intermediate throughput report is always green. Failed measurements carry NaN as
 * their value and a null text.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSurveyResult {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveSurveyResult.class);

    private static final Color FX_COLOR_RED = Color.web("#e74c3c");
    private static final Color FX_COLOR_GREEN = Color.web("#27ae60");
    private static final Color FX_COLOR_GRAY = Color.web("#9b9b9b");

    /**
     * Static initializers run in textual order, so the three color constants above are already set
     * when this map is built; moving this line above them would fill the map with nulls.
     */
    private static final Map<Ping.Status, Color> STATUS_FX_COLORS = createStatusFxColors();

    private final long timestamp;
    private final Color fxColor;
    private final double result;
    private final String resultString;
    private final boolean intermediate;
    private Type type;

    enum Type {
        PING, THROUGHPUT
    }

    boolean isThroughput() {
        return Type.THROUGHPUT.equals(type);
    }

    private static Map<Ping.Status, Color> createStatusFxColors() {
        Map<Ping.Status, Color> map = new HashMap<>();
        map.put(Ping.Status.REPLY_RECEIVED, FX_COLOR_GREEN);
        map.put(Ping.Status.NO_REPLY, FX_COLOR_GRAY);
        map.put(Ping.Status.SEND_FAILED, FX_COLOR_GRAY);
        return map;
    }

    public ActiveSurveyResult(Type type, long timestamp, Color fxColor, double result, String resultString, boolean intermediate) {
        this.type = type;
        this.timestamp = timestamp;
        this.fxColor = fxColor;
        this.result = result;
        this.resultString = resultString;
        this.intermediate = intermediate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getResult() {
        return result;
    }

    public String getResultString() {
        return resultString;
    }

    public boolean isIntermediate() {
        return intermediate;
    }

    public static ActiveSurveyResult resultFromPing(Ping ping, Specification<RoundTripTime> roundTripTimeSpecification) {
        Ping.Status status = ping.getStatus();
        Color fxColor = STATUS_FX_COLORS.get(status);
        // NO_REPLY is shown red here although the map holds gray for it, SEND_FAILED keeps its
        // gray, and a status missing from the map leaves the color null.
        if (fxColor != null && status.equals(Ping.Status.NO_REPLY)) {
            fxColor = FX_COLOR_RED;
        }

        String resultString = null;
        double result;
        if (status.equals(Ping.Status.REPLY_RECEIVED)) {
            resultString  = ping.getRtt().describe();
            // The numeric value is the round-trip time in nanoseconds, while the text is the
            // time's own description.
            result = ping.getRtt().getValueInNanos();
            // Without a round-trip time requirement (no specification) a reply stays green.
            if (roundTripTimeSpecification != null && !roundTripTimeSpecification.matches(ping.getRtt())) {
                fxColor = FX_COLOR_RED;
            }
        } else {
            // NaN marks that no round-trip time exists, so the entry has a color but no value and
            // a null text.
            result = Double.NaN;
        }
        // Ping entries are stamped with the ping's send time converted to milliseconds, which is
        // what the model's history expiry compares against.
        return new ActiveSurveyResult(Type.PING, TimeUtil.asMillis(ping.getSendSystemTime()), fxColor, result, resultString, false);
    }

    public static ActiveSurveyResult resultFromThroughput(Throughput throughput) {
        Color fxColor = throughput.isSuccess() ? FX_COLOR_GREEN : FX_COLOR_RED;
        String resultString = null;
        double result;
        if (throughput.isSuccess()) {
            // The value is formatted with a multiplier and the short bits unit for display, while
            // the raw bits per second go into the numeric result.
            resultString = DataQuantityFormatter.toStringWithMultiplier(throughput.getBitsPerSecond(), DataQuantityFormatter.BITS_UNIT_SHORT);
            result = throughput.getBitsPerSecond();
        } else {
            result = Double.NaN;
        }
        // Completed throughput entries are stamped with the test's end time in epoch milliseconds.
        return new ActiveSurveyResult(Type.THROUGHPUT, throughput.getEndTime().asJavaUtilDate().getTime(), fxColor, result, resultString, false);
    }

    /**
     * Intermediate reports have no success flag, so they are always green and flagged
     * intermediate; the long rate is widened to double for the result.
     */
    public static ActiveSurveyResult resultFromIntermediateThroughput(long bitsPerSecond, long endTime) {
        final String resultString = DataQuantityFormatter.toStringWithMultiplier(bitsPerSecond, DataQuantityFormatter.BITS_UNIT_SHORT);
        return new ActiveSurveyResult(Type.THROUGHPUT, endTime, FX_COLOR_GREEN, bitsPerSecond, resultString, true);
    }

    public Color getFxColor() {
        return fxColor;
    }
}
