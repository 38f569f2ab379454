/*
 * Stands in for a gateway when there is no scanning hardware. It reports zero scanning units and
 * an empty handle list, ignores listeners and configuration changes, and treats every scanner as
 * disconnected. Scan requests fail with a ScanFailedException that has no message or cause, and
 * configuration reads return ScannerConfiguration.UNKNOWN.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.CardScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NullClientGateway extends AbstractClientGateway {

	@Override
	protected CardScanner getScanner(long handle) {
		return CardScanner.UNKNOWN;
	}

	@Override
	public int getNumberOfScanningUnits() {
		return 0;
	}

	/**
	 * Never produces a scan, so callers must handle the failure.
	 */
	@Override
	public Scanning scan(CardScanner scanner) throws ScanFailedException {
		throw new ScanFailedException();
	}


	@Override
	public void addScannerEventListener(UpdateListener listener) {
		// do nothing
	}

	@Override
	public void removeScannerEventListener(UpdateListener listener) {
		// do nothing
	}

	@Override
	protected ChipSet getChipset(long handle) {
		return ChipSet.UNKNOWN;
	}

	@Override
	protected List<Long> getScanningUnitHandles() {
		return new ArrayList<>();
	}

	@Override
	public void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> configurationMap) {
		// do nothing
	}

	@Override
	public ScannerConfiguration getScannerConfiguration(CardScanner cardScanner) {
		return ScannerConfiguration.UNKNOWN;
	}

	@Override
	public boolean isConnected(CardScanner scanner) {
		return false;
	}

}
