/*
 * Base for access points that keeps the owning composite in an undoable property and reads the
 * position from that owner. Change notifications go through an inner context that forwards to
 * whichever context was set last, so the property never has to be rebuilt. All the measurement
 * queries scan listAccessPointMeasurements, which subclasses supply.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.util.Set;

public abstract class AbstractAccessPoint implements AccessPoint {

    /**
     * Starts as NullEventContext, so notifications sent before setEventContext are still passed to
     * a non-null target.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    /**
     * Reads the eventContext field on every call, so a later setEventContext also redirects
     * notifications from the owner property built with this context.
     */
    private EventContext delegatingEntityContext = new EventContext() {
        public void partUpdated() {
            eventContext.partUpdated();
        }
    };

    /**
     * The owner starts as null, meaning unowned; it is kept as an undoable value tied to the
     * delegating context.
     */
    private UndoableValueProperty<CompositeAccessPoint> owner = new UndoableValueProperty<CompositeAccessPoint>(
        delegatingEntityContext, null);

    public CompositeAccessPoint getOwner() {
        return this.owner.getValue();
    }

    public void setOwner(CompositeAccessPoint owner) {
        this.owner.setValue(owner);
    }

    public boolean isRadio() {
        // An access point counts as a radio exactly when it has an owner.
        return owner.getValue() != null;
    }

    /**
     * @see com.sellenia.sitesurvey.position.Positional#getPosition()
     */
    public Position getPosition() {
        final CompositeAccessPoint owningAccessPoint = getOwner();
        if (owningAccessPoint == null) {
            // An unowned access point reports NullPosition rather than null.
            return NullPosition.INSTANCE;
        }
        return owningAccessPoint.getPosition();
    }

    public boolean hasPosition() {
        return !getOwner().getPosition().isUnknown();
    }

    public boolean isFrozen() {
        return false;
    }

    public boolean isSourceOf(AccessPointMeasurement accessPointMeasurement) {
        // Matches by calling equals on the given measurement and stops at the first hit; an empty
        // list gives false.
        for (AccessPointMeasurement apm : listAccessPointMeasurements()) {
            if (accessPointMeasurement.equals(apm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSourceOfAnyMeasurementIn(Set<AccessPointMeasurement> accessPointMeasurements) {
        for (AccessPointMeasurement accessPointMeasurement : listAccessPointMeasurements()) {
            // Returns true on the first listed measurement found in the set; an empty list or set
            // gives false.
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

    /**
     * Subclasses get the forwarding context, not the field itself, so their notifications follow
     * any later setEventContext call.
     */
    protected EventContext eventContext() {
        return delegatingEntityContext;
    }

}
