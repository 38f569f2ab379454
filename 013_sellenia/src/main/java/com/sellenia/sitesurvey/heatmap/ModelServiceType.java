/*
 * Declares three constants, FULL, PER_MAP and NONE, which carry no fields or behaviour of their
 * own.
 */
package com.sellenia.sitesurvey.heatmap;

public enum ModelServiceType {
  FULL,
  PER_MAP,
  NONE
}
