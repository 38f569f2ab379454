/*
 * Builds an HTML table of adapter associations. The constructor writes a five-column header row,
 * each association() call appends one data row, and build() returns the markup collected in the
 * shared HTMLTableBuilder. A missing or unknown adapter, BSSID, SSID or a NaN rate is shown as the
 * localized not-available text. The static formatRate helper is also called by the simulated
 * association and throughput tables.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.locale.Messages;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.Association;
import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

public class AssociationsTableBuilder {

    private final HTMLTableBuilder tableBuilder;
    /**
     * Resolves each association's device id to the scanning unit whose name fills the Adapter
     * column.
     */
    private final UUIDProvider<ScanningUnit> cardIdManager;

    public AssociationsTableBuilder(UUIDProvider<ScanningUnit> cardIdManager) {
        this.cardIdManager = cardIdManager;
        tableBuilder = new HTMLTableBuilder();

        // The header order here must match the cell order in association(), or values land under
        // the wrong column.
        tableBuilder.startRow();
        tableBuilder.header(Messages.getString("AssociationsTableBuilder.Adapter")); //$NON-NLS-1$
        tableBuilder.header("BSSID"); //$NON-NLS-1$
        tableBuilder.header("SSID"); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("AssociationsTableBuilder.RxDataRate")); //$NON-NLS-1$
        tableBuilder.header(Messages.getString("AssociationsTableBuilder.TxDataRate")); //$NON-NLS-1$
        tableBuilder.endRow();
    }

    /**
     * NaN means the rate is unknown and yields the not-available text. Any other value is
     * converted from megabits to bits per second and handed to DataQuantityFormatter; includeUnit
     * false passes an empty unit for tables whose header already names it.
     */
    public static String formatRate(double rxDataRateInMegabitsPerSecond, boolean includeUnit) {
        if (Double.isNaN(rxDataRateInMegabitsPerSecond)) {
            return Messages.getString("AssociationsTableBuilder.NotAvailable"); //$NON-NLS-1$
        }
        // Scales by 1024 * 1024 and truncates any fraction, so 1.5 becomes 1572864 bits per
        // second.
        long bitsPerSecond = (long) (rxDataRateInMegabitsPerSecond * 1024 * 1024);
        return DataQuantityFormatter.toStringWithMultiplier(bitsPerSecond,
                includeUnit ? DataQuantityFormatter.BITS_PER_SECOND_UNIT_SHORT : ""); //$NON-NLS-1$
    }

    public void association(AssociationInterval interval) {
        Association association = interval.getAssociation();
        // The lookup can return null, which the Adapter cell below handles.
        ScanningUnit scanningUnit = cardIdManager.getObject(association.getDeviceId());
        tableBuilder.startRow();
        // A null result and the UnknownScanningUnit singleton are both shown as not available.
        tableBuilder.cell(scanningUnit == null || UnknownScanningUnit.getInstance().equals(scanningUnit) ? Messages
                .getString("AssociationsTableBuilder.NotAvailable") : scanningUnit.getDeviceName()); //$NON-NLS-1$
        tableBuilder.cell(association.getBssid().isPresent() ? association.getBssid().get().toString() : Messages
                .getString("AssociationsTableBuilder.NotAvailable")); //$NON-NLS-1$
        tableBuilder.cell(association.getEssid().isPresent() ? association.getEssid().get() : Messages
                .getString("AssociationsTableBuilder.NotAvailable")); //$NON-NLS-1$
        tableBuilder.cell(formatRate(association.getRxDataRateInMegabitsPerSecond(), true));
        tableBuilder.cell(formatRate(association.getTxDataRateInMegabitsPerSecond(), true));
        tableBuilder.endRow();
    }

    public String build() {
        return tableBuilder.build();
    }

}
