/*
 * Contract for a named, timed measurement that can render itself as a XOM element or document and
 * report its duration both as a Duration and in nanoseconds; all implementers share one logger
 * named "benchmark".
 */
package com.sellenia.sitesurvey.util.benchmark;

import com.domainlanguage.time.Duration;

import nu.xom.Document;
import nu.xom.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface Benchmark {

    Logger LOGGER = LoggerFactory.getLogger("benchmark");

    String getName();

    Element createBenchmarkElement();

    Document toXml();

    Duration duration();

    long nanosecondDuration();

}
