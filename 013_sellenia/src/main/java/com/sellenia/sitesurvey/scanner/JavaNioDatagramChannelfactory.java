/*
 * Opens plain NIO datagram channels for ElpScanner, rethrowing the checked IOException from
 * opening as a RuntimeException.
 */
package com.sellenia.sitesurvey.scanner;

import java.io.IOException;
import java.nio.channels.DatagramChannel;

public class JavaNioDatagramChannelfactory implements DatagramChannelFactory {

    public DatagramChannel create() {
        try {
            return DatagramChannel.open();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
