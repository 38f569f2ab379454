/*
 * Decides whether a card scanner's interface has any chip set from one fixed list (Atheros, NDIS
 * and the Centrino variants) and keeps the answer for a later isFree call. The flag starts false
 * and stays false unless visit(CardScanner) runs. Each visit overwrites it, so a reused visitor
 * reports only the last card it saw.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.CardScanner;

public class FreeWlanAdapterScannerVisitor extends BaseScannerVisitor {
    private boolean free = false;

    public void visit(CardScanner scanner) {
        ScanningInterface scanningInterface = scanner.getScanningInterface();
        free = scanningInterface.hasChipSet(ChipSet.ATHEROS)
                || scanningInterface.hasChipSet(ChipSet.NDIS)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO2100)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO2200)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO2915)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO3945)
                || scanningInterface.hasChipSet(ChipSet.CENTRINO4965);
    }

    public boolean isFree() {
        return free;
    }
}
