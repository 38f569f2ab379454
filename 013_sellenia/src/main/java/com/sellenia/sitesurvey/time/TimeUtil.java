/*
 * Static helpers over the domainlanguage time types. They turn Durations into whole counts of
 * milliseconds, seconds, minutes or hours through fixed TimeRates, combine and measure
 * TimeIntervals, and map a LocalDate to java.util.Date day bounds in the system default zone.
 * Several helpers build on one another: middleOf and divide go through millisecondsFrom, stretch
 * uses both, and minutePartFrom subtracts fullHoursFrom before calling fullMinutesFrom. The only
 * shared state is the four rate constants, one unit per millisecond, second, hour and minute.
 */
package com.sellenia.sitesurvey.time;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeRate;
import com.sellenia.locale.Messages;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimeUtil {

	private static final TimeRate MILLISECOND_RATE = new TimeRate(1,
			Duration.milliseconds(1));

	private static final TimeRate SECOND_RATE = new TimeRate(1, Duration
			.seconds(1));

	private static final TimeRate HOUR_RATE = new TimeRate(1, Duration.hours(1));

	private static final TimeRate MINUTE_RATE = new TimeRate(1, Duration
			.minutes(1));

	public static long asMillis(TimePoint timePoint) {
		return timePoint.asJavaUtilDate().getTime();
	}

	public static TimePoint middleOf(TimeInterval timeInterval) {
		long millis = millisecondsFrom(timeInterval.length());
		// Integer halving drops an odd trailing millisecond, so a 5 ms interval has its middle 2
		// ms after the start.
		return timeInterval.start().plus(Duration.milliseconds(millis / 2));
	}

	public static long millisecondsFrom(Duration duration) {
		return MILLISECOND_RATE.over(duration).longValue();
	}

	public static long secondsFrom(Duration duration) {
		// ROUND_DOWN truncates partial units, so 1999 ms gives 1 second, not 2; the hour and
		// minute counts below truncate the same way.
		return SECOND_RATE.over(duration, BigDecimal.ROUND_DOWN).longValue();
	}

	public static long secondsFrom(TimeInterval interval) {
		return SECOND_RATE.over(interval.length(), BigDecimal.ROUND_DOWN)
				.longValue();
	}

	public static int fullHoursFrom(Duration duration) {
		return HOUR_RATE.over(duration, BigDecimal.ROUND_DOWN).intValue();
	}

	public static int fullMinutesFrom(Duration duration) {
		return MINUTE_RATE.over(duration, BigDecimal.ROUND_DOWN).intValue();
	}

	/**
	 * Gives the minutes left after whole hours are removed: for 2 h 45 min 30 s, fullHoursFrom
	 * gives 2, the leftover is 45 min 30 s, and fullMinutesFrom returns 45.
	 */
	public static int minutePartFrom(Duration duration) {
		Duration fullHours = Duration.hours(fullHoursFrom(duration));
		Duration leftOver = duration.minus(fullHours);
		return fullMinutesFrom(leftOver);
	}

	public static TimeInterval closedIntervalFrom(long start, long end) {
		return TimeInterval.closed(TimePoint.from(start), TimePoint.from(end));
	}

	/**
	 * Builds a copy with both limits included, whatever limits the input had.
	 */
	public static TimeInterval closedIntervalFrom(TimeInterval interval) {
		return TimeInterval.closed(interval.start(), interval.end());
	}

	/**
	 * Returns the earlier of the two TimePoints
	 */
	public static TimePoint earliestFrom(TimePoint tp1, TimePoint tp2) {
		// On a tie tp1 is returned, and the same holds in latestFrom.
		if (tp1.compareTo(tp2) <= 0)
			return tp1;
		return tp2;
	}

	/**
	 * Returns the later of the two TimePoints
	 */
	public static TimePoint latestFrom(TimePoint tp1, TimePoint tp2) {
		if (tp1.compareTo(tp2) >= 0)
			return tp1;
		return tp2;
	}

	/**
	 * The result runs from the earlier start to the later end and covers any gap between the
	 * inputs, so joining [0,1] and [5,6] gives [0,6]. Each limit's inclusion comes from the
	 * interval that supplies that bound.
	 */
	public static TimeInterval join(TimeInterval a, TimeInterval b) {
		TimePoint earliest = earliestFrom(b.start(), a.start());
		TimePoint latest = latestFrom(b.end(), a.end());
		return new TimeInterval(earliest, minIncluded(a, b), latest, maxIncluded(a, b));
	}

	/**
	 * When both starts are equal, the bound is closed if either interval closes it, so (5,.. and
	 * [5,.. give [5. Otherwise it follows the interval with the earlier start.
	 */
	private static boolean minIncluded(TimeInterval a, TimeInterval b) {
		if (a.start().equals(b.start())) {
			return a.includesLowerLimit() || b.includesLowerLimit();
		} else if (b.start().isBefore(a.start())) {
			return b.includesLowerLimit();
		}
		return a.includesLowerLimit();
	}

	/**
	 * Mirrors minIncluded for the upper bound: on equal ends either closed limit wins, otherwise
	 * the later-ending interval decides.
	 */
	private static boolean maxIncluded(TimeInterval a, TimeInterval b) {
		if (a.end().equals(b.end())) {
			return a.includesUpperLimit() || b.includesUpperLimit();
		} else if (b.end().isAfter(a.end())) {
			return b.includesUpperLimit();
		}
		return a.includesUpperLimit();
	}

	public static String describe(Duration length) {
		String pattern = Messages.getString("TimeUtil.MillisecondsPattern"); //$NON-NLS-1$
		// MessageFormat renders the long with the locale's number format inside the localized
		// pattern.
		return MessageFormat.format(pattern, millisecondsFrom(length));
	}

	/**
	 * Returns numberOfTimes points, the first being start itself, so start t, 10 s and 3 give t,
	 * t+10 s and t+20 s. Zero gives an empty list, and a negative count makes the ArrayList
	 * constructor throw IllegalArgumentException.
	 */
	public static List<TimePoint> timePointsAtRegularInterval(
			TimePoint start, Duration durationBetweenTimes, int numberOfTimes) {
		List<TimePoint> timePoints = new ArrayList<TimePoint>(numberOfTimes);
		TimePoint current = start;
		for (int i = 0; i < numberOfTimes; i++) {
			timePoints.add(current);
			current = current.plus(durationBetweenTimes);
		}
		return timePoints;
	}

	public static Duration divide(Duration duration, int divisor) {
		long millisecondsFrom = millisecondsFrom(duration);
		// Truncates to whole milliseconds, so 7 ms divided by 2 gives 3 ms; a divisor of 0 throws
		// ArithmeticException.
		return Duration.milliseconds(millisecondsFrom / divisor);
	}

	/**
	 * Keeps the centre and changes the length. For an interval from 10 s to 20 s and a new length
	 * of 4 s, mid is 15 s and the result starts at 13 s and runs 4 s.
	 */
	public static TimeInterval stretch(TimeInterval interval, Duration newLength) {
		TimePoint mid = middleOf(interval);
		Duration betweenMidAndEdge = divide(newLength, 2);
		return newLength.startingFrom(mid.minus(betweenMidAndEdge));
	}

	/**
	 * Gives the gap from the point to the nearer edge of the interval, and Duration.NONE when the
	 * point is neither before nor after it.
	 */
	public static Duration distance(TimeInterval timeInterval, TimePoint timePoint) {
		if (timePoint.isBefore(timeInterval))
			return timePoint.until(timeInterval.start()).length();
		else if (timePoint.isAfter(timeInterval))
			return timeInterval.end().until(timePoint).length();
		else
			return Duration.NONE;
	}

	/**
	 * Builds the smallest closed interval holding every point in one pass. Empty input throws
	 * IllegalArgumentException, and a single point yields a zero-length interval at that point.
	 */
	public static TimeInterval timeIntervalIncluding(Iterable<TimePoint> timePoints) {
		Iterator<TimePoint> iterator = timePoints.iterator();
		if ( ! iterator.hasNext())
			throw new IllegalArgumentException();
		TimePoint start, end;
		end = iterator.next();
		start = end;
		while (iterator.hasNext()) {
			TimePoint each = iterator.next();
			if (each.isBefore(start))
				start = each;
			if (each.isAfter(end))
				end = each;
		}
		 return TimeInterval.closed(start, end);
	}

	public static long offset(TimePoint from, TimePoint to) {
		long fromAsMillis = TimeUtil.asMillis(from);
		long toAsMillis = TimeUtil.asMillis(to);
		// The sign follows from - to, so the result is positive when from is later.
		return fromAsMillis - toAsMillis;
	}

	/**
	 * @return true if the first is greater than or equal to the second
	 */
	public static boolean isFirstGreaterThanOrEqualToSecond(Duration first, Duration second) {
		return (first.compareTo(second) > 0 || first.compareTo(second) == 0);
	}

    public static boolean isFirstGreaterThanSecond(Duration first, Duration second) {
        return (first.compareTo(second) > 0);
    }

	/**
     * Converts a LocalDate to a start Date of a day which respects the system default time zone.

     * @param localDate - Local Date
     * @return Date with 00:00 time and in default system time zone
     */
	   public static Date localDateToDateStartOfDay(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

	/**
     * Converts a LocalDate to an end Date of a day which respects the system default time zone.

     * @param localDate - Local Date
     * @return Date with 23:59:59.999 time and in default system time zone
     */
	public static Date localDateToDateEndOfDay(LocalDate localDate) {
	    // Takes the start of the following day minus one millisecond, rather than a fixed
	    // 23:59:59.999. plus(1, DAYS) keeps the local start time, so the result stays one
	    // millisecond before the next local day start even on 23- or 25-hour days.
	    return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).plus(1, ChronoUnit.DAYS).minus(1, ChronoUnit.MILLIS).toInstant());
	}
	
}
