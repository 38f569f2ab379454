/*
 * Turns the scanner list into display rows for the device configuration presenter, one
 * CardScannerRow per card scanner. Scanners that are not card scanners get no row. Cards that can
 * change scan channels come first, then those that cannot, each group keeping the input order.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScannerRowFactory {

	private final DeviceConfigurationPresenter presenter;
	private final RegulatoryDomainSelection regulatoryDomainSelection;

	public ScannerRowFactory(DeviceConfigurationPresenter presenter, RegulatoryDomainSelection regulatoryDomainSelection) {
		this.presenter = presenter;
		this.regulatoryDomainSelection = regulatoryDomainSelection;
	}

	List<AbstractDeviceRow> createScannerRows(List<Scanner> scanners) {
		// A null list gives an immutable empty list.
		if (scanners == null) {
			return Collections.emptyList();
		}
		List<AbstractDeviceRow> rows = new ArrayList<>();
		final List<AbstractDeviceRow> changeableScannerRows = new ArrayList<>();
		final List<AbstractDeviceRow> fixedScannerRows = new ArrayList<>();
		final List<AbstractDeviceRow> sidekickRows = new ArrayList<>();

		// Example: an input of fixed A, changeable B, fixed C yields B, A, C.
		for (Scanner scanner : scanners) {
			if (scanner instanceof CardScanner cardScanner) {
				if (cardScanner.canChangeScanChannels()) {
					changeableScannerRows.add(createScannerRow(cardScanner));
				} else {
					fixedScannerRows.add(createScannerRow(cardScanner));
				}
			}
		}
		rows.addAll(changeableScannerRows);
		rows.addAll(fixedScannerRows);
		rows.addAll(sidekickRows);
		return rows;
	}

	/**
	 * Makes a new row on each call, tied to the presenter and regulatory domain given at
	 * construction.
	 */
	AbstractDeviceRow createScannerRow(CardScanner cardScanner) {
		return new CardScannerRow(cardScanner, presenter, regulatoryDomainSelection);
	}
}
