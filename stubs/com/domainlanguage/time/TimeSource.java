/*
 * Stand-in for the timeandmoney library's TimeSource (com.domainlanguage.time; not served by Maven Central):
 * where the current time comes from.
 */
package com.domainlanguage.time;

public interface TimeSource {
    TimePoint now();
}
