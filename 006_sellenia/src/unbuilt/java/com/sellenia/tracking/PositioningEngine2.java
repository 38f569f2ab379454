package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.estimate.PositioningProblem;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.system.PositioningStateAnalyzer;
import com.sellenia.positioning.target.TargetObjectInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Runs positioning problems and keeps one StateTimestampTracker per target. Per-target calls take
 * that tracker plus a SelectionListener context.
 */
public interface PositioningEngine2
	{
	/**
	 * Shared constant built as a DelegatingPositioningListener with a null argument. Every user of
	 * the interface gets the same instance.
	 */
	public static final PositioningEngine2 DEFAULT_ENGINE = new DelegatingPositioningListener(
			null);

	/**
	 * Runs the listed problems against the given stores, models and geometry. Interruption is
	 * reported through InterruptedException.
	 */
	public void runProblem(PositioningDataStore positioningDataStore,
			ParticleStore particleStore, AbstractSignalAccumulator signalSource,
			ModelService modelService, SurveyModelService surveyModelService,
			EdgeProviderSource edgeProviderSource,
			MapGeometry mapGeometry, PathCostModel pathCostModel,
			List problems) throws InterruptedException;

	/**
	 * May wait on running work, hence InterruptedException.
	 */
	public void stop() throws InterruptedException;

	public void setListener(EstimatorEvent listener);

	public SelectionListener getContext();

	/** Creates a new state timestamp tracker. */
	public abstract StateTimestampTracker createTarget(
			TargetObjectInfo targetInfo);

	/** Removes a state timestamp tracker. */
	public abstract void removeTarget(StateTimestampTracker target);

	/**
	 * Creates a positioning problem for the given target.
	 * 
	 * @param target
	 *            the state timestamp tracker
	 * @param particleStore
	 *            the particle store
	 * @param signalHistory
	 *            the signal history
	 * @param context
	 *            the context
	 * @return the positioning problem
	 */
	public abstract PositioningProblem createProblem(
			StateTimestampTracker target, ScoreSource particleStore,
			ScanResults signalHistory, SelectionListener context);

	/**
	 * Creates a positioning problem for the given target and quantities.
	 * 
	 * @param target
	 *            the state timestamp tracker
	 * @param particleStore
	 *            the particle store
	 * @param signalHistory
	 *            the signal history
	 * @param quantities
	 *            the quantities to filter on
	 * @param context
	 *            the context
	 * @return the positioning problem
	 */
	public abstract PositioningProblem createProblemForQuantities(
			StateTimestampTracker target, ScoreSource particleStore,
			ScanResults signalHistory, QuantityIDSet quantities,
			SelectionListener context);

	/**
	 * Sets options for the current positioning problem.
	 * 
	 * @param options
	 *            the map containing the options
	 */
	public abstract void setOptions(HashMap options);

	/**
	 * Sets a location for the tracked target.
	 * 
	 * @param timeInMillis
	 *            timestamp of the location
	 * @param targetLocation
	 *            new location of the target
	 * @param target
	 *            the state timestamp tracker
	 * @param context
	 *            the context
	 * @return <code>true</code> if location set successfully
	 */
	public abstract boolean updateLocation(long timeInMillis,
			MapPoint targetLocation, StateTimestampTracker target,
			SelectionListener context);

	/**
	 * Sets a location with variance for the tracked target.
	 * 
	 * @param timeInMillis
	 *            timestamp of the location
	 * @param targetLocation
	 *            new location of the target
	 * @param variance
	 *            the variance of the location
	 * @param noise
	 *            the noise of the location
	 * @param target
	 *            the state timestamp tracker
	 * @param context
	 *            the context
	 * @return <code>true</code> if location set successfully
	 */
	public abstract boolean updateLocationWithVariance(long timeInMillis,
			MapPoint targetLocation, double variance, double noise,
			StateTimestampTracker target, SelectionListener context);

	/**
	 * Same as updateLocation, but takes plain x and y instead of a MapPoint.
	 */
	public boolean updateLocationXY(long timeInMillis, double x, double y,
			StateTimestampTracker target, SelectionListener context);

	/**
	 * Updates the heading of the tracked target.
	 * 
	 * @param timeInMillis
	 *            timestamp of the heading
	 * @param heading
	 *            the heading of the target
	 * @param target
	 *            the state timestamp tracker
	 * @param context
	 *            the context
	 * @return <code>true</code> if heading updated successfully
	 */
	public abstract boolean updateHeading(long timeInMillis, double heading,
			StateTimestampTracker target, SelectionListener context);

	/**
	 * Examines the tracker's state with respect to the given analyzer.
	 */
	public abstract void analyzeState(StateTimestampTracker state,
			PositioningStateAnalyzer withRespectTo, SelectionListener context);

	/**
	 * The parameter is the tracker whose activity is reported.
	 */
	public abstract boolean isActive(StateTimestampTracker context);

	/**
	 * Counts matches of the target against the given Coordinate array.
	 */
	public abstract int countMatches(StateTimestampTracker target,
			TypedMapPoint[] areas);

	/**
	 * Consumes the scans iterator, using radio map access in the given context.
	 */
	public abstract void processSamples(Iterator scans,
			RadioMapAccess radioMapService, SelectionListener context);
	}
