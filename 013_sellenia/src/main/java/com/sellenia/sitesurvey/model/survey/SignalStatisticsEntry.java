/*
 * Converts a SignalStatistics to and from a fixed binary layout on DataOutput and DataInput. The
 * layout is the track id as two longs, then start, end and summary times as longs, then two
 * count-prefixed arrays: strength summaries first, then noise summaries, each encoded by
 * SignalValueSummaryEntry. The layout carries no tags, so read and write must keep exactly the
 * same field order. Equality compares the wrapped statistics field by field, with the summary
 * arrays compared position by position.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalValueSummary;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

public class SignalStatisticsEntry {

    public static SignalStatisticsEntry read(DataInput in) throws IOException {
        // The UUID is read as most-significant bits first, then least-significant bits, mirroring
        // the order write uses.
        long surveyTrackIdMSB = in.readLong();
        long surveyTrackIdLSB = in.readLong();
        UUID surveyTrackId = new UUID(surveyTrackIdMSB, surveyTrackIdLSB);

        long startTime = in.readLong();
        long endTime = in.readLong();
        long summaryTime = in.readLong();

        // Each array is preceded by its element count. A negative count makes
        // SignalValueSummaryEntry.read throw an IOException, while zero yields an empty array.
        int numberOfSignalStrengthSummaries = in.readInt();
        SignalValueSummary[] signalStrengthSummaries = SignalValueSummaryEntry.read(in, numberOfSignalStrengthSummaries);

        int numberOfSignalNoiseSummaries = in.readInt();
        SignalValueSummary[] signalNoiseSummaries = SignalValueSummaryEntry.read(in, numberOfSignalNoiseSummaries);

        SignalStatistics statistics = new SignalStatistics(surveyTrackId, startTime, endTime, summaryTime,
                signalStrengthSummaries,
                signalNoiseSummaries);
        return new SignalStatisticsEntry(statistics);
    }

    private final SignalStatistics signalStatistics;

    public SignalStatisticsEntry(SignalStatistics signalStatistics) {
        this.signalStatistics = signalStatistics;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(signalStatistics.getSurveyTrackId().getMostSignificantBits());
        out.writeLong(signalStatistics.getSurveyTrackId().getLeastSignificantBits());

        out.writeLong(signalStatistics.getStartTime());
        out.writeLong(signalStatistics.getEndTime());
        out.writeLong(signalStatistics.getSummaryTime());

        write(signalStatistics.getSignalStrengthSummaries(), out);
        write(signalStatistics.getSignalNoiseSummaries(), out);
    }

    /**
     * Each summary takes 40 bytes: two longs plus six floats. For example, two summaries encode as
     * a 4-byte count plus 80 bytes, and a whole entry adds 40 bytes of id and times ahead of its
     * two arrays.
     */
    private void write(SignalValueSummary[] summaries, DataOutput out) throws IOException {
        out.writeInt(summaries.length);
        for (SignalValueSummary summary : summaries) {
            SignalValueSummaryEntry entry = new SignalValueSummaryEntry(summary);
            entry.write(out);
        }
    }

    public SignalStatistics getSignalStatistics() {
        return signalStatistics;
    }

    @Override
    public int hashCode() {
        // A constant hash still agrees with equals, because equal entries share it, but every
        // entry lands in the same hash bucket.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        // An exact class match is required, so an instance of a subclass never equals an instance
        // of this class.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        SignalStatisticsEntry that = (SignalStatisticsEntry) obj;
        return isEquals(that.getSignalStatistics(), getSignalStatistics());
    }

    static boolean isEquals(SignalStatistics first, SignalStatistics second) {
        boolean equal = true;
        // The &= chain evaluates every comparison without short-circuiting. Track ids go through
        // Objects.equals, which tolerates null, and the three times must match exactly.
        equal &= Objects.equals(first.getSurveyTrackId(), second.getSurveyTrackId());
        equal &= first.getStartTime() == second.getStartTime();
        equal &= first.getEndTime() == second.getEndTime();
        equal &= first.getSummaryTime() == second.getSummaryTime();
        equal &= SignalValueSummaryEntry.isEquals(first.getSignalStrengthSummaries(), second.getSignalStrengthSummaries());
        equal &= SignalValueSummaryEntry.isEquals(first.getSignalNoiseSummaries(), second.getSignalNoiseSummaries());
        return equal;
    }
}
