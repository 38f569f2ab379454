/*
 * Stand-in for the CAD wall detection engine (com.sellenia.model.wall.detection.cad, which no part holds): the result
 * of one detection run, the walls and their link points, as 013's CADImportController reads it.
 */
package com.sellenia.model.wall.detection.cad;

import com.sellenia.math.IDPoint;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The walls found by one detection run and the link points they share.
 */
public class EdgeWallDetectorWorkspace {

    private final List<WallEdge> walls = new ArrayList<>();
    private final Set<IDPoint> wallLinkPoints = new LinkedHashSet<>();
    private volatile boolean canceled;

    public List<WallEdge> getWalls() {
        return walls;
    }

    public Set<IDPoint> getWallLinkPoints() {
        return wallLinkPoints;
    }

    public int getNumberOfWalls() {
        return walls.size();
    }

    public int getNumberOfWallPoints() {
        return wallLinkPoints.size();
    }

    public void setCanceled() {
        canceled = true;
    }

    public boolean wasCanceled() {
        return canceled;
    }
}
