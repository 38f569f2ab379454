/*
 * Turns a scanning's measurements into a list with at most one measurement per access point,
 * chosen by StrongestMeasurementPerAccessPointSelector and then sorted with
 * MeasurementByMacComparator. Subclasses pass their own measurement iterator through the protected
 * create. The factory keeps no state, so clear has nothing to do.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MeasurementByMacComparator;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.MeasurementListFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of MeasurementListFactory that filters out weaker measurements
 * per access point and does not add historical access point measurements
 * to list.
 */
public class DefaultMeasurementListFactory implements MeasurementListFactory {

    @Override
    public List<Measurement> create(Scanning scanning) {
        return create(scanning.measurements());
    }

    /**
     * A fresh selector for every call, so no selection carries over from one scanning to the next.
     */
    protected List<Measurement> create(Iterator<Measurement> measurements) {
        return create(
                measurements,
                new StrongestMeasurementPerAccessPointSelector(),
                new MeasurementByMacComparator());
    }

    private List<Measurement> create(
            Iterator<Measurement> measurements,
            MeasurementSelector accepter,
            Comparator<Measurement> comparator) {
        ArrayList<Measurement> result = new ArrayList();
        // The selector hands back its picks in no fixed order, which is why the list is sorted
        // afterwards.
        accepter.addAll(measurements);
        CollectionUtils.addAll(result, accepter.selectedMeasurementIterator());
        Collections.sort(result, comparator);
        return result;
    }

    @Override
    public void clear() {
        // NOP
    }

}
