/*
 * Declares a factory that builds Measurement lists from a Scanning and can be cleared.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.List;

public interface MeasurementListFactory {

    List<Measurement> create(Scanning scanning);

    void clear();

}
