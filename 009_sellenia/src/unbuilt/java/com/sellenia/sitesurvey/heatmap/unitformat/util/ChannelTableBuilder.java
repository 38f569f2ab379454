/*
 * Builds a two-column HTML table of channels and values, using the shared util table builder. The
 * constructor writes the header row. channelValue adds rows up to an optional cap, and build adds
 * an ellipsis row when the cap was reached before it closes the table.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.util.Counter;
import com.sellenia.wifi.channel.Channel;

import java.util.Optional;

public class ChannelTableBuilder {

    private final com.sellenia.util.html.HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    private final Optional<Integer> maxNumberOfChannels;
    /**
     * Counts data rows only; the header row is not included.
     */
    private final Counter rowCounter = new Counter();

    public ChannelTableBuilder(boolean formatChannelAsRange, String valueColumnHeader) {
        this(formatChannelAsRange, Optional.empty(), valueColumnHeader);
    }

    public ChannelTableBuilder(boolean formatChannelAsRange, int limitNumberOfChannelRows, String valueColumnHeader) {
        this(formatChannelAsRange, Optional.of(limitNumberOfChannelRows), valueColumnHeader);
    }
    
    private ChannelTableBuilder(boolean formatChannelAsRange, Optional<Integer> maxNumberOfChannels, String valueColumnHeader) {
        this.formatChannelAsRange = formatChannelAsRange;
        this.maxNumberOfChannels = maxNumberOfChannels;
        this.tableBuilder = new com.sellenia.util.html.HTMLTableBuilder();
        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("ChannelTableBuilder.ChannelColumn"));
        tableBuilder.header(valueColumnHeader);
        tableBuilder.endRow();
    }

    /**
     * NaN values are ignored, and rows beyond the cap are dropped without notice. The value is
     * shown as Math.round of the input; the channel is shown as a range or by describe, depending
     * on the constructor flag.
     */
    public void channelValue(Channel channel, double value) {
        if (!Double.isNaN(value)) {
            if (!maxNumberOfChannels.isPresent() || rowCounter.getValue() < maxNumberOfChannels.get()) {
                tableBuilder.startRow();
                if (formatChannelAsRange) {
                    tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel));
                } else {
                    tableBuilder.cell(channel.describe());
                }
                tableBuilder.cell(Math.round(value));
                tableBuilder.endRow();
                rowCounter.update(1);
            }
        }
    }

    public String build() {
        // The ellipsis appears whenever the count reaches the cap, even if no row was dropped.
        // With a cap of 3 and exactly three values, a fourth "..." row is still added; with a cap
        // of 0, only the header and the ellipsis appear.
        if (maxNumberOfChannels.isPresent() && rowCounter.getValue() >= maxNumberOfChannels.get()) {
            tableBuilder.startRow();
            tableBuilder.cell("<b>...</b>");
            tableBuilder.endRow();
        }
        return tableBuilder.build();
    }
    
    public void highlightRadioRow(int radioIdx) {
        // The index is offset by one because the header row is the first row written, so radioIdx
        // 0 refers to the first data row.
        tableBuilder.highlightRow(radioIdx + 1);
    }

}
