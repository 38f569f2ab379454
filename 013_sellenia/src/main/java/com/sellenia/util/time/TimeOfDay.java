/*
 * Holds an hour, minute and second and prints them as hh:mm:ss.
 */
package com.sellenia.util.time;

/**
 * A time of day to the second.
 */
public class TimeOfDay {

  public final int hour;
  public final int minute;
  public final int second;

  public TimeOfDay(int hour, int minute, int second) {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }

  public String toString() {
    // No range check: 9, 5, 0 gives "09:05:00", and 25, 0, 0 prints "25:00:00".
    return String.format("%02d:%02d:%02d", hour, minute, second);
  }
}
