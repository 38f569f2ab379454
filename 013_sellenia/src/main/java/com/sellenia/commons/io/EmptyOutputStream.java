package com.sellenia.commons.io;

import java.io.OutputStream;

/**
 * A stream that drops what is written to it, standing for a place data cannot be kept.
 */
public class EmptyOutputStream extends OutputStream {

    public static final EmptyOutputStream INSTANCE = new EmptyOutputStream();

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
