/*
 * Builds HTML tables of radios with an optional survey-name column, then name, an optional channel
 * column, the rounded signal and the floor. The protected constructor writes the header cells but
 * leaves the header row open. Each public constructor and createForBluetooth close it with
 * endHeader(), so subclasses can append header cells first. Rows are written the same way:
 * addRadioColumns opens and fills a row, and endRadio closes and counts it. An optional cap limits
 * the number of rows, and build() appends an ellipsis row once that cap is reached.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.ble.address.BdAddress;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.Counter;
import com.sellenia.util.html.HTMLTableBuilder;
import com.sellenia.visualization.detailed.AccessPointRadioAdder;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;

public class RadioTableBuilder {

    /**
     * This is the cap that createForBluetooth passes. The other constructors take their cap as an
     * argument or have none.
     */
    public static final int DEFAULT_FOR_NUMBER_OF_RADIOS_SHOWN_IN_TABLE = 10;

    /**
     * Adds each radio a detailed value hands it to the table, with its channel and signal.
     */
    public static class RadioAdder implements AccessPointRadioAdder<Radio> {

        /**
         * Receives every radio passed to add().
         */
        private final RadioTableBuilder builder;

        public RadioAdder(RadioTableBuilder builder) {
            this.builder = builder;
        }

        @Override
        public void add(Radio object, float rssi_dBm, NextGenerationRadioBandChannel ngChannel) {
            // Uses the plain channel inside ngChannel and widens the float signal to double. A
            // null radio is ignored by addRadioColumns.
            builder.radio(object, ngChannel.getChannel(), rssi_dBm);
        }
    }

    private final HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    private final Optional<String> surveyNameColumn;
    private final Optional<Integer> maxNumberOfRadios;
    /**
     * Counts closed radio rows only. It is incremented in endRadio(), not when a row is opened.
     */
    private final Counter rowCounter;

    /**
     * Set only by the constructor. It is false for the Bluetooth table, which has no channel
     * column.
     */
    private boolean bIncludeChannelColumn;

    /**
     * Bluetooth tables have no channel column and are capped at ten rows. The header row is
     * closed before the builder is returned.
     */
    public static RadioTableBuilder createForBluetooth() {
        // The header row is closed here
        RadioTableBuilder builder = new RadioTableBuilder(Optional.empty(), false, Optional.of(Integer.valueOf(DEFAULT_FOR_NUMBER_OF_RADIOS_SHOWN_IN_TABLE)), false);
        builder.endHeader();
        return builder;
    }

    public RadioTableBuilder(boolean formatChannelAsRange) {
        // Constructors in this form have no row cap.
        this(Optional.empty(), formatChannelAsRange, Optional.empty(), true);
        endHeader();
    }

    public RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange) {
        this(surveyNameColumn, formatChannelAsRange, Optional.empty(), true);
        endHeader();
    }

    public RadioTableBuilder(boolean formatChannelAsRange, int maxRadios) {
        // The delegated constructor already calls endHeader(), so calling it again here would
        // close an extra, empty row.
        this(Optional.empty(), formatChannelAsRange, maxRadios);
    }

    public RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange, int maxRadios) {
        this(surveyNameColumn, formatChannelAsRange, Optional.of(Integer.valueOf(maxRadios)), true);
        endHeader();
    }

    /**
     * Header cells are written in the same order that addRadioColumns writes data cells. The row
     * stays open, so the caller must call endHeader().
     */
    protected RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange,
                                Optional<Integer> maxNumberOfRadios, boolean bIncludeChannelColumn) {
        this.surveyNameColumn = surveyNameColumn;
        this.formatChannelAsRange = formatChannelAsRange;
        this.maxNumberOfRadios = maxNumberOfRadios;
        this.rowCounter = new Counter();
        this.bIncludeChannelColumn = bIncludeChannelColumn;
        tableBuilder = new HTMLTableBuilder();

        tableBuilder.startRow();
        if (surveyNameColumn.isPresent()) {
            tableBuilder.header(surveyNameColumn.get());
        }
        tableBuilder.header(Messages.getString("RadioTableBuilder.NameColumn")); //$NON-NLS-1$
        if (bIncludeChannelColumn) {
            tableBuilder.header(Messages.getString("RadioTableBuilder.ChannelColumn")); //$NON-NLS-1$
        }
        tableBuilder.header(Messages.getString("RadioTableBuilder.SignalColumn") + " <em>(dBm)</em>"); //$NON-NLS-1$ //$NON-NLS-2$
        tableBuilder.header(Messages.getString("RadioTableBuilder.FloorColumn")); //$NON-NLS-1$
    }

    /**
     * Gives subclasses direct access to add cells to a row left open by addRadioColumns.
     */
    protected HTMLTableBuilder getHtmlTableBuilder() {
        return tableBuilder;
    }

    protected void endHeader() {
        tableBuilder.endRow();
    }

    public void radio(Radio radio, NextGenerationRadioChannel nextGenChannel, double signalStrengthDbm) {
        if (addRadioColumns(Optional.empty(), radio, nextGenChannel, signalStrengthDbm)) {
            endRadio();
        }
    }

    /**
     * The survey name is written only when the table was created with a survey-name column;
     * otherwise it is ignored.
     */
    public void radio(String surveyName, Radio radio, NextGenerationRadioChannel nextGenChannel, double signalStrengthDbm) {
        if (addRadioColumns(Optional.of(surveyName), radio, nextGenChannel, signalStrengthDbm)) {
            endRadio();
        }
    }

    /**
     * Returns true only when a row was opened and filled, and the caller must then call
     * endRadio(). For a null radio or a reached cap it returns false and writes nothing.
     */
    protected boolean addRadioColumns(Optional<String> surveyName, Radio radio, NextGenerationRadioChannel nextGenChannel, double signalStrengthDbm) {
        if (radio == null) {
            return false;
        }
        if (maxNumberOfRadios.isPresent() && rowCounter.getValue() >= maxNumberOfRadios.get()) {
            return false;
        }

        // The row is left open so that subclasses can append their own cells before endRadio()
        tableBuilder.startRow();
        if (surveyNameColumn.isPresent()) {
            if (surveyName.isPresent()) {
                tableBuilder.cell(surveyName.get());
            }
            else {
                // A blank cell keeps the columns aligned when this row has no survey name.
                tableBuilder.cell(""); //$NON-NLS-1$
            }
        }
        tableBuilder.cell(getRadioName(radio));
        if (bIncludeChannelColumn) {
            if (formatChannelAsRange) {
                // The channel cell is either a range or a single description, depending on
                // formatChannelAsRange.
                Channel channel = convert(nextGenChannel);
                tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel));
            }
            else {
                Channel channel = convert(nextGenChannel);
                tableBuilder.cell(channel.describe());
            }
        }
        tableBuilder.cell(Math.round(signalStrengthDbm));

        // The floor cell is written only when the radio has an owner, so an ownerless radio's row
        // ends after the signal cell.
        if (radio.getOwner() != null) {
            Position position = radio.getOwner().getPosition();
            // NullPosition marks an access point that has not been placed on a map.
            if (!NullPosition.INSTANCE.equals(position)) {
                tableBuilder.cell(position.getMap().getName());
            }
            else {
                tableBuilder.cell(Messages.getString("RadioTableBuilder.NotPlaced")); //$NON-NLS-1$
            }
        }
        return true;
    }

    protected void endRadio() {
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
     * Starts from the owner's note name, or an empty string when there is no owner. A
     * non-simulated radio gets its first address appended in parentheses without a space, giving
     * "AP1(address)". A radio that is neither WLAN nor Bluetooth gets "(?)", and one with no
     * address gets "()".
     */
    public static String getRadioName(Radio radio) {
        String radioName = new String();
        if (radio.getOwner() != null) {
            radioName = radio.getOwner().getAccessPointNote().getName();
        }
        if (!radio.isSimulated()) {
            String mac = "?";
            if (radio.isWlanRadio()) {
                mac = getBaseMac((WifiRadio) radio);
            }
            else if (radio.isBluetooth()){
                mac = getBaseMac((BleRadio) radio);
            }
            radioName += "(";
            radioName += mac;
            radioName += ")";
        }
        return radioName;
    }

    private static String getBaseMac(WifiRadio radio) {
        // The first BSSID in the stream is taken as the base address. An empty stream yields an
        // empty string.
        Optional<MACAddress> baseBssId = radio.bssIdValues().findFirst();
        if (baseBssId.isPresent()) {
            return baseBssId.get().toString();
        }
        return "";
    }

    private static String getBaseMac(BleRadio radio) {
        // Same rule as the Wi-Fi overload, but for Bluetooth device addresses.
        Optional<BdAddress> baseBssId = radio.bssIdValues().findFirst();
        if (baseBssId.isPresent()) {
            return baseBssId.get().toString();
        }
        return "";
    }

    /**
     * Excludes the header, the ellipsis row and extraRow() rows.
     */
    public int getRowCount() {
        return rowCounter.getValue();
    }

    /**
     * Get the number of columns of the table.
     */
    public int getColCount() {
        return tableBuilder.getColCount();
    }

    public String build() {
        // Reaching the cap exactly is enough to add the ellipsis, even if no radio was dropped.
        if (maxNumberOfRadios.isPresent() && rowCounter.getValue() >= maxNumberOfRadios.get()) {
            tableBuilder.startRow();
            tableBuilder.cell("<b>...</b>"); //$NON-NLS-1$
            tableBuilder.endRow();
        }
        return tableBuilder.build();
    }

    public void highlightRadioRow(int rowIndex) {
        // Note: row 0 is the header
        tableBuilder.highlightRow(rowIndex + 1);
    }

    /**
     * numberOfColumns becomes the colspan attribute, so 5 gives colspan="5". The row is not
     * counted in rowCounter, so it neither uses up the cap nor changes getRowCount().
     */
    public void extraRow(String supportMessage, int numberOfColumns) {
        tableBuilder.startRow();
        tableBuilder.cell(supportMessage, "colspan", "" + numberOfColumns); //$NON-NLS-1$ //$NON-NLS-2$
        tableBuilder.endRow();
    }

}
