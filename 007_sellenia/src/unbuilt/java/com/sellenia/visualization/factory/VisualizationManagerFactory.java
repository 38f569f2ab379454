/*
 * Holds one static object factory service for the visualization subsystems. When the class loads,
 * it registers every visualization factory with the service and then configures it from the
 * visualization.conf resource at the classpath root. The static methods expose setup switching and
 * subsystem creation on that service. Static blocks run in textual order, so all factories are
 * registered before the configuration is applied. A missing resource leaves the service
 * unconfigured and logs nothing, while errors while reading the resource are logged and printed
 * without stopping class loading.
 */
package com.sellenia.visualization.factory;

import com.sellenia.factory.DefaultObjectFactoryService;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.visualization.administration.DefaultVisualizationManager;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.engine.PropagatedSignalOverlapFactory;
import com.sellenia.engine.MapAccuracyFactory;
import com.sellenia.engine.SnrFactory;
import com.sellenia.engine.TestErrorObjectFactory;
import com.sellenia.engine.TestErrorFactory;
import com.sellenia.engine.StrongestApFactory;
import com.sellenia.engine.NetworkRequirementsFactory;
import com.sellenia.engine.DiscreteTopologyVisualizerFactory;
import com.sellenia.engine.QualityAverageFactory;
import com.sellenia.engine.PropagatedSignalStrengthFactory;
import com.sellenia.engine.TestZoneErrorFactory;
import com.sellenia.engine.ZoneSimilarityFactory;
import com.sellenia.engine.FailReasonFactory;
import com.sellenia.engine.GlobalSimilarityFactory;
import com.sellenia.engine.PropagatedSurveyDataFactory;
import com.sellenia.engine.DiscreteTopologyDetailsFactory;
import com.sellenia.engine.DominantSignalOverlayFactory;
import com.sellenia.engine.InterferenceFactory;
import com.sellenia.engine.DataRateFactory;
import com.sellenia.engine.TopologyOverviewFactory;
import com.sellenia.engine.SupportedTechnologyFactory;

import java.io.InputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.Logger;

/**
 * Factory for creating <code>VisualizationManager</code>s.
 */
public class VisualizationManagerFactory {

    /**
     * Logs from this class go to the shared "com.sellenia.visualization" category.
     */
    private static Logger logger = Logger.getLogger(
            "com.sellenia.visualization");

    /*
     * The static facade has only one object factory service.
     */
    private static final DefaultObjectFactoryService objectFactoryService = new DefaultObjectFactoryService();

    /*
     * Registers the module factories with the object factory service.
     */
    static {
        // Each factory object is discarded at once, so only what its constructor does with the
        // service it receives has any effect.
        new DefaultVisualizationManager.Factory(objectFactoryService);
        new DiscreteTopologyDetailsFactory(objectFactoryService);
        new TopologyOverviewFactory(objectFactoryService);
        new DiscreteTopologyVisualizerFactory(objectFactoryService);
        new TestErrorObjectFactory(objectFactoryService);
        new TestErrorFactory(objectFactoryService);
        new PropagatedSurveyDataFactory(objectFactoryService);
        new PropagatedSignalStrengthFactory(objectFactoryService);
        new PropagatedSignalOverlapFactory(objectFactoryService);
        new MapAccuracyFactory(objectFactoryService);
        new GlobalSimilarityFactory(objectFactoryService);
        new ZoneSimilarityFactory(objectFactoryService);
        new DominantSignalOverlayFactory(objectFactoryService);
        new TestZoneErrorFactory(objectFactoryService);
        new QualityAverageFactory(objectFactoryService);
        new InterferenceFactory(objectFactoryService);
        new SnrFactory(objectFactoryService);
        new DataRateFactory(objectFactoryService);
        new StrongestApFactory(objectFactoryService);
        new NetworkRequirementsFactory(objectFactoryService);
        new FailReasonFactory(objectFactoryService);
        new SupportedTechnologyFactory(objectFactoryService);
    }

    /*
     * Setup and init the objectFactoryService.
     */
    static {
        // configure catches its own errors, so this catch only sees failures outside it, such as
        // those from closing the stream.
        try {
            InputStream in = VisualizationManagerFactory.class
                    .getResourceAsStream("/" + "visualization.conf");
            if (in != null) {
                try {
                    configure(in);
                }
                finally {
                   // Runs in every case once the stream has been opened.
                   in.close();
                }
            }
        }
        catch (Exception e) {
            logger.error("Configuration of the PositioningSystem failed");
            e.printStackTrace();
        }

    }

    /**
     * Builds an Avalon configuration from the stream, then configures, initializes and applies it
     * on the shared service, in that order. Any exception at any step is logged and printed and
     * returns false, but the steps already done stay in effect. A true result means all three
     * steps ran.
     */
    public static boolean configure(InputStream in) {
        boolean result=true;
        try {
            //read the configuration
            Configuration configuration = new DefaultConfigurationBuilder().build(in);
            //configure
            objectFactoryService.configure(configuration);

            //initialize
            objectFactoryService.initialize();

            //apply
            objectFactoryService.applyConfiguration(configuration);

        }
        catch(Exception e) {
            logger.error("Configuration of the VisualizationManager failed");
            e.printStackTrace();
            result=false;
        }
        return result;
    }


    /**
     * Changes the shared service, so the switch affects every later createVisualizationManager
     * call.
     */
    public static boolean setActiveSetup(String setup) {
                                            
        return objectFactoryService.useSetup(setup);

    }

    public static String getActiveSetup() {
        return objectFactoryService.getActiveSetup();
    }

    /**
     * Convenience method for the most common scenario where the
     * VisualizationManager uses components from the same object factory.
     */
    public static VisualizationManager createVisualizationManager() {

        // Looks the subsystem up by the fixed name VisualizationManager. The cast throws
        // ClassCastException if that name yields any other type.
        return (VisualizationManager) objectFactoryService.createSubsystem("VisualizationManager");



    }


    /**
     * Exposes the single shared instance, so any caller that configures it changes it for the
     * whole class.
     */
    public static ObjectFactoryService getObjectFactoryService() {
        return  objectFactoryService;
    }


}
