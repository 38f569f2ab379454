/*
 * Reports scanning status from a ProxyScanner. Scanning means the proxy is valid, and every update
 * the proxy signals is relayed through this object's own UpdateSupport. Listeners therefore hear
 * about proxy changes without registering on the proxy themselves.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanner.ProxyScanner;

public class DefaultScanningStatus implements ScanningStatus {

	private UpdateSupport updateSupport = new UpdateSupport();

	private final ProxyScanner proxyScanner;

	public DefaultScanningStatus(ProxyScanner proxyScanner) {
		this.proxyScanner = proxyScanner;
		// Registering in the constructor means no proxy update is missed once the object exists.
		proxyScanner.addUpdateListener(createListener());
	}

	private UpdateListener createListener() {
		return new UpdateListener() {
			@Override
			public void stateUpdated() {
				updateSupport.stateUpdated();
			}
		};
	}

	@Override
	public boolean isScanning() {
		return proxyScanner.isValid();
	}

	@Override
	public void addUpdateListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}

}
