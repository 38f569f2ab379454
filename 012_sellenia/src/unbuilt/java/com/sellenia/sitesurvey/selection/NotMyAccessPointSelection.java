/*
 * Inverts another selection: its specification matches exactly the measurements that the wrapped
 * selection rejects. Updates from the wrapped selection are relayed to this object's own
 * listeners, so subscribers hear when the complement changes.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public class NotMyAccessPointSelection implements MeasurementSelection {

    private final MeasurementSelection myAccessPointSelection;
    private final UpdateSupport updateSupport = new UpdateSupport();

    //--------------------------------------------------- Public Constructors ---------------------------------------

    public NotMyAccessPointSelection(MeasurementSelection myAccessPointSelection) {
        this.myAccessPointSelection = myAccessPointSelection;
        // The relay listener is not stored, so nothing here ever removes it from the wrapped
        // selection.
        this.myAccessPointSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        });
    }

    @Override
    public Specification<AccessPointMeasurement> getSpecification() {
        // The inner specification is fetched and negated on each call, so the result follows
        // whatever the wrapped selection returns at that moment.
        return new NotSpecification<AccessPointMeasurement>(myAccessPointSelection.getSpecification());
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }
    
    @Override
    public String toString() {
        return Messages.getString("NotMyAccessPointSelection.title");
    }

    @Override
    public String getHTMLDescription() {
        return Messages.getString("NotMyAccessPointSelection.HtmlDescription");
    }
}
