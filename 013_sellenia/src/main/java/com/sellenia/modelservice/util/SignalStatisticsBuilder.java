package com.sellenia.modelservice.util;

/**
 * Builds signal statistics from scannings and signal strength measurements. The program only hands builders
 * on, so it declares no members of its own.
 */
public interface SignalStatisticsBuilder {
}
