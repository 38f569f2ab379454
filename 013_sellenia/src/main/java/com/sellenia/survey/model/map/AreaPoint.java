package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.EventContextAware;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;

import java.util.List;

/**
 * One corner of an area. Moving it is undoable and is reported to the area through its event
 * context. Two area points are equal only when they are the same object.
 */
public class AreaPoint implements EventContextAware {

    private EventContext eventContext = NullEventContext.INSTANCE;

    /**
     * Reads eventContext on every call, so the point property reports to the context set later.
     */
    private final EventContext delegatingContext = () -> eventContext.partUpdated();

    private final UndoableValueProperty<Point<Double>> point;

    /**
     * The segment from the last point back to the first, or null with fewer than two points.
     */
    public static LineSegment getClosingLineSegment(List<AreaPoint> points) {
        if (points.size() < 2) {
            return null;
        }
        return new LineSegment(points.get(points.size() - 1).getPoint(), points.get(0).getPoint());
    }

    public AreaPoint(Point<Double> point) {
        this.point = new UndoableValueProperty<Point<Double>>(delegatingContext, point);
    }

    @Override
    public void setEventContext(EventContext context) {
        this.eventContext = context;
    }

    public Point<Double> getPoint() {
        return point.getValue();
    }

    public void setPoint(Point<Double> newPoint) {
        point.setValue(newPoint);
    }

    public double getX() {
        return getPoint().getX();
    }

    public double getY() {
        return getPoint().getY();
    }

    @Override
    public String toString() {
        return "AreaPoint " + getPoint();
    }
}
