package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

/**
 * A radio of an access point, measured or simulated, Wi-Fi or BLE. It lies where its access point lies.
 */
public abstract class AbstractRadio extends ContextAwareBaseEntity<AbstractRadio> implements Radio {

    private final UndoableProperty<AbstractRadio, AccessPoint> owner = new UndoableProperty<>(this, null);

    protected AbstractRadio(ID id) {
        super(id);
    }

    @Override
    public AccessPoint getOwner() {
        return owner.getValue();
    }

    @Override
    public void setOwner(AccessPoint owner) {
        this.owner.setValue(owner);
    }

    /** The position of the owning access point; NullPosition without one. */
    @Override
    public Position getPosition() {
        AccessPoint owningAccessPoint = getOwner();
        if (owningAccessPoint == null) {
            return NullPosition.INSTANCE;
        }
        return owningAccessPoint.getPosition();
    }

    @Override
    public boolean hasPosition() {
        return !getPosition().isUnknown();
    }

    /** Only measured radios can be frozen. */
    @Override
    public boolean isFrozen() {
        return false;
    }

    public abstract AbstractRadio copy();
}
