package com.sellenia.visualization.factory;

import com.sellenia.factory.DefaultObjectFactoryService;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.administration.VisualizationManager;
import com.sellenia.standin.VisualizationEngineStandIn;
import com.sellenia.x.Hy;

import java.io.InputStream;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.Logger;

/**
 * Static holder for one shared factory service. Every create call and every setup switch in this
 * class goes through it.
 */
public class VisualizationManagerFactory {
	private static Logger log = Logger.getLogger("com.sellenia.visualization");

	private final static DefaultObjectFactoryService factoryService = new DefaultObjectFactoryService();

	static {
		// The instances are discarded. Only what their constructors do with factoryService
		// matters, and they run before the configuration below is applied. The engine's registrars
		// are in no part: a stand-in registers the "engine" VisualizationManager.
		new VisualizationEngineStandIn.Factory(factoryService);

		// Load in the configuration file
		try {
			// The leading slash resolves the name from the classpath root, not this package. If
			// the resource is absent, configuration is skipped without any log entry.
			InputStream is = VisualizationManagerFactory.class
					.getResourceAsStream("/"
							+ "visualization.conf");
			if (is != null) {
				try {
					VisualizationManagerFactory.configure(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception ex) {
			// Failures are logged and swallowed, so class initialisation still completes with an
			// unconfigured service.
			log.error("Configuration of the PositioningSystem failed");
			ex.printStackTrace();
		}
	}

	/**
	 * Configure the VisualizationManager
	 */
	public static boolean configure(InputStream inputStream) {
		try {
			Configuration configuration = (new DefaultConfigurationBuilder())
					.build(inputStream);
			// Order is kept: configure, then initialize, then applyConfiguration, all on the same
			// parsed tree. Any parse or setup failure returns false instead of throwing.
			factoryService.configure(configuration);
			factoryService.initialize();
			factoryService.applyConfiguration(configuration);
			return true;
		} catch (Exception ex) {
			log.error("Configuration of the VisualizationManager failed");
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Instructs the VisualizationManager to use the given setup
	 */
	public static boolean setActiveSetup(String id) {
		return factoryService.useSetup(id);
	}

	/**
	 * @return the active setup id
	 */
	public static String getActiveSetup() {
		return factoryService.getActiveSetup();
	}

	/**
	 * Creates new VisualizationManager.
	 * @param setup Specifies the VisualizationManager setup id.
	 */
	public static VisualizationManager createVisualizationManager(String setup) {
		// The cast fails with ClassCastException if the subsystem is not a VisualizationManager.
		return (VisualizationManager) factoryService.createSubsystem(
				"VisualizationManager", setup);
	}
	
	/**
	 * Creates new RadioCoveragePerimeterEstimator.
	 */
	public static RadioCoveragePerimeterEstimator createRadioCoveragePerimeterEstimator() {
		// Returns a new instance on every call. It is not taken from the factory service, so
		// configuration and the active setup do not affect it.
		return new Hy();
	}
	
	/**
	 * Returns the object factory service of the VisualizationManager
	 * @return The object factory service of the VisualizationManager
	 */
	public static ObjectFactoryService getObjectFactoryService() {
		return factoryService;
	}

}
