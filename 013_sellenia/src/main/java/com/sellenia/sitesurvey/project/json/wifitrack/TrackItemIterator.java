package com.sellenia.sitesurvey.project.json.wifitrack;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items (scannings, measurements) a track reader parses one at a time; the
 * reader returns null when the track has no more items.
 */
public abstract class TrackItemIterator<T> implements Iterator<T> {

    private T next;
    private boolean done;

    protected abstract T getNextItem() throws IOException;

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            try {
                next = getNextItem();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            done = next == null;
        }
        return next != null;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T result = next;
        next = null;
        return result;
    }
}
