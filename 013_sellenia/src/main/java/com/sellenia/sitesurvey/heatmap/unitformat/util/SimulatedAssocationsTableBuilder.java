/*
 * Builds an HTML table of simulated associations. The constructor writes ten header cells, and
 * each association() call writes ten cells in the same order: radio name, adapter, channel,
 * signal, SNR, spatial streams, modulation with MCS index, guard interval, data rate and floor. A
 * null radio produces no row. The data rate is formatted by AssociationsTableBuilder.formatRate
 * without a unit, because the header already carries it. There is no row cap and no ellipsis row.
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

public class SimulatedAssocationsTableBuilder {

    public static final int DEFAULT_FOR_NUMBER_OF_RADIOS_SHOWN_IN_TABLE = 10;

    /**
     * Wraps the units shown in header cells, such as " (dBm)".
     */
    private static final String EM_START_TAG = "<em>";
    private static final String EM_END_TAG = "</em>";

    private final HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    /**
     * Incremented once for each written data row.
     */
    private final Counter rowCounter;

    public SimulatedAssocationsTableBuilder(boolean formatChannelAsRange) {
        this.formatChannelAsRange = formatChannelAsRange;
        rowCounter = new Counter();
        
        tableBuilder = new HTMLTableBuilder();

        // The header order must match the cell order in association().
        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.NameColumn")); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("DataRateUnitFormat.AdapterLabel")); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.ChannelColumn")); //$NON-NLS-1$
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.SignalColumn") + EM_START_TAG + " (dBm)" + EM_END_TAG);
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.SNRColumn") + EM_START_TAG + " (dB)" + EM_END_TAG);
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.NumberOfSpatialStreamsColumn"));
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.ModulationColumn"));
        tableBuilder.header(
                Messages.getString("SimulatedAssocationsTableBuilder.GuardIntervalColumn") + EM_START_TAG + " (ns)" + EM_END_TAG);
        // The unit appears only in this header, which is why the rate cells omit it.
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.DataRateColumn") + " (" + EM_START_TAG + DataQuantityFormatter.BITS_PER_SECOND_UNIT + EM_END_TAG + ")");
        tableBuilder.header(Messages.getString("SimulatedAssocationsTableBuilder.FloorColumn")); 
        tableBuilder.endRow();
    }

    public void association(WifiRadio radio, SimulatedAssociation association) {

        // A null radio writes nothing and leaves the row count unchanged.
        if (radio == null) {
            return;
        }

        tableBuilder.startRow();

        // Follows the same rule as RadioTableBuilder.getRadioName, but only for Wi-Fi. The owner's
        // name is followed by "(address)" when the radio is not simulated, and the owner part is
        // empty when there is no owner.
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
        
        tableBuilder.cell(association.getAdapter().getName());

        // The channel cell is either a range or a single description, depending on
        // formatChannelAsRange.
        NextGenerationRadioChannel nextGenChannel = association.getRadioChannel();
        if (formatChannelAsRange) {
            Channel channel = convert(nextGenChannel);
            tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel));
        }
        else {
            Channel channel = convert(nextGenChannel);
            tableBuilder.cell(channel.describe());
        }
        // Rounds half up to a long, so -67.5 shows as -67.
        tableBuilder.cell(Math.round(association.getSignalStrength_raw()));
        tableBuilder.cell(Math.round(association.getSNR()));
        tableBuilder.cell(association.getSelectedNumberOfStreams());

        // A dash stands in when there is no MCS index, so the cell reads as the modulation name
        // followed by " (-)".
        String mcsIndex = "-";
        if (association.getMcsIndex().isPresent()) {
            mcsIndex = association.getMcsIndex().get().toString();
        }
        tableBuilder.cell(association.getSelectedMcs().getModulation().name() + " (" + mcsIndex + ")");
        tableBuilder.cell(association.getGuardIntervalMode().describe(false));
        // A NaN rate shows the not-available text instead of a number.
        tableBuilder.cell(AssociationsTableBuilder.formatRate(association.getDataRateMbps(), false));

        Position position = radio.getOwner() != null ? radio.getOwner().getPosition() : null;
        // A radio with no owner, or an owner with a NullPosition, shows the not-placed text.
        if (position != null && !NullPosition.INSTANCE.equals(position)) {
            tableBuilder.cell(position.getMap().getName());
        }
        else {
            tableBuilder.cell(Messages.getString("SimulatedAssocationsTableBuilder.NotPlaced")); //$NON-NLS-1$
        }

        // The row is closed before it is counted, so the count only includes completed rows.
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

    public String build() {
        return tableBuilder.build();
    }
}
