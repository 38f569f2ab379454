/*
 * Turns throughput results, each paired with the session settings that produced it, into an HTML
 * table string. The constructor fixes the layout. Horizontal mode writes a five-column header row,
 * and each throughput call adds one row in that column order. Vertical mode adds five label/value
 * rows per call, with a line-break row between consecutive entries. Both layouts format the
 * protocol, direction, rate limit, association and measured rate the same way.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.util.Counter;
import com.sellenia.visualization.detailed.ThroughputWithAssociation;
import com.sellenia.wifi.MACAddress;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Builds an HTML table of throughputs per session settings, either with one row
 * per throughput (horizontal) or with one label/value row per field (vertical).
 */
public class ThroughputsBySettingsTableBuilder {

    private static final String TABLE_COL_HEADER_PROTOCOL = Messages.getString("ThroughputsBySettingsTableBuilder.Protocol");
    private static final String TABLE_COL_HEADER_DIRECTION = Messages.getString("ThroughputsBySettingsTableBuilder.Direction");
    private static final String TABLE_COL_HEADER_DATA_RATE_LIMIT = Messages.getString("ThroughputsBySettingsTableBuilder.DataRateLimit");
    private static final String TABLE_COL_HEADER_ASSOCIATION = Messages.getString("ThroughputsBySettingsTableBuilder.Association");
    private static final String TABLE_COL_HEADER_DATA_RATE =  Messages.getString("ThroughputsBySettingsTableBuilder.DataRate");

    /**
     * Shown in the association cell whenever the association is absent, is not known, or lacks an
     * ESSID or a BSSID.
     */
    private static final String TEXT_UNKNOWN = Messages.getString("ThroughputsBySettingsTableBuilder.Unknown");
    private static final String TEXT_UDP = Messages.getString("ThroughputsBySettingsTableBuilder.Udp");
    private static final String TEXT_TCP = Messages.getString("ThroughputsBySettingsTableBuilder.Tcp");
    private static final String TEXT_OUTBOUND = Messages.getString("ThroughputsBySettingsTableBuilder.Outbound");
    private static final String TEXT_INBOUND = Messages.getString("ThroughputsBySettingsTableBuilder.Inbound");
    /**
     * Stands for any configured rate limit of zero or below.
     */
    private static final String TEXT_NO_LIMIT = Messages.getString("ThroughputsBySettingsTableBuilder.NoLimit");

    /**
     * Updated once per throughput call, so it counts entries rather than HTML rows. Vertical mode
     * uses it to place separator rows.
     */
    private final Counter rowCounter = new Counter();
    private final HTMLTableBuilder tableBuilder;
    private final boolean isTableHorizontal;

    public ThroughputsBySettingsTableBuilder(boolean isTableHorizontal) {
        this.isTableHorizontal = isTableHorizontal;
        tableBuilder = new HTMLTableBuilder();

        if (isTableHorizontal) {
            addHorizontalHeaderRow();
        }
    }

    /**
     * Column order must match the cell order in addHorizontalThroughput, five entries each.
     */
    private void addHorizontalHeaderRow() {
        tableBuilder.startRow();
        tableBuilder.header(TABLE_COL_HEADER_PROTOCOL);
        tableBuilder.header(TABLE_COL_HEADER_DIRECTION);
        tableBuilder.header(TABLE_COL_HEADER_DATA_RATE_LIMIT);
        tableBuilder.header(TABLE_COL_HEADER_ASSOCIATION);
        tableBuilder.header(TABLE_COL_HEADER_DATA_RATE);
        tableBuilder.endRow();
    }

    /**
     * Unlike the simulated-association builder there is no null guard here: settings and
     * throughputInBps are dereferenced directly. The first vertical entry gets no separator
     * because the counter is still 0; each later entry is preceded by a line-break row.
     */
    public void throughput(ThroughputSessionSettings settings, ThroughputWithAssociation throughputInBps) {
        if (isTableHorizontal) {
            addHorizontalThroughput(settings, throughputInBps);
        } else {
            if (rowCounter.getValue() > 0) {
                tableBuilder.startRow();
                tableBuilder.cell("<br/>");
                tableBuilder.endRow();
            }
            addVerticalThroughput(settings, throughputInBps);
        }

        rowCounter.update(1);
    }

    private void addHorizontalThroughput(ThroughputSessionSettings sessionSettings, ThroughputWithAssociation throughputInBps) {
        tableBuilder.startRow();
        // Each boolean flag maps to one of two labels: false gives TCP and inbound, true gives UDP
        // and outbound.
        tableBuilder.cell(sessionSettings.isUdp() ? TEXT_UDP : TEXT_TCP);
        tableBuilder.cell(sessionSettings.isUpstream() ? TEXT_OUTBOUND : TEXT_INBOUND);
        // A limit of 0 or below shows the no-limit text. A positive limit is formatted with a
        // multiplier and the short bits-per-second unit.
        tableBuilder.cell(sessionSettings.dataRateInBitsPerSecond() <= 0 ? TEXT_NO_LIMIT : DataQuantityFormatter.toStringWithMultiplier(sessionSettings.dataRateInBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        // All four checks must pass before the association text is built, since the ESSID and
        // BSSID optionals are read with get(). The ESSID is HTML-escaped because it is free text
        // placed into HTML. The result reads as ESSID, then the last two BSSID octets in
        // parentheses, then "@" and the channel description.
        if (throughputInBps.getAssociation() != null && throughputInBps.getAssociation().isKnown() && throughputInBps.getAssociation().getEssid().isPresent() && throughputInBps.getAssociation().getBssid().isPresent()) {
            StringBuilder channelString = new StringBuilder();
            channelString.append(StringEscapeUtils.escapeHtml(throughputInBps.getAssociation().getEssid().get()));
            channelString.append(" (");
            channelString.append(throughputInBps.getAssociation().getBssid().get().getLastTwoOctetsAsString());
            channelString.append(") @ ");
            channelString.append(throughputInBps.getAssociation().getChannel().describe());
            tableBuilder.cell(channelString.toString());
        } else {
            tableBuilder.cell(TEXT_UNKNOWN);
        }
        // The measured rate is the throughput's bits-per-second value, formatted the same way as
        // the limit.
        tableBuilder.cell(DataQuantityFormatter.toStringWithMultiplier(throughputInBps.getThroughput().getBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        tableBuilder.endRow();
    }

    /**
     * Writes the same five values as the horizontal row, in the same order, each as a label cell
     * followed by its value cell.
     */
    private void addVerticalThroughput(ThroughputSessionSettings settings, ThroughputWithAssociation throughputInBps) {
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_PROTOCOL);
        tableBuilder.cell(settings.isUdp() ? TEXT_UDP : TEXT_TCP);
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_DIRECTION);
        tableBuilder.cell(settings.isUpstream() ? TEXT_OUTBOUND : TEXT_INBOUND);
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_DATA_RATE_LIMIT);
        tableBuilder.cell(settings.dataRateInBitsPerSecond() <= 0 ? TEXT_NO_LIMIT : DataQuantityFormatter.toStringWithMultiplier(settings.dataRateInBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_ASSOCIATION);
        if (throughputInBps.getAssociation() != null && throughputInBps.getAssociation().isKnown() && throughputInBps.getAssociation().getEssid().isPresent() && throughputInBps.getAssociation().getBssid().isPresent()) {
            StringBuilder channelString = new StringBuilder();
            channelString.append(StringEscapeUtils.escapeHtml(throughputInBps.getAssociation().getEssid().get()));
            channelString.append(" (");
            channelString.append(throughputInBps.getAssociation().getBssid().get().getLastTwoOctetsAsString());
            channelString.append(") @ ");
            channelString.append(throughputInBps.getAssociation().getChannel().describe());
            tableBuilder.cell(channelString.toString());
        } else {
            tableBuilder.cell(TEXT_UNKNOWN);
        }

        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_DATA_RATE);
        tableBuilder.cell(DataQuantityFormatter.toStringWithMultiplier(throughputInBps.getThroughput().getBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        tableBuilder.endRow();

    }

    /**
     * Returns the HTML from the underlying builder. Entries added after this call are missing from
     * the returned string.
     */
    public String build() {
        return tableBuilder.build();
    }

    /**
     * Counts throughput calls, not HTML rows: a vertical table with three entries reports 3 even
     * though it holds 17 rows.
     */
    public int getRowCount() {
        return rowCounter.getValue();
    }
}
