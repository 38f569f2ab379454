/*
 * Models a cable as an ordered list of segments, each joining two segment points, with a colour
 * and a map held in undoable properties. Changing the colour through setColor applies it at once
 * and records an undo entry in the current AtomicOperation. Applying or undoing a colour change
 * notifies the cable's context and every segment's context. The map starts as NullMap and is taken
 * from the first added segment's start point. The copy methods rebuild each segment from copied
 * points, and differ in whether the cable ID, point IDs and map are kept.
 */
package com.sellenia.sitesurvey.model.cables;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class Cable extends CustomNote implements Similarable<Cable> {

    public static final String COMPLETED_PROPERTY_NAME = "completed";

    /**
     * Order matters: the first segment's P1 gives getFirstPointPosition and the last segment's P2
     * gives getLastPointPosition.
     */
    private UndoableValueList<CableSegment> cableSegments = new UndoableValueList<>(eventContext());

    private final UndoableValueProperty<Color> color = new UndoableValueProperty<>(eventContext(), Color.BLACK);

    /**
     * Starts as NullMap.INSTANCE; addCableSegment replaces it only while it is still NullMap.
     */
    private final UndoableValueProperty<Map> map = new UndoableValueProperty<>(eventContext(), NullMap.INSTANCE);

    public Cable(ID id, Map map) {
        // Creates a cable with no notes and a black colour.
        this(id, Collections.emptyList(), map, Color.BLACK);
    }

    public Cable(String noteText, Color color) {
        this(new ID(), Collections.singletonList(new Note(noteText)), NullMap.INSTANCE, color);
    }

    public Cable(Color color) {
        this(new ID(), Collections.emptyList(), NullMap.INSTANCE, color);
    }

    public Cable(ID id, String text, Color color) {
        this(id, Collections.singletonList(new Note(text)), NullMap.INSTANCE, color);
    }

    /**
     * Every other constructor ends here; because setColor is used, building a cable also adds a
     * colour entry to AtomicOperation.current(), while the map is set directly with no entry of
     * its own.
     */
    public Cable(ID id, List<Note> notes, Map map, Color color) {
        super(id, notes);
        setColor(color);
        this.map.setValue(map);
    }

    /**
     * Appends the segment, so it becomes the new last segment for getLastPointPosition.
     */
    public void addCableSegment(CableSegment segment) {
        cableSegments.add(segment);
        // Take the map from the first point if the cable has no map yet.
        if (NullMap.INSTANCE.equals(map.getValue())) {
            this.map.setValue(segment.getP1().getPosition().getMap());
        }
    }

    /**
     * The contains check makes removing an absent segment a no-op; the map is kept even if the
     * list becomes empty.
     */
    public void removeCableSegment(CableSegment segment) {
        if (cableSegments.contains(segment)) {
            this.cableSegments.remove(segment);
        }
    }

    public Color getColor() {
        return color.getValue();
    }

    public void setColor(Color color) {
        // The old colour is read before the change so that the undo entry can restore it.
        final Color oldColor = this.color.getValue();
        final Color newColor = color;
        doSetColor(newColor);

        // Registered after the change is applied, so redo only reapplies newColor and undo
        // reapplies oldColor.
        AtomicOperation.current().addUndoable(new Undoable() {

            @Override
            public void redo() {
                doSetColor(newColor);
            }

            @Override
            public void undo() {
                doSetColor(oldColor);
            }
        });
    }

    private void doSetColor(Color newColor) {
        this.color.setValue(newColor);
        // Both the cable and each segment are notified, so listeners on a segment also see a
        // colour change made on the cable.
        getContext().propertyChanged(this);
        getCableSegments().forEach(s -> s.getContext().propertyChanged(s));
    }

    public Iterable<CableSegment> getCableSegments() {
        return cableSegments;
    }

    public Stream<CableSegment> segments() {
        return cableSegments.stream();
    }

    public Stream<SegmentPoint> points() {
        // distinct() keeps a point shared by two segments only once, e.g. segments A-B and B-C
        // yield A, B, C when the shared B points are equal.
        return segments().flatMap(AbstractSegment::points).distinct();
    }

    @Override
    public Cable copy() {
        return copyWithId(getId());
    }

    public Cable copyWithId(ID id) {
        // Keeps the given ID and the first point's map, copies the points with copy(), and builds
        // each segment with the constructor that takes no segment ID.
        Cable copy = new Cable(id, copyNotes(), getFirstPointPosition().getMap(), getColor());
        segments().forEach(segment -> {
            SegmentPoint p1 = segment.getP1().copy();
            SegmentPoint p2 = segment.getP2().copy();
            CableSegment segmentCopy = new CableSegment(copy, p1, p2);
            copy.addCableSegment(segmentCopy);
        });
        return copy;
    }

    public Cable copyOnMap(Map map) {
        // Gets a fresh ID and starts on NullMap; the first addCableSegment below then takes the
        // map from the first copied point.
        Cable copy = new Cable(getColor());
        copy.setNotes(copyNotes());
        segments().forEach(segment -> {
            SegmentPoint p1 = segment.getP1().copyOnMap(map);
            SegmentPoint p2 = segment.getP2().copyOnMap(map);
            CableSegment segmentCopy = new CableSegment(copy, p1, p2);
            copy.addCableSegment(segmentCopy);
        });
        return copy;
    }

    /**
     * Creates a copy with the given ID on the specified map. The IDs of the notes, segments and points are kept.
     */
    public Cable copyWithIdOnMap(ID id, Map map) {
        // The colour is set twice, first black by this constructor and then the source colour,
        // which adds two colour entries to the current operation.
        Cable copy = new Cable(id, map);
        copy.setNotes(copyNotesWithSameIds());
        copy.setColor(getColor());
        segments().forEach(segment -> {
            // Each point is copied onto the new map with its own existing ID, and the segment
            // below keeps its ID too.
            SegmentPoint p1 = segment.getP1().copyWithIdOnMap(segment.getP1().getId(), map);
            SegmentPoint p2 = segment.getP2().copyWithIdOnMap(segment.getP2().getId(), map);
            CableSegment segmentCopy = new CableSegment(segment.getId(), copy, p1, p2);
            copy.addCableSegment(segmentCopy);
        });
        return copy;
    }

    public void notifyCompletion() {
        // Fires the named property "completed", so listeners can tell completion apart from a
        // colour or other plain change.
        getContext().propertyChanged(this, COMPLETED_PROPERTY_NAME);
    }

    public Position getFirstPointPosition() {
        // a) Cable has no segment -> return null position
        // b) The initial segment is null -> return null position
        // c) The starting point of the initial segment is null -> return null position
        // d) The position of the first point is null -> return null position
        if (cableSegments.isEmpty() ||
                cableSegments.get(0) == null ||
                cableSegments.get(0).getP1() == null ||
                cableSegments.get(0).getP1().getPosition() == null) {
            return NullPosition.INSTANCE;
        }
        return cableSegments.get(0).getP1().getPosition();
    }

    public Position getLastPointPosition() {
        // a) Cable has no segment -> return null position
        // b) The last segment is null -> return null position
        // c) The end point of the last segment is null -> return null position
        // d) The position of the last point is null -> return null position
        if (cableSegments.isEmpty() ||
                cableSegments.get(cableSegments.size()-1) == null ||
                cableSegments.get(cableSegments.size()-1).getP2() == null ||
                cableSegments.get(cableSegments.size()-1).getP2().getPosition() == null) {
            return NullPosition.INSTANCE;
        }
        return cableSegments.get(cableSegments.size() - 1).getP2().getPosition();
    }

    /**
     * allMatch is true on an empty stream, so a cable without segments counts as being on any map.
     */
    public boolean isOnMap(Map map) {
        return points().allMatch(p -> map.includes(p.getPosition()));
    }

    public Map getMap() {
        return map.getValue();
    }

    @Override
    public boolean isSimilar(Cable other) {
        boolean isSimilar = false;
        // Only the first point's coordinates, the colour, the first point's map and the segment
        // count are compared, so two cables routed differently after the first point can still be
        // similar.
        if (getFirstPointPosition().getPoint().equals(other.getFirstPointPosition().getPoint()) &&
                getColor().equals((other.getColor())) &&
                getFirstPointPosition().getMap().isSimilar(other.getFirstPointPosition().getMap()) &&
                segments().count() == other.segments().count()) {
            isSimilar = true;
        }
        return isSimilar;
    }

}
