package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): WallPointContainer.
 */
public class WallPointContainer {
    private List<WallPoint> wallPoints = new ArrayList<>();

    public List<WallPoint> getWallPoints() {
        return wallPoints;
    }

    public void setWallPoints(List<WallPoint> wallPoints) {
        this.wallPoints = wallPoints;
    }
}
