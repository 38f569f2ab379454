/*
 * Turns a data stream into an iterator by calling an entry reader lazily. hasNext reads one entry
 * ahead into next, and next hands that entry out and clears the slot. The end of the stream
 * surfaces as EOFException and ends iteration for good; any other IOException escapes as
 * UncheckedIOException. The stream is never closed here.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads fixed-layout entries one after another from a binary track record until the record ends.
 */
public class BinaryFileEntryIterator<T> implements Iterator<T> {

    interface EntryReader<T> {
        T read(DataInputStream in) throws IOException;
    }

    private final DataInputStream in;
    private final EntryReader<T> reader;
    private T next;
    /**
     * Becomes true at the first EOFException; from then on hasNext makes no further read.
     */
    private boolean done;

    BinaryFileEntryIterator(DataInputStream in, EntryReader<T> reader) {
        this.in = in;
        this.reader = reader;
    }

    public static Iterator<MeasurementEntry> createMeasurementEntryIterator(DataInputStream in) {
        return new BinaryFileEntryIterator<>(in, MeasurementEntry::read);
    }

    public static Iterator<MimoMeasurementEntry> createMimoMeasurementEntryIterator(DataInputStream in) {
        return new BinaryFileEntryIterator<>(in, MimoMeasurementEntry::read);
    }

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            try {
                // A stream that ends part-way into an entry also raises EOFException from
                // DataInputStream, so that partial entry is not returned.
                next = reader.read(in);
            } catch (EOFException e) {
                done = true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return next != null;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T result = next;
        // Clearing the slot makes the next hasNext call read a fresh entry instead of returning
        // the same one again.
        next = null;
        return result;
    }
}
