/*
 * Reads back one throughput measurement: whether it succeeded, its start and end dates, its
 * packet, out-of-order and error counts, its jitter in seconds and its rate in bits per second.
 */
package com.sellenia.modelservice.throughput;

import java.util.Date;

/**
 * One throughput measurement of a session.
 */
public interface Throughput {

    boolean isSuccess();

    Date getStartTime();

    Date getEndTime();

    int getPackets();

    int getOutOfOrder();

    double getJitterInSeconds();

    int getErrors();

    long getBitsPerSecond();
}
