package com.sellenia.visualization.capacity;

import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;

import java.util.List;

/**
 * The capacity requirements in force and the network settings they are estimated with.
 */
public interface ActiveCapacityRequirementsConfiguration {

    /**
     * @return all requirements in force, background ones included
     */
    List<CapacityRequirement> getActiveCapacityRequirements();

    /**
     * @return the requirements the user configured
     */
    List<CapacityRequirement> getActiveUserConfiguredCapacityRequirements();

    ActiveNetworkCapacitySettings getNetworkCapacityConfiguration();
}
