/*
 * Draws the temporary graphics for a rail being drawn into one composite root. These are a ghost
 * line between two positions, split markers where the candidate segment crosses existing rails,
 * and snap to rail or snap to point markers. The ghost endpoints and intersection positions are
 * kept as state, so a listener on the map presentation model can wipe the root on every update and
 * rebuild those two kinds from it. Snap markers are not rebuilt by that listener. Construction
 * goes through activate, which registers the listener.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActiveRailSegmentPlotter {

    private RailModel railModel;
    private RailGraphicsElementFactory graphicsElementFactory;
    private CompositeGraphicsElement activeRailRoot;
    /**
     * References to the graphics currently in the root, so each kind can be removed on its own
     * without touching the others.
     */
    private GraphicsElement snapToPointGraphics = null, snapToRailGraphics = null, ghostRailGraphics = null;
    private final List<GraphicsElement> splitGraphics = new ArrayList<>();
    /**
     * Kept so the ghost line can be recreated after a map update. Both are null when no rail is
     * active.
     */
    private Position ghostPosition1, ghostPosition2;
    /**
     * Intersections of the latest candidate segment, reused when split markers are redrawn after a
     * map update.
     */
    private final List<Position> intersections = new ArrayList<>();
    private final MapPresentationModel mapPresentationModel;

    private ActiveRailSegmentPlotter(RailModel railModel,
            CompositeGraphicsElement activeRailRoot,
            RailGraphicsElementFactory graphicsElementFactory,
            MapPresentationModel mapPresentationModel) {

        this.railModel = railModel;
        this.graphicsElementFactory = graphicsElementFactory;
        this.activeRailRoot = activeRailRoot;
        this.mapPresentationModel = mapPresentationModel;
    }

    /**
     * Factory constructor. Before returning, hooks into mapPresentationModel so
     * the active rail graphics are redrawn whenever the model is updated.
     */
    public static ActiveRailSegmentPlotter activate(RailModel railModel,
            CompositeGraphicsElement activeRailRoot,
            RailGraphicsElementFactory graphicsElementFactory,
            MapPresentationModel mapPresentationModel) {

        ActiveRailSegmentPlotter plotter = new ActiveRailSegmentPlotter(railModel,
                activeRailRoot, graphicsElementFactory, mapPresentationModel);

        // Registering here means a plotter from activate is already redrawing on model updates
        // when it is returned.
        plotter.start();

        return plotter;
    }

    public void start() {
        mapPresentationModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Everything is removed first and then rebuilt from stored positions, so graphics
                // created for the previous map state do not remain. Snap indications are not
                // restored here.
                clearAllActiveRailGraphics();
                addGhostGraphics();
                updateIntersectionGraphics();
            }
        });
    }

    public void updateSplit(RailPoint lastRailPoint, Position candidate) {
        updateIntersections(lastRailPoint, candidate);
        updateIntersectionGraphics();
    }

    public void updateGhostRail(Position position1, Position position2) {
        // The positions are stored before the equality check, so a later map update still redraws
        // the ghost from them.
        ghostPosition1 = position1;
        ghostPosition2 = position2;
        // For equal endpoints the existing ghost graphic is left in place and no zero length ghost
        // is created.
        if (position1.equals(position2)) {
           return;
        }
        // The previous ghost is removed before its replacement is added, so only one ghost line is
        // in the root.
        activeRailRoot.remove(ghostRailGraphics);
        ghostRailGraphics = graphicsElementFactory.createGhostRailGraphics(
                ghostPosition1, ghostPosition2);
        activeRailRoot.add(ghostRailGraphics);
    }

    void clearAllActiveRailGraphics() {
        activeRailRoot.removeAll();
    }

    public void removeSnapToRailGraphics() {
        activeRailRoot.remove(snapToRailGraphics);
    }

    public void removeSnapToPointGraphics() {
        activeRailRoot.remove(snapToPointGraphics);
    }

    /**
     * Collects the positions where the partial rail intersects existing rail
     * segments.
     */
    private void updateIntersections(RailPoint lastRailPoint, Position candidate) {
        // Cleared first so only crossings of the current candidate remain. A candidate that
        // crossed two rails and now crosses one leaves one entry.
        intersections.clear();
        Iterator<Position> iterator = railModel.findInterSections(
                lastRailPoint.getPosition(), candidate);
        while (iterator.hasNext()) {
            Position nextIntersection = iterator.next();
            intersections.add(nextIntersection);
        }
    }

    /**
     * Create new ghost graphics to show how the ghost rail can be placed.
     */
    void addGhostGraphics() {
        if (ghostPosition1 == null || ghostPosition2 == null)
            return;
        ghostRailGraphics = graphicsElementFactory.createGhostRailGraphics(
                ghostPosition1, ghostPosition2);
        activeRailRoot.add(ghostRailGraphics);
    }

    /**
     * Remove the old split graphics and create new ones to indicate intersection
     * positions.
     */
    void updateIntersectionGraphics() {
        // The old markers must leave the root before the list is cleared. Clearing first would
        // lose the only references to markers still drawn.
        removeSplitGraphics();
        splitGraphics.clear();
        addIntersectionGraphics();
    }

    private void removeSplitGraphics() {
        for (GraphicsElement graphicsElement : splitGraphics) {
            activeRailRoot.remove(graphicsElement);
        }
    }

    private void addIntersectionGraphics() {
        for (Position intersection : intersections) {
            GraphicsElement splitGraphics = graphicsElementFactory
                    .createSplitIndication(intersection);
            this.splitGraphics.add(splitGraphics);
        }
        // All markers are created before any is added, and each is recorded in splitGraphics so
        // the next update can remove it.
        for (GraphicsElement graphicsElement : splitGraphics) {
            activeRailRoot.add(graphicsElement);
        }
    }

    public void updateSnapToRailIndication(Position position) {
        removeSnapToRailGraphics();
        // A null position means no snap target: the old marker is removed and nothing replaces it.
        if (position != null) {
            addSnapToRailGraphics(position);
        }
    }

    private void addSnapToRailGraphics(Position position) {
        snapToRailGraphics = graphicsElementFactory
                .createSnapToRailIndication(position);
        activeRailRoot.add(snapToRailGraphics);
    }

    public void updateSnapToPointIndication(Position position) {
        removeSnapToPointGraphics();
        if (position != null) {
            addSnapToPointGraphics(position);
        }
    }

    private void addSnapToPointGraphics(Position position) {
        snapToPointGraphics = graphicsElementFactory
                .createSnapToPointIndication(position);
        activeRailRoot.add(snapToPointGraphics);
    }

    /**
     * Clear data about the partial rail and remove graphics related to it.
     */
    public void clearActiveRail() {
        // Nulling the ghost positions and intersections stops later map updates from redrawing a
        // ghost or split markers for the finished segment.
        intersections.clear();
        this.ghostPosition1 = null;
        this.ghostPosition2 = null;
        clearAllActiveRailGraphics();
    }
}
