/*
 * Registers the planner's default modules with an object factory service: the planner, the
 * environment and requirements managers, the wall avoider and the AP placement adjustment service.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.planning.ess.model.DefaultEnvironmentManager$Factory;
import com.sellenia.planning.ess.requirements.DefaultRequirementsManager$Factory;
import com.sellenia.planning.ess.system.impl.DefaultApPlacementAdjustmentService;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner$Factory;
import com.sellenia.planning.ess.system.impl.DefaultWallAvoider$Factory;
import com.sellenia.planning.facade.PlanningSystemFactoryPlugin;

public class ESSPlanningSystemFactoryPlugin
    implements PlanningSystemFactoryPlugin {

    @Override
    public void registerAdditionalModules(ObjectFactoryService pObjectFactoryService) {
        // Constructing a factory with the service is what registers it, as
        // DefaultApPlacementAdjustmentService.Factory's constructor shows, so the created
        // instances need not be kept.
        new DefaultESSPlanner$Factory(pObjectFactoryService);
        new DefaultEnvironmentManager$Factory(pObjectFactoryService);
        new DefaultRequirementsManager$Factory(pObjectFactoryService);      
        new DefaultWallAvoider$Factory(pObjectFactoryService);
        new DefaultApPlacementAdjustmentService.Factory(pObjectFactoryService);
    }

}
