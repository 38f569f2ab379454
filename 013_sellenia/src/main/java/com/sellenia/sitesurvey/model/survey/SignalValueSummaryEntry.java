/*
 * Converts a SignalValueSummary to and from 40 bytes: the source id as two longs, then six floats.
 * It also reads a counted run of summaries into an array and compares summaries field by field.
 * SignalStatisticsEntry uses this class for both of its summary arrays, so the byte order here is
 * part of that format too.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.modelservice.SignalValueSummary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class SignalValueSummaryEntry {

    public static SignalValueSummary[] read(DataInput in, int numberOfSummaries) throws IOException {
        // A negative count is rejected before anything is read, and zero returns an empty array.
        if (numberOfSummaries < 0) {
            throw new IOException("Invalid number of signal value summaries: " + numberOfSummaries);
        }
        List<SignalValueSummary> summaries = new ArrayList<>();
        for (int i = 0; i < numberOfSummaries; i++) {
            summaries.add(read(in).getValue());
        }
        return summaries.toArray(new SignalValueSummary[0]);
    }

    public static SignalValueSummaryEntry read(DataInput in) throws IOException {
        long logicalSignalSourceIdMSB = in.readLong();
        long logicalSignalSourceIdLSB = in.readLong();
        UUID logicalSignalSourceId = new UUID(logicalSignalSourceIdMSB, logicalSignalSourceIdLSB);

        // On disk the order is scanCount, observationCount, maximum, average, variance, belief.
        // The constructor takes average and variance before maximum, so the arguments below are
        // reordered to match it.
        float scanCount = in.readFloat();
        float observationCount = in.readFloat();
        float maximum = in.readFloat();
        float average = in.readFloat();
        float variance = in.readFloat();
        float belief = in.readFloat();

        SignalValueSummary  signalValueSummary = new SignalValueSummary(logicalSignalSourceId,
                scanCount,
                observationCount,
                average,
                variance,
                maximum,
                belief);
        return new SignalValueSummaryEntry(signalValueSummary);
    }

    private final SignalValueSummary signalValueSummary;

    public SignalValueSummaryEntry(SignalValueSummary signalValueSummary) {
        this.signalValueSummary = signalValueSummary;
    }

    public SignalValueSummary getValue() {
        return signalValueSummary;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(signalValueSummary.getLogicalSignalSourceId().getMostSignificantBits());
        out.writeLong(signalValueSummary.getLogicalSignalSourceId().getLeastSignificantBits());

        // This write order must stay identical to the read order above.
        out.writeFloat(signalValueSummary.getScanCount());
        out.writeFloat(signalValueSummary.getObservationCount());
        out.writeFloat(signalValueSummary.getMaximum());
        out.writeFloat(signalValueSummary.getAverage());
        out.writeFloat(signalValueSummary.getVariance());
        out.writeFloat(signalValueSummary.getBelief());
    }

    @Override
    public int hashCode() {
        // The hash is constant, which keeps it consistent with equals at the cost of placing all
        // entries in one bucket.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        SignalValueSummaryEntry that = (SignalValueSummaryEntry) obj;
        return isEquals(that.getValue(), getValue());
    }

    static boolean isEquals(SignalValueSummary first, SignalValueSummary second) {
        // Floats are compared with ==, so a field holding NaN never equals itself, while 0.0f and
        // -0.0f count as equal.
        return Objects.equals(first.getLogicalSignalSourceId(), second.getLogicalSignalSourceId())
                && first.getScanCount() == second.getScanCount()
                && first.getObservationCount() == second.getObservationCount()
                && first.getMaximum() == second.getMaximum()
                && first.getAverage() == second.getAverage()
                && first.getVariance() == second.getVariance()
                && first.getBelief() == second.getBelief();
    }

    static boolean isEquals(SignalValueSummary[] first, SignalValueSummary[] second) {
        // The arrays are compared by index, so the same summaries listed in a different order are
        // unequal. Either array being null would fail on reading its length.
        if (first.length != second.length) {
            return false;
        }

        for (int i = 0; i < first.length; i++) {
            if (!isEquals(first[i], second[i])) {
                return false;
            }
        }
        return true;
    }
}
