package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

/**
 * Takes each scan result (one Scanning) as the scanners deliver it.
 */
public interface ScanningSink {

    void push(Scanning scanning);
}
