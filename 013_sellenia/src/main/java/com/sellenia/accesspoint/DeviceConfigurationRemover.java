/*
 * Applied to one requirement's device configurations, it removes from that requirement each
 * configuration whose device class equals the class being deleted.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.functors.Closure;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceConfiguration;

class DeviceConfigurationRemover implements Closure<DeviceConfiguration>
{
    final DeviceClass deviceClass;
    final CapacityRequirement requirement;
    final DeviceClassRemovalListener owner;


    DeviceConfigurationRemover( DeviceClassRemovalListener deviceClassRemovalListener, DeviceClass deviceClass,
                                CapacityRequirement requirement )
    {
        owner = deviceClassRemovalListener;
        this.deviceClass = deviceClass;
        this.requirement = requirement;
    }


    public void removeIfSameDeviceClass( DeviceConfiguration deviceConfiguration )
    {
        // Matching uses equals rather than identity, and configurations that do not match are left
        // in place.
        if( deviceConfiguration.getDeviceClass().equals( deviceClass ) )
        {
            requirement.removeDeviceConfiguration( deviceConfiguration );
        }
    }


    /**
     * Entry point for the Closure contract; it delegates to the matching check.
     */
    @Override
    public void execute( DeviceConfiguration object )
    {
        removeIfSameDeviceClass( object );
    }
}
