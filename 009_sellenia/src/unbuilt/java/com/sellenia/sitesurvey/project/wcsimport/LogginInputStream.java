/*
 * Passes reads through unchanged and, while debug logging is on, copies each byte read into
 * memory; close logs the title and then all captured bytes as one string. The debug level is
 * checked on every read, so turning it on partway captures only later bytes, and the buffer grows
 * to the size of what was read.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;

public class LogginInputStream extends FilterInputStream {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Logger logger;
    private final String title;

    public LogginInputStream(InputStream in, Logger logger, String title) {
        super(in);
        this.logger = logger;
        this.title = title;
    }

    @Override
    public int read() throws IOException {
        final int result = super.read();
        // -1 marks end of stream and is not a byte, so it is not copied.
        if (logger.isDebugEnabled() && result != -1) {
            buffer.write(result);
        }
        return result;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        final int result = super.read(buf, offset, length);
        // Only a positive count is copied, starting at offset; 0 and -1 add nothing.
        if (logger.isDebugEnabled() && result > 0) {
            buffer.write(buf, offset, result);
        }
        return result;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        final int result = super.read(buf);
        if (logger.isDebugEnabled() && result > 0) {
            buffer.write(buf, 0, result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        // If closing the wrapped stream throws, nothing is logged.
        super.close();
        if (logger.isDebugEnabled()) {
            logger.debug(this.title);
            // The bytes are decoded with the platform default charset.
            logger.debug(new String(buffer.toByteArray()));
        }
    }
}
