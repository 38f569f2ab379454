/*
 * Records whether a visited card scanner's adapter reports any chipset from a fixed list, which
 * isFree then returns.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;

public class FreeWlanAdapterScannerVisitor extends BaseScannerVisitor {

    /**
     * False until a CardScanner is visited; each such visit overwrites it, so only the last visit
     * counts.
     */
    private boolean free = false;

    @Override
    public void visit(CardScanner scanner)
    {
        ScanningInterface adapter = scanner.getScanningInterface();

        // Stops at the first chipset the adapter reports.
        free = adapter.hasChipSet(ChipSet.ATHEROS) ||
               adapter.hasChipSet(ChipSet.NDIS) ||
               adapter.hasChipSet(ChipSet.REALTEK) ||
               adapter.hasChipSet(ChipSet.APPLE) ||
               adapter.hasChipSet(ChipSet.CENTRINO) ||
               adapter.hasChipSet(ChipSet.CENTRINO2100) ||
               adapter.hasChipSet(ChipSet.CENTRINO2200) ||
               adapter.hasChipSet(ChipSet.CENTRINO2915)||
               adapter.hasChipSet(ChipSet.CENTRINO3945) ||
               adapter.hasChipSet(ChipSet.CENTRINO4965);
    }

    public boolean isFree()
    {
        return free;
    }

}
