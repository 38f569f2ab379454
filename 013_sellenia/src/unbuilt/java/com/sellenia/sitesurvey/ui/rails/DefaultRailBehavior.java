/*
 * Turns pointer points on the map into rail points and segments in the rail model. A policy maps
 * each position to a factory that creates the point and can present a preview through the plotter.
 * The previous rail point is the only drawing state: non-null means a rail is in progress.
 * startRail records one atomic command creating the first point, each continueRailTo records one
 * atomic command creating the next point plus the segment to it, and endRail removes a dangling
 * start point and stale link before resetting. Command failures become ProgrammingError.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.sitesurvey.model.rails.segmentpolicy.RailSegmentPolicy;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

public class DefaultRailBehavior implements RailBehavior {

    final RailModel railModel;
    private final ActiveRailSegmentPlotter activePlotter;
    private final RailPointPolicy policy;
    /**
     * Last created point of the rail in progress, or null. It is the start of the next segment and
     * also the started flag.
     */
    RailPoint previousRailPoint;

    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory commandExecutor;

    public DefaultRailBehavior(RailModel railModel,
            ActiveRailSegmentPlotter activePlotter,
            MapPresentationModel mapPresentationModel,
            CommandHistory commandExecutor) {
        this.mapPresentationModel = mapPresentationModel;
        this.railModel = railModel;
        this.activePlotter = activePlotter;
        this.commandExecutor = commandExecutor;
        // The policy is given the transform obtained once at construction, together with the rail
        // model.
        this.policy = new RailPointPolicy(mapPresentationModel.getTransform(),
                railModel);
    }

    @Override
    public void startRail(final Point<Double> point) {
        if (isRailStarted()) {
            throw new IllegalStateException("Rail already started");
        }
        RailPointFactory factory = railPointFactoryFromPoint(point);
        // The collector receives the rail point created when the command runs, which is how the
        // new point is retrieved afterwards.
        RailPointCollector collector = new RailPointCollector();
        try {
            commandExecutor.executeAndRecord(
                    new AtomicOperationCommand(factory.createCommand(collector)));
        } catch (CommandException e) {
            // CommandException is checked, so it is rethrown as the unchecked ProgrammingError.
            throw new ProgrammingError(e);
        }
        previousRailPoint = collector.lastRailPoint();
    }

    RailPointFactory railPointFactoryFromPoint(Point<Double> point) {
        return this.policy.getRailPointFactory(positionFrom(point));
    }

    private Position positionFrom(Point<Double> point) {
        return mapPresentationModel.createPosition(point);
    }

    @Override
    public void continueRailTo(final Point<Double> point) {
        if (!isRailStarted()) {
            throw new IllegalStateException("Rail has not been started.");
        }
        try {
            // Point creation, segment creation and the update of previousRailPoint all run inside
            // one runnable, so they execute as a single recorded atomic operation.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        RailPointFactory factory = railPointFactoryFromPoint(
                                point);
                        RailPointCollector collector = new RailPointCollector();
                        // The point command runs directly here, not through the history, because
                        // the enclosing atomic command is what gets recorded.
                        factory.createCommand(collector).run();
                        RailSegmentPolicy segmentPolicy = new RailSegmentPolicy(
                                railModel);
                        RailPoint currentRailPoint = collector.lastRailPoint();
                        // The segment joins the old previous point to the new one, so this call
                        // must come before previousRailPoint is replaced.
                        segmentPolicy.createComand(previousRailPoint,
                                currentRailPoint).execute();
                        previousRailPoint = currentRailPoint;
                    } catch (CommandException e) {
                        throw new ProgrammingError(e);
                    }
                }
            };

            commandExecutor.executeAndRecord(new AtomicOperationCommand(runnable));

        } catch (CommandException e) {
            throw new ProgrammingError(e);
        }
        // After a point is committed, the ghost and split markers for the old candidate are
        // dropped.
        activePlotter.clearActiveRail();
    }

    @Override
    public void endRail() {
        if (!isRailStarted()) {
            return;
        }
        // cleanLink reads previousRailPoint, so it must run before the field is nulled.
        cleanLink();
        previousRailPoint = null;
        activePlotter.clearActiveRail();
    }

    private void cleanLink() {
        // When the model reports the last point as orphan, for example a rail started and then
        // ended with no segment, it is removed, but only if the model still contains it.
        if (railModel.isOrphan(previousRailPoint)
                && railModel.containsRailPoint(previousRailPoint)) {
            railModel.removeRailPoint(previousRailPoint);
        }
        RailPointOpenSpaceLink link =
                this.railModel.findLinkByRailPoint(previousRailPoint);
        // A link is kept while its rail point is still in the model. It is removed when its point
        // is gone, such as the point just removed above.
        if (link == null || railModel.containsRailPoint(link.getRailPoint())) {
            return;
        } else {
            this.railModel.removeLink(link);
        }
    }

    /**
     * Updates the rail point candidate and graphics that indicate how the next
     * rail point will be created if the user clicks now.
     */
    @Override
    public void updateRailPointCandidate(Point<Double> point) {
        Position positionCandidate = positionFrom(point);
        // Both snap markers are removed before the factory presents itself, so at most the current
        // factory's marker remains.
        activePlotter.removeSnapToRailGraphics();
        activePlotter.removeSnapToPointGraphics();
        RailPointFactory railPointFactory = policy
                .getRailPointFactory(positionCandidate);
        railPointFactory.presentWith(activePlotter);
        if (isRailStarted()) {
            // The split check uses the raw pointer position, while the ghost ends at the factory's
            // position, which can differ from it.
            activePlotter.updateSplit(previousRailPoint, positionCandidate);
            activePlotter.updateGhostRail(previousRailPoint.getPosition(),
                    railPointFactory.getPosition());
        }
    }

    @Override
    public void setSnapToPointEnabled(boolean isEnabled) {
        policy.setSnapToPointAllowed(isEnabled);
        // The setting is read back from the policy, and the snap to point marker is removed only
        // when the policy reports snapping off.
        if (!policy.isSnapToPointAllowed()) {
            activePlotter.removeSnapToPointGraphics();
        }

    }

    @Override
    public void setSnapToRailEnabled(boolean isEnabled) {
        policy.setSnapToRailAllowed(isEnabled);
        // The same read back applies here: the snap to rail marker is removed only when the policy
        // reports it disallowed.
        if (!policy.isSnapToRailAllowed()) {
            activePlotter.removeSnapToRailGraphics();
        }
    }

    @Override
    public boolean isRailStarted() {
        return previousRailPoint != null;
    }
}
