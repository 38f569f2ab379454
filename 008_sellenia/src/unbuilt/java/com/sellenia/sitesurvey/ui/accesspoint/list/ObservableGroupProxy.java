/*
 * Wraps a RadioGroup so listeners can observe it without registering on it directly. Membership,
 * size and specification calls are forwarded to the wrapped group unchanged. Listeners added to
 * the proxy are kept in its own UpdateSupport, which is fed by one relay listener installed on the
 * wrapped group at construction. After dispose, proxy listeners get no further notifications.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.wifi.MACAddress;

import java.util.List;

public class ObservableGroupProxy implements RadioGroup {

    /**
     * Holds the proxy's own listeners, separate from the wrapped group's listener list.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final RadioGroup delegate;
    private final UpdateListener delegateUpdateListener;

    public ObservableGroupProxy(RadioGroup radioGroup) {
        delegate = radioGroup;
        
        // Each notification from the wrapped group becomes one stateUpdated call on every proxy
        // listener.
        delegateUpdateListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        };
        // This is the proxy's only registration on the wrapped group, so adding or removing proxy
        // listeners never touches the wrapped group.
        delegate.addUpdateListener(delegateUpdateListener);
    }

    @Override
    public void add(Radio member) {
        delegate.add(member);
    }

    @Override
    public boolean contains(Radio member) {
        return delegate.contains(member);
    }

    @Override
    public Specification<Radio> createMemberOfGroupSpecification() {
        return delegate.createMemberOfGroupSpecification();
    }

    @Override
    public List<Radio> listMembers() {
        return delegate.listMembers();
    }

    @Override
    public void remove(Radio member) {
        delegate.remove(member);
    }

    @Override
    public void removeAll() {
        delegate.removeAll();
    }

    @Override
    public void replaceMembers(Iterable<Radio> replacements) {
        // Any change notification this causes in the wrapped group reaches proxy listeners through
        // the relay.
        delegate.replaceMembers(replacements);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // The listener is stored only in the proxy, so the wrapped group never sees it.
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    /**
     * Dispose of this proxy.
     */
    public void dispose() {
        // Detaches only the relay; listeners in updateSupport are kept but will receive no more
        // updates from the wrapped group.
        delegate.removeUpdateListener(delegateUpdateListener);
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.model.accesspoint.RadioGroup#createAccessPointMeasurementSpecification()
     */
    @Override
    public Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification() {
        return delegate.createAccessPointMeasurementSpecification();
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.model.accesspoint.RadioGroup#listMyMacAddresses()
     */
    @Override
    public List<MACAddress> listMyMacAddresses() {
        return delegate.listMyMacAddresses();
    }
}
