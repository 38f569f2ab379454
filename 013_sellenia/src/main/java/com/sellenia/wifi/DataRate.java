/*
 * Represents a data rate as a double of megabits per second, where one megabit is 1048576 bits,
 * and offers conversion, ordering, comparisons and localized formatting. The static factories turn
 * NaN input into the shared UnknownDataRate instance and any other value into a new DataRate.
 * Three static lists hold the 802.11b rates, the 802.11a/g rates and their merged sorted union,
 * which the getters copy into fresh lists of plain megabit values.
 */
package com.sellenia.wifi;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unit for data rates. Can be converted to various other data rate units. Current version only supports megabits per second.
 * <p>
 * 1 Mb/s = 1048576 b/s.
 */
public class DataRate implements Comparable<DataRate> {
  public static final String MEGABITS_PER_SECOND = Messages.getString("DataRate.unit"); //$NON-NLS-1$
  /**
   * 2^20 bits per megabit, not 10^6; for example bitsPerSecond(2097152) gives 2 Mb/s, and
   * toBitsPerSecond on 5.5 Mb/s gives 5767168.
   */
  private static final double MEGABITS_TO_BITS = 1048576d;
  /**
   * The pattern has no fraction digits, so values are rounded to whole numbers under
   * DecimalFormat's default half-even rule: 5.5 prints as 6 and 2.5 as 2, followed by the
   * localized unit.
   */
  private static final DecimalFormat STRING_FORMAT = new DecimalFormat(String.format("0 %s", //$NON-NLS-1$
      MEGABITS_PER_SECOND), Localization.getDecimalFormatSymbols());
  private static final DecimalFormat STRING_FORMAT_WITHOUT_UNIT = new DecimalFormat(String.format("0", //$NON-NLS-1$
      Localization.getDecimalFormatSymbols()));

  private final double megaBitsPerSecond;  

  private static final List<DataRate> allBDataRates = Arrays.asList(megaBitsPerSecond(1), megaBitsPerSecond(2), megaBitsPerSecond(5.5), megaBitsPerSecond(11));
  private static final List<DataRate> allAGDataRates = Arrays.asList(megaBitsPerSecond(6), megaBitsPerSecond(9), megaBitsPerSecond(12), megaBitsPerSecond(18),
      megaBitsPerSecond(24), megaBitsPerSecond(36), megaBitsPerSecond(48), megaBitsPerSecond(54));
  /**
   * Filled in the static block below, which must run after the two source lists exist; sorting by
   * compareTo interleaves them as 1, 2, 5.5, 6, 9, 11, 12 and so on up to 54.
   */
  private static final List<DataRate> allABGDataRates = new ArrayList<DataRate>();
  static {
    allABGDataRates.addAll(allBDataRates);
    allABGDataRates.addAll(allAGDataRates);
    Collections.sort(allABGDataRates);
  }

  public DataRate(double megaBitsPerSecond) {
    this.megaBitsPerSecond = megaBitsPerSecond;
  }

  public double toMegabitsPerSecond() {
    return megaBitsPerSecond;
  }

  public double toBitsPerSecond() {
    return megaBitsPerSecond * MEGABITS_TO_BITS;
  }

  @Override
  public int compareTo(DataRate o) {
    return Double.compare(megaBitsPerSecond, o.megaBitsPerSecond);
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(megaBitsPerSecond);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (!obj.getClass().equals(this.getClass())) {
      return false;
    } else {
      DataRate that = (DataRate) obj;
      return that.megaBitsPerSecond == this.megaBitsPerSecond;
    }
  }

  @Override
  public String toString() {
    return STRING_FORMAT.format(megaBitsPerSecond);
  }

  public String describe(boolean withUnit) {
    if (withUnit) {
      return STRING_FORMAT.format(megaBitsPerSecond);
    } else {
      return STRING_FORMAT_WITHOUT_UNIT.format(megaBitsPerSecond);
    }
  }

  public static DataRate megaBitsPerSecond(double value) {
    // NaN is the marker for an unknown rate; it yields the shared UnknownDataRate instance instead
    // of a DataRate carrying NaN.
    if (Double.isNaN(value))
      return UnknownDataRate.INSTANCE;
    return new DataRate(value);
  }

  public static DataRate bitsPerSecond(double value) {
    if (Double.isNaN(value))
      return UnknownDataRate.INSTANCE;
    return new DataRate(value / MEGABITS_TO_BITS);
  }

  // Valid A+B+G rates with bit rates in Mbps
  public static List<Double> getABGDataRates() {
    // Returns a new list on each call, so callers may change it without touching the static rate
    // lists.
    List<Double> result = new ArrayList<Double>();
    for (DataRate each : allABGDataRates)
      result.add(each.megaBitsPerSecond);
    return result;
  }

  // Valid B rates with bit rates in Mbps
  public static List<Double> getBDataRates() {
    List<Double> result = new ArrayList<Double>();
    for (DataRate each : allBDataRates)
      result.add(each.megaBitsPerSecond);
    return result;
  }

  // Valid A+G rates with bit rates in Mbps
  public static List<Double> getAGDataRates() {
    List<Double> result = new ArrayList<Double>();
    for (DataRate each : allAGDataRates)
      result.add(each.megaBitsPerSecond);
    return result;
  }

  public boolean greaterThan(DataRate other) {
    return compareTo(other) > 0;
  }

  public boolean lessThan(DataRate other) {
    return compareTo(other) < 0;
  }

  public boolean isKnown() {
    return true;
  }

  public boolean greaterThanOrEqual(DataRate other) {
    return greaterThan(other) || (megaBitsPerSecond == other.megaBitsPerSecond);
  }

  public boolean lessThanOrEqual(DataRate other) {
    return lessThan(other) || (megaBitsPerSecond == other.megaBitsPerSecond);
  }

}
