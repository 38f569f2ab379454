package com.sellenia.planning.facade;

import com.sellenia.factory.DefaultObjectFactoryService;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.planning.api.placement.ApPlacementAdjuster;
import com.sellenia.planning.api.system.PlanningManager;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner;
import com.sellenia.support.DefaultEdgeWallDetector;

import org.apache.log4j.Logger;

/**
 * Static holder of the planning system's object factory service. The planning modules are added
 * by the PlanningSystemFactoryPlugin implementations found on the classpath, then the factory
 * setups are read (factory.conf), all once, when this class is first used.
 */
public class PlanningSystemFactory {

    private static Logger log = Logger.getLogger("com.sellenia.planning");

    private static final DefaultObjectFactoryService factory = new DefaultObjectFactoryService();

    static {
        loadPlugins(factory);
        // The planner and the CAD wall detection engine are stand-ins (stubs/): they make no plans and find no walls.
        new DefaultESSPlanner.Factory(factory);
        new DefaultEdgeWallDetector.Factory(factory);
        try {
            factory.initialize();
        } catch (Exception e) {
            log.error("Configuration of the PlanningSystem failed", e);
        }
    }

    /**
     * A plugin whose class is missing or cannot be created is skipped.
     */
    private static void loadPlugins(ObjectFactoryService factory) {
        String[] plugins = { "com.sellenia.planning.ess.system.ESSPlanningSystemFactoryPlugin" };
        for (String name : plugins) {
            try {
                PlanningSystemFactoryPlugin plugin =
                        (PlanningSystemFactoryPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.registerAdditionalModules(factory);
            } catch (ReflectiveOperationException e) {
                log.debug("Planning plugin not loaded: " + name);
            }
        }
    }

    public static ObjectFactoryService getObjectFactoryService() {
        return factory;
    }

    /**
     * @return a new planning manager of the given type, e.g. "PlanningManagerHotspot".
     */
    public static PlanningManager createPlanningManager(String type) {
        return (PlanningManager) factory.createObject(type);
    }

    @SuppressWarnings("unchecked")
    public static <T> ApPlacementAdjuster<T> createApPlacementAdjuster() {
        return (ApPlacementAdjuster<T>) factory.createObject(ApPlacementAdjuster.NAME);
    }
}
