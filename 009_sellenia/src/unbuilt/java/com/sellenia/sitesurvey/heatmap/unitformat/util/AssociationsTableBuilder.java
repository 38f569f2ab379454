/*
 * Builds an HTML table of Wi-Fi associations in one of two layouts, chosen at construction. The
 * horizontal layout writes a header row once and then one row per association with adapter, BSSID,
 * SSID and two data rates. The vertical layout stacks label and value rows for each association
 * and puts a blank row between associations. It uses the HTMLTableBuilder from this package; call
 * association for each entry and then build once.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.Association;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.util.Counter;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

public class AssociationsTableBuilder {

    public static final String TABLE_COL_HEADER_ADAPTER = Messages.getString("AssociationsTableBuilder.Adapter");
    /**
     * The BSSID and SSID headers are fixed literals, while the other headers come from Messages.
     */
    public static final String TABLE_COL_HEADER_BSSID = "BSSID";
    public static final String TABLE_COL_HEADER_SSID = "SSID";
    public static final String TABLE_COL_HEADER_RX_DATA_RATE = Messages.getString("AssociationsTableBuilder.RxDataRate");
    public static final String TABLE_COL_HEADER_TX_DATA_RATE = Messages.getString("AssociationsTableBuilder.TxDataRate");
    public static final String TEXT_NOT_AVAILABLE = Messages.getString("AssociationsTableBuilder.NotAvailable");
    
    /**
     * Counts associations added, not HTML rows; getRowCount reports this number.
     */
    private final Counter rowCounter = new Counter();
    private final HTMLTableBuilder tableBuilder;
    private final UUIDProvider<ScanningUnit> cardIdManager;
    private final boolean isTableHorizontal;


    /**
     * In horizontal mode, the header row is written here, before any association.
     */
    public AssociationsTableBuilder(UUIDProvider<ScanningUnit> cardIdManager, boolean isTableHorizontal) {
        this.cardIdManager = cardIdManager;
        this.tableBuilder = new HTMLTableBuilder();
        this.isTableHorizontal = isTableHorizontal;
        
        if (isTableHorizontal) {
            addHorizontalHeaderRow();
        }
    }

    private void addHorizontalHeaderRow() {
        tableBuilder.startRow();
        tableBuilder.header(TABLE_COL_HEADER_ADAPTER);
        tableBuilder.header(TABLE_COL_HEADER_BSSID);
        tableBuilder.header(TABLE_COL_HEADER_SSID);
        tableBuilder.header(TABLE_COL_HEADER_RX_DATA_RATE);
        tableBuilder.header(TABLE_COL_HEADER_TX_DATA_RATE);
        tableBuilder.endRow();
    }    

    /**
     * NaN becomes the not-available text. Any other rate is multiplied by 1024 * 1024 and
     * truncated toward zero to a long before the multiplier formatter is applied; for example, 1.5
     * becomes 1572864. The bits-per-second suffix is added only when isBitUnit is true.
     */
    public static String formatRate(double rate, boolean isBitUnit) {
        String res;
        if (Double.isNaN(rate)) {
            res = TEXT_NOT_AVAILABLE;
        } else {
            long rateAsLong = (long) (rate * 1024 * 1024);
            String unit = isBitUnit ? DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT : "";
            res = DataQuantityFormatter.toStringWithMultiplier(rateAsLong, unit);
        }
        return res;
    }

    public void association(AssociationInterval association) {
        if (isTableHorizontal) {
            addHorizontalAssociation(association);
        } else {
            // The counter is read before it is updated below, so a separator row comes before
            // every association except the first.
            if (rowCounter.getValue() > 0) {
                tableBuilder.startRow();
                tableBuilder.cell("<br/>");
                tableBuilder.endRow();
            }
            addVerticalAssociation(association);
        }
        // Counted after writing, in both layouts.
        rowCounter.update(1);
    }
    
    private void addHorizontalAssociation(AssociationInterval association) {
        Association ass = association.getAssociation();

        // A null device, or the UnknownScanningUnit instance, is shown as not available.
        ScanningUnit deviceData = cardIdManager.getObject(ass.getDeviceId());

        tableBuilder.startRow();

        tableBuilder.cell((deviceData != null && !UnknownScanningUnit.getInstance().equals(deviceData))
                ? deviceData.getDeviceName()
                : TEXT_NOT_AVAILABLE);

        // An absent BSSID or SSID is shown as the not-available text rather than as an empty cell.
        if (ass.getBssid().isPresent()) {
            tableBuilder.cell(ass.getBssid().get().toString());
        } else {
            tableBuilder.cell(TEXT_NOT_AVAILABLE);
        }

        if (ass.getEssid().isPresent()) {
            tableBuilder.cell(ass.getEssid().get());
        } else {
            tableBuilder.cell(TEXT_NOT_AVAILABLE);
        }

        tableBuilder.cell(formatRate(ass.getRxDataRateInMegabitsPerSecond(), true));
        tableBuilder.cell(formatRate(ass.getTxDataRateInMegabitsPerSecond(), true));

        tableBuilder.endRow();
    }

    /**
     * Writes seven HTML rows per association. The adapter and the BSSID each take a label row and
     * a separate value row, while the SSID and both rates put the label and the value side by side
     * in one row.
     */
    private void addVerticalAssociation(AssociationInterval association) {
        Association ass = association.getAssociation();

        ScanningUnit sd = cardIdManager.getObject(ass.getDeviceId());

        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_ADAPTER);
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        tableBuilder.cell((sd != null && !UnknownScanningUnit.getInstance().equals(sd))
                ? sd.getDeviceName()
                : TEXT_NOT_AVAILABLE);
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_BSSID);
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        if (ass.getBssid().isPresent()) {
            tableBuilder.cell(ass.getBssid().get().toString());
        } else {
            tableBuilder.cell(TEXT_NOT_AVAILABLE);
        }
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_SSID);
        if (ass.getEssid().isPresent()) {
            tableBuilder.cell(ass.getEssid().get());
        } else {
            tableBuilder.cell(TEXT_NOT_AVAILABLE);
        }
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_RX_DATA_RATE);
        tableBuilder.cell(formatRate(ass.getRxDataRateInMegabitsPerSecond(), true));
        tableBuilder.endRow();
        
        tableBuilder.startRow();
        tableBuilder.cell(TABLE_COL_HEADER_TX_DATA_RATE);
        tableBuilder.cell(formatRate(ass.getTxDataRateInMegabitsPerSecond(), true));
        tableBuilder.endRow();
        
    }

    /**
     * Closes the table, so call it only once, after the last association.
     */
    public String build() {
        return tableBuilder.build();
    }

    /**
     * Returns the association count, not the number of HTML rows; vertical mode writes more HTML
     * rows than associations.
     */
    public int getRowCount() {
        return rowCounter.getValue();
    }

}
