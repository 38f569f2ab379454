/*
 * Tests that FailReasonDescription writes the limit a point failed against as one table cell, in
 * the unit of that reason's measure.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.FailReason;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The network issues tooltip shows the limit a point failed against in the unit of its reason.
 */
public class FailReasonDescriptionTest {

    /**
     * Wraps the single cell that describeValueToTable writes in one row, so the built HTML shows
     * only that cell.
     */
    private static String limitCell(FailReason reason, double lowBound) {
        HTMLTableBuilder table = new HTMLTableBuilder(0);
        table.startRow();
        FailReasonDescription.describeValueToTable(table, reason, lowBound);
        table.endRow();
        return table.build();
    }

    @Test
    public void limitsAreShownInTheUnitOfTheirReason() {
        // The packet-loss limit is a fraction, so 0.15 shows as "15 %". The other reasons show
        // their value with their own unit, and the access point count shows with none.
        assertEquals("<TABLE><TR><TD>15 %</TD></TR></TABLE>", limitCell(FailReason.PACKET_LOSS, 0.15));
        assertEquals("<TABLE><TR><TD>-67 dBm</TD></TR></TABLE>", limitCell(FailReason.SIGNAL_STRENGTH, -67));
        assertEquals("<TABLE><TR><TD>-85 dBm</TD></TR></TABLE>", limitCell(FailReason.INTERFERENCE, -85));
        assertEquals("<TABLE><TR><TD>25 dB</TD></TR></TABLE>", limitCell(FailReason.SIGNAL_TO_NOISE_RATIO, 25));
        assertEquals("<TABLE><TR><TD>54 Mbps</TD></TR></TABLE>", limitCell(FailReason.DATA_RATE, 54));
        assertEquals("<TABLE><TR><TD>3</TD></TR></TABLE>", limitCell(FailReason.NUMBER_OF_ACCESSPOINTS, 3));
    }
}
