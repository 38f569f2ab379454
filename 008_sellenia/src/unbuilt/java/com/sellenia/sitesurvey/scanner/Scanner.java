/*
 * Common contract for scan sources: a validity check, a polling scan that returns scannings, a
 * display name, visitor dispatch, and activate and deactivate hooks.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

public interface Scanner {
	
	boolean isValid();

	List<Scanning> scan() throws ScanFailedException;

	String getName();

	void accept(ScannerVisitor visitor);

    void deactivate();

    void activate();
}
