package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityMeasurement;
import com.sellenia.positioning.quantity.QuantityMeasurements;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.target.TargetObjectInfo;
import com.sellenia.util.text.TextUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A model handler that buffers the location-dependent signal measurements of each target and builds
 * signal vectors for the pending position requests.
 */
public class SignalVectorizer implements PositionTracker {
	private Map profileMap;
	QuantityService quantityService;
	int vectorLength = 0;
	private static final EstimatorConfig defaultProfile = new EstimatorConfig();
	private static final Logger log=Logger.getLogger("com.sellenia.possys.vectorizer");
																
	/**
	 * @param profileMap Map of movement profile IDs to vector configurations
	 */
	public SignalVectorizer(Map profileMap) {
		this.profileMap=profileMap;
	}

	/** @see com.sellenia.tracking.PositionTracker#initialize(QuantityService, RadioEnvironment) */
	public void initialize(QuantityService quantityService, RadioEnvironment ctx) {
		this.quantityService=quantityService;	
		// Reset first so a repeated initialize with a smaller store does not keep the old maximum;
		// the result is the longest quantity ID list over all store entries.
		vectorLength=0;
		for (int i=0;i<ctx.getModel().getSize();i++) {
			vectorLength=Math.max(ctx.getQuantityIds(i).length,vectorLength); 
		}
	}
	
	/** @see com.sellenia.tracking.PositionTracker#updateTarget(TargetEstimate, java.util.Iterator, java.util.Iterator, SampleHistory, PositioningProblemProvider) */
	public void updateTarget(TargetEstimate target, Iterator measurements, Iterator requestsOfInterest, SampleHistory sr, PositioningProblemProvider state) {
		PositioningSolverState pstate=(PositioningSolverState)state;
		LoggableSource dest=(LoggableSource)target;

		
		// The solver state is reused across calls, so it is reset before any vector is built.
		pstate.reset();
		QuantityMeasurements qms=null;
		QuantityMeasurement qm=null;
		long timeOfInterest=0;
		/*
		 * First, update all quantitys measurements
		 */
		MeasurementSource pc=null;
		int measurementCount=0;
		// Cleared so the marker holds only the marks of this call's measurement sources.
		pstate.visitedMarker.clear();
		while (measurements.hasNext()) {
			pc=(MeasurementSource)measurements.next();
			qms=pc.getMeasurements();
			// Overwritten for each source, so only the last source's count reaches the vectors.
			measurementCount=pc.getCount();
			pstate.visitedMarker.setMarks(pc.getMarker());
			for (int x=0;x<qms.getMeasurementCount();x++) {
				qm=qms.getMeasurement(x);
				QuantityID qid=qm.getQuantityID();
				// Quantities that are not location dependent are neither buffered nor written to
				// debug output.
				if (!quantityService.isLocationDependent(qid))
				{					
					// the quantity is not used for fingerprint positioning
					continue;
				}

				int id=qid.getIdNumber();
				dest.buffer.add(qms.getTime(), id, (float)qm.getQuantityValue());
				if (log.isDebugEnabled()) log.debug("Signal for "+dest.key+": qid="+id+" mac="+quantityService.getQuantityName(id)+" sig="+qm.getQuantityValue()+" time="+qms.getTime());
				if (dest.source.debugOutput!=null) {
					dest.source.debugOutput.getOutput(TextUtil.makeValidFilename(quantityService.getQuantityName(id).replaceAll(":", "-")+"_"+dest.key)).println(qms.getTime()+"\t"+qm.getQuantityValue());
				}
			}
		}
		
		/*
		 * Next, check whether any requests are pending
		 */	
		boolean anyRequests=false;
		PositionEstimateParameters ea=null;
		while (requestsOfInterest.hasNext()) {
			ea=(PositionEstimateParameters)requestsOfInterest.next();
			timeOfInterest=ea.getTimeOfInterest();
			
			// negative values are replaced by a time derived from the buffer
			if (timeOfInterest<0) {
				// An empty buffer ends the whole call here, so later requests get no vector and the
				// buffer is not reset.
				if (dest.buffer.isEmpty()) {				
					return;
				} else {
					// The default offset is added to the newest buffered time, e.g. 5000 + 200
					// gives 5200.
					timeOfInterest=dest.buffer.getLatestTime()+dest.source.defaultTimeOfInterest;
					if (timeOfInterest<0) {
						// there is a request, but we cant give any estimate at the moment
						return;
					}
				}
			}
			
			pstate.estimator.accumulate(dest.buffer,timeOfInterest,dest.source.settings,dest.source.weightFunction);
			Marker marker=pstate.estimator.getMarks();
			int vecLen=marker.getMarkedCount();
			// A request whose estimate marks fewer than minSignalCount quantities gives no vector
			// and does not count toward the buffer reset.
			if (vecLen<dest.source.minSignalCount)
			{
				continue;
			}
			anyRequests=true;
			
			
			ScoreLookup vector=pstate.insertSorted(quantityService.getLocationDependentQuantityCount(),timeOfInterest);
			vector.setCount(measurementCount);
			vector.setMarks(pstate.visitedMarker);
			
			// put the value for each quantityID marked by the estimator into the vector

			for (int i=0;i<marker.getMarkedCount();i++) {
				int quantityID=marker.getMarked(i);
				RunningWeightedStats stats=pstate.estimator.getHistogram(quantityID);
				// The estimator's weight is capped at 1.
				double weight=Math.min(1.0,pstate.estimator.getWeight(quantityID));
				double mean=stats.mean();
				if (quantityService.getInfraredQuantitySupport().isInfraredQuantity(quantityID))
				{
					// Infrared quantities get full weight, but the check below can still lower it
					// to 0.5.
					weight=1;
				}
				if (!Double.isNaN(mean)) {
					// A quantity marked by the estimator but not seen in this call's sources gets
					// half weight.
					if (!pstate.visitedMarker.hasMark(quantityID)) weight=0.5;
					vector.storeValue(quantityID,mean,weight);
				} else {
					// A NaN mean leaves the quantity out of the vector.
					if (log.isDebugEnabled()) log.debug("TimeSeries of Q"+quantityID+" gave NaN");
				}
			}
			
			if (log.isDebugEnabled()) {
				log.debug("Vector created for target "+dest.key+", timeOfInterest="+timeOfInterest+" ("+(new Date(timeOfInterest))+")");
				log.debug(vector);
			}
		}
		
		// Samples are kept for the next call unless a vector was built or resetAfterRequest is
		// set.
		if (anyRequests||dest.source.resetAfterRequest) dest.buffer.reset();
	}
	
	/** @see com.sellenia.tracking.PositionTracker#getSnapshot() */
	public PositioningProblemProvider getSnapshot() {
		return new PositioningSolverState(this);
	}

	/** Creates a target using the vector configuration of its movement profile, or the default one.
	 * @see com.sellenia.tracking.PositionTracker#createTarget(com.sellenia.positioning.target.TargetObjectInfo) */
	public TargetEstimate createTarget(TargetObjectInfo settings) {
		// A null profile map or an unknown movement profile falls back to the shared default
		// configuration.
		EstimatorConfig config=(profileMap==null)?null:(EstimatorConfig)profileMap.get(settings.getMovementProfile());
		if (config==null) config=defaultProfile;
		return new LoggableSource(this,config,settings.getTargetObjectID());
	}

	/** @see com.sellenia.tracking.PositionTracker#loadSettings(java.util.HashMap) */
	public void loadSettings(HashMap settings) {
	}
}
