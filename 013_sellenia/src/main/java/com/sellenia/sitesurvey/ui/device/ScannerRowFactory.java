/*
 * Turns a list of scanners into UI device rows grouped by capability: card scanners whose scanning
 * interface can change scan channels come first, then card scanners that cannot. Every row is
 * built through createScannerRow with the presenter and regulatory domain selection held by the
 * factory. Entries that are not CardScanner instances produce no row.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScannerRowFactory {

    private final DeviceConfigurationPresenter presenter;

    private final RegulatoryDomainSelection regulatoryDomainSelection;

    public ScannerRowFactory(DeviceConfigurationPresenter presenter, RegulatoryDomainSelection regulatoryDomainSelection) {
        this.presenter = presenter;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
    }

    /**
     * A null list yields an immutable empty list; otherwise a new list is returned. Within each
     * group rows keep input order, so inputs [A fixed, B changeable, C fixed] give rows [B, A, C].
     */
    List<AbstractDeviceRow> createScannerRows(List<Scanner> scannerList) {

        if (scannerList == null) {
            return Collections.emptyList();
        }

        List<AbstractDeviceRow> scannerRows = new ArrayList<>();
        List<AbstractDeviceRow> changeScanChannelsRows = new ArrayList<>();
        List<AbstractDeviceRow> pureCardScannerRows = new ArrayList<>();
        List<AbstractDeviceRow> elpRows = new ArrayList<>();

        for (Scanner scanner : scannerList) {
            if (scanner instanceof CardScanner) {

                if (((CardScanner) scanner).getScanningInterface().canChangeScanChannels()) {
                    changeScanChannelsRows.add(createScannerRow((CardScanner) scanner));
                } else {
                    pureCardScannerRows.add(createScannerRow((CardScanner) scanner));
                }
            }
        }

        // The order of these addAll calls is the display order of the groups.
        scannerRows.addAll(changeScanChannelsRows);
        scannerRows.addAll(pureCardScannerRows);
        scannerRows.addAll(elpRows);

        return scannerRows;
    }

    AbstractDeviceRow createScannerRow(CardScanner scanner) {
        return new CardScannerRow(scanner, presenter, regulatoryDomainSelection);
    }

    AbstractDeviceRow createScannerRow(ElpDevice device) {
        return new ElpScannerRow(device, presenter);
    }
}
