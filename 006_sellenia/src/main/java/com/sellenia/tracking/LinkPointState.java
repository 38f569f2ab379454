/*
 * Working state for one link point on a given floor. Callers fill the public maps, lists and map
 * point, and createResult builds a RailSnapshot from them. getResult returns null until
 * createResult has run.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.LinkPoint;

import java.util.HashMap;
import java.util.LinkedList;

public class LinkPointState {
    public LinkPoint linkPoint;
    public HashMap railDirections;
    public HashMap rails;
    public HashMap startRails;
    public HashMap endRails;
    public HashMap zones;
    public LinkedList railPositions = new LinkedList();
    public LinkedList zoneLocations = new LinkedList();
    private RailSnapshot result;
    public TypedMapPoint mapPoint;
    private short floorIndex;

    public LinkPointState(LinkPoint linkPoint, short floorIndex) {
        this.linkPoint = linkPoint;
        this.floorIndex = floorIndex;

        rails = new HashMap();
        endRails = new HashMap();
        startRails = new HashMap();
        zones = new HashMap();
        railDirections = new HashMap();
    }

    public LinkPoint getLinkPoint() {
        return linkPoint;
    }

    public RailSnapshot createResult() {
        // Uses the mapPoint, railPositions and zoneLocations held at the time of the call, so set
        // them first. A later call replaces the stored result.
        result = new RailSnapshot(linkPoint.getId(), floorIndex, mapPoint, railPositions, zoneLocations);
        return result;
    }

    public LinkPointResult getResult() {
        return result;
    }
}
