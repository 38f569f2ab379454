/*
 * Mutable Anchor implementation holding a target's id, owner, tracking profile, estimate, weight,
 * priority, signal source ids, source infos and point groups. Hashing and equality depend on the
 * id alone. Setters keep the passed arrays by reference, and setSignalSourceIds sorts its array in
 * place.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.Point;

import java.util.Arrays;

public class TrackedTarget implements Anchor {

    int id;
    TypedMapPoint owner;
    RailPosition trackingProfile;
    ZoneConnection estimate;
    /**
     * Static constants are initialized before any instance, so using EMPTY_IDS above its
     * declaration is valid, and lookups work before any setter runs.
     */
    long[] signalSourceIds = EMPTY_IDS;
    double weight;
    static final CellAxis[] EMPTY_SOURCES = new CellAxis[0];
    static final long[] EMPTY_IDS = new long[0];
    CellAxis[] sourceInfos = EMPTY_SOURCES;
    private Point[][] pointGroups;
    int priority = 0;

    TrackedTarget(int id, TypedMapPoint owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public TypedMapPoint getOwner() {
        return owner;
    }

    public void setSourceInfos(CellAxis[] sourceInfos) {
        this.sourceInfos = sourceInfos;
    }

    @Override
    public void setSignalSourceIds(long[] ids) {
        this.signalSourceIds = ids;
        // ids must be non-null; sorting reorders the caller's own array, and arrays of length 0 or
        // 1 are left as they are.
        if (ids.length > 1) {
            Arrays.sort(ids);
        }
    }

    public void setWeight(double value) {
        this.weight = value;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public CellAxis[] getSourceInfos() {
        return sourceInfos;
    }

    /** Sets the points as a single point group. */
    public void setPoints(Point[] points) {
        // Wraps the array as the only group, so getPoints returns this same array.
        setPointGroups(new Point[][] {points});
    }

    public void setPointGroups(Point[][] pointGroups) {
        this.pointGroups = pointGroups;
    }

    @Override
    public Point[][] getPointGroups() {
        return pointGroups;
    }

    /** First point group, or null if none are set. */
    @Override
    public Point[] getPoints() {
        return pointGroups != null ? pointGroups[0] : null;
    }

    @Override
    public RailPosition getTrackingProfile() {
        return trackingProfile;
    }

    @Override
    public ZoneConnection getEstimate() {
        return estimate;
    }

    public void setTrackingProfile(RailPosition trackingProfile) {
        this.trackingProfile = trackingProfile;
    }

    public void setEstimate(ZoneConnection estimate) {
        this.estimate = estimate;
    }

    @Override
    public long[] getSignalSourceIds() {
        return signalSourceIds;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public CellAxis findSourceInfo(int wallId) {
        for (int i = 0; i < sourceInfos.length; i++) {
            // Linear scan returning the first source info whose target id matches, or null; each
            // entry needs a non-null target.
            if (sourceInfos[i].target.getId() == wallId) {
                return sourceInfos[i];
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // With hash and equality on id only, two targets sharing an id are interchangeable as keys
        // in hash sets and maps even if their other fields differ.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof yields false for null, and subclass instances with the same id compare equal.
        return obj instanceof TrackedTarget && id == ((TrackedTarget)obj).id;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
