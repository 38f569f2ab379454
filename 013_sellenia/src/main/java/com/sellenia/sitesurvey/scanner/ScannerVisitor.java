/*
 * Visitor with one overload for each of three scanner kinds.
 */
package com.sellenia.sitesurvey.scanner;

public interface ScannerVisitor {

	void visit(CardScanner scanner);
	void visit(NullScanner scanner);
	void visit(ElpScanner scanner);

}
