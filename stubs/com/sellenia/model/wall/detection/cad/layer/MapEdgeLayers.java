/*
 * Stand-in for the CAD wall detection engine (com.sellenia.model.wall.detection.cad, which no part holds): the input
 * of one detection run, the edges of each imported CAD layer, as 013's CADImportController fills it.
 */
package com.sellenia.model.wall.detection.cad.layer;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers given to the wall detection: each layer's edges, edge paths, path elements and wall type.
 */
public class MapEdgeLayers {

    private final List<String> layerNames = new ArrayList<>();

    public void addLayer(String layerName, List<Edge2D> edges, List<List<Point2D>> edgePaths, CadPaths paths,
            WallType wallType) {
        layerNames.add(layerName);
    }

    public List<String> getLayerNames() {
        return layerNames;
    }
}
