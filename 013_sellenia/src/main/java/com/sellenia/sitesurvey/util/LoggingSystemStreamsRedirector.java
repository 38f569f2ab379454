/*
 * Replaces System.out and System.err with print streams that write each chunk to the original
 * stream and also log that chunk at warn level, decoded as UTF-8 text.
 */
package com.sellenia.sitesurvey.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Redirect System.out and System.err to logging framework.
 */
public class LoggingSystemStreamsRedirector {
    static final Logger LOGGER = Logger.getLogger(LoggingSystemStreamsRedirector.class);
    private PrintStream origErr;
    private PrintStream origOut;

    /**
     * A second call would wrap the already wrapped streams, so every chunk would then be logged
     * twice.
     */
    public static void logSystemStreams() {
        new LoggingSystemStreamsRedirector(System.out, System.err).start();
    }

    private void start() {
        // Output still goes to the original streams and is also passed to the logging framework.
        PrintStream err = createLoggingPrintStream(origErr);
        System.setOut(createLoggingPrintStream(origOut));
        System.setErr(err);
    }

    private LoggingSystemStreamsRedirector(PrintStream origOut, PrintStream origErr) {
        this.origOut = origOut;
        this.origErr = origErr;
    }

    private PrintStream createLoggingPrintStream(final PrintStream stream) {
        PrintStream info = new PrintStream(new FilterOutputStream(stream) {
            @Override
            public void write(byte[] b) throws IOException {
                stream.write(b);
                LOGGER.warn(new String(b, StandardCharsets.UTF_8));
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                stream.write(b, off, len);
                // Each call becomes its own log entry. One print can arrive in several chunks, for
                // example the text and the line break, and each chunk is logged separately.
                LOGGER.warn(new String(b, off, len, StandardCharsets.UTF_8));
            }
        });
        return info;
    }
}
