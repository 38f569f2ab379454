/*
 * Visitor that marks a visited CardScanner free when it has any one of a fixed set of chipsets.
 * The flag starts false and each visit overwrites it, so isFree reflects only the last scanner
 * visited.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.constants.ChipSet;

public class FreeWlanAdapterScannerVisitor extends BaseScannerVisitor {
    private boolean free = false;

    @Override
    public void visit(CardScanner scanner) {
        free = scanner.hasChipSet(ChipSet.ATHEROS) ||
                scanner.hasChipSet(ChipSet.NDIS) ||
                scanner.hasChipSet(ChipSet.REALTEK) ||
                scanner.hasChipSet(ChipSet.APPLE) ||
                scanner.hasChipSet(ChipSet.CENTRINO) ||
                scanner.hasChipSet(ChipSet.CENTRINO2100) ||
                scanner.hasChipSet(ChipSet.CENTRINO2200) ||
                scanner.hasChipSet(ChipSet.CENTRINO2915) ||
                scanner.hasChipSet(ChipSet.CENTRINO3945) ||
                scanner.hasChipSet(ChipSet.CENTRINO4965);
    }

    public boolean isFree() {
        return free;
    }

}
