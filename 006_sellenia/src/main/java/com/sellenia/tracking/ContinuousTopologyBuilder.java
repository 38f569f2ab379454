/*
 * Assembles the positioning model: a TopologyBuilder turns the model service into a data set, and
 * its beacon, zone, antenna and range maps set up a topology solver and a rail location resolver.
 * A SurveyDataModel built from the map values is then wired to the data set's point lookup and to
 * both solvers. The five search and belief fields start from Defaults and are only reported as
 * strings by getParameterSet; buildModel does not read them.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Builds the survey data model together with its topology and signal solvers from the model service
 */
public class ContinuousTopologyBuilder implements ModelBuilder {
	
	private boolean alwaysBruteForceSearch=Defaults.strictMode;
	private int heuristicSearchDepth=Defaults.minSamplesPerSlot;
	private double minAcceptanceDistance=Defaults.smoothingFactor;
	private double fullBeliefDistance=Defaults.lowerBound;
	public static Logger logger = Logger.getLogger("com.sellenia.positioning.builder");
	
	boolean verbose=Defaults.verbose;
	boolean trace=Defaults.trace;
	boolean debugOutput=Defaults.debugOutput;
	boolean legacyMode=Defaults.legacyMode;
	boolean checkInvariants=Defaults.checkInvariants;
	private float beliefThreshold=Defaults.learningRate;
	
	public PositioningDataStore buildModel(ModelService modelService) {
		TopologyBuilder builder=new TopologyBuilder();
		// The one model service is passed for both build arguments.
		PositioningDataSet data=builder.build(modelService,modelService);
		
		HashMap beaconMap=data.getBeaconMap();
		HashMap antennaMap=data.getAntennaMap();
		HashMap zoneMap=data.getZoneMap();	
		HashMap floorMap=data.getFloorMap();
		HashMap rangeMap=data.getRangeMap();
		data.getSignalMap();
		
		MapPointLookup rtree=data.getModel();

		TopologySolver topologySolver=new TopologySolver();
		RailLocationResolver signalSolver=new RailLocationResolver();
		topologySolver.setMapData(beaconMap,zoneMap);
		// The resolver's segment index covers beacons and antennas; the range map then supplies
		// its local-to-global id mapping.
		signalSolver.indexSegments(beaconMap,antennaMap);
		signalSolver.setLocalToGlobalIds(rangeMap);
		// Only the map values are handed over, so the survey model gets the objects without their
		// keys.
		SurveyDataModel surveyDataModel=new SurveyDataModel(beaconMap.values(),antennaMap.values(),zoneMap.values(),floorMap.values());
		surveyDataModel.setZoneLocator(rtree);
		surveyDataModel.setSignalModel(signalSolver);
		surveyDataModel.setSurveyDescriptor(topologySolver);

		return surveyDataModel;
	}

	public String getModuleName() {
		return "ContinuousTopologyBuilder";
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getModuleVersion() {
		return "FastPositioningModelBuilder v1.0";
	}
	
	public Map getParameterSet() {
		Map parameterMap = new HashMap();
		// The boolean becomes the text true or false, and the numbers use Java's default string
		// form, e.g. a depth of 3 reads 3.
		parameterMap.put("alwaysBruteForceSearch", ""+(alwaysBruteForceSearch?"true":"false"));
		parameterMap.put("heuristicSearchDepth", ""+heuristicSearchDepth);
		parameterMap.put("beliefThreshold", ""+beliefThreshold);
		parameterMap.put("minAcceptanceDistance", ""+minAcceptanceDistance);
		parameterMap.put("fullBeliefDistance", ""+fullBeliefDistance);
		return parameterMap;
	}		
}
