/*
 * Moves bytes between streams and files. Every copy and read path ends in the buffer loop of
 * copy(InputStream, OutputStream). The File overloads open buffered streams through
 * createDefaultInputStream and createDefaultOutputStream, and they close only the streams they
 * open themselves, through try-with-resources. readToByteArray collects a stream in memory, and
 * readString decodes that, as UTF-8 unless a charset is given.
 */
package com.sellenia.commons.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers. The copy and read methods leave the streams they are given open.
 */
public final class IOUtils {

    /**
     * One size serves both the copy buffer and the buffered file streams.
     */
    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        // read returns -1 only at the end of the stream; a short read writes just the bytes it
        // got. For example, 20,000 bytes may arrive as 8192, 8192 and 3616.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // The total is a long, so copies past 2 GiB still count correctly.
            total += read;
        }
        // Flushing pushes buffered bytes on to the target even though the caller keeps out open.
        out.flush();
        return total;
    }

    public static long copy(File source, OutputStream out) throws IOException {
        try (InputStream in = createDefaultInputStream(source)) {
            return copy(in, out);
        }
    }

    public static long copy(File source, File target) throws IOException {
        try (InputStream in = createDefaultInputStream(source)) {
            // The nested try in copyToFile ends first, so the target is closed before the source.
            return copyToFile(in, target);
        }
    }

    public static long copyToFile(InputStream in, File target) throws IOException {
        // If copy fails, the target file is still closed, but the bytes written so far stay in it.
        try (OutputStream out = createDefaultOutputStream(target)) {
            return copy(in, out);
        }
    }

    public static byte[] readToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole stream is held in memory, so its size is bounded by the heap.
        copy(in, out);
        return out.toByteArray();
    }

    public static String readString(InputStream in, Charset charset) throws IOException {
        return new String(readToByteArray(in), charset);
    }

    public static String readString(InputStream in) throws IOException {
        return readString(in, StandardCharsets.UTF_8);
    }

    /** True when both streams give the same bytes to their ends. */
    public static boolean haveEqualContents(InputStream first, InputStream second) throws IOException {
        // A stream that is already buffered is not wrapped again. The wrappers are never closed,
        // so the caller's streams stay open, but any bytes a new wrapper reads ahead are gone from
        // the caller's stream.
        InputStream a = first instanceof BufferedInputStream ? first : new BufferedInputStream(first);
        InputStream b = second instanceof BufferedInputStream ? second : new BufferedInputStream(second);
        int byteOfA;
        do {
            // Each round reads one byte from each stream, so a shorter stream yields -1 against a
            // real byte and the result is false. Example: "ab" against "abc" gives -1 against 'c'
            // in the third round.
            byteOfA = a.read();
            if (byteOfA != b.read()) {
                return false;
            }
        } while (byteOfA != -1);
        return true;
    }

    /** A new empty file in the folder of the given file, named after it, to be renamed over it. */
    public static File createTempFile(File nextTo) throws IOException {
        // getAbsoluteFile gives a bare name such as "x.txt" a parent folder instead of null.
        File folder = nextTo.getAbsoluteFile().getParentFile();
        // File.createTempFile throws IllegalArgumentException when the prefix has fewer than three
        // characters, so a file named "a" fails here.
        return File.createTempFile(nextTo.getName(), ".tmp", folder);
    }

    public static InputStream createDefaultInputStream(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
    }

    public static OutputStream createDefaultOutputStream(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
    }

    /** Wraps a stream so that closing the wrapper only flushes it; the stream stays open. */
    public static OutputStream createCloseIgnoringOutputStream(OutputStream out) {
        // This override passes whole arrays to the wrapped stream; FilterOutputStream's own
        // version writes one byte at a time.
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // Closing only flushes, so the wrapped stream stays open for its owner.
                flush();
            }
        };
    }

    public static void closeIgnoringException(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored, as the name says
        }
    }
}
