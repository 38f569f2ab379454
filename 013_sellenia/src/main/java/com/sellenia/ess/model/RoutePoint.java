package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): RoutePoint.
 */
public class RoutePoint {
    private Coord location;
    private Long time;

    public Coord getLocation() {
        return location;
    }

    public void setLocation(Coord location) {
        this.location = location;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
