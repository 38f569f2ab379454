/*
 * Contract that derives a list of target planning polygons from an AP deployment area and a client
 * area.
 */
package com.sellenia.planning.ess.environment;

import com.sellenia.geometry2d.MultiPolygon2D;

import java.util.List;

public interface TargetPlanningAreaSelector {
    public List<MultiPolygon2D> selectTargetPlanningArea(MultiPolygon2D apDeploymentArea, MultiPolygon2D clientArea);
}
