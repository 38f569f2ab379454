/*
 * Draws the temporary feedback shown while a rail is being drawn, as children of one composite
 * graphics root: a ghost line from the last rail point to the cursor, split markers where that
 * line crosses existing rails, and snap indicators. activate builds the plotter and registers a
 * listener on the map presentation model. On each map update the listener wipes the root, redraws
 * the ghost from the stored endpoints and the markers from the stored intersection list, and then
 * notifies the graphics updater. Snap indicators are not redrawn by the listener, so they vanish
 * on a map update until the next snap call. clearActiveRail resets the stored state.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActiveRailSegmentPlotter {
	private RailModel railModel;
	private RailGraphicsElementFactory graphicsElementFactory;
	/**
	 * Every element this class creates is added here, so removeAll in clearAllActiveRailGraphics
	 * wipes ghost, markers and snap indicators together.
	 */
	private CompositeGraphicsElement activeRailRoot;
	
	/**
	 * Each holds the last element added of its kind, so that element alone can be removed before
	 * it is replaced.
	 */
	private GraphicsElement snapToPointGraphics = null;
	private GraphicsElement snapToRailGraphics = null;
	private GraphicsElement ghostRailGraphics = null;
	/**
	 * Markers currently in the root; keeping them lets the next update remove exactly these before
	 * adding new ones.
	 */
	private final List<GraphicsElement> splitGraphics = new ArrayList<GraphicsElement>();
	
	private final GraphicsUpdater graphicsUpdater;
	
	/**
	 * Kept after drawing so the map listener can recreate the ghost after it clears the root; null
	 * means no ghost to draw.
	 */
	private Position ghostPosition1;
	private Position ghostPosition2;
	/**
	 * Crossing points from the last updateSplit, in the order the rail model returned them.
	 */
	private final List<Position> intersections = new ArrayList<Position>();
	private final MapPresentationModel mapPresentationModel;
	
	
	
	/**
	 * Private so instances come only from activate, which always registers the map listener.
	 */
	private ActiveRailSegmentPlotter(RailModel railModel,
	                         CompositeGraphicsElement activeRailRoot, 
	                         GraphicsUpdater graphicsUpdater,
	                         RailGraphicsElementFactory railGraphicsElementFactory, 
	                         MapPresentationModel mapPresentationModel) 
	{
		this.railModel = railModel;
		this.graphicsUpdater = graphicsUpdater;
		this.graphicsElementFactory = railGraphicsElementFactory;
		this.activeRailRoot = activeRailRoot;
		this.mapPresentationModel = mapPresentationModel;
	}
	
	
	public static ActiveRailSegmentPlotter activate(RailModel railModel,
	                                                CompositeGraphicsElement activeRailRoot, 
	                                                GraphicsUpdater graphicsUpdater,
	                                                RailGraphicsElementFactory railGraphicsElementFactory, 
	                                                MapPresentationModel mapPresentationModel)
	{
		ActiveRailSegmentPlotter plotter = new ActiveRailSegmentPlotter(railModel, activeRailRoot, graphicsUpdater, railGraphicsElementFactory, mapPresentationModel);
		// Each start call registers one more listener, so start runs once here and is not called
		// again.
		plotter.start();
		return plotter;
	}
	
	
	public void start() {
		this.mapPresentationModel.addUpdateListener(new UpdateListener() {
			public void stateUpdated() {
				// Clearing first removes stale elements of every kind; ghost and markers are then
				// rebuilt from stored state. clearAllActiveRailGraphics also notifies, so one map
				// update notifies twice.
				clearAllActiveRailGraphics();
				addGhostGraphics();
				updateIntersectionGraphics();
				graphicsUpdater.notifyGraphicsUpdated();				
			}
		});
	}
	
	
	public void updateSplit(RailPoint previousRailPoint, Position position) {
		// Recomputes crossings of the segment from the previous rail point to the cursor before
		// the markers are rebuilt from them.
		updateIntersections(previousRailPoint, position);
		updateIntersectionGraphics();
		graphicsUpdater.notifyGraphicsUpdated();		
	}


	public void updateGhostRail(Position pos1, Position pos2) {
		// Both endpoints are stored before the equality test, so a later map update still redraws
		// the ghost from them even when this call draws nothing.
		this.ghostPosition1 = pos1;
		this.ghostPosition2 = pos2;
		
		// Equal endpoints give no line; the previous ghost element is left in the root as it was.
		if(pos1.equals(pos2))
			return;
			
		// The old ghost is removed before the new one is added, so at most one ghost comes from
		// this path.
		activeRailRoot.remove(ghostRailGraphics);
		ghostRailGraphics = graphicsElementFactory.createGhostRailGraphics(ghostPosition1, ghostPosition2);
		activeRailRoot.add(ghostRailGraphics);
	}


	private void clearAllActiveRailGraphics() {
		activeRailRoot.removeAll();
		graphicsUpdater.notifyGraphicsUpdated();
	}
	
		
	public void removeSnapToRailGraphics() {
		activeRailRoot.remove(snapToRailGraphics);
		graphicsUpdater.notifyGraphicsUpdated();		
	}
	
	public void removeSnapToPointGraphics() {
		activeRailRoot.remove(snapToPointGraphics);
		graphicsUpdater.notifyGraphicsUpdated();		
	}
	
	
	private void updateIntersections(RailPoint rp1, Position p2) {
		// Cleared first so crossings from an earlier cursor position do not linger; rp1 must be
		// non-null.
		intersections.clear();
		Iterator<Position> iterator = railModel.findInterSections(rp1.getPosition(), p2);
		while (iterator.hasNext()) {
			intersections.add(iterator.next());
		}		
	}

	
	private void addGhostGraphics() {
		// Nothing is drawn before the first updateGhostRail or after clearActiveRail, because
		// those leave the endpoints null.
		if(this.ghostPosition1 == null || this.ghostPosition2 == null)
			return;
		
		ghostRailGraphics = graphicsElementFactory.createGhostRailGraphics(ghostPosition1, ghostPosition2);
		activeRailRoot.add(ghostRailGraphics);
	}

	
	private void updateIntersectionGraphics() {
		// The old markers are removed from the root and the list is emptied before new ones are
		// made, so the list always matches what the root shows. For example, 3 stored crossings
		// give 3 new markers.
		removeSplitGraphics();
		splitGraphics.clear();
		addIntersectionGraphics();
	}

	
	private void removeSplitGraphics() {
		for (GraphicsElement element : splitGraphics) {
			activeRailRoot.remove(element);
		}
	}
	
	
	private void addIntersectionGraphics() {
		Iterator<Position> intersectionsIterator = intersections.iterator();
		while (intersectionsIterator.hasNext()) {
			// All markers are created first and then added to the root in the second loop.
			splitGraphics.add(graphicsElementFactory.createSplitIndication(intersectionsIterator.next()));
		}
		
		for (GraphicsElement element : splitGraphics) {
			activeRailRoot.add(element);
		}
	}

	
	public void updateSnapToRailIndication(Position snapPosition) {
		// A null position only hides the indicator; otherwise a fresh one replaces the old one.
		// The remove call notifies once and this method notifies again.
		removeSnapToRailGraphics();
		if(snapPosition != null) {
			addSnapToRailGraphics(snapPosition);
		}
		
		graphicsUpdater.notifyGraphicsUpdated();
	}

	
	private void addSnapToRailGraphics(Position snapPosition) {
		snapToRailGraphics = graphicsElementFactory.createSnapToRailIndication(snapPosition);
		activeRailRoot.add(snapToRailGraphics);		
	}
	
	
	public void updateSnapToPointIndication(Position snapPosition) {
		// Same scheme as the snap-to-rail indicator: remove, add only for a non-null position,
		// then notify.
		removeSnapToPointGraphics();
		if(snapPosition != null) {
			addSnapToPointGraphics(snapPosition);
		}
		
		graphicsUpdater.notifyGraphicsUpdated();
	}	

	
	private void addSnapToPointGraphics(Position snapPosition) {
		snapToPointGraphics = graphicsElementFactory.createSnapToPointIndication(snapPosition);
		activeRailRoot.add(snapToPointGraphics);		
	}	
	
	
	public void clearActiveRail() {
		// After this, map updates draw nothing until updateGhostRail or updateSplit stores new
		// state.
		intersections.clear();
		ghostPosition1 = null;
		ghostPosition2 = null;
		
		clearAllActiveRailGraphics();		
	}
}
