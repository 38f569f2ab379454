/*
 * Wraps a replaceable ObjectSelection of heatmap types and re-emits its selection, push and
 * options events through its own support objects. Callers register listeners here rather than on
 * the delegate, so their registrations stay valid when setDelegate swaps the delegate. The three
 * forwarding listeners are moved from the old delegate to the new one, and a selection and an
 * options update are then fired. Reads go straight to whichever delegate is current. Selecting
 * runs inside the current AtomicOperation, which is completed even if the selection throws.
 */
package com.sellenia.sitesurvey.heatmap.typeselection;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatmapTypeSelection implements ObjectSelection<HeatmapType> {

    private final static Logger LOGGER = LoggerFactory.getLogger(HeatmapTypeSelection.class);

    /**
     * Listeners added through this class live in these supports, not in the delegate, which is why
     * they survive a delegate swap.
     */
    final UpdateSupport selectionUpdateSupport = new UpdateSupport();
    final PushUpdateSupport<HeatmapType> pushSelectionSupport = new PushUpdateSupport<>();
    final UpdateSupport optionsUpdateSupport = new UpdateSupport();

    /**
     * Each forwarder is kept in a field so the same instance can later be removed from the old
     * delegate.
     */
    private final UpdateListener delegateSelectionListener = new UpdateListener() {
        @Override
        public void stateUpdated() {
            HeatmapTypeSelection.this.selectionUpdateSupport.stateUpdated();
        }
    };
    private final UpdateListener delegateOptionsListener = new UpdateListener() {
        @Override
        public void stateUpdated() {
            HeatmapTypeSelection.this.optionsUpdateSupport.stateUpdated();
        }
    };
    private final PushUpdateListener<HeatmapType> delegatePushSelectionListener = new PushUpdateListener<>() {
        @Override
        public void updated(HeatmapType updatedModel) {
            HeatmapTypeSelection.this.pushSelectionSupport.updated(updatedModel);
        }
    };

    /**
     * Not final: setDelegate replaces it, and every read call uses whatever delegate is current at
     * that moment.
     */
    private ObjectSelection<HeatmapType> delegate;

    public HeatmapTypeSelection(ObjectSelection<HeatmapType> delegate) {
        this.delegate = delegate;
        // The delegate must be non-null here, since the forwarders are registered on it straight
        // away.
        this.delegate.addSelectionUpdateListener(this.delegateSelectionListener);
        this.delegate.addPushSelectionListener(this.delegatePushSelectionListener);
        this.delegate.addOptionsUpdateListener(this.delegateOptionsListener);
    }

    public void setDelegate(ObjectSelection<HeatmapType> delegate) {
        // Same instance: returning early avoids re-registering the forwarders and firing update
        // events when nothing changed.
        if (this.delegate == delegate) {
            return;
        }
        // Detaching first stops the old delegate's events from still reaching this object's
        // listeners after the swap.
        this.delegate.removeSelectionUpdateListener(this.delegateSelectionListener);
        this.delegate.removePushUpdateListener(this.delegatePushSelectionListener);
        this.delegate.removeOptionsUpdateListener(this.delegateOptionsListener);

        this.delegate = delegate;

        this.delegate.addSelectionUpdateListener(this.delegateSelectionListener);
        this.delegate.addPushSelectionListener(this.delegatePushSelectionListener);
        this.delegate.addOptionsUpdateListener(this.delegateOptionsListener);
        // Both selection and options may differ under the new delegate, so listeners are told; no
        // push event is sent, because no single selected value is pushed here.
        this.selectionUpdateSupport.stateUpdated();
        this.optionsUpdateSupport.stateUpdated();
    }

    public void selectHeatmapType(HeatmapType type) {
        // The operation is fetched before selecting, and the finally block completes it even when
        // select throws.
        final AtomicOperation operation = AtomicOperation.current();
        try {
            delegate.select(type);
        } finally {
            operation.complete();
        }
    }

    /**
     * Always empty, whatever the delegate would report.
     */
    public Optional<HeatmapType> getDefaultSelection() {
        return Optional.empty();
    }

    public void addUpdateListener(UpdateListener listener) {
        // Plain update listeners are treated as selection listeners, so they hear selection
        // changes but not options changes.
        addSelectionUpdateListener(listener);
    }

    public void addOptionsUpdateListener(UpdateListener listener) {
        this.optionsUpdateSupport.addUpdateListener(listener);
    }

    public void addSelectionUpdateListener(UpdateListener listener) {
        this.selectionUpdateSupport.addUpdateListener(listener);
    }

    public List<HeatmapType> getOptions() {
        return delegate.getOptions();
    }

    public HeatmapType getSelectedObject() {
        return delegate.getSelectedObject();
    }

    public boolean isSelected(HeatmapType type) {
        return delegate.isSelected(type);
    }

    public boolean isSelectedObjectInOptions() {
        return delegate.isSelectedObjectInOptions();
    }

    public void removeSelectionUpdateListener(UpdateListener listener) {
        this.selectionUpdateSupport.removeUpdateListener(listener);
    }

    public void select(HeatmapType objectToSelect) {
        // Routed through selectHeatmapType so that every selection is wrapped in the current
        // atomic operation.
        selectHeatmapType(objectToSelect);
    }

    public void removeOptionsUpdateListener(UpdateListener listener) {
        this.optionsUpdateSupport.removeUpdateListener(listener);
    }

    public PushUpdateSupport.Disposable addPushSelectionListener(PushUpdateListener<HeatmapType> listener) {
        // The returned Disposable comes from this class's own push support, not from the delegate.
        return this.pushSelectionSupport.addListener(listener);
    }

    public void removePushUpdateListener(PushUpdateListener<HeatmapType> listener) {
        this.pushSelectionSupport.removeListener(listener);
    }

}
