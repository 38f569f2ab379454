/*
 * ScannerVisitor whose CardScanner visit does nothing, so subclasses override only the visits they
 * need.
 */
package com.sellenia.sitesurvey.scanner;

public class BaseScannerVisitor implements ScannerVisitor {

    @Override
    public void visit(CardScanner scanner) {
        // default no op
    }
}
