/*
 * Static helpers shared by the statistics views. They format time points with a fixed date-time
 * pattern, durations as localized hour, minute and second phrases, and lengths as whole numbers in
 * feet or meters. They also install HTML tooltips built from message keys.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

public class SurveysStatisticsUtil {

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, which is why formatTimePoint is
     * synchronized on the class.
     */
    private static final SimpleDateFormat TIMEPOINT_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    private static final String DURATION_UNIT_SEPARATOR = ", ";
    /**
     * The unit labels are looked up once, when the class loads, so they stay in the locale active
     * at that time.
     */
    private static final String DURATION_UNIT_HOURS_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationHours");
    private static final String DURATION_UNIT_MINUTES_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationMinutes");
    private static final String DURATION_UNIT_SECONDS_STRING = " " + Messages.getString("SurveysStatisticsItemView.durationSeconds");

    protected static synchronized String formatTimePoint(TimePoint timePoint) {
        return TIMEPOINT_FORMAT.format(timePoint.asJavaUtilDate());
    }
    
    /**
     * Truncates to whole seconds, then splits by 60. Zero hours or minutes are left out, but
     * seconds always appear. For example, 3,725,400 ms is 3725 s, giving 1 hour, 2 minutes, 5
     * seconds. 3,600,000 ms gives hours and 0 seconds, and 999 ms gives "0" seconds.
     */
    protected static String formatDuration(Duration duration) {
        long millis = TimeUtil.millisecondsFrom(duration);
        long seconds = millis / 1000;
        int sec = (int) (seconds % 60);
        seconds /= 60;
        int min = (int) (seconds % 60);
        seconds /= 60;
        int hours = (int) seconds;
        String result = "";
        if (hours > 0) {
            result += hours + DURATION_UNIT_HOURS_STRING + DURATION_UNIT_SEPARATOR;
        }
        if (min > 0) {
            result += min +  DURATION_UNIT_MINUTES_STRING + DURATION_UNIT_SEPARATOR;
        }
        result += sec +  DURATION_UNIT_SECONDS_STRING;
        return result;
    }

    /**
     * Rounds half-up to whole units, so 12.5 becomes 13. Every unit other than FEET falls back to
     * meters.
     */
    protected static String formatLength(Length length, LengthUnit lengthUnit) {
        // A new NumberFormat is made on each call, using the default locale's grouping and decimal
        // symbols.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (lengthUnit.equals(LengthUnit.FEET)) {
            return LengthUnit.FEET.display(length, numberFormat);
        } else {
            return LengthUnit.METERS.display(length, numberFormat);
        }
    }

    /**
     * The tooltip text comes from the message bundle under labelKey and is wrapped at the 300
     * width constant.
     */
    protected static void installTooltip(Node node, String labelKey) {
        Tooltip tip = com.sellenia.ui.util.ToolTipUtil.createHtmlTooltipJfx(
                Messages.getString(labelKey), ToolTipUtil.TOOLTIP_WIDTH_300);
        Tooltip.install(node, tip);        
    }
}
