/*
 * Adapts one ScanningInterface to the Scanner contract. A scan delegates to the interface and
 * wraps its single Scanning in a list. Validity is decided by the snapshot the scanner was created
 * with, and equality and hashing both combine the interface and that snapshot.
 */
package com.sellenia.client;

import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.Collections;
import java.util.List;

public class CardScanner implements Scanner {

    private final ScanningInterface scanningInterface;
    private final ScanningInterfaceSnapshot snapshot;

    public CardScanner(ScanningInterface scanningInterface, ScanningInterfaceSnapshot snapshot) {
        this.scanningInterface = scanningInterface;
        this.snapshot = snapshot;
    }

    @Override
    public boolean isValid() {
        // The snapshot judges this interface; the scanner keeps no state beyond the interface and
        // snapshot pair.
        return this.snapshot.isValid(this.scanningInterface);
    }

    @Override
    public List<Scanning> scan() throws ScanFailedException {
        return Collections.singletonList(scanningInterface.scan());
    }

    public ScanningInterface getScanningInterface() {
        return this.scanningInterface;
    }

    @Override
    public String getName() {
        return scanningInterface.getCard().getDeviceName();
    }

    @Override
    public int hashCode() {
        return this.scanningInterface.hashCode() ^ this.snapshot.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Requires an exact class match, so a subclass instance is never equal to a CardScanner.
        if (obj.getClass() != getClass()) return false;
        CardScanner that = (CardScanner) obj;
        return that.scanningInterface.equals(this.scanningInterface)
                && that.snapshot.equals(this.snapshot);
    }

    @Override
    public void accept(ScannerVisitor visitor) {
        // Double dispatch: the static type of this selects the visitor's CardScanner overload.
        visitor.visit(this);
    }
}
