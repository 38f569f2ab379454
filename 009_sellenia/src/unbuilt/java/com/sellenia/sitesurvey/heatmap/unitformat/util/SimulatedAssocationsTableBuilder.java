/*
 * Builds an HTML table of simulated Wi-Fi associations. Each pairs a radio with the link details
 * the simulation selected: adapter, channel, signal, SNR, spatial streams, modulation with MCS
 * index, guard interval, data rate and floor. In horizontal mode the constructor writes one header
 * row and each association becomes one row. In vertical mode there is no header row, and each
 * association becomes a block of label-value rows with a line-break row between blocks. The
 * localized labels are static constants, used as column headers in one mode and as row labels in
 * the other.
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
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;

public class SimulatedAssocationsTableBuilder {

    private static final String EM_START_TAG = "<em>"; //$NON-NLS-1$

    private static final String EM_END_TAG = "</em>"; //$NON-NLS-1$

    /**
     * These static labels are looked up once, when the class is initialized, and every instance
     * shares them.
     */
    private static final String TABLE_COL_HEADER_NAME =
        Messages.getString("SimulatedAssocationsTableBuilder.NameColumn"); //$NON-NLS-1$

    private static final String TABLE_COL_HEADER_ADAPTER = Messages.getString("DataRateUnitFormat.AdapterLabel"); //$NON-NLS-1$

    private static final String TABLE_COL_HEADER_CHANNEL =
        Messages.getString("SimulatedAssocationsTableBuilder.ChannelColumn"); //$NON-NLS-1$

    /**
     * Header labels with units append the unit in raw em markup, for example the localized signal
     * label followed by " (dBm)".
     */
    private static final String TABLE_COL_HEADER_SIGNAL = Messages.getString(
        "SimulatedAssocationsTableBuilder.SignalColumn") + EM_START_TAG + " (dBm)" + EM_END_TAG; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String TABLE_COL_HEADER_SNR =
        Messages.getString("SimulatedAssocationsTableBuilder.SNRColumn") + EM_START_TAG + " (dB)" + EM_END_TAG; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String TABLE_COL_HEADER_NSS =
        Messages.getString("SimulatedAssocationsTableBuilder.NumberOfSpatialStreamsColumn"); //$NON-NLS-1$

    private static final String TABLE_COL_HEADER_MODULATION =
        Messages.getString("SimulatedAssocationsTableBuilder.ModulationColumn"); //$NON-NLS-1$

    private static final String TABLE_COL_HEADER_GUARD_INTERVAL = Messages.getString(
        "SimulatedAssocationsTableBuilder.GuardIntervalColumn") + EM_START_TAG + " (ns)" + EM_END_TAG; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The data-rate unit text comes from DataQuantityFormatter, so it matches the unit used
     * elsewhere for bit rates.
     */
    private static final String TABLE_COL_HEADER_DATARATE = Messages.getString(
        "SimulatedAssocationsTableBuilder.DataRateColumn") + EM_START_TAG + " (" + DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT + ")" + EM_END_TAG; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String TABLE_COL_HEADER_FLOOR =
        Messages.getString("SimulatedAssocationsTableBuilder.FloorColumn"); //$NON-NLS-1$

    private static final String TEXT_NOT_PLACED =
        Messages.getString("SimulatedAssocationsTableBuilder.NotPlaced"); //$NON-NLS-1$

    /**
     * Counts associations added, one per accepted call in either layout, not HTML rows.
     */
    private final Counter rowCounter = new Counter();

    private final boolean formatChannelAsRange;

    /**
     * True gives one row per association under a header row; false gives stacked label-value
     * blocks.
     */
    private final boolean isTableHorizontal;
    
    private final HTMLTableBuilder tableBuilder;

    public SimulatedAssocationsTableBuilder(boolean formatChannelAsRange, boolean isTableHorizontal) {
        this.formatChannelAsRange = formatChannelAsRange;
        this.isTableHorizontal = isTableHorizontal;
        tableBuilder = new HTMLTableBuilder();
        
        // Only the horizontal layout has a header row; in the vertical layout each value row
        // carries its own label.
        if(this.isTableHorizontal) {
            addHorizontalHeaderRow();
        }
    }

    private void addHorizontalHeaderRow() {
        tableBuilder.startRow();
        tableBuilder.header(TABLE_COL_HEADER_NAME);
        tableBuilder.header(TABLE_COL_HEADER_ADAPTER);
        tableBuilder.header(TABLE_COL_HEADER_CHANNEL);
        tableBuilder.header(TABLE_COL_HEADER_SIGNAL);
        tableBuilder.header(TABLE_COL_HEADER_SNR);
        tableBuilder.header(TABLE_COL_HEADER_NSS);
        tableBuilder.header(TABLE_COL_HEADER_MODULATION);
        tableBuilder.header(TABLE_COL_HEADER_GUARD_INTERVAL);
        tableBuilder.header(TABLE_COL_HEADER_DATARATE);
        tableBuilder.header(TABLE_COL_HEADER_FLOOR);
        tableBuilder.endRow();
    }

    /**
     * A null radio is ignored and the counter stays unchanged. simulatedAssociation is
     * dereferenced without a check.
     */
    public void association(WifiRadio wifiRadio, SimulatedAssociation simulatedAssociation) {
        if (wifiRadio == null) {
            return;
        }

        if (this.isTableHorizontal) {
            addHorizontalAssociation(wifiRadio, simulatedAssociation);
        } else {
            // A separator row goes before every block except the first. The first call sees a
            // count of 0, the second sees 1 and gets a break row above its block.
            if(this.rowCounter.getValue()>0) {
                tableBuilder.startRow();
                tableBuilder.cell("<br/>");
                tableBuilder.endRow();
            }
            addVerticalAssociation(wifiRadio, simulatedAssociation);
        }
        
        // The counter is bumped only after the rows are written, which is what makes the separator
        // check above skip the first block.
        rowCounter.update(1);
    }

    /**
     * Adds ten cells in the same order as addHorizontalHeaderRow; a change to one needs the same
     * change to the other to keep columns aligned.
     */
    private void addHorizontalAssociation(WifiRadio wifiRadio, SimulatedAssociation simulatedAssociation) {
        tableBuilder.startRow();

        String name = new String();
        if (wifiRadio.getOwner() != null) {
            name = wifiRadio.getOwner().getAccessPointNote().getName();
        }
        if (!wifiRadio.isSimulated()) {
            // The name is built as in RadioTableBuilder.getRadioName: the owner's note name, plus
            // the first BSSID in parentheses for a radio that is not simulated.
            name += String.format("(%s)", getBaseMac(wifiRadio));
        }
        tableBuilder.cell(name);
        tableBuilder.cell(simulatedAssociation.getAdapter().getName());

        NextGenerationRadioChannel channel = simulatedAssociation.getRadioChannel();

        if (this.formatChannelAsRange) {
            tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel.toSimpleChannel()));
        } else {
            tableBuilder.cell(channel.toSimpleChannel().describe());
        }

        // Signal and SNR are floored toward negative infinity, so -61.2 shows as -62.
        tableBuilder.cell(Math.floor(simulatedAssociation.getSignalStrength_raw()));
        tableBuilder.cell(Math.floor(simulatedAssociation.getSNR()));
        tableBuilder.cell(simulatedAssociation.getSelectedNumberOfStreams());
        // When no MCS index is present, the cell reads as the modulation name followed by " (-)";
        // with index 7 it ends in " (7)".
        String mcs = "-";
        if (simulatedAssociation.getMcsIndex().isPresent()) {
            mcs = simulatedAssociation.getMcsIndex().get().toString();
        }
        tableBuilder.cell(
            simulatedAssociation.getSelectedMcs().getModulation().name() + " (" + mcs + ")");
        tableBuilder.cell(simulatedAssociation.getGuardIntervalMode().describe(false));
        tableBuilder.cell(AssociationsTableBuilder.formatRate(simulatedAssociation.getDataRateMbps(), false));

        // A radio with no owner, or an owner with a NullPosition, shows the not-placed text.
        Position radioPosition = wifiRadio.getOwner() != null ? wifiRadio.getOwner().getPosition() : null;
        if (radioPosition != null && !NullPosition.INSTANCE.equals(radioPosition)) {
            tableBuilder.cell(radioPosition.getMap().getName());
        } else {
            tableBuilder.cell(TEXT_NOT_PLACED);
        }

        tableBuilder.endRow();
    }

    /**
     * Writes ten two-cell rows, each a label then its value, in the same order as the horizontal
     * columns.
     */
    private void addVerticalAssociation(WifiRadio wifiRadio, SimulatedAssociation simulatedAssociation) {
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_NAME);
        String name = new String();
        if (wifiRadio.getOwner() != null) {
            name = wifiRadio.getOwner().getAccessPointNote().getName();
        }
        if (!wifiRadio.isSimulated()) {
            name += String.format("(%s)", getBaseMac(wifiRadio));
        }
        tableBuilder.cell(name);
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_ADAPTER);
        tableBuilder.cell(simulatedAssociation.getAdapter().getName());
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_CHANNEL);
        NextGenerationRadioChannel channel = simulatedAssociation.getRadioChannel();
        if (this.formatChannelAsRange) {
            tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel.toSimpleChannel()));
        } else {
            tableBuilder.cell(channel.toSimpleChannel().describe());
        }
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_SIGNAL);
        tableBuilder.cell(Math.floor(simulatedAssociation.getSignalStrength_raw()));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_SNR);
        tableBuilder.cell(Math.floor(simulatedAssociation.getSNR()));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_NSS);
        tableBuilder.cell(simulatedAssociation.getSelectedNumberOfStreams());
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_MODULATION);
        String mcs = "-";
        if (simulatedAssociation.getMcsIndex().isPresent()) {
            mcs = simulatedAssociation.getMcsIndex().get().toString();
        }
        tableBuilder.cell(
            simulatedAssociation.getSelectedMcs().getModulation().name() + " (" + mcs + ")");
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_GUARD_INTERVAL);
        tableBuilder.cell(simulatedAssociation.getGuardIntervalMode().describe(false));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_DATARATE);
        tableBuilder.cell(AssociationsTableBuilder.formatRate(simulatedAssociation.getDataRateMbps(), false));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_FLOOR);
        // As in the horizontal layout, a radio with no owner shows the not-placed text.
        Position radioPosition = wifiRadio.getOwner() != null ? wifiRadio.getOwner().getPosition() : null;
        if (radioPosition != null && !NullPosition.INSTANCE.equals(radioPosition)) {
            tableBuilder.cell(radioPosition.getMap().getName());
        } else {
            tableBuilder.cell(TEXT_NOT_PLACED);
        }
        tableBuilder.endRow();
    }

    /**
     * Returns the first BSSID the radio's stream yields, or an empty string when it yields none.
     */
    private String getBaseMac(WifiRadio radio) {
        Optional<MACAddress> macOpt = radio.bssIdValues().findFirst();
        if (macOpt.isPresent()) {
            return macOpt.get().toString();
        }
        return "";
    }

    public String build() {
        return this.tableBuilder.build();
    }

    /**
     * In the vertical layout one association adds ten HTML rows, or eleven with a separator, yet
     * it still counts as 1 here.
     */
    public int getRowCount() {
        return this.rowCounter.getValue();
    }
}
