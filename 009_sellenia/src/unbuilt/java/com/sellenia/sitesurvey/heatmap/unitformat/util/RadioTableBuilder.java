/*
 * Builds an HTML table of radios, one row per radio, with an optional survey-name column, the
 * radio name, an optional channel column, the signal in dBm and the floor. Each public constructor
 * and createForBluetooth write the header row and close it through endHeader before any data rows.
 * The radio methods add cells through addRadioColumns and, only when that accepted the radio,
 * close and count the row in endRadio. An optional cap stops new rows once reached, and build then
 * appends a bold ellipsis row. The protected constructor and hooks let a subclass insert its own
 * cells between these steps.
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
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.Optional;

public class RadioTableBuilder {

    private static final int DEFAULT_RADIOS_IN_TABLE = 25;
    private static final int COMPACT_RADIOS_IN_TABLE = 5;

    /**
     * Gives the row cap a caller can pass to a constructor: 5 for a compact report, otherwise 25.
     */
    public static int getMaxNumberOfRadios(boolean compactReport) {
        if (compactReport) {
            return COMPACT_RADIOS_IN_TABLE;
        } else {
            return DEFAULT_RADIOS_IN_TABLE;
        }
    }

    private final HTMLTableBuilder tableBuilder;
    private final boolean formatChannelAsRange;
    private final Optional<String> surveyNameColumn;
    /**
     * Empty means rows are never capped.
     */
    private final Optional<Integer> maxNumberOfRadios;
    /**
     * Counts only data rows closed by endRadio; the header row and the ellipsis row are not
     * counted.
     */
    private final Counter rowCounter = new Counter();
    /**
     * Set once by the constructor; only createForBluetooth passes false.
     */
    private boolean includeChannelColumn = false;

    public static RadioTableBuilder createForBluetooth() {
        // No channel column and a cap of 10 rows. Like the public constructors, it closes the
        // header row.
        RadioTableBuilder builder = new RadioTableBuilder(Optional.empty(), false, Optional.of(10), false);
        builder.endHeader();
        return builder;
    }

    public RadioTableBuilder(boolean formatChannelAsRange) {
        this(Optional.empty(), formatChannelAsRange, Optional.empty(), true);
        endHeader();
    }

    public RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange) {
        this(surveyNameColumn, formatChannelAsRange, Optional.empty(), true);
        endHeader();
    }

    /**
     * The delegated constructor already calls endHeader, so it is not repeated here.
     */
    public RadioTableBuilder(boolean formatChannelAsRange, int maxNumberOfRadios) {
        this(Optional.empty(), formatChannelAsRange, maxNumberOfRadios);
    }

    public RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange, int maxNumberOfRadios) {
        this(surveyNameColumn, formatChannelAsRange, Optional.of(maxNumberOfRadios), true);
        endHeader();
    }

    /**
     * Opens the header row and adds its header cells but leaves the row open. This lets a caller
     * append further header cells before endHeader closes it.
     */
    protected RadioTableBuilder(Optional<String> surveyNameColumn, boolean formatChannelAsRange,
        Optional<Integer> maxNumberOfRadios, boolean includeChannelColumn) {

        this.surveyNameColumn = surveyNameColumn;
        this.formatChannelAsRange = formatChannelAsRange;
        this.maxNumberOfRadios = maxNumberOfRadios;
        this.includeChannelColumn = includeChannelColumn;

        this.tableBuilder = new HTMLTableBuilder();
        tableBuilder.startRow();
        if (surveyNameColumn.isPresent()) {
            tableBuilder.header(surveyNameColumn.get());
        }
        tableBuilder.header(Messages.getString("RadioTableBuilder.NameColumn")); //$NON-NLS-1$
        if(this.includeChannelColumn) {
            tableBuilder.header(Messages.getString("RadioTableBuilder.ChannelColumn")); //$NON-NLS-1$
        }
        // The header mixes the localized label with raw HTML markup for the unit.
        tableBuilder.header(Messages.getString("RadioTableBuilder.SignalColumn") + " <em>(dBm)</em>"); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("RadioTableBuilder.FloorColumn")); //$NON-NLS-1$
    }

    protected HTMLTableBuilder getHtmlTableBuilder() {
        return this.tableBuilder;
    }

    protected void endHeader() {
        tableBuilder.endRow();
    }

    public void radio(Radio radio, NextGenerationRadioChannel channel, double signalStrength) {
        if (addRadioColumns(Optional.empty(), radio, channel, signalStrength)) {
            endRadio();
        }
    }

    public void radio(String surveyName, Radio radio, NextGenerationRadioChannel channel, double signalStrength) {
        if (addRadioColumns(Optional.of(surveyName), radio, channel, signalStrength)) {
            endRadio();
        }
    }

    /**
     * Returns false and writes nothing when the radio is null or the cap is already reached. For
     * example, with a cap of 10, the eleventh call is refused. A true result means a row was
     * opened and left open, so the caller must finish it with endRadio.
     */
    protected boolean addRadioColumns(Optional<String> surveyName, Radio radio, NextGenerationRadioChannel channel,
        double signalStrength) {

        if (radio == null) {
            return false;
        }
        if (maxNumberOfRadios.isPresent() && rowCounter.getValue() >= maxNumberOfRadios.get()) {
            return false;
        }

        tableBuilder.startRow();
        // When the table has a survey-name column but the call gave no name, an empty cell keeps
        // the later columns aligned.
        if (surveyNameColumn.isPresent()) {
            if (surveyName.isPresent()) {
                tableBuilder.cell(surveyName.get());
            } else {
                tableBuilder.cell(""); //$NON-NLS-1$
            }
        }
        tableBuilder.cell(getRadioName(radio));
        if(this.includeChannelColumn) {
            if (this.formatChannelAsRange) {
                tableBuilder.cell(ChannelRenderingUtil.formatChannelRange(channel.toSimpleChannel()));
            } else {
                tableBuilder.cell(channel.toSimpleChannel().describe());
            }
        }

        // Math.floor rounds toward negative infinity, so -67.4 dBm shows as -68.
        tableBuilder.cell(Math.floor(signalStrength));
        if (radio.getOwner() != null) {
            Position radioPosition = radio.getOwner().getPosition();
            // NullPosition marks a radio whose owner has not been placed on a map, so the
            // not-placed text is shown instead of a map name.
            if (!NullPosition.INSTANCE.equals(radioPosition)) {
                tableBuilder.cell(radioPosition.getMap().getName());
            } else {
                tableBuilder.cell(Messages.getString("RadioTableBuilder.NotPlaced")); //$NON-NLS-1$
            }
        }
        return true;
    }

    /**
     * Closing the row before counting it keeps the cap check in addRadioColumns and build based on
     * finished rows only.
     */
    protected void endRadio() {
        tableBuilder.endRow();
        rowCounter.update(1);
    }

    /**
     * Starts from the owner's access point note name, or from an empty string when there is no
     * owner. For a radio that is not simulated, it appends the first address in parentheses, for
     * example "AP1(" + first BSSID + ")". A radio that is neither WLAN nor Bluetooth gets "(?)". A
     * simulated radio shows only the name.
     */
    public static String getRadioName(Radio radio) {
        String name = new String();
        if (radio.getOwner() != null) {
            name = radio.getOwner().getAccessPointNote().getName();
        }
        if (!radio.isSimulated()) {
            String baseMac;
            if (radio.isWlanRadio()) {
                baseMac = getBaseMac((WifiRadio) radio);
            } else if (radio.isBluetooth()) {
                baseMac = getBaseMac((BleRadio) radio);
            } else {
                baseMac = "?";
            }
            name += "(" + baseMac + ")";
        }

        return name;
    }

    /**
     * Takes the first BSSID the radio's stream yields, or an empty string when the stream is
     * empty.
     */
    private static String getBaseMac(WifiRadio radio) {
        Optional<MACAddress> macOpt = radio.bssIdValues().findFirst();
        if (macOpt.isPresent()) {
            return macOpt.get().toString();
        }
        return "";
    }

    private static String getBaseMac(BleRadio radio) {
        Optional<BdAddress> macOpt = radio.bssIdValues().findFirst();
        if (macOpt.isPresent()) {
            return macOpt.get().toString();
        }
        return "";
    }

    /**
     * Number of data rows added so far, never more than the cap when one is set.
     */
    public int getRowCount() {
        return rowCounter.getValue();
    }

    public int getColCount() {
        return tableBuilder.getColCount();
    }

    public String build() {
        // The ellipsis row is added whenever the count has reached the cap, for example at 5 rows
        // with a cap of 5. It has a single cell and is not counted.
        if (this.maxNumberOfRadios.isPresent() && this.rowCounter.getValue() >= this.maxNumberOfRadios.get()) {
            tableBuilder.startRow();
            tableBuilder.cell("<b>...</b>"); //$NON-NLS-1$
            tableBuilder.endRow();
        }
        return tableBuilder.build();
    }

    public void highlightRadioRow(int rowNumber) {
        tableBuilder.highlightRow(rowNumber + 1); // Header row is counted also (+1)
    }

    /**
     * Adds one cell that spans columnWidth columns through a colspan attribute; getColCount can
     * supply the width.
     */
    public void extraRow(String text, int columnWidth) {
        tableBuilder.startRow();
        tableBuilder.cell(text, "colspan", columnWidth + ""); //$NON-NLS-1$ //$NON-NLS-2$
        tableBuilder.endRow();
    }
}
