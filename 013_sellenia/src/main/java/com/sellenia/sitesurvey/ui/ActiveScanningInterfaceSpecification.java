/*
 * Decides whether a scanning interface is in use by any currently active scanner. It runs one
 * visitor over the active scanners in turn and stops at the first scanner that reports a match.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.Scanner;

public class ActiveScanningInterfaceSpecification implements Specification<ScanningInterface> {

	private final ActiveScanners activeScanners;

	public ActiveScanningInterfaceSpecification(
			ActiveScanners activeScanners) {
		this.activeScanners = activeScanners;
	}

	@Override
	public boolean matches(ScanningInterface iface) {
		boolean found = false;
		// One visitor is shared by every scanner in the loop. Each card scanner overwrites its
		// flag, so the loop must break at the first match before a later card scanner can reset
		// the flag to false.
		ActiveScanningInterfaceVisitor activeScanningInterfaceVisitor = new ActiveScanningInterfaceVisitor(iface);
		for (Scanner scanner : activeScanners.getScanners()) {
			scanner.accept(activeScanningInterfaceVisitor);
			if (activeScanningInterfaceVisitor.isActive()) {
				found = true;
				break;
			}
		}
		// An empty scanner collection yields false.
		return found;
	}
}
