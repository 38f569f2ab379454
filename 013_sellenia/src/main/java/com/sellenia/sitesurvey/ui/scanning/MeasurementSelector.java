package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;

import java.util.Iterator;

/**
 * Picks measurements out of those handed to it, e.g. the strongest one of each access point.
 */
public interface MeasurementSelector {

    void add(Measurement measurement);

    void addAll(Iterator<Measurement> measurements);

    Iterator<Measurement> selectedMeasurementIterator();
}
