/*
 * Negates another measurement selection. Each specification request wraps the inner selection's
 * current specification in a NotSpecification. Update notifications from the inner selection are
 * relayed by a forwarder to this selection's own listeners. The name and description come from
 * fixed message keys, not from the inner selection.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

public class NotMeasurementSelection implements MeasurementSelection {

    private final MeasurementSelection inner;
    /**
     * Package-visible so that the forwarder can fire it when the inner selection changes.
     */
    final UpdateSupport updateSupport = new UpdateSupport();

    public NotMeasurementSelection(MeasurementSelection inner) {
        this.inner = inner;
        // Registered once here, and nothing in this class removes it, so the inner selection keeps
        // a reference to this wrapper.
        inner.addUpdateListener( new NotSelectionUpdateForwarder(this) );
    }

    @Override
    public Specification<AccessPointMeasurement> getAccessPointSpecification() {
        // Built on each call; e.g. a measurement the inner specification matches is rejected here,
        // and one it rejects is matched.
        return new NotSpecification<>( inner.getAccessPointSpecification() );
    }

    @Override
    public Specification<BleDeviceMeasurement> getBleSpecification() {
        return new NotSpecification<>( inner.getBleSpecification());
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    /**
     * Returns the name of this measurement selection.
     */
    @Override
    public String toString() {
        return Messages.getString(
                "NotMyAccessPointSelection.title");
    }

    /**
     * Returns the description of this measurement selection.
     */
    @Override
    public String getDescription() {
        return Messages.getString(
                "NotMyAccessPointSelection.HtmlDescription");
    }
}
