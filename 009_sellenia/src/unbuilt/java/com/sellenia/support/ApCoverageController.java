/*
 * Drives a live coverage preview for access points on a map. While the mouse moves, a copy of the
 * simulated prototype AP follows the cursor; while an existing AP is dragged, its enabled
 * simulated WLAN radios in the selected bands get estimator workspaces. getRendered turns the
 * active AP's radios into a merged RF-area polygon plus lines to neighbouring APs labelled with
 * mutual signals. getShape joins the cached coverage of every other AP on the map.
 * InteractionState holds the active AP, its workspaces, the environment flag and opacity, and
 * CoverageCache holds per-AP areas and the merged shape; the reset and change methods clear both.
 * startDragging, mouseMoved and getRendered call ensureInitialized first, so the estimator has its
 * environment before workspaces are created or evaluated.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.geometry2d.EdgePath2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.builder.EdgePath2DBuilder;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.rf.DeviceRssiValueUtil;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.wifi.FrequencyBand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApCoverageController implements CoverageToolBehaviour {
	
    private static final Logger log = LoggerFactory.getLogger(ApCoverageController.class);

	private final SurveyContext surveyContext;
	private final RequirementsService requirementsService;
	private final AccessPointModel apModel;
    private final HeatmapSystem heatmapSystem;
    private final AdapterSelection adapterSelection;
    private final ActiveMapSelection mapSelection;
    private final ReceiverHeightOption receiverHeightOption;
    private final QuickFrequencyBandFilterModel frequencyBandFilter;
    private final RadioCoveragePerimeterEstimator perimeterEstimator;
    private final UpdateSupport stateUpdates = new UpdateSupport();
    private final UpdateSupport selectionUpdates = new UpdateSupport();
    private InteractionState dragState;
    /**
     * The same instance is handed to NeighborCoverageController, so both read and clear one set of
     * per-AP areas.
     */
    private final CoverageCache coverageCache = new CoverageCache();
    private OpacitySlider opacitySlider;
    private MapModelCache environmentSource;
    private NeighborCoverageController coverageProvider;
    
	public ApCoverageController(
		SiteSurveyDomain domain,
		SurveyContext surveyContext,
		RequirementsService requirementsService,
		AccessPointModel apModel,
        HeatmapSystem heatmapSystem,
        AdapterSelection adapterSelection,
        ActiveMapSelection mapSelection,
		MapPresentationModel stageModel) {
		
		this.surveyContext = surveyContext;
		this.requirementsService = requirementsService;
		this.apModel = apModel;
        this.heatmapSystem = heatmapSystem;
        this.adapterSelection = adapterSelection;
        this.mapSelection = mapSelection;
        opacitySlider = heatmapSystem.getVisualizationOpacityModel();      
        // Re-applies opacity to the drag state on every slider change.
        opacitySlider.addUpdateListener(() -> {
            applyOpacity();
        });
        environmentSource = new MapModelCache(domain, this.surveyContext, mapSelection);        
        
        coverageProvider = new NeighborCoverageController(
        	apModel,
            heatmapSystem,
            mapSelection,
            environmentSource,
            this,
            coverageCache
        );
        
        new CoverageUpdateWiring(
        	this,
        	domain,
            requirementsService,
            heatmapSystem,
            adapterSelection,
            mapSelection,
            apModel.getAccessPointTypeSelection(),
            stageModel
        );
        
        // Built after coverageProvider because the interaction state receives it.
        dragState = new InteractionState(coverageProvider);        
        
		frequencyBandFilter = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
		receiverHeightOption = heatmapSystem.getVisualizationOptionsModel().getReceiverHeightOption();
		FastCoveragePerimeterEstimator estimator = new FastCoveragePerimeterEstimator();
		perimeterEstimator = estimator;
	}

    /**
     * Tries initialization only while the environment flag is unset. A failure is logged and
     * swallowed, so the flag stays unset and the next call tries again; activeMap is read only for
     * the log message.
     */
    private void ensureInitialized() {    	
        Map activeMap = mapSelection.getSelectedObject();
        if(!dragState.isEnvironmentInitialized()) {
            try {            	
                initializeEnvironment();
            } catch (InitializationException e) {
                log.error("Could not initialize environment, activeMap:" + activeMap, e);
            }
        }
    }

    /**
     * When the model has no map, nothing is initialized and the flag stays false. Otherwise the
     * estimator gets the model services and the first map from allMaps, and only then is the
     * environment marked as initialized.
     */
    private void initializeEnvironment() throws InitializationException {
        MapModelServices models = environmentSource.getModel();
        if(models.hasMap()) {
        	perimeterEstimator.initialize(
        		models.topologyService,
        		models.buildingService,
        		models.environmentStructure,
        		models.clientAreas,
				models.topologyService.allMaps().next()
            );
            dragState.markEnvironmentInitialized();
        }
    }
    
    
	@Override
	public void startDragging(AccessPoint accessPoint) {
		if(!isActive()) return;
		ensureInitialized();
		Set<SimulatedRadio<?,?>> simulatedRadios = enabledSimulatedRadios(accessPoint);
		// If no radio qualifies, no drag starts and the drag state is left as it was.
		if(!simulatedRadios.isEmpty()) {
			java.util.Map<SimulatedRadio<?,?>,RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> workspaces = simulatedRadios.stream()
				.collect(Collectors.toMap(radio -> radio,
					radio ->
						createWorkspace(radio,VisualizationTweakControls.allowShowMutualSignalsInFastCoverage.get()))
				);
			// Drops the dragged AP's cached area and the merged shape, so both are rebuilt once
			// the AP has moved.
			coverageCache.resetAp(accessPoint);
			dragState.startAPDrag(accessPoint, workspaces);
		}
	}

    /**
     * Returns a fresh estimator workspace for one radio. When neighbour drawing is on, every
     * simulated radio on the same band belonging to another AP in the coverage layer is first
     * registered as a neighbour at its owner's position. resetRadio then configures the workspace
     * with the receiver height and the band's signal threshold, which can be NaN.
     */
    private RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace createWorkspace(
        SimulatedRadio<?,?> radio,
        boolean drawingSelectedToNeighbors) {

        RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace workspace = perimeterEstimator.createWorkspace();
		
        if(drawingSelectedToNeighbors) {
        	
	        ID apID = radio.getOwner().getId();
	        FrequencyBand frequencyBand = radio.getFrequencyBand();
	        CoverageCache coverageLayer = coverageProvider.getCoverageLayer();        
	        // Only APs whose coverage is currently cached count as neighbours.
	        Set<AccessPoint> neighborAccessPoints = coverageLayer.getAccessPoints();
	        
	        neighborAccessPoints.stream()
	        	.filter(neighborAP -> !neighborAP.getId().equals(apID))
	        	.forEach(
	        		neighborAP ->
						neighborAP.radios()
							.filter(neighborRadio -> neighborRadio.isSimulated() && neighborRadio.getFrequencyBand().equals(frequencyBand))
								.map(SimulatedRadio.class::cast)
								.forEach(neighborRadio ->
								workspace.addNeighborRadio(toPoint2D(neighborAP.getPosition()), neighborRadio)
							)
	        		);
        	
        }
        
        perimeterEstimator.resetRadio(
        	radio,
            receiverHeightOption.getReceiverHeightMeters(),
            getSignalThreshold(radio.getFrequencyBand()),
            false,
            workspace
        );        
        
        return workspace;
	}

	@Override
	public void completeDragging(AccessPoint accessPoint) {
		if(!isActive()) return;
		
		dragState.resetActiveAP();
		coverageCache.resetAp(accessPoint);
		coverageProvider.invalidate2();
		notifyStateChanged(false);
	}

	@Override
	public RenderedShapes getRendered() {
		
        if(!dragState.isVisible()) {
            return null;
        }
        ensureInitialized();
        if(dragState.hasSelectedRadios()) {
            try {
                AccessPoint accessPoint = dragState.getActiveAP();
                LocationRFArea<Integer> rfArea = buildRfArea(
                    accessPoint, 
                    dragState.getSelectedRadios()
                );
                if(rfArea == null) {
                	return null;
                }                
                Polygon polygon = toPolygon(accessPoint.getPosition(), rfArea);
                java.util.Map<Line,SignalSample> neighborSignals = buildNeighborSignals(
                	accessPoint.getPosition(),
                    dragState.getSelectedRadios()
                );                
                return new RenderedShapes(polygon,neighborSignals);       
            } catch(IllegalStateException e) {
                return null;
            }
        }
        return null;
    }
	
	/**
	 * Estimates an area for each enabled radio that has a workspace and merges the results in an
	 * RFAreaAccumulator. It throws IllegalStateException on a null AP, on a null or empty radio
	 * map, or when nothing was merged; getRendered turns that exception into null.
	 */
	private LocationRFArea<Integer> buildRfArea(AccessPoint accessPoint, java.util.Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> radios) {
		if(accessPoint == null || radios == null || radios.isEmpty()) {
			throw new IllegalStateException("No valid RF area for ap:" + accessPoint);
		}        
		
		RFAreaAccumulator rfAreaAccumulator = new RFAreaAccumulator();
        radios.forEach((radio, workspace) -> {
            if(workspace != null && radio.isRadioEnabled()) {
            	LocationRFArea<Integer> rfArea = perimeterEstimator.estimateFor(
                    radio,
                    toPoint2D(accessPoint.getPosition()),
                    workspace
                );
            	rfAreaAccumulator.mergeArea(rfArea);
            }
        });
        
        if(rfAreaAccumulator.hasArea()) {
            return rfAreaAccumulator.getArea();
        }
        
        throw new IllegalStateException("No valid RF area for ap:" + accessPoint);
	}

	/**
	 * Returns an empty map when mutual signals are switched off. Otherwise it asks the estimator,
	 * for each radio, which neighbour radios it reaches and at what dBm, and groups the results by
	 * the owning AP. For example, neighbour B heard at -60 on one band and -70 on another becomes
	 * one aggregate with two entries, one line and one label.
	 */
	private java.util.Map<Line, SignalSample> buildNeighborSignals(Position center, java.util.Map<SimulatedRadio<?, ?>, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> radios) {
		if(!VisualizationTweakControls.allowShowMutualSignalsInFastCoverage.get()) {
			return Collections.emptyMap();
		}
		
		java.util.Map<AccessPoint,NeighborSignalAggregate> result = new HashMap<>();		
		radios.forEach((radio, workspace) -> {			
			perimeterEstimator.estimateNeighborSignals(
                radio,
                toPoint2D(center),
                workspace
            ).forEach((receiverRadio, signalStrengthDbm) -> {
            	// Only used when the owner is new, so the first seen position becomes the
            	// aggregate's anchor.
            	Position receiverPosition = receiverRadio.getOwner().getPosition();
            	NeighborSignalAggregate signalAggregate = result.computeIfAbsent(
            		receiverRadio.getOwner(),
            		receiver -> new NeighborSignalAggregate(receiverPosition)
            	);
            	signalAggregate.addSignal(radio.getFrequencyBand(), signalStrengthDbm);
            });
		});
		return result.values().stream().collect(Collectors.toMap(aggregate -> connectionLine(center,aggregate.anchor), aggregate -> aggregate.toSummary(center)));
	}
		
	
    /**
     * Appends the elements of every input path, in list order, to one new Path whose subpaths are
     * the inputs, and logs the elapsed time at trace level.
     */
    private Shape mergePaths(List<Path> neighborAPCoveragePaths) {
        long start = System.currentTimeMillis();
        try {
            if(log.isTraceEnabled()) {
                log.trace("merge start pathList:" + neighborAPCoveragePaths.size());
            }
            Path path = new Path();
            for(Path coveragePath : neighborAPCoveragePaths) {
                path.getElements().addAll(coveragePath.getElements());
            }
            return path;
        } finally {
            if(log.isTraceEnabled()) {
                long diff = System.currentTimeMillis() - start;
                // For example, 1250 ms is logged as 1.25.
                double seconds = diff / 1000D;
                log.trace("merge done. took " + seconds);
            }
        }
    }
    


	@Override
	public Shape getShape() {
		
        if(!dragState.isVisible()) {
            return null;
        }
        
        if(coverageCache.hasMergedCoverage()) {
            return coverageCache.getMergedCoverage(); 
        }
        
        Map map = mapSelection.getSelectedObject();
        
        Stream<AccessPoint> neighborAPs = apModel.getAccessPointRepository().stream()
            .filter(ap -> map.includes(ap.getPosition()))
            .filter(ap ->
                ap.getSimulatedRadios().stream().anyMatch(radio -> radio.isWlanRadio() && radio.isRadioEnabled())
            );
        
	    if(log.isTraceEnabled()) {
	        log.trace("getNeighborCoveragePerimeterUnion calculating new neighbor perimeter for aps currentlySelectedAP is " + dragState.getActiveAP());
	    }
        
        //get the union just between neighbor APs
        List<Path> neighborAPCoveragePaths = neighborAPs
	        .filter(ap -> !ap.equals(dragState.getActiveAP()))
	        .map(neighborAP -> {
				try {
					LocationRFArea<Integer> rfArea = coverageCache.getCoverage(neighborAP);
					if (rfArea == null) {
						return null;
					}
					EdgePath2D edgePath = toEdgePath(neighborAP.getPosition(),rfArea);
					return HeatmapUtils.toJfxPath(edgePath, true);
				}
				catch(IllegalStateException e) {
					// An AP whose area cannot be converted is left out rather than failing the
					// whole merge.
					return null;
				}
			})
	        .filter(path -> path != null)
	        .collect(Collectors.toList());

	    if(log.isTraceEnabled()) {
	        log.trace("neighborAPCoveragePaths:" + neighborAPCoveragePaths);
	    }
        
        if (neighborAPCoveragePaths != null && !neighborAPCoveragePaths.isEmpty()) {
            Shape shape = mergePaths(neighborAPCoveragePaths);
            coverageCache.setMergedCoverage(shape);
            return coverageCache.getMergedCoverage();
        }
        return null;
	}
	
	/**
	 * Converts the polar samples of an RF area into map pixels. The distance in metres is
	 * multiplied by pixels per metre, the angle is converted to radians, and the result is offset
	 * by the centre. For example, 10 m at 90° with 20 px/m around (100,50) gives about (100,250),
	 * so angles turn from +x toward +y.
	 */
	private EdgePath2D toEdgePath(
		Position center,
		LocationRFArea<Integer> rfArea) {
		
		Vector2D centerVec = new Vector2D(
			center.getPoint().getX(), 
			center.getPoint().getY()
		);
		
		double pixelsPerMeter = center.getMap().getScale().toPixelsPerMeter();
		
		EdgePath2DBuilder edgePathBuilder = new EdgePath2DBuilder();
		
		rfArea.forEachDown(0.0, data -> {
		  double distancePx = pixelsPerMeter * data.getDistanceM();
		  double angleDegrees = data.getAngleDegrees();
		  double angleRadians = Math.toRadians(angleDegrees);
		  double x = distancePx * Math.cos(angleRadians);
		  double y = distancePx * Math.sin(angleRadians);
		  Point2D point2D = new Point2D(x,y).addMe(centerVec.getX(),centerVec.getY());
		  edgePathBuilder.add(point2D);
		});
		
		return edgePathBuilder.build();
	}
	
	private Polygon toPolygon(Position center, LocationRFArea<Integer> rfArea) {        
        EdgePath2D edgePath = toEdgePath(center,rfArea);
        List<Point2D> points = edgePath.getPoints();
        return pointsToPolygon(points);
	}
	
	/**
	 * Flattens the points to x0,y0,x1,y1,..., the layout a JavaFX Polygon expects.
	 */
	private Polygon pointsToPolygon(List<Point2D> points) {
        Polygon polygon = new Polygon();
        List<Double> jfxPoints = new ArrayList<>();
        points.stream().forEach(point -> {
            jfxPoints.add(point.getX());
            jfxPoints.add(point.getY());
        });
        polygon.getPoints().addAll(jfxPoints);
        return polygon;
	}
	
    private Line connectionLine(Position aPos, Position bPos) {
        return new Line(aPos.getPoint().getX(), aPos.getPoint().getY(), bPos.getPoint().getX(), bPos.getPoint().getY());
    }	
    
    /**
     * Uses the first criterion of the active requirement that measures signal strength. Its raw
     * value is converted for the selected adapter and the band into normalized dBm; with no such
     * criterion the result is NaN.
     */
    double getSignalThreshold(FrequencyBand frequencyBand) {
    	
        Optional<RequirementCriterion> signalCriterion = requirementsService.getActiveRequirement().listCriteria()
            .stream()
            .filter(c -> c.getMeasurementListFunction() instanceof SignalStrengthFunction)
            .findFirst();
        
        if(signalCriterion.isPresent()) {
            return DeviceRssiValueUtil.createFromRaw(
                signalCriterion.get().getCriterionSpecification().valueAsDouble(),
                adapterSelection.getSelectedObject(),
                frequencyBand
            ).getNormalizedSignalStrengthDBm();
        }
        
        return Double.NaN;
    }
    
    /**
     * Keeps radios that are enabled, WLAN, simulated and on a band selected in the filter.
     */
    private Set<SimulatedRadio<?,?>> enabledSimulatedRadios(AccessPoint accessPoint) {
        Set<FrequencyBand> selectedBands = frequencyBandFilter.get().getBands();
        
        return accessPoint.radios()
            .filter(radio -> radio.isRadioEnabled() && radio.isWlanRadio() && radio.isSimulated()
                             && selectedBands.contains(radio.getFrequencyBand()))
            .map(radio -> (SimulatedRadio<?,?>) radio)
            .collect(Collectors.toSet());
    }
    
    static Point2D toPoint2D(Position position) {
        return new Point2D(
            position.getPoint().getX(),
            position.getPoint().getY()
        );
    }	
    
    @Override
    public void addChangeListener(UpdateListener listener) {
        stateUpdates.addUpdateListener(listener);
    }
    
    @Override
    public void addSelectionListener(UpdateListener listener) {
        selectionUpdates.addUpdateListener(listener);
    }    	
    
    /**
     * force sends the update even when the preview is inactive.
     */
    public void notifyStateChanged(boolean force) {
        if(force || isActive()) {
            this.stateUpdates.stateUpdated();
        }
    }
    
    public void notifySelectionChanged() {
        if(this.isActive()) {
            this.selectionUpdates.stateUpdated();
        }
    }
    
    /**
     * Full reset: also invalidates the map model and the environment flag, so the next
     * ensureInitialized re-runs initializeEnvironment.
     */
    public void reset() {
        dragState.resetActiveAP();
        environmentSource.invalidate();
        dragState.resetEnvironment();
        coverageCache.reset();
        coverageProvider.invalidate2();
    }

    /**
     * Like reset but keeps the initialized environment.
     */
    public void resetDragState() {
        dragState.resetActiveAP();
        coverageCache.reset();
        coverageProvider.invalidate2();
    }
	
    /**
     * Drops only the changed AP's area plus the merged shape.
     */
    public void onApChanged(AccessPoint accessPoint) {
        applyOpacity();
        dragState.resetActiveAP();
        coverageCache.resetAp(accessPoint);
        coverageProvider.invalidate2();
    }

    /**
     * Clears cached coverage only while nothing is previewed, so an active preview keeps its
     * workspaces.
     */
    public void refreshCoverage() {
        applyOpacity();
        if(!dragState.hasSelectedRadios()) {
            resetDragState();
        }
    }    
    
    private void applyOpacity() {
       dragState.setOpacityPercent(opacitySlider.getValue());
    }    	
    
	@Override
	public void mouseMoved(Position position) {
		
		if(!isActive() || dragState.isAPDragOn()) {
			return;
		}
		
        ensureInitialized();
        
        if(!dragState.hasSelectedRadios()) {
            //create Prototype AP
            AccessPoint prototypeAP = apModel.getSimulatedAccessPoint().copy();
            // Used only in the debug message, but evaluated even when debug logging is off.
            String accessPointType = apModel.getAccessPointTypeSelection().getSelectedObject().toString();
            if(log.isDebugEnabled()) {
            	log.debug("Prototype ap is " + accessPointType);
            }
            Set<SimulatedRadio<?,?>> simulatedRadios = enabledSimulatedRadios(prototypeAP);
            if(!simulatedRadios.isEmpty()) {
                java.util.Map<SimulatedRadio<?,?>,RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> workspaces = simulatedRadios.stream()
                    .collect(Collectors.toMap(radio -> radio, radio -> {
                    	return createWorkspace(radio,VisualizationTweakControls.allowShowMutualSignalsInFastCoverage.get());
                    }));
                coverageCache.resetAp(prototypeAP);
                dragState.startPrototypeMove(prototypeAP, workspaces);
            }
        }
        
        if(dragState.hasSelectedRadios()) {
            dragState.getActiveAP().setPosition(position);
            notifyStateChanged(false);
        }
	}
	
	@Override
	public void mouseExited(Position position) {
        if(!isActive()) {
            return;
        }
        // Clears the merged shape and the active AP so the preview disappears; per-AP areas are
        // kept.
        coverageCache.resetMergedCoverage();
        dragState.resetActiveAP();
        notifyStateChanged(false);
	}

	public boolean isActive() {
		return dragState.isShown();
	}	
	
	/**
	 * True only when coverage planning is the selected heatmap type and gray-out is selected.
	 */
	protected boolean isCoveragePlanningActive() {
		return heatmapSystem.getTypeSelection().getSelectedObject().isCoveragePlanning()
			&& heatmapSystem.getRequirementGrayoutState().isGrayOutSelected();
	}

	@Override
	public Color tintFor(Color originalColor) {
		return dragState.getTintColor(originalColor);
	}
	
    @Override
    public Color fillFor(Color originalColor) {
        return dragState.getFillColor(originalColor);
    }
    
    InteractionState getDragState() {
    	return dragState;
    }
}
