/*
 * Visits a scanner and records whether it is a card scanner bound to the given interface; callers
 * pass it to accept and then read isActive.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;

public class ActiveScanningInterfaceVisitor implements ScannerVisitor {

	private final ScanningInterface iface;
	private boolean active;

	public ActiveScanningInterfaceVisitor(ScanningInterface iface) {
		this.active = false;
		this.iface = iface;
	}

	@Override
	public void visit(CardScanner cardScanner) {
		// Assigns rather than combines, so each card-scanner visit replaces the result of the
		// previous one.
		active = cardScanner.getScanningInterface().equals(iface);
	}

	@Override
	public void visit(NullScanner nullScanner) {
	}

	@Override
	public void visit(ElpScanner elpScanner) {
	}

	public boolean isActive() {
		return active;
	}
}
