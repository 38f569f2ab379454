package com.sellenia.commons.stream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** The elements of the iterator as a stream; closing the stream closes the resource. */
    public static <T> Stream<T> fromAutoCloseable(Iterator<T> iterator, AutoCloseable resource) {
        Stream<T> stream = StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
        return stream.onClose(() -> {
            try {
                resource.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The element followed by the elements of the stream. */
    public static <T> Stream<T> prepend(T first, Stream<T> rest) {
        return Stream.concat(Stream.of(first), rest);
    }
}
