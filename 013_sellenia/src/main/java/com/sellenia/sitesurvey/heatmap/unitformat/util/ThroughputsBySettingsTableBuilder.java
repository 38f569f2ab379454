/*
 * Builds an HTML table of throughput measurements, one row per measured session, with columns for
 * protocol, direction, rate limit, the access point the client was associated with, and the
 * measured data rate. The constructor writes the header row, each throughput call appends one data
 * row in the same column order, and build returns the markup collected so far. Localized labels
 * come from Messages.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.util.Counter;
import com.sellenia.visualization.detailed.ThroughputWithAssociation;
import org.apache.commons.lang.StringEscapeUtils;

public class ThroughputsBySettingsTableBuilder {
    
    private final HTMLTableBuilder tableBuilder;
    /**
     * Incremented by one for each data row; the header row is not counted.
     */
    private final Counter rowCounter = new Counter();
    
    public ThroughputsBySettingsTableBuilder() {
        tableBuilder = new HTMLTableBuilder();

        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("ThroughputsBySettingsTableBuilder.Protocol"));
        tableBuilder.header(Messages.getString("ThroughputsBySettingsTableBuilder.Direction"));
        tableBuilder.header(Messages.getString("ThroughputsBySettingsTableBuilder.DataRateLimit"));
        tableBuilder.header(Messages.getString("ThroughputsBySettingsTableBuilder.Association"));
        tableBuilder.header(Messages.getString("ThroughputsBySettingsTableBuilder.DataRate"));
        tableBuilder.endRow();
    }
    
    /**
     * Appends one five-cell row; every branch writes exactly one cell per column, so rows stay
     * aligned with the header written in the constructor.
     */
    public void throughput(ThroughputSessionSettings settings, ThroughputWithAssociation throughput) {
        tableBuilder.startRow();
        tableBuilder.cell(settings.isUdp() ? Messages.getString("ThroughputsBySettingsTableBuilder.Udp") : Messages.getString("ThroughputsBySettingsTableBuilder.Tcp"));
        tableBuilder.cell(settings.isUpstream() ? Messages.getString("ThroughputsBySettingsTableBuilder.Outbound") : Messages.getString("ThroughputsBySettingsTableBuilder.Inbound"));
        // Zero or negative limits mean unlimited: a limit of 0 shows the NoLimit label, while a
        // positive value is formatted with a unit multiplier in bits per second.
        tableBuilder.cell(settings.dataRateInBitsPerSecond()<=0 ? Messages.getString("ThroughputsBySettingsTableBuilder.NoLimit") : DataQuantityFormatter.toStringWithMultiplier(settings.dataRateInBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        if (throughput.getAssociation() != null && throughput.getAssociation().isKnown()) {
            // The association cell reads "Name (last two BSSID octets) @ channel" only when the
            // association is present, known, and has both an ESSID and a BSSID; every other case
            // shows the Unknown label.
            if (throughput.getAssociation().getEssid().isPresent() && throughput.getAssociation().getBssid().isPresent()) {
                StringBuilder essidBuilder = new StringBuilder();
                // The ESSID is HTML-escaped before insertion because it is free text placed into
                // table markup.
                essidBuilder.append(StringEscapeUtils.escapeHtml(throughput.getAssociation().getEssid().get()));
                essidBuilder.append(" (");
                essidBuilder.append(throughput.getAssociation().getBssid().get().getLastTwoOctetsAsString());
                essidBuilder.append(") @ ");
                essidBuilder.append(throughput.getAssociation().getChannel().describe());
                tableBuilder.cell(essidBuilder.toString());
            }
            else
                tableBuilder.cell(Messages.getString("ThroughputsBySettingsTableBuilder.Unknown"));
        }
        else
            tableBuilder.cell(Messages.getString("ThroughputsBySettingsTableBuilder.Unknown"));
        tableBuilder.cell(DataQuantityFormatter.toStringWithMultiplier(throughput.getThroughput().getBitsPerSecond(), DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT));
        tableBuilder.endRow();
        rowCounter.update(1);
    }
    
    public String build() {
        return tableBuilder.build();
    }
    
}
