/*
 * Holds the composite access points chosen from one repository, each at most once, and passes the
 * member list's part updates on to the group's update listeners. A listener on the repository
 * drops a member whenever the repository reports its removal. The query methods walk the current
 * members to gather radios, BSSID MAC addresses or measurements, and the specification factories
 * wrap those into membership tests.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.MemberOfSetSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyAccessPointsGroup implements AccessPointsGroup {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final UndoableValueList<CompositeAccessPoint> members;
    private final CompositeAccessPointRepository repository;

    public MyAccessPointsGroup(CompositeAccessPointRepository repository) {
        this.repository = repository;
        // The listener reads members only when a removal is reported, so it can be registered
        // before the field is assigned; repository adds and updates leave membership alone.
        repository.addListener(new RepositoryListener<CompositeAccessPoint>() {
            @Override
            public void elementUpdated(CompositeAccessPoint updatedElement, String propertyName) {
            }

            @Override
            public void elementRemoved(CompositeAccessPoint removedElement) {
                members.remove(removedElement);
            }

            @Override
            public void elementAdded(CompositeAccessPoint addedElement) {
            }
        });
        this.members = new UndoableValueList<>(new EventContext() {
            @Override
            public void partUpdated() {
                updateSupport.stateUpdated();
            }
        });
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    @Override
    public void removeAll() {
        // Iterating a copy from listMembers lets each member be removed from the list without
        // disturbing the loop; removals go one by one through the undoable list.
        for (CompositeAccessPoint each : listMembers()) {
            members.remove(each);
        }
    }

    @Override
    public List<CompositeAccessPoint> listMembers() {
        return CollectionUtils.listFrom(members.iterator());
    }

    @Override
    public void add(CompositeAccessPoint ap) {
        // Only access points the repository holds may join, else IllegalArgumentException; a
        // repeated add is ignored rather than stored twice.
        if (!repository.contains(ap)) {
            throw new IllegalArgumentException("Trying to add AP not in repository to My group");
        }
        if (!members.contains(ap)) {
            members.add(ap);
        }
    }

    @Override
    public void remove(CompositeAccessPoint ap) {
        // There is no repository check here; the access point is handed to the list whether or not
        // it is a member.
        members.remove(ap);
    }

    @Override
    public List<Radio> listRadios() {
        // Radios are concatenated in member order, with no duplicate removal.
        List<Radio> myRadios = new ArrayList<>();
        for (CompositeAccessPoint each : members) {
            myRadios.addAll(each.getRadios());
        }
        return myRadios;
    }

    @Override
    public int size() {
        return members.size();
    }

    @Override
    public boolean contains(CompositeAccessPoint ap) {
        return members.contains(ap);
    }

    @Override
    public List<MACAddress> listMacAddresses() {
        List<MACAddress> result = new ArrayList<>();
        for (CompositeAccessPoint each : members) {
            result.addAll(each.listBssIdValues());
        }
        return result;
    }

    @Override
    public Specification<Radio> createRadioSpecification() {
        // The raw MemberOfSetSpecification is cast to the typed interface. It is built over a
        // fresh list, so later membership changes do not reach it.
        return (Specification) new MemberOfSetSpecification(listRadios());
    }

    @Override
    public Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification() {
        Collection<AccessPointMeasurement> collection = new ArrayList<>();
        for (CompositeAccessPoint each : members) {
            collection.addAll(each.listAccessPointMeasurements());
        }
        return (Specification) new MemberOfSetSpecification(collection);
    }

    @Override
    public Specification<CompositeAccessPoint> createSpecification() {
        return (Specification) new MemberOfSetSpecification(members.iterator());
    }
}
