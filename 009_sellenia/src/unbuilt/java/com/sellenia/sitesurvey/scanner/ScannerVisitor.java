/*
 * Lets callers act on a CardScanner through a single visit method.
 */
package com.sellenia.sitesurvey.scanner;

public interface ScannerVisitor {
    void visit(CardScanner scanner);
}
