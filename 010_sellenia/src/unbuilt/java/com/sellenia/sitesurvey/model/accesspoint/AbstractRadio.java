/*
 * Base for radios that belong to a composite access point. The owner is held in an undoable value
 * property, and the radio's position is taken from that owner. Changes to the property report
 * through a delegating event context that forwards to whatever context setEventContext last
 * installed. That lets the context be swapped after construction without rebuilding the property,
 * and until then a null context absorbs the events. The three measurement queries scan
 * listAccessPointMeasurements and stop at the first hit.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Set;

public abstract class AbstractRadio implements Radio {

    private EventContext eventContext = NullEventContext.INSTANCE;
    /**
     * Reads the eventContext field at each call, so events follow the context installed later
     * rather than the one present when the property was built.
     */
    private EventContext delegatingEntityContext = new EventContext() {
        public void partUpdated() {
            eventContext.partUpdated();
        }
    };
    private UndoableValueProperty<CompositeAccessPoint> owner = new UndoableValueProperty<CompositeAccessPoint>(
            delegatingEntityContext, null);

    public CompositeAccessPoint getOwner() {
        return owner.getValue();
    }

    public void setOwner(CompositeAccessPoint owner) {
        this.owner.setValue(owner);
    }

    /**
     * True exactly when an owner is set, whatever the concrete radio type.
     */
    public boolean isRadio() {
        return owner.getValue() != null;
    }

    public Position getPosition() {
        CompositeAccessPoint owningAccessPoint = getOwner();
        if (owningAccessPoint == null) {
            return NullPosition.INSTANCE;
        }
        return owningAccessPoint.getPosition();
    }

    public boolean hasPosition() {
        // Requires an owner: unlike getPosition, it reads the owner's position without a null
        // check.
        return !(getOwner().getPosition().isUnknown());
    }

    public boolean isFrozen() {
        return false;
    }

    public boolean isSourceOf(AccessPointMeasurement accessPointMeasurement) {
        for (AccessPointMeasurement apm : listAccessPointMeasurements()) {
            // Matches by equals, so a measurement with the same fields counts even if it is a
            // different instance.
            if (accessPointMeasurement.equals(apm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSourceOfAnyMeasurementIn(Set<AccessPointMeasurement> accessPointMeasurements) {
        for (AccessPointMeasurement accessPointMeasurement : listAccessPointMeasurements()) {
            if (accessPointMeasurements.contains(accessPointMeasurement)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMatchingMeasurements(Specification<AccessPointMeasurement> spec) {
        for (AccessPointMeasurement each : listAccessPointMeasurements()) {
            if (spec.matches(each)) {
                return true;
            }
        }
        return false;
    }

    public void setEventContext(EventContext ctxt) {
        eventContext = ctxt;
    }

    protected EventContext eventContext() {
        // Hands subclasses the delegating context, not the installed one, so their events follow
        // later setEventContext calls.
        return delegatingEntityContext;
    }

}
