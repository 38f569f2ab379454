/*
 * Replaces System.out and System.err with streams that copy each write to the original stream and
 * also log the written bytes as a warning through slf4j.
 */
package com.sellenia.sitesurvey.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingSystemStreamsRedirector {
    static final Logger LOGGER = LoggerFactory.getLogger(LoggingSystemStreamsRedirector.class);

    private PrintStream origErr;
    private PrintStream origOut;

    /**
     * After this call, all writes to System.out/err will be logged using a slf4j-logger.
     * (all writes go also to original streams)
     */
    public static void logSystemStreams() {
        // Each call wraps the current streams again, so a second call would log every write twice.
        new LoggingSystemStreamsRedirector(System.out, System.err).start();
    }

    private void start() {
        PrintStream err = createLoggingPrintStream(origErr);
        PrintStream out = createLoggingPrintStream(origOut);
        System.setOut(out);
        System.setErr(err);
    }

    private LoggingSystemStreamsRedirector(PrintStream out, PrintStream err) {
        this.origOut = out;
        this.origErr = err;
    }

    private PrintStream createLoggingPrintStream(PrintStream save) {
        return new PrintStream(new FilterOutputStream(save) {
            @Override
            public void write(byte[] buf) throws IOException {
                // out is the wrapped original stream, so the console output is kept.
                out.write(buf);
                // Each write call becomes its own log entry, decoded as UTF-8 whatever the
                // platform encoding, so one println may give several entries. Single-byte writes
                // go through the unchanged FilterOutputStream.write(int) and are not logged.
                LOGGER.warn(new String(buf, StandardCharsets.UTF_8));
            }
            
            @Override
            public void write(byte[] buf, int off, int len) throws IOException {
                out.write(buf, off, len);
                LOGGER.warn(new String(buf, off, len, StandardCharsets.UTF_8));
            }
        });
    }

}
