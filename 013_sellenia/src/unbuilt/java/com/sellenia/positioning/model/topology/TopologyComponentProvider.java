/*
 * Builds the positioning components derived from a model service and registers them by name.
 * setObjectFactory must run first, because initialize uses the two builders it creates. initialize
 * then builds, in order, the continuous positioning data store, a survey model registry, the
 * discrete topology from both, a navigator over that topology and a quantity service, and times
 * each step in debug logs. getModule reads the results from a string-keyed map.
 */
package com.sellenia.positioning.model.topology;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.math.radio.newtools.NextGenerationRadioChannelInfoProvider;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.tracking.ContinuousTopologyBuilder;
import com.sellenia.tracking.PositioningDataStore;
import com.sellenia.tracking.SurveyModelRegistry;
import com.sellenia.x.tH;
import com.sellenia.x.tI;
import com.sellenia.x.vg;
import com.sellenia.x.wU;
import com.sellenia.x.xu;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TopologyComponentProvider implements PositioningComponentProvider {
    
    private static Logger logger = Logger.getLogger("com.sellenia.tcp");
    private xu componentHelper = new xu();
    /**
     * Filled only by initialize, under the keys PositioningModel, DiscreteTopology,
     * ModelServiceInfo, TopologyNavigator, QuantityService and, when available,
     * CoordinateSystemManager.
     */
    private HashMap<String, Object> modules = new HashMap<String, Object>();
    private ContinuousTopologyBuilder continuousTopologyBuilder;
    private tI discreteTopologyBuilder;
    
	public void setObjectFactory(ObjectFactoryService anObjectFactoryService) {
        continuousTopologyBuilder = (ContinuousTopologyBuilder)anObjectFactoryService.createObject("ContinuousTopologyBuilder");
        discreteTopologyBuilder = (tI)anObjectFactoryService.createObject("DiscreteTopologyBuilder");
	}

	@Override
	public void initialize(final ModelService aModelService) throws InterruptedException {

        // TODO: make a proper factory?
        final DefaultModelServiceInfo msi = new DefaultModelServiceInfo(aModelService);

        logger.debug("Creating continuous topology...");
        long start = System.currentTimeMillis();
        // Without a prior setObjectFactory call, both builder fields are null and this line throws
        // NullPointerException.
        PositioningDataStore pm = continuousTopologyBuilder.buildModel(aModelService);
        SurveyModelRegistry continuousTopologyHelper = new SurveyModelRegistry();
        continuousTopologyHelper.initialize(aModelService);
        long end = System.currentTimeMillis();
        logger.debug("Continuous topology READY! ("+ (end - start) + " ms)");

        logger.debug("Initializing topology...");
        start = System.currentTimeMillis();
        // The discrete topology takes both the continuous data store and the initialized registry,
        // so it must follow them.
        tH topology = discreteTopologyBuilder.a(pm, aModelService, continuousTopologyHelper);

        end = System.currentTimeMillis();
        logger.debug("Topology READY! ("+ (end - start) + " ms)");

        logger.debug("Creating topology navigator...");
        start = System.currentTimeMillis();
        vg topologyNavigator = new vg(topology);
        end = System.currentTimeMillis();
        logger.debug("Topology navigator READY! ("+ (end - start) + " ms)");

        logger.debug("Creating quantity service...");
        start = System.currentTimeMillis();
        wU quantityServiceBuilder = new wU();
        // The builder first receives the model service and
        // NextGenerationRadioChannelInfoProvider.NULL; the following call returns the
        // QuantityService.
        quantityServiceBuilder.a(aModelService, NextGenerationRadioChannelInfoProvider.NULL);
        QuantityService qs = quantityServiceBuilder.a();
        end = System.currentTimeMillis();
        logger.debug("Quantity service READY! ("+ (end - start) + " ms)");

        // TODO: better way to get the coordinate system manager?
        if (aModelService instanceof FloorBasedModelService) {
        	CoordinateSystemManager cm = ((FloorBasedModelService)aModelService).getCoordinateSystemManager();
        	// Only a floor-based model service with a non-null manager registers
        	// CoordinateSystemManager, so getModule can return null for that key.
        	if (cm != null) {
        		modules.put("CoordinateSystemManager", cm);
        	}
        }
        
        // A second initialize call overwrites these entries but leaves a CoordinateSystemManager
        // from an earlier call in place.
        modules.put("PositioningModel", pm);
        modules.put("DiscreteTopology", topology);
        modules.put("ModelServiceInfo", msi);
        modules.put("TopologyNavigator", topologyNavigator);
        modules.put("QuantityService", qs);
	}

	@Override
	public Object getModule(String aModuleName) {
		// Returns null for unknown names, or for any name before initialize has run.
		return modules.get(aModuleName);
	}

}
