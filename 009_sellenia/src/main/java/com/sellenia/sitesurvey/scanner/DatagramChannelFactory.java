/*
 * Creates DatagramChannel instances so callers can choose how channels get opened.
 */
package com.sellenia.sitesurvey.scanner;

import java.nio.channels.DatagramChannel;

public interface DatagramChannelFactory {

    DatagramChannel create();
}
