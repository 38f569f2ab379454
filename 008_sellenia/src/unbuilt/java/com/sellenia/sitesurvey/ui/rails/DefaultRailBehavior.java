/*
 * Turns pointer input on the map into rail edits and preview feedback. startRail creates the first
 * rail point in one atomic command. Each continueRailTo creates the next point and a segment from
 * the previous one in a single atomic command, then clears the preview. previousRailPoint is the
 * shared state: a non-null value means a rail is in progress and marks where the next segment
 * starts. Calls go startRail, then any number of continueRailTo, then endRail;
 * updateRailPointCandidate feeds the plotter as the pointer moves.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.sitesurvey.model.rails.segmentpolicy.RailSegmentPolicy;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class DefaultRailBehavior implements RailBehavior {
	private final RailModel railModel;
	private final ActiveRailSegmentPlotter activePlotter;
	private final RailPointPolicy policy;
	/**
	 * Last rail point placed; null means no rail is in progress, as isRailStarted checks.
	 */
	private RailPoint previousRailPoint;
	private final MapPresentationModel mapPresentationModel;
	private final CommandExecutor commandExecutor;
	
	public DefaultRailBehavior(RailModel railModel, ActiveRailSegmentPlotter activePlotter,
	                    MapPresentationModel mapPresentationModel, CommandExecutor commandExecutor) {
		this.mapPresentationModel = mapPresentationModel;
		this.railModel = railModel;
		this.activePlotter = activePlotter;
		this.commandExecutor = commandExecutor;
		// The policy is built once, with the transform the map presentation model gives at
		// construction.
		this.policy = new RailPointPolicy(mapPresentationModel.getTransform(), railModel);
	}
	

	public void startRail(Point<Double> point) {
		if(isRailStarted())
			throw new IllegalStateException("Rail already started");
		
		// The policy picks a factory for the map position; its command reports the point it yields
		// into the collector.
		final RailPointFactory factory = railPointFactoryFromPoint(point);
		final RailPointCollector collector = new RailPointCollector(); 
		
		try {
			commandExecutor.execute(new AtomicOperationCommand(factory.createCommand(collector)));
		} catch (CommandException e) {
			// CommandException is rethrown as ProgrammingError, so callers need not handle a
			// checked exception.
			throw new ProgrammingError(e);
		}
		
		// Set only after the command succeeded, and it is what makes isRailStarted true.
		previousRailPoint = collector.lastRailPoint();
	}
	
	
	private RailPointFactory railPointFactoryFromPoint(Point<Double> point) {
		return policy.getRailPointFactory(positionFrom(point));
	}

	
	private Position positionFrom(Point<Double> point) {
		return mapPresentationModel.createPosition(point);
	}

	
	public void continueRailTo(final Point<Double> point) {
		if(!isRailStarted())
			throw new IllegalStateException("Rail has not been started.");
		
		try {
			commandExecutor.execute(new AtomicOperationCommand(new Runnable() {
				public void run() {
					try {
						// The factory is chosen inside run, so it reflects the model at execution
						// time.
						final RailPointFactory factory = railPointFactoryFromPoint(point);
						final RailPointCollector collector = new RailPointCollector(); 
						// The point command runs directly instead of through the executor, so
						// point creation and the segment share one atomic operation.
						factory.createCommand(collector).run();
						
						final RailSegmentPolicy segmentPolicy = new RailSegmentPolicy(railModel);
						RailPoint railPoint = collector.lastRailPoint();
						// Joins the previous point to the new one; previousRailPoint is still the
						// old point here.
						segmentPolicy.createComand(previousRailPoint, railPoint ).execute();
						// Advancing here makes the next continueRailTo start its segment from this
						// point.
						previousRailPoint = railPoint;
					} catch (CommandException e) {
						throw new ProgrammingError(e);
					}
				}
			}));
		} catch (CommandException e) {
			throw new ProgrammingError(e);
		}
		
		activePlotter.clearActiveRail();
	}
	
	
	public void endRail() {
		// Does nothing when no rail is in progress.
		if(isRailStarted()) {
			cleanLink();
			previousRailPoint = null;
			activePlotter.clearActiveRail();			
		}
	}
	
	
	/**
	 * Runs only during a rail; it first drops the last point if it has no segment and is still in
	 * the model, for example after startRail followed directly by endRail.
	 */
	private void cleanLink() {
		if (railModel.isOrphan(previousRailPoint)
				&& railModel.containsRailPoint(previousRailPoint)) {
			 railModel.removeRailPoint(previousRailPoint);
		}
		
		// This check comes after the point removal, so a link whose rail point was just removed is
		// found and dropped too.
		final RailPointOpenSpaceLink link = railModel.findLinkByRailPoint(previousRailPoint);
		if (link != null && !railModel.containsRailPoint(link.getRailPoint())) {
			railModel.removeLink(link);
		}
	}


	public void updateRailPointCandidate(Point<Double> point) {
		final Position position = positionFrom(point);
		// Both snap indicators are cleared first; presentWith on the chosen factory may then show
		// a new one.
		activePlotter.removeSnapToRailGraphics();
		activePlotter.removeSnapToPointGraphics();		
		
		final RailPointFactory factory = policy.getRailPointFactory(position);
		factory.presentWith(activePlotter);
		
		if(isRailStarted()) {
			// The split uses the raw pointer position, while the ghost ends at the factory's
			// position, which can differ from the pointer.
			activePlotter.updateSplit(previousRailPoint, position);
			activePlotter.updateGhostRail(previousRailPoint.getPosition(), factory.getPosition());			
		}
	}


	public void setSnapToPointEnabled(boolean enabled) {
		policy.setSnapToPointAllowed(enabled);
		// Reads the setting back from the policy and hides a visible indicator when snapping is
		// off.
		if(!policy.isSnapToPointAllowed())
			activePlotter.removeSnapToPointGraphics();
	}

	
	public void setSnapToRailEnabled(boolean enabled) {
		policy.setSnapToRailAllowed(enabled);
		if(!policy.isSnapToRailAllowed())
			activePlotter.removeSnapToRailGraphics();
	}
	

	public boolean isRailStarted() {
		return previousRailPoint != null;
	}
}
