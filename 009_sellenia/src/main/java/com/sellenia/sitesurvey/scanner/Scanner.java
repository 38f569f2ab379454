/*
 * Contract for a scan source: each scan() call returns Scanning results, and the source accepts
 * visitors and can be activated or deactivated.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

public interface Scanner {

    boolean isValid();

    List<Scanning> scan() throws ScanFailedException;

    String getName();

    String getFormattedName();

    void accept(ScannerVisitor visitor);

    void deactivate();

    void activate();

}
