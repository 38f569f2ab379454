/*
 * Base for map visualizations that turn per-point signal values into lists of areas, one list per
 * signal range. applyModules either loads a precomputed registry or looks up the positioning
 * system, topology, slot models and three OverlapCalculators from the module map. Each area getter
 * returns emptyAreas until the module is initialized. Otherwise it serves precomputed results, or
 * it calls ensureComputed and hands the shared areaCache to the details, overview or context
 * calculator. ensureComputed fills a map's values once through the subclass's computeAreas and
 * records the map in cachedSlots. Switch and quantity updates call invalidateCache, so the next
 * getter recomputes.
 */
package com.sellenia.engine;

import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.rssinormalization.conversion.IdentityConversionFunction;
import com.sellenia.visualization.ActiveQuantitiesListener;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.ModuleBasedVisualization;
import com.sellenia.visualization.NullVisualizationProgress;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.SwitchListener;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.VisualizationProgress;
import com.sellenia.visualization.VisualizationProgressListener;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.VisualizationVariables.ExtrapolationMode;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**	Base class for data visualization modules.
 */
public abstract class AbstractDataVisualization
	implements ModuleBasedVisualization, SwitchListener
{
	/**
	 * Picks which entry of slotModels createParameters passes on as the radio set; changed only
	 * through the extrapolationMode switch.
	 */
	VisualizationVariables.ExtrapolationMode extrapolationMode
	    = VisualizationVariables.DEFAULT_EXTRAPOLATION_MODE;

	/** Slot models for each extrapolation mode; primary containers
	    for signal data. */
	private SlotDataModel[] slotModels;
	/**
	 * The same three models are stored in slotModels under the RAW, HYBRID and PROPAGATION
	 * ordinals, with HYBRID mapped to the smoothed model.
	 */
	private SlotDataModel rawSlotModel;
	private SlotDataModel propagatedSlotModel;
	private SlotDataModel smoothedSlotModel;

    protected static VisualizationProgress progress = new NullVisualizationProgress();

    /* session variables */

    private PlanningStep detailsVisualizer;
    private PlanningStep overviewVisualizer;
	private PlanningStep contextVisualizer;

	/**
	 * A single value store sized to the topology's total point count, written by subclasses under
	 * each point's object id, so the values of several maps can sit in it together.
	 */
	private SignalValues areaCache;
	/**
	 * Map indexes, boxed as Long, whose values are already in areaCache; ensureComputed skips
	 * these.
	 */
	private HashSet cachedSlots = new HashSet();

	/**
	 * Taken from the reports of the three visualizer modules; all three read the same areaCache
	 * and differ only in calculator and settings.
	 */
	protected OverlapCalculator detailsAreas;
	protected OverlapCalculator overviewAreas;
	protected OverlapCalculator contextAreas;
    
    protected Range[] ranges;
    protected InterestRegion interestRegion;  

	protected RenderConfig topology;
	protected ModelContext positioningModel;

	/**
	 * One empty list per range, returned while uninitialized; stays null until setRanges runs in
	 * non-precomputed mode.
	 */
	protected List[] emptyAreas;

	/**
	 * Gates every area getter; set by applyModules and cleared when no ready positioning system is
	 * found.
	 */
	protected boolean initialized = false;
	private final String name;
	protected SignalSourceIndex slotResolver;

	/**
	 * Reset before each new map computation; subclasses report per-point progress through it.
	 */
	protected VisualizationProgressTracker progressHelper = new VisualizationProgressTracker(this);

	/** Object responsible for logging events during runtime.
	 */
	public Logger logger = Logger.getLogger("com.sellenia.positioning.visualization");

    /* Model cache for visualization */
    public PositioningModelRegistry cache = new PositioningModelRegistry();
	protected ConfigurableBase config;

    protected TaskMonitor taskMonitor = new TaskMonitor();
    /**
     * Subclasses pass this object to taskMonitor as the identity of the task they start.
     */
    protected Object taskLock = new Object();

	protected SignalMetrics networkCalculator = null;

	/**
	 * Only the live, non-precomputed path sets this true, and ensureComputed does nothing while it
	 * is false.
	 */
	protected boolean ready = false;
	/**
	 * Filled by applyPositioningSystemIndependentModules; switchValueUpdated reads from it, so
	 * that call must come before any switch update.
	 */
	protected HashMap switchVariables;
	TreeSet sortedSet = new TreeSet();

	/** WLAN bands of the adapter
	 */
	protected Set wlanBands = new TreeSet();

	private MapIdTable mapIdTable;
	protected QuantityIDSet activeQuantities;
	
	/**
	 * Passed only to the overview calculator in smoothedAreasBetween.
	 */
	private boolean smoothed;

	/** Current signal conversion function.
	 */
	protected ConversionFunction conversionFunction;

	protected QuantityService quantityService;
	protected RangeClassifier rangeResolver;
	protected QuantityIdManager quantityIdManager;
    protected DataRateSettings dataRateSettings;

	/**
	 * Constructor for AbstractDataVisualization
	 */
	protected AbstractDataVisualization(
			String name, ConfigurableBase config, boolean smoothed)
    {
        this.name = name;
		this.config = config;
		this.smoothed = smoothed;
		
		if(config.precomputed)
			cache = new PositioningModelRegistry();
	}

	/** Default parameter settings for signal model */
	protected EstimationSettings createParameters()
	{
		// Reads quantityService, quantityIdManager and the slot models, so applyModules must have
		// taken the live path first; the radio set follows the current extrapolation mode.
		final EstimationSettings settings = new EstimationSettings();
		settings.setIdentifiers(wlanBands);
		settings.setWlanSupport(quantityService.getWlanSupport());
		settings.setQuantityIds(quantityIdManager.getSelectedAccessPoints());
		settings.setRadioSet(currentSlotModel());
		settings.setSamplingModel(positioningModel);
		settings.setQuantityIdManager(quantityIdManager);
		return settings;
	}

	/** Set active quantities for later calculations */
	public ActiveQuantitiesListener getActiveQuantitiesListener()
	{
	    // The module is its own quantities listener, so updates arrive at activeQuantitiesUpdated.
	    return this;
	}
	
	public void activeQuantitiesUpdated(QuantityIDSet aq)
	{
	    activeQuantities = aq;

		// A new quantity set changes every computed value, so every cached map is dropped, not
		// just the current one.
		invalidateCache();
	}

	public void beUninitialized() {
		initialized = false;
	}
	
	public void beInitialized() {
		initialized = true;
	}

	public void interestRegionUpdated(InterestRegion regionOfInterest) {
        setInterestRegion(regionOfInterest);
    }

	/**	Determines if given signal value e.g. average RSSI and StandardDeviation of RSSI are invalid
	 *  and that should not be displayed.
	 *  @param value signal value to be inspected.
	 *  @return true if given signal value is invalid.
	 */
	public boolean isInvalid(double value)
	{
		// Both NaN and either infinity count as invalid; for example 0.0/0.0 gives NaN and 1.0/0.0
		// gives positive infinity.
		return Double.isNaN(value) || Double.isInfinite(value);
	}

	/**	Returns name of this module.
	 * 	@return name of visualization module.
	 */
	public String getName() {
		return name;
	}

	/* applies analysis modules
	 *  @param modules map of analysis modules which are available
	 */
	public void applyPositioningSystemIndependentModules(Map modules) {
		switchVariables = (HashMap) modules.get("visualizationSwitchVariables");
	}

	public void applyModules(Map modules)
    {
        // In precomputed mode none of the live modules are looked up and ready is left unchanged;
        // only the registry is filled.
        if(config.precomputed)
        	cache.load(modules);
		else {
			PositioningSystem positioningSystem = (PositioningSystem) modules.get("positioningSystem");

			/* Without a ready positioning system nothing can be computed. */
			if(positioningSystem == null || !positioningSystem.isReady()) {
				ready = false;
				beUninitialized();
				return;
			}

			ready = true;

			quantityService = (QuantityService)
			    positioningSystem.getModule("QuantityService");

			topology = (RenderConfig)
			    positioningSystem.getModule("DiscreteTopology");
			positioningModel = (ModelContext)
			    positioningSystem.getModule(
				"PositioningModel");
			slotResolver = new SignalSourceIndex(positioningModel);
			// A fresh store sized to the new topology replaces the old values; cachedSlots is
			// cleared further down, so no map counts as computed.
			areaCache = new SignalValues(topology.getTotalPointCount());

            detailsVisualizer = (PlanningStep) modules.get(
			    "DiscreteTopologyVisualizer/Details");
            overviewVisualizer = (PlanningStep) modules.get(
			    "DiscreteTopologyVisualizer/Overview");
			contextVisualizer = (PlanningStep) modules.get(
			    "DiscreteTopologyVisualizer/Context");

			detailsAreas = detailsVisualizer.getReport();
			overviewAreas = overviewVisualizer.getReport();
			contextAreas = contextVisualizer.getReport();

			// Every calculator receives the whole module map for its own settings.
			detailsAreas.setParameters(modules);
			overviewAreas.setParameters(modules);
			contextAreas.setParameters(modules);

			mapIdTable = (MapIdTable) modules.get("mapIdLookupTable");
			rawSlotModel =
				(SlotDataModel) modules.get("SlotQuantityDataModel");
			/* Get data models from context. */
			smoothedSlotModel =
				(SlotDataModel) modules.get("SlotQuantityDataModel/Smoothed");
			propagatedSlotModel =	(SlotDataModel)
				modules.get("SlotQuantityDataModel/Propagated");

			// slotModelFor and currentSlotModel index this array by the same mode ordinals used
			// when filling it.
			slotModels = new SlotDataModel[3];

			rangeResolver = (RangeClassifier)
			    modules.get("defaultRangeResolver");

			slotModels[ExtrapolationMode.RAW.ordinal()] = rawSlotModel;
			slotModels[ExtrapolationMode.HYBRID.ordinal()] = smoothedSlotModel;
			slotModels[ExtrapolationMode.PROPAGATION.ordinal()] = propagatedSlotModel;

			networkCalculator = (SignalMetrics)
			    modules.get("networkQuantityCalculator");

			quantityIdManager = (QuantityIdManager)
			    modules.get("quantityIdManager");

			// Clearing here matches the new empty areaCache, so ensureComputed recomputes each map
			// on first request.
			cachedSlots.clear();
		}
		beInitialized();
	}

	protected SlotDataModel slotModelFor(ExtrapolationMode mode) {
		return slotModels[mode.ordinal()];
	}

	protected SlotDataModel currentSlotModel() {
		return slotModels[extrapolationMode.ordinal()];
	}

	/**	Set interestRegion <b>inside</b> this algorithm. Its map is used by the
	 *	area getters that take no map index.
	 *	@param interestRegion new interest region to be set inside this algorithm.
	 */
	protected void setInterestRegion(InterestRegion interestRegion)
	{
		this.interestRegion = interestRegion;
	}

	/** Reads the changed switch value from the switch variables.
     *  @see SwitchListener#switchValueUpdated(String, VisualizationContentChangedListener).
	 */
	public void switchValueUpdated(String switchIdentifier, VisualizationContentChangedListener visualizationListener)
	{
		if (switchIdentifier.equals("extrapolationMode"))
		{
			ExtrapolationMode newValue =
			    (ExtrapolationMode) switchVariables.get("extrapolationMode");
			// Only a change of ordinal counts; setting the same mode again neither clears the
			// cache nor notifies the listener.
			if (extrapolationMode == null ||
			    extrapolationMode.ordinal() != newValue.ordinal())
			{
				extrapolationMode = newValue;
				invalidateCache();
				if (visualizationListener != null) {
					visualizationListener.visualizationContentChanged(this);
				}
			}
		}
		else if (switchIdentifier.equals("conversionFunction"))
		{
			ConversionFunction newValue = (ConversionFunction)
			    switchVariables.get("conversionFunction");

			// A null switch value falls back to the identity conversion, so after this switch the
			// field is never null.
			if (newValue != null) {
				conversionFunction = newValue;
			}
			else {
				conversionFunction = IdentityConversionFunction.INSTANCE;
			}
		}
		else if (switchIdentifier.equals("adapterWlanBand"))
		{
			Set newValue = (Set) switchVariables.get("adapterWlanBand");

			// A null switch value becomes an empty set, so later parameter building always gets a
			// set.
			if (newValue != null) {
				wlanBands = newValue;
			}
			else {
				wlanBands = new TreeSet();
			}
		}
		else if (switchIdentifier.equals("dataRates"))
		{
	        // Stored as given, including null.
	        dataRateSettings =
	        	(DataRateSettings) switchVariables.get("dataRates");
		}
	}

	/**	Sets signal ranges for visualization.
	 *  @param ranges ranges of signal level classification.
	 */
	public void setRanges(Range[] ranges) {
		// Only the range count and config.rangeSettings go to the registry, so for 4 ranges it
		// gets 4; ranges and emptyAreas keep their earlier values.
		if(config.precomputed) {
			cache.setRanges((ranges == null) ? 0 : ranges.length,
					config.rangeSettings);
			return;
		}

		this.ranges = ranges;

		// No ranges gives a zero-length array, so getters still return an array rather than null.
		if (ranges == null) {
			emptyAreas = new List[0];
		}
		else {
			emptyAreas = new List[ranges.length];
			for (int index = 0; index < emptyAreas.length; index++) {
				emptyAreas[index] = new LinkedList();
			}
		}
	}

	public List[] getAreas() throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		// Uses the interest region's map, so an initialized module needs setInterestRegion called
		// before this.
		return getAreas(interestRegion.mapID);
	}

	public List[] getZoneAreas() throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		return getZoneAreas(interestRegion.mapID);
	}

	public List[] getSmoothedAreas(double expansion) throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		return getSmoothedAreas(interestRegion.mapID, expansion);
	}

	public List[] getAreas(long mapIndex) throws InterruptedException {
		// A single map is passed as both bounds of the range.
		return areasBetween(mapIndex, mapIndex);
	}
	
	public List[] getSmoothedAreas(long mapIndex, double expansion) throws InterruptedException {
		return smoothedAreasBetween(mapIndex, mapIndex, expansion);
	}

	public List[] getZoneAreas(long mapIndex) throws InterruptedException {
		return zoneAreasBetween(mapIndex, mapIndex);
	}
	
	public List[] areasBetween(long index1, long index2) throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		
		// Precomputed lookups use index2 here, while the smoothed and zone variants use index1.
		if(config.precomputed)
			return cache.getAreas(index2);

		// Only index2's values are ensured; the single-map getters pass the same index twice, so
		// that is the map computed.
		ensureComputed(index2);

		return detailsAreas.calculate(index1, index2, ranges, areaCache, false, rangeResolver);
		
	}

	public List[] smoothedAreasBetween(long index1, long index2, double expansion) throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		
		if(config.precomputed)
			return cache.getAreas(index1);

		ensureComputed(index2);
		// The threshold is stored on the shared overview calculator and stays in effect for later
		// calls until changed.
		overviewAreas.setThreshold(expansion);
		return overviewAreas.calculate(index1, index2, ranges, areaCache, smoothed, rangeResolver);
	}

	public List[] zoneAreasBetween(long index1, long index2) throws InterruptedException {
		if (!initialized) {
			return emptyAreas;
		}
		
		if(config.precomputed)
			return cache.getAreas(index1);

		ensureComputed(index2);

		return contextAreas.calculate(index1, index2, ranges, areaCache, false, rangeResolver);
		
	}

	/**
	 * Synchronized together with invalidateCache, so a reset cannot run in the middle of the
	 * check, compute and record steps.
	 */
	protected synchronized void ensureComputed(long index) throws InterruptedException {
		
		if (!ready) return;
		
			if (!cachedSlots.contains(index)) {
				// Calculate only index-th signal area
				progressHelper.reset();
				computeAreas(index, areaCache);
				// The map is recorded only after computeAreas returns; if it throws
				// InterruptedException the index stays unmarked and the next call recomputes it.
				cachedSlots.add(index);
			}
	}



    /** Trigger calculation */
    protected abstract void computeAreas(long mapIndex, SignalValues areas)
		throws InterruptedException;

	/** @see com.sellenia.visualization.VisualizationProgressListener#visualizationProgressListenerUpdated
	 *  @param visualizationProgress progress indicator to which progress is given.
	 */
	public void visualizationProgressListenerUpdated(VisualizationProgress visualizationProgress)
	{
		progressHelper.visualizationProgressListenerUpdated(visualizationProgress);
	}


	/** @return listener that receives the progress indicator.
	 */
	public VisualizationProgressListener getVisualizationProgressListener()
	{
		return progressHelper;
	}

	public void nullify()
	{
	}

	public synchronized void invalidateCache() {
		// areaCache is null until the live path of applyModules has run, and this can be called
		// earlier, for example from a quantity update.
		if (areaCache != null) {
			areaCache.reset();
		}
		if (cachedSlots != null) {
			cachedSlots.clear();
		}
	}
}
