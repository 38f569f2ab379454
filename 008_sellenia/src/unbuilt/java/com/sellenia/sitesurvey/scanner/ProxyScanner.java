/*
 * Scanner that forwards each call to a replaceable delegate, which starts as NullScanner.INSTANCE,
 * and notifies registered update listeners when the delegate changes. ScannerController scans
 * through one of these, so a scanner switched in through setScanner is used from the next loop
 * iteration.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

import org.apache.log4j.Logger;

public class ProxyScanner implements Scanner {
	private static final Logger LOGGER = Logger.getLogger(ProxyScanner.class);

	private Scanner delegate;
	private final UpdateSupport updateSupport = new UpdateSupport();

	public ProxyScanner() {
		delegate = NullScanner.INSTANCE;
	}

	public boolean isValid() {
		if (delegate == null) return false;
		return delegate.isValid();
	}

	public List<Scanning> scan() throws ScanFailedException {
		if (delegate == null) throw new ScanFailedException();
		return delegate.scan();
	}

	/**
	 * Passing the current delegate returns early, with no log entry and no listener event; any
	 * other scanner is logged, swapped in, and reported through stateUpdated.
	 */
	public void setScanner(final Scanner scanner) {
		if (scanner == delegate) return;
		LOGGER.info("Selected " + scanner.getName());
		delegate = scanner;
		updateSupport.stateUpdated();
	}

	public Scanner getScanner() {
		return delegate;
	}

	public String getName() {
		return delegate.getName();
	}

	public void addUpdateListener(final UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}

	public void removeUpdateListener(final UpdateListener listener) {
		updateSupport.removeUpdateListener(listener);
	}

	/**
	 * Forwards to the delegate, so visitors receive the concrete scanner and never the proxy.
	 */
	public void accept(final ScannerVisitor visitor) {
		delegate.accept(visitor);
	}

    public void activate() {
        delegate.activate();
    }

    public void deactivate() {
        delegate.deactivate();
    }
}
