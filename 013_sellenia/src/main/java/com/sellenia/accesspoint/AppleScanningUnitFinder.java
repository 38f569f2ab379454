/*
 * Listens for scanner-service updates and, while the owning monitor has no scanning unit, stores
 * on that monitor the scanning unit of the first card scanner whose interface reports the Apple
 * chipset. Once a unit is stored, later updates leave it alone, so the choice sticks.
 */
package com.sellenia.accesspoint;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ScannerService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class AppleScanningUnitFinder implements UpdateListener {
    final ScannerService scannerService;
    final OsxAssociationMonitor owner;

    AppleScanningUnitFinder(final OsxAssociationMonitor owner,
                            final ScannerService scannerService) {
        super();
        this.owner = owner;
        this.scannerService = scannerService;
    }

    @Override
    public void stateUpdated() {
        // The search runs only while no unit is set; this listener does not replace a unit once it
        // is found.
        if (owner.scanningUnit == null) {
            final List<CardScanner> scanners = scannerService
                    .listScanners()
                    .stream()
                    .filter(s -> s instanceof CardScanner)
                    .map(s -> (CardScanner) s)
                    .collect(Collectors.toList());

            if (scanners.size() > 0) {
                final Optional<CardScanner> scanUnit = scanners.stream()
                        .filter(s -> s
                                .getScanningInterface()
                                .getChipset() == ChipSet.APPLE)
                        .findFirst();
                // If card scanners exist but none uses the Apple chipset, the field is set back to
                // null, so the next update searches again.
                owner.scanningUnit =
                        scanUnit.isPresent() ?
                                scanUnit.get()
                                        .getScanningInterface()
                                        .getScanningUnit()
                                : null;
            }
        }
    }
}
