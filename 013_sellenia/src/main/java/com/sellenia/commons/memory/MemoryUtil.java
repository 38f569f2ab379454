/*
 * Formats memory usage, by default the JVM heap's current used bytes, as megabytes with one
 * decimal or kilobytes with two.
 */
package com.sellenia.commons.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public class MemoryUtil {
  private final static int ONE_MEGABYTE = 1_048_576;

  /**
   * @return some description of the current heap usage.
   */
  public static String describeHeapUsage() {
    return describe(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
  }

  public static String describe(MemoryUsage memoryUsage) {
    long used = memoryUsage.getUsed();
    // The test is strictly greater, so exactly 1,048,576 bytes prints as 1024.00kB and 3,145,728
    // prints as 3.0MB. String.format uses the default locale, so the decimal separator can vary.
    return used > ONE_MEGABYTE ? formatToMegaBytes(used) : formatToKilobytes(used);
  }

  private static String formatToKilobytes(long used) {
    return String.format("%.02fkB", used / 1024d);
  }

  private static String formatToMegaBytes(long used) {
    return String.format("%.01fMB", used / 1024d / 1024d);
  }

}
