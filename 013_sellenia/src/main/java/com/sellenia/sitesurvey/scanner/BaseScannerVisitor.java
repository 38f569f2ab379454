/*
 * Gives empty visit methods for every scanner kind, so subclasses override only those they need.
 */
package com.sellenia.sitesurvey.scanner;

public class BaseScannerVisitor implements ScannerVisitor {

    @Override
    public void visit(CardScanner scanner) {
    }

    @Override
    public void visit(NullScanner scanner) {
    }

    @Override
    public void visit(ElpScanner scanner) {
    }

}
