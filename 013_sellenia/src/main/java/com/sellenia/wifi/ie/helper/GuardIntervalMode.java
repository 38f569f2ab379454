/*
 * Lists guard interval modes and renders each as nanoseconds. Only sGI counts as short, and GI and
 * GI1 both render as 800.
 */
package com.sellenia.wifi.ie.helper;

public enum GuardIntervalMode {
  GI, sGI, GI1, GI2, GI4, UNDEFINED;

  public boolean isShortGI() {
    return sGI.equals(this);
  }

  public String describe(boolean withUnit) {
    String unit = withUnit ? " ns" : "";
    if (GI.equals(this)) {
      return "800" + unit;
    }
    if (sGI.equals(this)) {
      return "400" + unit;
    }
    if (GI1.equals(this)) {
      return "800" + unit;
    }
    if (GI2.equals(this)) {
      return "1600" + unit;
    }
    if (GI4.equals(this)) {
      return "3200" + unit;
    }
    // UNDEFINED gives N/A, with no unit even when one is asked for.
    return "N/A";
  }
}
