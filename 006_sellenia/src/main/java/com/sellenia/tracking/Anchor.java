package com.sellenia.tracking;

import com.sellenia.modelservice.Point;

/**
 * A node of the discrete topology (a rail part or a zone cell, see TrackedTarget): its index, the
 * map point it stands for, its rail position or zone connection, the signal sources heard there,
 * its links to other nodes, and its weight and priority.
 */
public interface Anchor {

    int getId();

    TypedMapPoint getOwner();

    RailPosition getTrackingProfile();

    ZoneConnection getEstimate();

    long[] getSignalSourceIds();

    void setSignalSourceIds(long[] ids);

    CellAxis[] getSourceInfos();

    /**
     * @return the link to the node with the given id, or null.
     */
    CellAxis findSourceInfo(int nodeId);

    Point[][] getPointGroups();

    Point[] getPoints();

    double getWeight();

    void setPriority(int priority);

    int getPriority();
}
