/*
 * Builds an HTML table of simulated associations with an extra maximum single-flow throughput
 * column, giving eleven columns. The constructor writes the header row, and each association()
 * call writes one row in the same column order. A null radio produces no row. Both the data rate
 * and the throughput go through AssociationsTableBuilder.formatRate without a unit. Most cells are
 * right-aligned; the name, adapter and floor cells use the plain cell.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.Counter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;

public class SimulatedThroughputTableBuilder {

    public static final int DEFAULT_FOR_NUMBER_OF_RADIOS_SHOWN_IN_TABLE = 10;

    /**
     * Wraps the units shown in header cells.
     */
    private static final String EM_START_TAG = "<em>";
    private static final String EM_END_TAG = "</em>";

    private final HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    /**
     * Incremented once for each written data row.
     */
    private final Counter rowCounter;

    public SimulatedThroughputTableBuilder(boolean formatChannelAsRange) {
        this.formatChannelAsRange = formatChannelAsRange;
        rowCounter = new Counter();
        
        tableBuilder = new HTMLTableBuilder();

        // The header order must match the eleven cells written in association().
        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.NameColumn")); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("DataRateUnitFormat.AdapterLabel")); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.ChannelColumn")); //$NON-NLS-1$
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.SignalColumn") + EM_START_TAG + " (dBm)" + EM_END_TAG);
        // Unlike the association table, the SNR header here carries no unit.
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.SNRColumn"));
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.NumberOfSpatialStreamsColumn"));
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.ModulationColumn"));
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.GuardIntervalColumn") + EM_START_TAG + " (ns)" + EM_END_TAG);
        // Both rate headers show the short bits-per-second unit, so the cells below omit it.
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.DataRateColumn") + EM_START_TAG + " (" + DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT + ")" + EM_END_TAG);
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.MaxThroughputColumn") + EM_START_TAG + " (" + DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT + ")" + EM_END_TAG);
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.FloorColumn")); 
        tableBuilder.endRow();
    }

    /**
     * The throughput is in megabits per second and is formatted like the data rate. A NaN value
     * shows the not-available text.
     */
    public void association(WifiRadio radio, SimulatedAssociation association, double dMaxThroughputInSingleFlowMegabitsPerSecond) {

        // A null radio writes nothing and leaves the row count unchanged.
        if (radio == null) {
            return;
        }

        tableBuilder.startRow();

        // The owner's name is followed by "(address)" for non-simulated radios, and is empty when
        // there is no owner.
        String radioName = new String();
        if (radio.getOwner() != null) {
            radioName = radio.getOwner().getAccessPointNote().getName();
        }
        if (!radio.isSimulated()) {
            radioName += "(";
            radioName += getBaseMac(radio);
            radioName += ")";
        }

        tableBuilder.cell(radioName); 
        
        // The name and adapter cells use the plain cell, not the right-aligned one.
        tableBuilder.cell(association.getAdapter().getName());

        NextGenerationRadioChannel nextGenChannel = association.getRadioChannel();
        if (formatChannelAsRange) {
            Channel channel = convert(nextGenChannel);
            // The channel and the numeric columns after it are written with cellAlignRight.
            tableBuilder.cellAlignRight(ChannelRenderingUtil.formatChannelRange(channel));
        }
        else {
            Channel channel = convert(nextGenChannel);
            tableBuilder.cellAlignRight(channel.describe());
        }
        tableBuilder.cellAlignRight(Math.round(association.getSignalStrength_raw()));
        tableBuilder.cellAlignRight(Math.round(association.getSNR()));
        tableBuilder.cellAlignRight(association.getSelectedNumberOfStreams());

        // A dash stands in when there is no MCS index.
        String mcsIndex = "-";
        if (association.getMcsIndex().isPresent()) {
            mcsIndex = association.getMcsIndex().get().toString();
        }
        tableBuilder.cellAlignRight(association.getSelectedMcs().getModulation().name() + " (" + mcsIndex + ")");
        tableBuilder.cellAlignRight(association.getGuardIntervalMode().describe(false));
        tableBuilder.cellAlignRight(AssociationsTableBuilder.formatRate(association.getDataRateMbps(), false));

        // A value of 1.0 is passed to the formatter as 1048576 bits per second.
        tableBuilder.cellAlignRight(AssociationsTableBuilder.formatRate(dMaxThroughputInSingleFlowMegabitsPerSecond, false));

        Position position = radio.getOwner() == null ? null : radio.getOwner().getPosition();
        // A missing owner or an owner with a NullPosition shows the not-placed text.
        if (position != null && !NullPosition.INSTANCE.equals(position)) {
            // The floor cell uses the plain cell rather than cellAlignRight.
            tableBuilder.cell(position.getMap().getName());
        }
        else {
            tableBuilder.cell(Messages.getString("SimulatedAssocationsTableBuilder.NotPlaced")); //$NON-NLS-1$
        }

        // The row is closed before it is counted.
        tableBuilder.endRow();
        rowCounter.update(1);
    }

    /**
     * Rebuilds a wide Channel from the primary channel, centre channel and bandwidth.
     */
    private Channel convert(NextGenerationRadioChannel nextGenChannel) {
        return Channel.wide(nextGenChannel.getPrimaryChannel(), nextGenChannel.getCenterFrequencyChannel(), nextGenChannel.getChannelBandwidth());
    }

    /**
     * Returns the first BSSID of the radio, or an empty string when it has none.
     */
    private String getBaseMac(WifiRadio radio) {
        Optional<MACAddress> baseBssId = radio.bssIdValues().findFirst();
        if(baseBssId.isPresent()) {
            return baseBssId.get().toString();
        }
        else {
            return "";
        }
    }

    /**
     * Returns the table as written, with no ellipsis row because this table has no cap.
     */
    public String build() {
        return tableBuilder.build();
    }
}
