/*
 * Rebuilds the graphics for a rail model on the map currently shown, and asks for a repaint
 * whenever the presentation model, the mask or the rail model reports an update. Each call to
 * updateGraphics clears a single composite root and adds, in order, visible segments, visible
 * points, visible open spaces flagged when a problem warning names them, and finally markers for
 * points whose segment leads off the visible map. getGraphics always returns that same root, so
 * callers holding it see each rebuild.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.problems.OpenSpaceWarning;
import com.sellenia.sitesurvey.model.rails.problems.RailModelProblemDetector;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.mask.Mask;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.AbstractGraphicsMapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RailModelGraphicsMapper extends AbstractGraphicsMapper {
    
    private final RailModel railModel;
    /**
     * Created once and refilled by every updateGraphics call.
     */
    private final CompositeGraphicsElement rootElement;
    private final RailGraphicsElementFactory railGraphicsFactory;
    private final MapPresentationModel mapPresentationModel;
    private final Mask mask;
    private final RailModelProblemDetector railModelProblemDetector;

    @SuppressWarnings("hiding")
    public RailModelGraphicsMapper(RailModel railModel,
            RailGraphicsElementFactory railGraphicsFactory, MapPresentationModel mapPresentationModel,
            RailModelProblemDetector railModelProblemDetector, Mask mask) {
        this.railModel = railModel;
        this.railModelProblemDetector = railModelProblemDetector;
        this.mask = mask;
        this.rootElement = new CompositeGraphicsElement();
        this.railGraphicsFactory = railGraphicsFactory;
        this.mapPresentationModel = mapPresentationModel;
    }
    
    /**
     * Listeners are registered only here, so updates cause repaints only after start; a second
     * call adds a second set of listeners.
     */
    public void start() {
        mapPresentationModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                requestRepaint();
            }
        });

        mask.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                requestRepaint();
            }
        });
        
        railModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                requestRepaint();
            }
        });
    }
    
    /**
     * No visibility check is made here; updateGraphics passes only segments with both ends
     * visible.
     */
    private void addRailSegmentGraphics(RailSegment segment) {
        Position p1 = segment.getP1().getPosition();
        Position p2 = segment.getP2().getPosition();
        rootElement.add(railGraphicsFactory.createRailSegmentGraphicsElement(p1, p2));
    }
    
    private void addRailPointGraphics(RailPoint point) {
        
        // Nothing is drawn for a position the presentation model reports as not visible.
        if ( ! mapPresentationModel.isVisible(point.getPosition())) {
            return;
        }
        
        // A linked point is drawn as link graphics towards its open space's area polygon instead
        // of as a plain point.
        if (railModel.isLinkedToOpenSpace(point)) {
            OpenSpace openSpace = railModel.findLinkByRailPoint(point).getOpenSpace();
            rootElement.add(railGraphicsFactory.createLinkGraphics(point.getPosition(), openSpace.getArea().asPolygon()));
        }
        else {
            rootElement.add(railGraphicsFactory.createRailPointGraphicsElement(point.getPosition()));
        }
    }
    
    private void addOpenSpaceGraphics(OpenSpace openSpace, Set<OpenSpace> problematicOpenSpaces) {
        
        // The flag is set only when some open-space warning for the current map names this open
        // space.
        boolean isProblematic = problematicOpenSpaces.contains(openSpace);
        
        rootElement.add(railGraphicsFactory.createOpenSpaceGraphics(openSpace, isProblematic));
    }

    private void addInterMapRailPointGraphics(RailPoint railPoint) {
        rootElement.add(railGraphicsFactory.createInterMapRailGraphics(railPoint.getPosition().getPoint()));
    }
    
    private boolean isVisible(RailSegment segment) {
        Position p1 = segment.getP1().getPosition();
        Position p2 = segment.getP2().getPosition();
        // A segment counts as visible only when both of its endpoints are.
        return mapPresentationModel.isVisible(p1) && mapPresentationModel.isVisible(p2);
    }
    
    @Override
    public void updateGraphics() {
        // Everything is cleared first, so the root holds only what this pass adds.
        rootElement.removeAll();
        
        // A set, so a point that ends several off-map segments gets a single marker.
        Set<RailPoint> interMapPoints = new HashSet<>();
        
        for (RailSegment segment : Elements.of(railModel.findAllRailSegments())) {
            if (isVisible(segment)) {
                addRailSegmentGraphics(segment);
            }
            else {
                // For a segment with exactly one visible end, that end is recorded; segments with
                // no visible end add nothing.
                if (mapPresentationModel.isVisible(segment.getP1().getPosition())) {
                    interMapPoints.add(segment.getP1());
                }
                else if (mapPresentationModel.isVisible(segment.getP2().getPosition())) {
                    interMapPoints.add(segment.getP2());
                }
            }
        }
        
        for (RailPoint point : Elements.of(railModel.findAllRailPoints())) {
            if (mapPresentationModel.isVisible(point.getPosition())) {
                addRailPointGraphics(point);
            }
        }
        
        // Warnings are gathered once per update rather than once for each open space.
        Set<OpenSpace> problematicOpenSpaces = getProblematicOpenSpacesOnCurrentMap();

        for (OpenSpace openSpace : Elements.of(railModel.findAllOpenSpaces())) {
            if (mapPresentationModel.isVisible(openSpace.getArea())) {
                addOpenSpaceGraphics(openSpace, problematicOpenSpaces);
            }
        }
        
        // Off-map markers are added last, after all other elements.
        for (RailPoint interMapRailPoint : interMapPoints) {
            addInterMapRailPointGraphics(interMapRailPoint);
        }
    }

    private Set<OpenSpace> getProblematicOpenSpacesOnCurrentMap() {
        
        // Joins the open spaces of all warnings for the shown map; an open space named by several
        // warnings appears once.
        List<OpenSpaceWarning> problemWarnings = railModelProblemDetector.listOpenSpaceProblems(mapPresentationModel.getMap());
        Set<OpenSpace> problematicOpenSpaces = new HashSet<>();
        for (OpenSpaceWarning warning : problemWarnings) {
            problematicOpenSpaces.addAll(warning.getOpenSpaces());
        }
        return problematicOpenSpaces;
    }

    @Override
    public GraphicsElement getGraphics() {
        return rootElement;
    }
}
