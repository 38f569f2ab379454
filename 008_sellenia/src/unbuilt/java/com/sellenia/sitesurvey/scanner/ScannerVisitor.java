/*
 * One visit overload per concrete scanner type, chosen by each scanner's accept.
 */
package com.sellenia.sitesurvey.scanner;

public interface ScannerVisitor {
	void visit(CardScanner scanner);
	
	void visit(EpeRssiScanner scanner);
	
	void visit(NullScanner scanner);

	void visit(T301Scanner scanner);

    void visit(ElpScanner scanner);
}
