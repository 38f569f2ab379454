/*
 * Holds a choice of which days count and an optional daily time window, as read-only values that
 * TimeOfDayFilter.getAsFilter turns into a filter.
 */
package com.sellenia.util.time;

public class TimeLimitSelection {

  /**
   * All days with no daily window, since the null times leave limitDaily false.
   */
  public static final TimeLimitSelection NONE=new TimeLimitSelection(true,false,false,null,null);

  /**
   * Several flags may be true at once; readers here check them in the order all, weekday, weekend
   * and use the first one set.
   */
  private boolean daySelectionAll;
  private boolean daySelectionWeekday;
  private boolean daySelectionWeekend;

  private boolean limitDaily;
  private TimeOfDay dailyStartTime;
  private TimeOfDay dailyEndTime;

  public TimeLimitSelection(boolean daySelectionAll, boolean daySelectionWeekday, boolean daySelectionWeekend,
                            TimeOfDay dailyStartTime, TimeOfDay dailyEndTime) {
    this.daySelectionAll = daySelectionAll;
    this.daySelectionWeekday = daySelectionWeekday;
    this.daySelectionWeekend = daySelectionWeekend;

    // One missing bound drops the other too, so the getters return either both times or both null.
    if (dailyStartTime == null || dailyEndTime == null) {
      this.limitDaily = false;
      this.dailyStartTime = null;
      this.dailyEndTime = null;
    } else {
      this.limitDaily = true;
      this.dailyStartTime = dailyStartTime;
      this.dailyEndTime = dailyEndTime;
    }
  }

  public boolean isDaySelectionAll() {
    return daySelectionAll;
  }

  public boolean isDaySelectionWeekday() {
    return daySelectionWeekday;
  }

  public boolean isDaySelectionWeekend() {
    return daySelectionWeekend;
  }

  public boolean isLimitDaily() {
    return limitDaily;
  }

  public TimeOfDay getDailyStartTime() {
    if (limitDaily) {
      return dailyStartTime;
    }
    return null;
  }

  public TimeOfDay getDailyEndTime() {
    if (limitDaily) {
      return dailyEndTime;
    }
    return null;
  }

  /**
   * Lines end in CR LF; with no day flag and no daily limit the result is empty.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    if (daySelectionAll) {
      buffer.append("Day selection: All days\r\n");
    } else if (daySelectionWeekday) {
      buffer.append("Day selection: Week days\r\n");
    } else if (daySelectionWeekend) {
      buffer.append("Day selection: Weekends\r\n");
    }
    if (limitDaily) {
      buffer.append("Daily from "+dailyStartTime+" to "+dailyEndTime+"\r\n");
    }
    return buffer.toString();
  }
}
