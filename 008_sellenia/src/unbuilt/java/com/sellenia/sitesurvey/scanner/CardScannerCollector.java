/*
 * Visitor that picks the card scanners out of a mixed scanner list, optionally keeping only those
 * whose interface has a given chipset. Each static collectFrom creates a fresh collector, passes
 * it to every scanner through accept, and returns the collected list. Other scanner kinds reach
 * the empty visits of the base class and are skipped.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.constants.ChipSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Reduces several {@link com.sellenia.sitesurvey.scanner.Scanner} to a collection of
 * {@link com.sellenia.sitesurvey.scanner.CardScanner} which are contained in the collection.
 *
 */
public class CardScannerCollector extends BaseScannerVisitor {

	private final List<CardScanner> collection = new ArrayList<CardScanner>();
	private final ChipSet chipset;
	
	public CardScannerCollector(ChipSet chipset) {
		this.chipset = chipset;
	}
	
	@Override
	public void visit(CardScanner scanner) {
		collectByChipSet(scanner);
	}

	@Override
	public void visit(T301Scanner scanner) {
		// T301 scanners have their own visit overload but are filtered and collected like any
		// other card scanner.
		collectByChipSet(scanner);
	}

	private void collectByChipSet(CardScanner scanner) {		
		// UNKNOWN means no filter: every card scanner is kept, and its chipset is never queried.
		if (ChipSet.UNKNOWN.equals(chipset)) {
			collection.add(scanner);
			return;		
		}
		if (scanner.getScanningInterface().hasChipSet(chipset)) {
			collection.add(scanner);
		}
	}
	
	public static List<CardScanner> collectFrom(List<Scanner> scanners) {
	    CardScannerCollector collector = new CardScannerCollector(ChipSet.UNKNOWN);		
		for (Scanner each : scanners) {
			each.accept(collector);
		}
		// Returns the collector's own mutable list, with scanners in the input order.
		return collector.collection;
	}
	
	public static List<CardScanner> collectFrom(List<Scanner> scanners, ChipSet chipset) {
        CardScannerCollector collector = new CardScannerCollector(chipset);        
        for (Scanner each : scanners) {
            each.accept(collector);
        }
        return collector.collection;
    }

}
