package com.sellenia.tracking;

import com.sellenia.modelservice.LinkPoint;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Per-link-point accumulation in raw maps, plus the rail and zone lists handed to the snapshot.
 */
public class LinkPointState {
    public LinkPoint linkPoint;
    public HashMap bins;
    public HashMap firstSeen;
    public HashMap lastSeen;
    public HashMap counts;
    public HashMap levels;
    public LinkedList rails = new LinkedList();
    public LinkedList zones = new LinkedList();
    private RailSnapshot result;
    public TypedMapPoint position;
    private short floorIndex;

    public LinkPointState(LinkPoint linkPoint, short floorIndex) {
        this.linkPoint = linkPoint;
        this.floorIndex = floorIndex;

        firstSeen = new HashMap();
        counts = new HashMap();
        lastSeen = new HashMap();
        levels = new HashMap();
        bins = new HashMap();
    }

    public LinkPoint getLinkPoint() {
        return linkPoint;
    }

    /**
     * Each call replaces the stored result, and getResult returns null until the first call.
     */
    public RailSnapshot createResult() {
        result = new RailSnapshot(linkPoint.getId(), floorIndex, position, rails, zones);
        return result;
    }

    public LinkPointResult getResult() {
        return result;
    }
}
