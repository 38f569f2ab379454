/*
 * Wraps a list of reference points as a map projection that converts GPS points to map points and
 * back, building the underlying Mercator rigid projection from those points lazily on first use.
 * Each with* method copies the list, applies one change and returns a new Projection, so every
 * edit starts from a projection that has not been built yet. The first call to project or
 * isDefined triggers the build. If the build throws a RuntimeException, the failure is logged, the
 * projection stays null, and isDefined reports false for that instance from then on.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.log.Log;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.projection.MapProjection;
import com.sellenia.survey.model.map.projection.MercatorRigidMapProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Projection implements MapProjection {

    private static Log LOG = Log.get(Projection.class);

    /**
     * True until the first build attempt, and cleared before trying, so a failing build is not
     * retried on later calls.
     */
    private boolean dirty = true;
    private final ArrayList<ReferencePoint> referencePoints;
    private MapProjection lazyMapProjection = null;

    public Projection(ReferencePoint first, ReferencePoint second, ReferencePoint third) {
        this(Arrays.asList(first, second, third));
    }

    public Projection(List<ReferencePoint> referencePoints) {
        // Passing a new ArrayList selects the private ArrayList constructor rather than this one,
        // so the caller's list is copied and later changes to it do not reach this instance.
        this(new ArrayList<>(referencePoints));
    }

    /**
     * Takes the given list as is, without copying; every caller passes a freshly made list.
     */
    private Projection(ArrayList<ReferencePoint> referencePoints) {
        this.referencePoints = referencePoints;
    }

    private MapProjection getMapProjection() {
        if (dirty) {
            dirty = false;
            try {
                lazyMapProjection = new MercatorRigidMapProjection(referencePoints);
            }
            catch (RuntimeException exception) {
                LOG.warn("Can't compute projection: %s", exception.toString());
            }
        }
        return lazyMapProjection;
    }

    @Override
    public Point<Double> project(GpsPoint gpsPoint) {
        return getMapProjection().project(gpsPoint);
    }

    @Override
    public GpsPoint project(Point<Double> mapPoint) {
        return getMapProjection().project(mapPoint);
    }

    public boolean isDefined() {
        return getMapProjection() != null;
    }

    public List<ReferencePoint> getReferencePoints() {
        return Collections.unmodifiableList(referencePoints);
    }

    /**
     * Drops every reference point with this identifier, not just the first; an identifier that no
     * point carries yields an equal copy.
     */
    public Projection withRemoved(ID identifier) {
        return new Projection(
                referencePoints.stream()
                        .filter(rp -> !rp.getIdentifier().equals(identifier))
                        .collect(Collectors.toList())
        );
    }

    public Projection withRemoved(ReferencePoint referencePoint) {
        ArrayList<ReferencePoint> newRefPoints = new ArrayList<>(referencePoints);
        // List.remove(Object) removes only the first element equal to the argument, and removes
        // nothing if none is equal.
        newRefPoints.remove(referencePoint);
        return new Projection(newRefPoints);
    }

    /**
     * Replaces every point carrying the identifier at its own position, keeping the order; if no
     * point carries it, nothing is added.
     */
    public Projection withSet(ID identifier, ReferencePoint referencePoint) {
        ArrayList<ReferencePoint> newRefPoints = new ArrayList<>();
        for (ReferencePoint rp : referencePoints) {
            if (rp.getIdentifier().equals(identifier)) {
                newRefPoints.add(referencePoint);
            } else {
                newRefPoints.add(rp);
            }
        }
        return new Projection(newRefPoints);
    }

    public Projection withAdded(ReferencePoint referencePoint) {
        ArrayList<ReferencePoint> newRefPoints = new ArrayList<>(referencePoints);
        newRefPoints.add(referencePoint);
        return new Projection(newRefPoints);
    }

    /**
     * findAny may return any one of several points sharing an identifier; with no match it returns
     * NullReferencePoint.INSTANCE rather than null.
     */
    public ReferencePoint getReferencePointByIdentifier(ID identifier) {
        return referencePoints.stream()
                .filter(rp -> rp.getIdentifier().equals(identifier))
                .findAny()
                .orElse(NullReferencePoint.INSTANCE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Projection that = (Projection) o;
        // Equality depends on the points and their order, not on whether the projection has been
        // built.
        return referencePoints.equals(that.referencePoints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(referencePoints);
    }

}
