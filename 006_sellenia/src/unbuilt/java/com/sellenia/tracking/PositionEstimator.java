/*
 * Turns a target's tracker state into position hypotheses. start stores the store's network, the
 * context and an optional quality threshold, and initializes each sample sink; getState builds the
 * estimator state that estimatePositions later receives. estimatePositions collects hypotheses
 * from the context's leading non-empty sensor snapshots, flags which meet the quality
 * requirements, and may drop the rest. start has to run first, since getState and
 * estimatePositions read the context, tracker state and network it sets.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.RequirementService;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.estimate.PositionEstimateType;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Estimates position hypotheses from the tracker entries of a target and flags those meeting the quality requirements
 */
public class PositionEstimator implements PositionEstimator2 {
	
	SampleSink[] sources;
	ParticleStore context;
	int searchDepth=15;
	private double qualityThreshold=Double.NaN;
	private ProbabilityFunction requirementRegistry;
	private boolean useQualityThreshold=true;
	private boolean filterByQuality=false;
	private PropagationTable trackerState;
	private MapPointLookup modelInfo;
	private EstimatorSettings model;

	public PositionEstimator(EstimatorSettings desc, SampleSink[] sources) {
		super();
		this.model=desc;
		this.sources=sources;
	}
	
	public void start(PositioningDataStore store, ParticleStore context, RequirementService qualityService) {
		this.context=context;
		trackerState=new PropagationTable(store);
		modelInfo = store.getNetwork();
		if (qualityService!=null){
			// The service's quality is scaled by 100, e.g. 0.8 becomes 80, which is then compared
			// with each hypothesis quality level; a NaN quality keeps the threshold off.
			qualityThreshold=Double.isNaN(qualityService.getQuality())?Double.NaN:100*qualityService.getQuality();
		}
		for (int i=0;i<sources.length;i++) {
			sources[i].initialize(store,context);
		}
	}

	public void setRequirementRegistry(ProbabilityFunction requirementRegistry) {
		this.requirementRegistry = requirementRegistry;
	}

	public void setUseQualityThreshold(boolean useQualityThreshold) {
		this.useQualityThreshold = useQualityThreshold;
	}
	
	public void setFilterByQuality(boolean filterByQuality) {
		this.filterByQuality = filterByQuality;
	}
	
	public void setConfig(HashMap settings) {
	}

	public PositioningSnapshotHolder getState() {
		return new HypothesisEstimator(model,context.getSize(),trackerState, modelInfo);
	}
	
	public PositionHypothesis[] estimatePositions(StateTimestampTracker trackingInfo, SelectionListener aux, PositionEstimateParameters request, PositioningSnapshotHolder state) {
		HypothesisEstimator estimator=(HypothesisEstimator)state;
		TrackingHistoryState historyState=(TrackingHistoryState)trackingInfo;
		ParticleBucket bucket=(ParticleBucket)aux;
		TimeSeries tracker=historyState.getTracker();
		PositioningContext ctx=bucket.getOwner();
		// A target without a tracker yields null rather than an empty array.
		if (tracker==null) {
			return null; // the target has no tracker yet
		}
		QualityRequirement g = null;
		if (request!=null)
		{
		 // With no request or no requirement ID, g stays null and only the numeric threshold can
		 // set flags; a non-null ID needs setRequirementRegistry to have been called first.
		 if (request.getQualityRequirementSpecificationID()!=null)
		 {
		 	g = requirementRegistry.getRequirement(request.getQualityRequirementSpecificationID()); 
		 }
		}
		
		ParticleBin[] active=tracker.entries;
		// The pending list belongs to the shared estimator state and is cleared so that hypotheses
		// from an earlier call are not returned again.
		estimator.pendingList.clear();
		for (int i=0;i<ctx.sensors.length;i++) {
			Snapshot s=ctx.getSensor(i);
			// The scan stops at the first empty snapshot, so later sensors are skipped even if
			// they hold data.
			if (s.isEmpty()) break;
			collectHypotheses(active,s,estimator,request==null?PositionEstimateType.UNSPECIFIED_ESTIMATE:request.getEstimateType(),historyState,estimator.pendingList);
		}

		int positionCount = 0;
		for (int i = 0; i < estimator.pendingList.size(); i++) {
			PositionHypothesis result = (PositionHypothesis)estimator.pendingList.get(i);
			
			// The numeric threshold takes precedence over the requirement object; when neither
			// applies, each hypothesis keeps the flag the estimator gave it.
			if (useQualityThreshold && !Double.isNaN(qualityThreshold))
			{
				result.setMeetsQualityRequirements(result.getQualityLevel() >= qualityThreshold);				
			}
			else if (g != null)
			{
				result.setMeetsQualityRequirements(g.isSatisfied(result));
			}
			if (result.meetsQualityRequirements()) {
				positionCount++;
			}
		}
		
		// Filtering applies only when at least one hypothesis qualifies: with 3 pending and 1
		// passing, that 1 is returned, but with 0 passing all 3 are returned.
		if (filterByQuality && positionCount > 0) {
			PositionHypothesis[] result = new PositionHypothesis[positionCount];
			int pos = 0;
			for (int i = 0; i < estimator.pendingList.size(); i++) {
				PositionHypothesis entry = (PositionHypothesis)estimator.pendingList.get(i);
				if (entry.meetsQualityRequirements()) {
					result[pos++] = entry;
				}
			}
			return result;
		}
		return (PositionHypothesis[])estimator.pendingList.toArray(new PositionHypothesis[estimator.pendingList.size()]);
	}	
	
	/**
	 * Resets the estimator, lets every sink feed the snapshot's grid into it, then has it estimate
	 * at the snapshot's timestamp, appending hypotheses to pending and returning its int result.
	 */
	public int collectHypotheses(ParticleBin[] active, Snapshot snapshot, HypothesisEstimator estimator, PositionEstimateType type, TrackingHistoryState historyState, ArrayList pending) {
		estimator.reset();

		for (int i=0;i<sources.length;i++) {
			sources[i].accept(snapshot.getGrid(), estimator);
		}

		return estimator.estimate(snapshot.getTimestamp(),type,context,pending,requirementRegistry);
	}
}
