/*
 * Holds one row of an area: a device count with a device profile and a usage profile, each in an
 * undoable property. A change to any property calls partUpdated on the owner context that the
 * owning area sets, then propertyChanged for this item on its own context. Until an area adopts
 * the item, the owner context is the null context.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

public class UserDefinedAreaItem extends ContextAwareBaseEntity<UserDefinedAreaItem> implements Similarable<UserDefinedAreaItem>{

    /**
     * Starts as the null context, so a detached item notifies no owning area; setOwnerContext
     * replaces it.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    
    /**
     * The owner is notified before the item's own context, and both run on every property change.
     */
    private EventContext delegatingEntityContext = () -> { 
        this.eventContext.partUpdated();
        getContext().propertyChanged( UserDefinedAreaItem.this );
    };
    
    private final UndoableValueProperty<Integer> numberOfDevices;
    private final UndoableValueProperty<DeviceProfile> deviceProfile;
    private final UndoableValueProperty<UsageProfile> usageProfile;

    public UserDefinedAreaItem(ID id, int numberOfDevices, DeviceProfile deviceType, UsageProfile usageProfile) {
        super(id);
        this.numberOfDevices = new UndoableValueProperty<>(delegatingEntityContext, new Integer(numberOfDevices));
        this.deviceProfile = new UndoableValueProperty<>(delegatingEntityContext, deviceType);
        this.usageProfile = new UndoableValueProperty<>(delegatingEntityContext, usageProfile);
    }

    /**
     * UserDefinedArea calls this when it adds or removes the item, so an item reports to at most
     * one area at a time.
     */
    public void setOwnerContext(EventContext _eventContext) {
        this.eventContext = _eventContext;
    }
    
    public int getNumberOfDevices() {
        return numberOfDevices.getValue();
    }

    public void setNumberOfDevices(int _numberOfDevices) {
        numberOfDevices.setValue(new Integer(_numberOfDevices));
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile.getValue();
    }

    public void setDeviceProfile(DeviceProfile deviceType) {
        this.deviceProfile.setValue(deviceType);
    }

    public UsageProfile getUsageProfile() {
        return usageProfile.getValue();
    }

    public void setUsageProfile(UsageProfile _usageProfile) {
        usageProfile.setValue(_usageProfile);
    }

    @Override
    public String toString() {
        return numberOfDevices + ", "  + getDeviceProfile().getDisplayName() + ", " + getUsageProfile().getDisplayName();
    }
    
    @Override
    public boolean isSimilar(UserDefinedAreaItem item) {
        
        // All three must hold: similar device profile, equal device count and similar usage
        // profile.
        if (getDeviceProfile().isSimilar(item.getDeviceProfile()) &&
                getNumberOfDevices() == item.getNumberOfDevices() &&
                getUsageProfile().isSimilar(item.getUsageProfile()))
                return true;
        
       return false;
    }

    @Override
    public UserDefinedAreaItem copy() {
        // Items are not copied here; UserDefinedArea builds copies itself through the constructor
        // with a new id.
        throw new UnsupportedOperationException("copy not supported");
        
    }
}
