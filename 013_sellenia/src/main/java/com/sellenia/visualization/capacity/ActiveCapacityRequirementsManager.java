/*
 * Contract for a manager of capacity requirements. It builds a provider for the autoplanner from
 * required modules and a model service, resets requirements or copies them from another
 * configuration, and binds a requirement to a context. It also stores network capacity settings
 * and keeps a statistic listener through a matching setter and getter.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.modelservice.ModelService;
import com.sellenia.visualization.capacity.context.RequirementContext;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.visualization.capacity.stats.CapacityStatisticListener;

public interface ActiveCapacityRequirementsManager {

    String NAME = "ActiveCapacityRequirementsManager";
    
    ActiveCapacityRequirementsProvider initializeForAutoplanner(CapacityRequirementsManagerRequiredModules requiredModules, ModelService modelService);

    void resetCapacityRequirements();

    void applyCapacityConfigurationFrom(ActiveCapacityRequirementsConfiguration fromConfiguration);

    /**
     * The declared IllegalArgumentException lets implementations reject a requirement or context
     * that they cannot bind.
     */
    void setCapacityRequirementToContext(
            final CapacityRequirement newCapacityRequirementsInstanceToCache, RequirementContext context)
            throws IllegalArgumentException;

    void setNetworkCapacityConfiguration(ActiveNetworkCapacitySettings networkCapacityConfiguration);

    void setLegacyCapacityStatisticListener(CapacityStatisticListener legacyCapacityStatisticListener);

    CapacityStatisticListener getLegacyCapacityStatisticListener();
    
    void cleanup();

}
