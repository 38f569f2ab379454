/*
 * Wraps a replaceable ObjectSelection of heatmap types so that clients register listeners once on
 * this wrapper and keep receiving events when the delegate is swapped. Three private relay
 * listeners sit on the current delegate and forward its selection, options and push events into
 * this object's own update supports, which hold the client listeners. Queries go to whichever
 * delegate is current. Every selection passes through selectHeatmapType, which brackets it with
 * the current atomic operation.
 */
package com.sellenia.sitesurvey.heatmap.typeselection;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.PushUpdateSupport.Disposable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class HeatmapTypeSelection implements ObjectSelection<HeatmapType> {

    private static final Logger LOGGER = Logger.getLogger(HeatmapTypeSelection.class);

    /**
     * Relay listeners read the support fields only when an event arrives, so those fields being
     * declared further down causes no null access.
     */
    private final UpdateListener delegateSelectionListener = new UpdateListener() {
        @Override
        public void stateUpdated() {
            selectionUpdateSupport.stateUpdated();
        }
    };

    private final UpdateListener delegateOptionsListener = new UpdateListener() {
        @Override
        public void stateUpdated() {
            optionsUpdateSupport.stateUpdated();
        }
    };

    private final PushUpdateListener<HeatmapType> delegatePushSelectionListener = new PushUpdateListener<HeatmapType>() {
        @Override
        public void updated(final HeatmapType newValue) {
            pushSelectionSupport.updated(newValue);
        }
    };

    /**
     * Package-private and owned by this wrapper; client listeners are kept here and are never
     * registered on the delegate.
     */
    final UpdateSupport selectionUpdateSupport = new UpdateSupport();
    final PushUpdateSupport<HeatmapType> pushSelectionSupport = new PushUpdateSupport<>();
    final UpdateSupport optionsUpdateSupport = new UpdateSupport();

    private ObjectSelection<HeatmapType> delegate;

    public HeatmapTypeSelection(ObjectSelection<HeatmapType> delegate) {
        this.delegate = delegate;
        this.delegate.addSelectionUpdateListener(delegateSelectionListener);
        this.delegate.addPushSelectionListener(delegatePushSelectionListener);
        this.delegate.addOptionsUpdateListener(delegateOptionsListener);
    }

    /**
     * Moves the three relay listeners from the old delegate to the new one, then fires selection
     * and options updates because the visible selection and options can change with the delegate.
     * Push listeners are not sent the new selection here. Requires a non-null newDelegate.
     */
    public void setDelegate(ObjectSelection<HeatmapType> newDelegate) {
        // Reference equality: setting the same delegate again sends no events and does not
        // register the relays twice.
        if(delegate == newDelegate) {
            return; // nothing to do
        }

        delegate.removeSelectionUpdateListener(delegateSelectionListener);
        delegate.removePushUpdateListener(delegatePushSelectionListener);
        delegate.removeOptionsUpdateListener(delegateOptionsListener);

        delegate = newDelegate;

        delegate.addSelectionUpdateListener(delegateSelectionListener);
        delegate.addPushSelectionListener(delegatePushSelectionListener);
        delegate.addOptionsUpdateListener(delegateOptionsListener);

        selectionUpdateSupport.stateUpdated();
        optionsUpdateSupport.stateUpdated();
    }

    public void selectHeatmapType(HeatmapType heatmapType) {
        // The operation is fetched before select and completed in finally, so it is completed even
        // when select throws.
        AtomicOperation atomicOperation = AtomicOperation.current();
        try {
            delegate.select(heatmapType);
        } finally {
            atomicOperation.complete();
        }
    }

    public Optional<HeatmapType> getDefaultSelection() {
        // Always empty; this wrapper supplies no default selection.
        return Optional.empty();
    }

    public void addUpdateListener(UpdateListener listener) {
        // Alias for addSelectionUpdateListener.
        addSelectionUpdateListener(listener);
    }

    @Override
    public void addOptionsUpdateListener(UpdateListener listener) {
        optionsUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void addSelectionUpdateListener(UpdateListener listener) {
        selectionUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public List<HeatmapType> getOptions() {
        return delegate.getOptions();
    }

    @Override
    public HeatmapType getSelectedObject() {
        return delegate.getSelectedObject();
    }

    @Override
    public boolean isSelected(HeatmapType object) {
        return delegate.isSelected(object);
    }

    @Override
    public boolean isSelectedObjectInOptions() {
        return delegate.isSelectedObjectInOptions();
    }

    @Override
    public void removeSelectionUpdateListener(UpdateListener listener) {
        selectionUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public void select(HeatmapType object) {
        // Routes interface callers through selectHeatmapType so they get the same atomic-operation
        // bracketing.
        selectHeatmapType(object);
    }

    @Override
    public void removeOptionsUpdateListener(UpdateListener listener) {
        optionsUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public Disposable addPushSelectionListener(PushUpdateListener<HeatmapType> listener) {
        // Returns the support's Disposable; removePushUpdateListener is the other way to
        // unregister.
        return pushSelectionSupport.addListener(listener);
    }

    @Override
    public void removePushUpdateListener(PushUpdateListener<HeatmapType> pushSelectionListener) {
        pushSelectionSupport.removeListener(pushSelectionListener);
    }
}
