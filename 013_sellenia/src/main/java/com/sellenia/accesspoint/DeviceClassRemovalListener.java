/*
 * Reacts to the removal of a device class by walking every capacity requirement and removing each
 * device configuration that uses that class. elementRemoved is the only event overridden here.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirementRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.survey.repository.BaseRepositoryListener;

class DeviceClassRemovalListener extends BaseRepositoryListener<DeviceClass>
{
    final CapacityRequirementRepository requirementRepository;
    /**
     * Handed to every remover it creates.
     */
    final CapacityRequirementManager owner;


    DeviceClassRemovalListener( CapacityRequirementManager capacityRequirementManager,
                                CapacityRequirementRepository requirementRepository )
    {
        this.owner = capacityRequirementManager;
        this.requirementRepository = requirementRepository;
    }


    /**
     * A new remover is made per requirement, binding the removed class and that requirement, and
     * CollectionUtils.forEach applies it to each of the requirement's device configurations.
     */
    public void handleDeviceClassRemoval( DeviceClass deviceClass )
    {
        Iterable<CapacityRequirement> requirements = requirementRepository.allElements();
        for( CapacityRequirement requirement : requirements )
        {
            CollectionUtils.forEach( requirement.listDeviceConfigurations(), new DeviceConfigurationRemover( this, deviceClass, requirement ) );
        }
    }


    @Override
    public void elementRemoved(DeviceClass element )
    {
        handleDeviceClassRemoval( element );
    }
}
