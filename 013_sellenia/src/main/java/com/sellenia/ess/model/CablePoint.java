package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): CablePoint.
 */
public class CablePoint extends Base {
    private Coord location;

    public Coord getLocation() {
        return location;
    }

    public void setLocation(Coord location) {
        this.location = location;
    }
}
