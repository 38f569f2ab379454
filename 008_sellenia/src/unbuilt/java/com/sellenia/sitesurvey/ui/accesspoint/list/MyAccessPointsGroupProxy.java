/*
 * Wraps an AccessPointsGroup and forwards every group operation, including listener registration,
 * to the wrapped group. At construction it also puts its own listener on the wrapped group, which
 * relays each change into a private UpdateSupport. dispose removes that relay listener and should
 * be called once the proxy is no longer used.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.MACAddress;

import java.util.List;

public class MyAccessPointsGroupProxy implements AccessPointsGroup {
    
    private final AccessPointsGroup delegate;
    /**
     * Receives the relayed notifications from the wrapped group. Listeners added through
     * addUpdateListener are not stored here; they go to the wrapped group.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UpdateListener delegateUpdateListener;
    
    public MyAccessPointsGroupProxy(AccessPointsGroup delegate) {
        this.delegate = delegate;
        
        delegateUpdateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        };
        // The relay stays registered on the wrapped group until dispose is called.
        delegate.addUpdateListener(delegateUpdateListener);
    }

    @Override
    public void add(CompositeAccessPoint ap) {
        delegate.add(ap);
    }

    @Override
    public void remove(CompositeAccessPoint ap) {
        delegate.remove(ap);
    }

    @Override
    public void removeAll() {
        delegate.removeAll();
    }

    @Override
    public boolean contains(CompositeAccessPoint ap) {
        return delegate.contains(ap);
    }

    @Override
    public Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification() {
        return delegate.createAccessPointMeasurementSpecification();
    }

    @Override
    public Specification<Radio> createRadioSpecification() {
        return delegate.createRadioSpecification();
    }

    @Override
    public List<MACAddress> listMacAddresses() {
        return delegate.listMacAddresses();
    }

    @Override
    public List<CompositeAccessPoint> listMembers() {
        return delegate.listMembers();
    }

    @Override
    public List<Radio> listRadios() {
        return delegate.listRadios();
    }
    
    @Override
    public void addUpdateListener(UpdateListener listener) {
        // Listeners attach to the wrapped group itself and get its notifications directly, so they
        // must be removed through removeUpdateListener, which also goes to the wrapped group.
        delegate.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        delegate.removeUpdateListener(listener);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    /**
     * Removes only the internal relay listener. Listeners registered through addUpdateListener
     * remain on the wrapped group.
     */
    public void dispose() {
        delegate.removeUpdateListener(delegateUpdateListener);
    }

    @Override
    public Specification<CompositeAccessPoint> createSpecification() {
        return delegate.createSpecification();
    }

    
}
