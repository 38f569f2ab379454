/*
 * Builds a single shared object factory service when the class loads and hands out objects from it
 * through static methods. The build runs in a fixed order: the built-in sub-factories are
 * registered first, then optional plugin classes found by name get the same service, then a
 * classpath configuration resource configures and initializes it. Every public method delegates to
 * that one service. Setup selection, subsystem creation and object creation therefore all depend
 * on the configuration that loading applied, or that a later configure call applied.
 */
package com.sellenia.positioning.system.factory;

import com.sellenia.engine.LightWeightObjectFactory;
import com.sellenia.factory.DefaultObjectFactoryService;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.modelservice.util.SignalStatisticsBuilder;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.topology.PositioningComponentProvider;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.tracking.ContextEventManagerFactory;
import com.sellenia.tracking.ContextTopologyResolverFactory;
import com.sellenia.tracking.ContinuousTopologyBuilderFactory;
import com.sellenia.tracking.DiscreteTopologyBuilderFactory;
import com.sellenia.tracking.EntropyImportanceFactory;
import com.sellenia.tracking.GranularityTuningFactory;
import com.sellenia.tracking.MapEventCreatorFactory;
import com.sellenia.tracking.QuantityVectorizerFactory;
import com.sellenia.tracking.RelevanceAlgorithmFactory;
import com.sellenia.tracking.SlotMatchingAlgorithmFactory;
import com.sellenia.tracking.SlotProbabilityBuilderFactory;
import com.sellenia.tracking.SlotRelevanceObjectFactory;
import com.sellenia.tracking.TopologyProviderFactory;
import com.sellenia.tracking.TrackingAlgorithmFactory;
import com.sellenia.tracking.ValueGainFunctionFactory;
import com.sellenia.tracking.VectorManipulatorFactory;
import com.sellenia.x.xp;

import java.io.InputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.Logger;

public class PositioningSystemFactory {
	
    private static Logger log =  Logger.getLogger("com.sellenia.possys");
		
    /**
     * Created once in the static block and shared by every method, so a change made through one
     * caller, such as switching setups, is seen by all.
     */
    private static final DefaultObjectFactoryService factory;
    
    static {
        factory = new DefaultObjectFactoryService();
        
        // register the sub-factories
        new LightWeightObjectFactory(factory);
        // Each instance is discarded right away, so only what its constructor does with the passed
        // service lasts. These run before loadPlugins, so a plugin sees them already in place.
        new TopologyProviderFactory(factory);
        new ContinuousTopologyBuilderFactory(factory);
        new DiscreteTopologyBuilderFactory(factory);
        new ContextTopologyResolverFactory(factory);
        new ContextEventManagerFactory(factory);
        new MapEventCreatorFactory(factory);
        new TrackingAlgorithmFactory(factory);
        new SlotMatchingAlgorithmFactory(factory);
        new SlotProbabilityBuilderFactory(factory);
        new SlotRelevanceObjectFactory(factory);
        new RelevanceAlgorithmFactory(factory);
        new QuantityVectorizerFactory(factory);
        new VectorManipulatorFactory(factory);
        new EntropyImportanceFactory(factory);
        new ValueGainFunctionFactory(factory);
        new GranularityTuningFactory(factory);

        // provide an opportunity to load additional/replacement factories  
        loadPlugins(factory);
       
        // load the configuration file, which also initializes the factory 
        try {
            String CONFIG_FILE_NAME = "positioning_system.conf";
            String filename = "/" + CONFIG_FILE_NAME;
            // The leading slash resolves the name from the classpath root rather than this class's
            // package. If the resource is absent, configure and initialize are not run here.
            InputStream in = PositioningSystemFactory.class.getResourceAsStream(filename);
            if (in != null) {
                try {
                    configure(in);
                } 
                finally {
                    // The stream is closed even if configure throws. configure catches its own
                    // exceptions, so the outer catch mainly receives failures from close.
                    in.close();
                }
            }
        } catch (Exception e) {
            log.error("Configuration of the PositioningSystem failed");
            e.printStackTrace();
        }        
    }

    /**
     * Tries three plugin classes in a fixed order, each given the shared service after the earlier
     * ones. A class that is missing or cannot be instantiated is skipped without logging. A
     * ClassCastException or an exception thrown by the plugin call is not caught, so it escapes
     * the static initializer and class loading fails.
     */
    private static void loadPlugins(DefaultObjectFactoryService factory) {
        
        try {
            Class<?> cl = Class.forName("com.sellenia.x.xq");
            if (cl!=null) {
                xp plugin = (xp) cl.newInstance();
                plugin.a(factory);
            }
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        
        try {
            Class<?> cl = Class.forName("com.sellenia.positioning.derivative.DerivativePositioningSystemFactoryPlugin");
            if (cl!=null) {
                xp plugin = (xp) cl.newInstance();
                plugin.a(factory);
            }
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        
        try {
            Class<?> cl = Class.forName("com.sellenia.positioning.system.factory.ExperimentalPositioningSystemFactoryPlugin");
            if (cl!=null) {
                xp plugin = (xp) cl.newInstance();
                plugin.a(factory);
            }
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Applies the configuration in three steps on the shared service: configure, then initialize,
     * then applyConfiguration. A second call with another stream repeats all three on the same
     * service. Any exception is logged and turned into false, and the steps already done are not
     * undone.
     */
    public static boolean configure(InputStream in) {
        try {
            DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
            Configuration configuration = builder.build(in);
            factory.configure(configuration);
            factory.initialize();
            factory.applyConfiguration(configuration);
            return true;
        } catch (Exception e) {
            log.error("Configuration of the PositioningSystem failed");
            e.printStackTrace();
            return false;
        }        
    }

    /**
     * Selects the specified setup among the available setups.
     * @param setupName the name of the predefined setup to use.
     * @return the result reported by the factory for activating the setup.
     */
    public static boolean setActiveSetup(String setupName) {
        // The boolean comes straight from the service; this method adds no check of its own.
        return factory.useSetup(setupName);
    }

    public static String getActiveSetup() {
        return factory.getActiveSetup();
    }
    
    /**
     * @return an instance of the Positioning system. This method should be used to create the default 
     * implementation of com.sellenia.positioning.system.PositioningSystem.
     */
    public static PositioningSystem createLightWeightPositioningSystem() {
        // The object is looked up under the type "PositioningSystem" and the name "lightWeight".
        // If the service returns something of another type, the cast throws ClassCastException.
        return (PositioningSystem) factory.createSubsystem("PositioningSystem", "lightWeight");
    }

    /**
     * @return a topology component provider.
     */
    public static PositioningComponentProvider createTopologyComponentProvider() {
        return (PositioningComponentProvider) factory.createSubsystem("PositioningComponentProvider", "topology");
    }
    
    /**
     * Returns the shared service itself, so a caller can change state that every other method here
     * relies on.
     */
    public static ObjectFactoryService getObjectFactoryService() {
        return factory;
    }
    
    /**
     * @return An instance of SignalStatisticsBuilder as defined in the config.
     */
    public static SignalStatisticsBuilder createSignalStatisticsBuilder() {
    	return (SignalStatisticsBuilder)factory.createObject("SignalStatisticsBuilder");
    }
    
    /**
     * @param modelService the modelservice for which we are building a ModelServiceInfo
     * @return Information about the specified ModelService.
     */
    public static ModelServiceInfo buildModelServiceInfo(ModelService modelService) {
        // Bypasses the factory service and builds a new DefaultModelServiceInfo on each call.
        return new DefaultModelServiceInfo(modelService);
    }

}
