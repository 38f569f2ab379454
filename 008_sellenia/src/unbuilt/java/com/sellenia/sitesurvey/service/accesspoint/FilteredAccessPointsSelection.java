/*
 * Measurement selection backed by the access point service: getSpecification accepts a measurement
 * when any radio returned by the service is its source. A separate radio filter, which starts as
 * match-all, is stored and replaced through setFilteringSpecification, and each replacement
 * notifies update listeners.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.selection.MeasurementSelection;

import java.util.List;

public class FilteredAccessPointsSelection implements MeasurementSelection {

    private final UpdateSupport updateSupport;
    private Specification<Radio> specification;

    private final AccessPointService accessPointService;
    
    public FilteredAccessPointsSelection(AccessPointService accessPointService) {
        updateSupport = new UpdateSupport();
        specification = FixedBooleanSpecification.alwaysMatch();
        this.accessPointService = accessPointService;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public Specification<AccessPointMeasurement> getSpecification() {
        // Fetched once, when this method runs; the returned specification keeps using that list
        // object rather than asking the service again.
        final List<Radio> accessPoints = accessPointService.getAccessPoints();
        return new Specification<AccessPointMeasurement>() {
            public boolean matches(AccessPointMeasurement apm) {
                for (Radio accessPoint : accessPoints) {
                    // Linear scan for each measurement, so the cost grows with the number of
                    // radios.
                    if (accessPoint.isSourceOf(apm)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    public Specification<Radio> getAccessPointSpecification() {
        return specification;
    }

    @Override
    public String toString() {
        return com.sellenia.sitesurvey.selection.Messages.getString("FilteredAccessPointsSelection.Name");
    }

    public void setFilteringSpecification(Specification<Radio> specification) {
        this.specification = specification;
        // Listeners are notified on every call, even when the same specification is set again.
        updateSupport.stateUpdated();
    }

    public String getHTMLDescription() {
        return "";
    }
}
