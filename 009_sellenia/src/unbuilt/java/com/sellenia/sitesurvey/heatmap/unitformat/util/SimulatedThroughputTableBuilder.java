/*
 * Turns simulated radio associations into an HTML table string for display. The constructor fixes
 * the layout. In horizontal mode it writes one header row, and each association call then adds a
 * single row whose eleven cells follow the header order. In vertical mode each call adds eleven
 * label/value rows, with a line-break row before every call after the first. Both layouts read the
 * same values from the radio and association and share the private MAC lookup. Callers add
 * associations, then call build for the HTML and getRowCount for how many associations were
 * accepted.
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

/**
 * Builds an HTML table of simulated associations, either with one row per
 * association (horizontal) or with one label/value row per field (vertical).
 */
public class SimulatedThroughputTableBuilder {

    public static final int DEFAULT_FOR_NUMBER_OF_RADIOS_SHOWN_IN_TABLE = 10;

    /**
     * These tags wrap the unit suffixes of the column labels below, so each label is an HTML
     * fragment such as a signal label followed by an emphasised " (dBm)".
     */
    private static final String EM_START_TAG = "<em>";
    private static final String EM_END_TAG = "</em>";

    private final static String TABLE_COL_HEADER_NAME = Messages.getString("SimulatedAssocationsTableBuilder.NameColumn");
    private final static String TABLE_COL_HEADER_ADAPTER = Messages.getString("DataRateUnitFormat.AdapterLabel");
    private final static String TABLE_COL_HEADER_CHANNEL = Messages.getString("SimulatedAssocationsTableBuilder.ChannelColumn");
    private final static String TABLE_COL_HEADER_SIGNAL = Messages.getString("SimulatedAssocationsTableBuilder.SignalColumn") + EM_START_TAG + " (dBm)" + EM_END_TAG;
    private final static String TABLE_COL_HEADER_SNR = Messages.getString("SimulatedAssocationsTableBuilder.SNRColumn");
    private final static String TABLE_COL_HEADER_NSS =  Messages.getString("SimulatedAssocationsTableBuilder.NumberOfSpatialStreamsColumn");
    private final static String TABLE_COL_HEADER_MODULATION =  Messages.getString("SimulatedAssocationsTableBuilder.ModulationColumn");
    private final static String TABLE_COL_HEADER_GUARD_INTERVAL =  Messages.getString("SimulatedAssocationsTableBuilder.GuardIntervalColumn") + EM_START_TAG + " (ns)" + EM_END_TAG;
    private final static String TABLE_COL_HEADER_DATARATE =  Messages.getString("SimulatedAssocationsTableBuilder.DataRateColumn") + EM_START_TAG + " (" + DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT + ")" + EM_END_TAG;
    private final static String TABLE_COL_HEADER_MAX_THROUGHPUT =  Messages.getString("SimulatedAssocationsTableBuilder.MaxThroughputColumn") + EM_START_TAG + " (" + DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT + ")" + EM_END_TAG;
    private final static String TABLE_COL_HEADER_FLOOR = Messages.getString("SimulatedAssocationsTableBuilder.FloorColumn");
    private final static String TEXT_NOT_PLACED =  Messages.getString("SimulatedAssocationsTableBuilder.NotPlaced");

    /**
     * Updated once per accepted association call rather than once per HTML row, so it counts
     * associations. Vertical mode also reads it to decide whether a separator row is needed.
     */
    private final Counter rowCounter = new Counter();
    private final HTMLTableBuilder tableBuilder;
    /**
     * Chooses the channel text in both layouts: the range form from ChannelRenderingUtil when
     * true, otherwise the simple channel's own description.
     */
    private final boolean formatChannelAsRange;

    /**
     * Fixed at construction. Only horizontal tables get a header row; vertical tables repeat the
     * labels in the first cell of each row instead.
     */
    private final boolean isTableHorizontal;

    public SimulatedThroughputTableBuilder(boolean formatChannelAsRange, boolean isTableHorizontal) {
        this.formatChannelAsRange = formatChannelAsRange;
        this.isTableHorizontal = isTableHorizontal;
        tableBuilder = new HTMLTableBuilder();

        // The header has to be written before any association rows, so it is added here instead of
        // in build.
        if (isTableHorizontal) {
            addHorizontalHeaderRow();
        }
    }

    /**
     * Column order here must match the cell order in addHorizontalAssociation, eleven entries
     * each, or values land under the wrong headers.
     */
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
        tableBuilder.header(TABLE_COL_HEADER_MAX_THROUGHPUT);
        tableBuilder.header(TABLE_COL_HEADER_FLOOR);
        tableBuilder.endRow();
    }
    
    /**
     * A null radio is ignored: nothing is written and the counter is unchanged. The association
     * must be non-null, since its getters are called directly. maxThroughput is shown as given,
     * formatted the same way as the data rate.
     */
    public void association(WifiRadio radio, SimulatedAssociation association, double maxThroughput) {

        if (radio == null) return;

        if (isTableHorizontal) {
            addHorizontalAssociation(radio, association, maxThroughput);
        } else {
            // Separates consecutive associations in vertical mode. The first call sees 0 and adds
            // no separator; the second sees 1 and adds a single-cell row holding a line break.
            if (rowCounter.getValue() > 0) {
                tableBuilder.startRow();
                tableBuilder.cell("<br/>");
                tableBuilder.endRow();
            }
            addVerticalAssociation(radio, association, maxThroughput);
        }

        rowCounter.update(1);
    }

    private void addHorizontalAssociation(WifiRadio radio, SimulatedAssociation association, double maxThroughput) {

        tableBuilder.startRow();

        // The name stays empty when the radio has no owner. For a radio that is not simulated, the
        // first BSSID is appended in parentheses with no space before it. With no BSSID the suffix
        // is an empty "()".
        String radioName = new String();
        if (radio.getOwner() != null) {
            radioName = radio.getOwner().getAccessPointNote().getName();
        }

        if (!radio.isSimulated()) {
            radioName += String.format("(%s)", getBaseMac(radio));
        }

        tableBuilder.cell(radioName);
        tableBuilder.cell(association.getAdapter().getName());

        NextGenerationRadioChannel radioChannel = association.getRadioChannel();
        if (formatChannelAsRange) {
            tableBuilder.cellAlignRight(ChannelRenderingUtil.formatChannelRange(radioChannel.toSimpleChannel()));
        }
        else {
            tableBuilder.cellAlignRight(radioChannel.toSimpleChannel().describe());
        }

        // Math.floor rounds toward negative infinity, so a signal of -67.4 dBm shows as -68.0, not
        // -67. The SNR is floored the same way.
        tableBuilder.cellAlignRight(Math.floor(association.getSignalStrength_raw()));
        tableBuilder.cellAlignRight(Math.floor(association.getSNR()));
        tableBuilder.cellAlignRight(association.getSelectedNumberOfStreams());

        // Shows the modulation name followed by the MCS index in parentheses, or by "(-)" when the
        // association carries no index.
        String mcsIndexText = "-";
        if (association.getMcsIndex().isPresent()) {
            mcsIndexText = association.getMcsIndex().get().toString();
        }
        tableBuilder.cellAlignRight(association.getSelectedMcs().getModulation().name() + " (" + mcsIndexText + ")");
        tableBuilder.cellAlignRight(association.getGuardIntervalMode().describe(false));
        tableBuilder.cellAlignRight(AssociationsTableBuilder.formatRate(association.getDataRateMbps(), false));
        tableBuilder.cellAlignRight(AssociationsTableBuilder.formatRate(maxThroughput, false));

        // The floor cell is the name of the map the owner is placed on. A radio with no owner, a
        // null position or the NullPosition singleton all show the not-placed text instead.
        Position position = radio.getOwner() == null ? null : radio.getOwner().getPosition();
        if (position != null && !NullPosition.INSTANCE.equals(position)) {
            tableBuilder.cell(position.getMap().getName());
        }
        else {
            tableBuilder.cell(TEXT_NOT_PLACED);
        }

        tableBuilder.endRow();
    }

    /**
     * Writes the same eleven values as the horizontal row, in the same order, each as its own
     * two-cell row of label and value. The value cells are not right-aligned here.
     */
    private void addVerticalAssociation(WifiRadio radio, SimulatedAssociation association, double maxThroughput) {
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_NAME);
        String radioName = new String();
        if (radio.getOwner() != null) {
            radioName = radio.getOwner().getAccessPointNote().getName();
        }

        if (!radio.isSimulated()) {
            radioName += String.format("(%s)", getBaseMac(radio));
        }
        tableBuilder.cell(radioName);
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_ADAPTER);
        tableBuilder.cell(association.getAdapter().getName());
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_CHANNEL);

        NextGenerationRadioChannel radioChannel = association.getRadioChannel();
        if (formatChannelAsRange) {
            tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(radioChannel.toSimpleChannel()));
        }
        else {
            tableBuilder.cell(radioChannel.toSimpleChannel().describe());
        }
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_SIGNAL);
        tableBuilder.cell(Math.floor(association.getSignalStrength_raw()));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_SNR);
        tableBuilder.cell(Math.floor(association.getSNR()));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_NSS);
        tableBuilder.cell(association.getSelectedNumberOfStreams());
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_MODULATION);
        String mcsIndexText = "-";
        if (association.getMcsIndex().isPresent()) {
            mcsIndexText = association.getMcsIndex().get().toString();
        }
        tableBuilder.cell(association.getSelectedMcs().getModulation().name() + " (" + mcsIndexText + ")");
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_GUARD_INTERVAL);
        tableBuilder.cell(association.getGuardIntervalMode().describe(false));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_DATARATE);
        tableBuilder.cell(AssociationsTableBuilder.formatRate(association.getDataRateMbps(), false));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_MAX_THROUGHPUT);
        tableBuilder.cell(AssociationsTableBuilder.formatRate(maxThroughput, false));
        tableBuilder.endRow();

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_FLOOR);

        Position position = radio.getOwner() == null ? null : radio.getOwner().getPosition();
        if (position != null && !NullPosition.INSTANCE.equals(position)) {
            tableBuilder.cell(position.getMap().getName());
        }
        else {
            tableBuilder.cell(TEXT_NOT_PLACED);
        }

        tableBuilder.endRow();
    }


    /**
     * Takes the first value of the radio's BSSID stream as the base MAC, and returns an empty
     * string when the stream is empty.
     */
    private String getBaseMac(WifiRadio radio) {
        Optional<MACAddress> optionalBaseMac = radio.bssIdValues().findFirst();
        if (optionalBaseMac.isPresent()) {
            return optionalBaseMac.get().toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the HTML from the underlying builder. Associations added after this call are not in
     * the returned string.
     */
    public String build() {
        return tableBuilder.build();
    }

    /**
     * Counts accepted association calls, not HTML rows: a vertical table with two associations
     * reports 2 even though it holds 23 rows.
     */
    public int getRowCount() {
        return rowCounter.getValue();
    }
}
