package com.sellenia.sitesurvey.scanner;

/**
 * A "No operation implementation" of the scanner visitor. Subclass this class if you only want
 * to implement a subset of the scanners in the visitor.
 */
public class BaseScannerVisitor implements ScannerVisitor {

    public BaseScannerVisitor() {
    }

    /**
     * A new scanner type added to ScannerVisitor needs a matching empty method here, so that
     * subclasses keep compiling without overriding it.
     */
    @Override
    public void visit(CardScanner scanner) {
    }

    @Override
    public void visit(EpeRssiScanner scanner) {
    }

    @Override
    public void visit(NullScanner scanner) {
    }

    @Override
    public void visit(T301Scanner scanner) {
    }

    @Override
    public void visit(ElpScanner scanner) {
    }

}
