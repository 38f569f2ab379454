/*
 * Models a named zone backed by an area on a map, and exposes that area's points and segments
 * wrapped as zone points and zone segments. The name is an undoable property. Updates to any part
 * of the area are passed on to the zone's context as a property change of the zone itself. A zone
 * can be copied onto another map by rebuilding its area from the polygon.
 */
package com.sellenia.sitesurvey.model.zone;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;
import java.util.List;

public class Zone extends ContextAwareBaseEntity<Zone> {

    private final UndoableProperty<Zone, String> name =
        new UndoableProperty<Zone, String>(this, "");
    private final Area area;
    
    public Zone(String name, Area area) {
        this.name.setValue(name);
        this.area = area;
        // The context is read when the event fires, not at construction, so the zone reports
        // itself through whatever context it holds at that time.
        this.area.setEventContext(new EventContext() {
            public void partUpdated() {
                Zone.this.getContext().propertyChanged(Zone.this);
            }
        });
    }
    
    public void setName(String name) {
        this.name.setValue(name);
    }
    
    public String getName() {
        return name.getValue();
    }

    public Area getArea() {
        return area;
    }

    public Iterator<ZonePoint> zonePointIterator() {
        return new TransformingIterator(
            getArea().areaPointIterator(), new AreaPointToZonePointTransformer(
                this));
    }

    /**
     * Builds a new wrapper on every call; the index goes straight to the area's point lookup.
     */
    public ZonePoint getPoint(int index) {
        return new ZonePoint(this, getArea().getPoint(index));
    }

    public Iterator<ZoneSegment> zoneSegmentIterator() {
        return new TransformingIterator<AreaSegment, ZoneSegment>(
            getArea().areaSegmentIterator(),
            new Transformer<AreaSegment, ZoneSegment>() {

                @Override
                public ZoneSegment transform(AreaSegment source) {
                    return new ZoneSegment(Zone.this, source);
                }
            });
    }

    public Map getMap() {
        return area.getMap();
    }

    /**
     * Counts only removed points that belong to this zone. For example, with 5 area points and 3
     * of this zone's points removed, 2 remain, which is below 3, so the zone is imperfect. Points
     * of other zones in the list do not count.
     */
    public boolean isImperfectAfter(List<ZonePoint> removedZonePoints) {
        int removedPointCount = 0;
        for (ZonePoint point : removedZonePoints) {
            if (point.getZone().equals(this)) {
                removedPointCount++;
            }
        }
        return (getArea().getPointCount() - removedPointCount) < 3;
    }

    /**
     * The copy gets a new area built from this area's polygon on the target map, plus its own area
     * listener; only the name and the shape carry over.
     */
    public Zone copyOnMap(Map map) {
        Area areaOnMap = map.createArea(area.asPolygon());
        return new Zone(getName(), areaOnMap);
    }

}
