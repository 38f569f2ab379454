/*
 * Reads and writes a binary sequence of signal statistics: a UTF version string followed by
 * SignalStatisticsEntry records until end of input. read loads every record into memory. iterator
 * decodes records lazily, staying one record ahead. write emits the same layout, so its output can
 * be read back either way. An instance holds the version and the list, and exposes the list
 * read-only.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.modelservice.SignalStatistics;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public class SurveySignalStatistics {

    /**
     * Reads and discards the version header. The initializer block decodes the first record inside
     * this call, so an IOException there reaches the caller here, not from next().
     */
    public static Iterator<SignalStatistics> iterator(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        in.readUTF();

        return new Iterator<SignalStatistics>() {
            SignalStatistics next;

            { readNext(); }

            // An EOFException ends the sequence: next becomes null and the stream is closed. Any
            // other IOException propagates.
            private void readNext() throws IOException {
                try {
                    next = readSignalStatistics(in);
                } catch (EOFException ex) {
                    next = null;
                    in.close();
                }
            }

            public boolean hasNext() { return next != null;  }

            // Keeps the current record, reads ahead to the following one, then returns the saved
            // record. IOException is wrapped in RuntimeException because Iterator.next cannot
            // declare it.
            public SignalStatistics next() {
                if (next == null)
                    throw new NoSuchElementException();

                SignalStatistics next = this.next;
                try {
                    readNext();
                    return next;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            public void remove() { throw new UnsupportedOperationException(); }
        };
    }

    /**
     * End of input is the normal terminator here. The loop ends only through EOFException, which
     * returns the collected records with the version. The input is not closed.
     */
    public static SurveySignalStatistics read(DataInput in) throws IOException {
        String version = in.readUTF();
        List<SignalStatistics> data = new LinkedList<SignalStatistics>();

        try {
            while (true) {
                data.add(readSignalStatistics(in));
            }
        } catch (EOFException ex) {
            return new SurveySignalStatistics(version, data);
        }
    }

    private static SignalStatistics readSignalStatistics(DataInput in) throws IOException {
        SignalStatistics signalStatistics = SignalStatisticsEntry.read(in).getSignalStatistics();
        return signalStatistics;
    }

    private final String version;
    private final List<SignalStatistics> data;

    public SurveySignalStatistics(String version, List<SignalStatistics> data) {
        this.version = version;
        this.data = data;
    }

    public String getVersion() { return version; }
    /**
     * Read-only view: remove on this iterator throws UnsupportedOperationException.
     */
    public Iterator<SignalStatistics> iterator() {
        return Collections.unmodifiableCollection(data).iterator(); }

    /**
     * Writes the version, then one entry per record in list order. The stream is left open for the
     * caller.
     */
    public void write(OutputStream out) throws IOException {
        DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeUTF(version);

        for (SignalStatistics signalStatistics : this.data) {
            new SignalStatisticsEntry(signalStatistics).write(dataOut);
        }
    }
}
