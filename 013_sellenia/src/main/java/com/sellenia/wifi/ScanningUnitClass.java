/*
 * Lists the kinds of scanning unit and converts them to and from their constant names, with
 * UNKNOWN as the fallback in both directions.
 */
package com.sellenia.wifi;

public enum ScanningUnitClass {
  UNKNOWN,
  INTERNAL_UNSUPPORTED,
  INTERNAL_SUPPORTED,
  @Deprecated TAG,
  ELP;

  /**
   * Matching is exact and case-sensitive; null or an unmatched name such as elp gives UNKNOWN.
   */
  public static ScanningUnitClass fromName(String name) {
    if (name != null) {
      for (int i=0; i<ScanningUnitClass.values().length; ++i) {
        if (name.equals(ScanningUnitClass.values()[i].name())) {
          return ScanningUnitClass.values()[i];
        }
      }
    }
    return UNKNOWN;
  }

  public static String toName(ScanningUnitClass scanningUnitClass) {
    return scanningUnitClass == null ? ScanningUnitClass.UNKNOWN.name() : scanningUnitClass.name();
  }
}
