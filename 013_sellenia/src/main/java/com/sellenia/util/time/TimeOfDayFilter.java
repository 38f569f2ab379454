/*
 * Decides whether a millisecond timestamp falls on selected days of the week and inside an
 * optional daily time window. A filter is built directly or from a TimeLimitSelection through
 * getAsFilter. acceptTime turns the timestamp into a Calendar in the default time zone and accepts
 * it only when both the day check and the time-of-day check pass.
 */
package com.sellenia.util.time;

import java.util.Calendar;
import java.util.Date;

public class TimeOfDayFilter {

  /**
   * Accepts every timestamp without building a Calendar.
   */
  public static final TimeOfDayFilter NONE = new TimeOfDayFilter(TimeOfDayFilter.DAY_SELECTION_MODE_ALL) {
    public boolean acceptTime(long timestamp) {
      return true;
    }
  };

  public static final int DAY_SELECTION_MODE_ALL = 1;

  public static final int DAY_SELECTION_MODE_WEEKDAY = 2;

  public static final int DAY_SELECTION_MODE_WEEKEND = 3;

  private TimeOfDay startTime;

  private TimeOfDay endTime;

  private int daySelectionMode;

  /**
   * Maps the first set flag, in the order all, weekday, weekend, to a mode; if none is set the
   * mode stays 0, which acceptSignalDaySelection lets through like all days.
   */
  public static TimeOfDayFilter getAsFilter(TimeLimitSelection timeLimits) {
    int daySelectionMode = 0;

    if (timeLimits.isDaySelectionAll()) {
      daySelectionMode = DAY_SELECTION_MODE_ALL;
    } else if (timeLimits.isDaySelectionWeekday()) {
      daySelectionMode = DAY_SELECTION_MODE_WEEKDAY;
    } else if (timeLimits.isDaySelectionWeekend()) {
      daySelectionMode = DAY_SELECTION_MODE_WEEKEND;
    }

    if (timeLimits.isLimitDaily()) {
      return new TimeOfDayFilter(daySelectionMode, timeLimits.getDailyStartTime(),
                                 timeLimits.getDailyEndTime());
    }
    return new TimeOfDayFilter(daySelectionMode);
  }

  public TimeOfDayFilter(int daySelectionMode) {
    this.daySelectionMode = daySelectionMode;
    this.startTime = null;
    this.endTime = null;
  }

  /**
   * Either bound being null turns off the time-of-day check.
   */
  public TimeOfDayFilter(int daySelectionMode, TimeOfDay from, TimeOfDay to) {
    this.daySelectionMode = daySelectionMode;
    this.startTime = from;
    this.endTime = to;
  }

  public boolean acceptTime(long timestamp) {
    Date time = new Date(timestamp);
    Calendar cal = Calendar.getInstance();
    cal.setTime(time);

    if (acceptSignalDaySelection(cal) && acceptSignalTimeOfDay(cal)) {
      return true;
    }
    return false;
  }

  /**
   * Weekday mode accepts Monday to Friday and weekend mode Saturday and Sunday; any other mode
   * value reaches the final return and is accepted.
   */
  private boolean acceptSignalDaySelection(Calendar time) {
    if (daySelectionMode == DAY_SELECTION_MODE_ALL) {
      return true;
    }
    int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);

    if (daySelectionMode == DAY_SELECTION_MODE_WEEKDAY) {
      switch (dayOfWeek) {
      case Calendar.MONDAY:
      case Calendar.TUESDAY:
      case Calendar.WEDNESDAY:
      case Calendar.THURSDAY:
      case Calendar.FRIDAY:
        return true;
      default:
        return false;
      }
    } else if (daySelectionMode == DAY_SELECTION_MODE_WEEKEND) {
      switch (dayOfWeek) {
      case Calendar.SUNDAY:
      case Calendar.SATURDAY:
        return true;
      default:
        return false;
      }
    }

    return true;
  }

  /**
   * Builds the window on the timestamp's own date by copying its Calendar and overwriting hour,
   * minute and second, so the milliseconds stay those of the timestamp. Both ends are exclusive:
   * with 09:00:00 to 17:00:00, 12:30 is accepted, while any instant within second 09:00:00 equals
   * the start and is rejected.
   */
  private boolean acceptSignalTimeOfDay(Calendar time) {
    if ((startTime == null) || (endTime == null)) {
      return true;
    }
    Date specsDate = new Date(time.getTime().getTime());
    Calendar specsStart = Calendar.getInstance();
    specsStart.setTime(specsDate);
    specsStart.set(Calendar.HOUR_OF_DAY, startTime.hour);
    specsStart.set(Calendar.MINUTE, startTime.minute);
    specsStart.set(Calendar.SECOND, startTime.second);
    Calendar specsEnd = Calendar.getInstance();
    specsEnd.setTime(specsDate);
    specsEnd.set(Calendar.HOUR_OF_DAY, endTime.hour);
    specsEnd.set(Calendar.MINUTE, endTime.minute);
    specsEnd.set(Calendar.SECOND, endTime.second);
    if (time.after(specsStart) && time.before(specsEnd)) {
      return true;
    }
    return false;
  }

  /**
   * Appends the default Object string, then the bounds and the numeric mode.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(super.toString());
    buffer.append("Time of day from:"+startTime+" to:"+endTime+" daySelection:"+daySelectionMode);
    return buffer.toString();
  }
}
