package com.sellenia.commons.io;

import java.io.InputStream;

/**
 * A stream with nothing in it, standing for data that is not there.
 */
public class EmptyInputStream extends InputStream {

    public static final EmptyInputStream INSTANCE = new EmptyInputStream();

    /** True when the stream is one that stands for missing data. */
    public static boolean isEmpty(InputStream stream) {
        return stream instanceof EmptyInputStream;
    }

    @Override
    public int read() {
        return -1;
    }

    @Override
    public int available() {
        return 0;
    }
}
