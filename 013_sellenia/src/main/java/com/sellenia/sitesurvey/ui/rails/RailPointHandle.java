/*
 * Wraps one rail point of a rail model as an editable handle, so that dragging, validity checks,
 * deletion and batch editing all act on that point. A drag is passed to a new RailPointMoving with
 * a fixed snap threshold, which decides where the point lands and whether it links to an open
 * space. Deletion returns commands that touch the model only when they are executed. Two handles
 * are equal only when both their model and their point are equal, and batch-change calls go to the
 * point's own context.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.EqualsSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.position.EqualPositionSpecification;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.BaseCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.EmptyCommand;
import com.sellenia.survey.model.map.Position;

import java.util.HashSet;
import java.util.Set;

public class RailPointHandle extends AbstractHandle {
    
    public final RailModel railModel;
    /**
     * Package-private so that findCommonSegmentsWith can read another handle's point directly.
     */
    final RailPoint railPoint;
    private final ScaleTransform transform;
    
    /**
     * Snap distance passed to RailPointMoving, which measures it through the scale transform when
     * deciding whether a drag snaps onto the nearest open-space segment.
     */
    private static final int SNAP_THRESHOLD = 5;
    
    public RailPointHandle(RailModel railModel, RailPoint railPoint, ScaleTransform tranform) {
        
        if (railModel == null) {
            throw new IllegalArgumentException("railModel: null");
        }
        if (railPoint == null) {
            throw new IllegalArgumentException("railPoint: null");
        }
        if (tranform == null) {
            throw new IllegalArgumentException("tranform: null");
        }
        this.railModel = railModel;
        this.railPoint = railPoint;
        this.transform = tranform;
    }

    @Override
    public void moveTo(Point<Double> position) {

        // A new mover is built on every call because it holds this drag's target point; the handle
        // itself keeps no drag state.
        RailPointMoving railPointMoving = new RailPointMoving(transform, railPoint, position, railModel, SNAP_THRESHOLD);

        railPointMoving.move();
    }

    @Override
    public boolean hasValidPosition() {
        
        // Looks for any point other than this one that sits at exactly the same position. The
        // position is valid only when that search finds nothing, so two points both placed at one
        // spot make both handles invalid.
        Specification<RailPoint> notSamePoint = new NotSpecification<>(new EqualsSpecification<>(railPoint));
        EqualPositionSpecification samePosition = new EqualPositionSpecification(railPoint.getPosition());
        AndSpecification<RailPoint> notSameAndSamePosition = new AndSpecification<>(notSamePoint, samePosition);
        
        return ! railModel.findAllRailPoints(notSameAndSamePosition).hasNext();
    }

    @Override
    public Command delete() {
        // Membership is checked when the command runs, not when it is built, so running it after
        // the point has already left the model does nothing.
        return new BaseCommand() {
            @Override
            public void execute() throws CommandException {
                if (railModel.containsRailPoint(railPoint)) {
                    railModel.removeRailPoint(railPoint);
                }
            }
        };
    }

    @Override
    public Position getPosition() {
        return railPoint.getPosition();
    }
    
    public RailPoint getRailPoint() {
        return railPoint;
    }
    
    public Command deleteCommonEdgeWith(RailPointHandle other) {
        // Only exactly one shared segment is removed; none, or several segments joining the same
        // two points, give an EmptyCommand.
        Set<RailSegment> common = findCommonSegmentsWith(other);
        if (common.size() == 1) {
            // The segment is fixed now, so the command later removes this segment even if the
            // model changes before it runs.
            final RailSegment segment = common.iterator().next();
            return new AtomicOperationCommand(new Runnable() {
                @Override
                public void run() {
                    railModel.removeRailSegment(segment);
                }
            });
        }
        return new EmptyCommand();
    }
    
    public Set<RailSegment> findCommonSegmentsWith(RailPointHandle other) {
        return findCommonSegments(railPoint, other.railPoint);
    }
    
    /**
     * Gathers each point's segments into its own set and intersects them with retainAll. The
     * result is a new mutable set on each call, and it is empty when the points share no segment.
     */
    private Set<RailSegment> findCommonSegments(RailPoint a, RailPoint b) {
        Set<RailSegment> aSegments = new HashSet<>();
        for (RailSegment railSegment : Elements.of(railModel.findRailSegmentsByRailPoint(a))) {
            aSegments.add(railSegment);
        }
        Set<RailSegment> bSegments = new HashSet<>();
        for (RailSegment railSegment : Elements.of(railModel.findRailSegmentsByRailPoint(b))) {
            bSegments.add(railSegment);
        }
        aSegments.retainAll(bSegments);
        return aSegments;
    }
    
    @Override
    public int hashCode() {
        // Hashing on the point alone agrees with equals, because equal handles always have equal
        // points.
        return railPoint.hashCode();
    }
    
    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        // The exact class is compared, so an instance of a subclass never equals an instance of
        // this class.
        if ( ! object.getClass().equals(getClass())) {
            return false;
        }

        RailPointHandle other = (RailPointHandle) object;
        return other.railModel.equals(railModel) && other.railPoint.equals(railPoint);
    }
    
    @Override
    public String toString() {
        return "RailPointHandle<" + railPoint + ">";
    }
    
    @Override
    public void incrementBatchChange() {
        // The batch count is kept by the point's context, so every increment must be matched by a
        // decrement there.
        railPoint.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        railPoint.getContext().decrementBatchChange();
    }
}
