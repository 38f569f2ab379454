/*
 * Limits reads from an underlying stream to a fixed byte count and runs a callback once that count
 * has been consumed. Closing drains whatever is left of the count rather than closing the
 * underlying stream.
 */
package com.sellenia.client.esp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class PartialInputStream extends InputStream {
    private final InputStream in;
    private int remaining;
    private final Runnable callback;

    public PartialInputStream(InputStream in, int remaining, Runnable callback) {
        this.in = in;
        this.remaining = remaining;
        this.callback = callback;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masks the byte to 0..255 so a data byte of 0xFF is not mistaken for the -1 end marker.
        return read(b) == -1 ? -1 : (b[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Objects.checkFromIndexSize(off, len, b.length);

        if (len == 0)
	        return 0;

        // A count of zero at the start reports end of stream at once and never runs the callback.
        if (remaining == 0)
            return -1;

        len = in.read(b, off, Math.min(remaining, len));
        if (len > 0) {
            remaining -= len;
            // The callback runs once, on the read that brings the count to exactly zero.
            if (remaining == 0 && callback != null)
                callback.run();
        }
        return len;
    }

    @Override
    public int available() throws IOException {
        return Math.min(remaining, in.available());
    }

    @Override
    public void close() throws IOException {
        // InputStream.skip reads through this class's own read method, so the rest of the count is
        // consumed from the underlying stream and the callback fires when it reaches zero.
        skip(remaining);
    }
}
