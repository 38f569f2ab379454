/*
 * Sink implementation that adds no members of its own.
 */
package com.sellenia.tracking;

public class NullSink implements Sink {
}
