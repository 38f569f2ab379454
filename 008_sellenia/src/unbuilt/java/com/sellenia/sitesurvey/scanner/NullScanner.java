/*
 * Scanner that does nothing: it has an empty name, always reports invalid, throws
 * ScanFailedException on every scan and ignores activate and deactivate; ProxyScanner starts with
 * this shared INSTANCE.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

public class NullScanner implements Scanner {

	public final static Scanner INSTANCE = new NullScanner();

	public String getName() {
		return "";
	}

	/**
	 * Returning false makes ScannerController pause and skip the scan instead of calling scan.
	 */
	public boolean isValid() {
		return false;
	}

	public List<Scanning> scan() throws ScanFailedException {
		throw new ScanFailedException();
	}

	public void accept(ScannerVisitor visitor) {
		visitor.visit(this);
	}

    public void activate() {
        // nothing to do
    }

    public void deactivate() {
        // nothing to do
    }

}
