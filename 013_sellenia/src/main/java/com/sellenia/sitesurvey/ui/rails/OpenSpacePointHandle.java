/*
 * Lets the user drag or delete one corner of an open space's area as an editing handle. Moving
 * first gathers the rail-point links of that open space whose nearest segment touches this corner.
 * It then sets the new point and moves each gathered link. Deleting returns a command that removes
 * the corner from the area and then relinks the open space's rail points to their nearest
 * segments.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpacePoint;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OpenSpacePointHandle extends AbstractHandle {

    public final RailModel railModel;
    final OpenSpacePoint openSpacePoint;

    public OpenSpacePointHandle(RailModel railModel, OpenSpacePoint openSpacePoint) {
        if (railModel == null) {
            throw new IllegalArgumentException("railModel: null");
        }
        if (openSpacePoint == null) {
            throw new IllegalArgumentException("openSpacePoint: null");
        }
        this.railModel = railModel;
        this.openSpacePoint = openSpacePoint;
    }

    @Override
    public void moveTo(Point<Double> newPoint) {
        // The links, and the LinkMoving object for each, are built before setPoint, while the
        // corner still has its old position. They are moved only after the point has changed.
        List<LinkMoving> linkMovings = createLinkMovings();
        openSpacePoint.setPoint(newPoint);
        for (LinkMoving linkMoving : linkMovings) {
            linkMoving.move();
        }
    }

    private List<LinkMoving> createLinkMovings() {
        List<LinkMoving> list = new LinkedList<LinkMoving>();
        Iterator<RailPointOpenSpaceLink> i = findLinksOnMovableSegments();
        while(i.hasNext()) {
            list.add(new LinkMoving(i.next()));
        }
        return list;
    }

    /**
     * Keeps only those links of this point's open space whose nearest segment connects to this
     * very point, and leaves out links to other edges of the polygon. The result is an iterator
     * over a new list, so when nothing matches the caller gets an empty iterator.
     */
    private Iterator<RailPointOpenSpaceLink> findLinksOnMovableSegments() {
        List<RailPointOpenSpaceLink> links = new ArrayList<RailPointOpenSpaceLink>();
        Iterator<RailPointOpenSpaceLink> i = railModel.findLinksByOpenSpace(
                openSpacePoint.getOpenSpace());
        while (i.hasNext()) {
            RailPointOpenSpaceLink link = i.next();
            if (link.nearestSegment().connectsTo(openSpacePoint)) {
                links.add(link);
            }
        }
        return links.iterator();
    }

    @Override
    public boolean hasValidPosition() {
        // Validity is judged on the whole area, not the single point: the handle is valid only
        // while the open space's area still forms a valid polygon.
        return getArea().hasValidPolygon();
    }

    Area getArea() {
        return openSpacePoint.getOpenSpace().getArea();
    }

    @Override
    public Command delete() {
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                // The relink runs after the corner has been removed, so it works on the open space
                // whose area has just lost this point.
                getArea().delete(openSpacePoint.getAreaPoint());
                railModel.linkRailPointsToNearestSegment(openSpacePoint.getOpenSpace());
            }

            @Override
            public void redo() {
            }

            @Override
            public void undo() {
            }

        };
    }

    public OpenSpacePoint getPoint() {
        return openSpacePoint;
    }

    @Override
    public Position getPosition() {
        return openSpacePoint.getPosition();
    }

    @Override
    public int hashCode() {
        return getPosition().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals an
        // OpenSpacePointHandle, and the reverse holds too.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        OpenSpacePointHandle other = (OpenSpacePointHandle) obj;
        return other.openSpacePoint.equals(openSpacePoint);
    }

    @Override
    public String toString() {
        return "OpenSpacePointHandle<" + openSpacePoint + ">";
    }

}
