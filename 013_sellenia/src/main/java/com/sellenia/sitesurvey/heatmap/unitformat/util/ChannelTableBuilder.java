/*
 * Builds a two-column HTML table that pairs each channel with a rounded value. The constructor
 * writes the header row, channelValue() appends data rows, and build() returns the markup. An
 * optional row cap silently drops rows once reached. When the cap has been reached, build()
 * appends a bold ellipsis row.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.util.Counter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;

public class ChannelTableBuilder {

    public static final int DEFAULT_FOR_NUMBER_OF_CHANNELS_SHOWN_IN_TABLE = 10;

    private final HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    private final Optional<Integer> maxNumberOfChannels;
    /**
     * Counts data rows only, excluding the header. It drives both the cap check in channelValue()
     * and the ellipsis in build().
     */
    private final Counter rowCounter;

    public ChannelTableBuilder(boolean formatChannelAsRange, String valueColumn) {
        this(formatChannelAsRange, Optional.empty(), valueColumn);
    }

    public ChannelTableBuilder(boolean formatChannelAsRange, int maxChannels, String valueColumn) {
        this(formatChannelAsRange, Optional.of(Integer.valueOf(maxChannels)), valueColumn);
    }

    /**
     * Both public constructors delegate here. The first passes no cap; the second passes
     * maxChannels as the cap.
     */
    private ChannelTableBuilder(boolean formatChannelAsRange, Optional<Integer> maxNumberOfChannels, String valueColumn) {
        this.formatChannelAsRange = formatChannelAsRange;
        this.maxNumberOfChannels = maxNumberOfChannels;
        this.rowCounter = new Counter();
        tableBuilder = new HTMLTableBuilder();

        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("ChannelTableBuilder.ChannelColumn")); //$NON-NLS-1$
        tableBuilder.header(valueColumn);
        tableBuilder.endRow();
    }

    public void channelValue(Channel channel, double value) {
        // NaN values are skipped without writing a row or using up a cap slot.
        if (Double.isNaN(value)) {
            return;
        }
        // With a cap of 3, the fourth and later values are ignored.
        if (maxNumberOfChannels.isPresent() && rowCounter.getValue() >= maxNumberOfChannels.get()) {
            return;
        }

        tableBuilder.startRow();
        if (formatChannelAsRange) {
            tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel));
        }
        else {
            tableBuilder.cell(channel.describe());
        }
        // Math.round on a double gives a long that rounds half up, so 2.5 shows as 3 and -2.5 as
        // -2.
        tableBuilder.cell(Math.round(value));
        tableBuilder.endRow();
        rowCounter.update(1);
    }

    public String build() {
        // The ellipsis appears whenever the count has reached the cap. With a cap of 10 and
        // exactly 10 values added, it is still shown.
        if (maxNumberOfChannels.isPresent() && rowCounter.getValue() >= maxNumberOfChannels.get()) {
            tableBuilder.startRow();
            tableBuilder.cell("<b>...</b>"); //$NON-NLS-1$
            tableBuilder.endRow();
        }
        return tableBuilder.build();
    }

    /**
     * rowIndex counts data rows from zero, so 2 highlights the third data row.
     */
    public void highlightRadioRow(int rowIndex) {
        // Note: row 0 is the header
        tableBuilder.highlightRow(rowIndex + 1);
    }

}
