/*
 * Records the chip set of a visited card scanner's scanning interface and reports whether it
 * equals the chip set given to the constructor.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.CardScanner;

public class ChipSetScannerVisitor extends BaseScannerVisitor {

	private final ChipSet requiredChipSet;
	
	private ChipSet actualChipSet;
	
	public ChipSetScannerVisitor(ChipSet chipSetToBeFound) {
		this.requiredChipSet = chipSetToBeFound;
	}

	@Override
	public void visit(CardScanner cardScanner) {
		actualChipSet = cardScanner.getScanningInterface()
				.getChipset();
	}
	
	/**
	 * Returns false until a card scanner has been visited, and also when that scanner's interface
	 * reported no chip set.
	 */
	public boolean chipSetFound() {
		if (actualChipSet == null) {
			return false;
		}
		return actualChipSet.equals(requiredChipSet);
	}
}
