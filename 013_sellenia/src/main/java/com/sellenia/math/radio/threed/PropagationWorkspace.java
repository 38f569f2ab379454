/*
 * Per-path accumulator for propagation: it counts crossed walls and floors, sums cut and
 * absorption separately for obstacles and floors, tracks propagated distance and holds a
 * max-cut-exceeded flag. The two maps group cut totals by a Double key. One reset overload takes a
 * flag saying whether the propagated distance is reset too, so a workspace can be reused across
 * paths.
 */
package com.sellenia.math.radio.threed;

import java.util.Map;

public interface PropagationWorkspace {

    public void incCrossedObstacleCount(double cut, double absorbtion);

    public void incCrossedFloorCount(long floorId, double cut, double absorbtion);

    public int getCrossedWallOrFloorCount();

    public int getCrossedWallCount();

    public int getCrossedFloorCount();

    public double getObstacleLoss();

    public double getObstacleCut();

    public double getFloorAbsorbtion();

    public double getFloorCut();

    public Map<Double, Double> getCutPerAbsorptionType();

    public Map<Double, Double> getCutPerFloorType();

    public boolean isWallAbsorbtionEnabled();

    public boolean isFloorAbsorbtionEnabled();

    public void reset();

    public void reset(boolean resetPropagatedDistance);
    
    public void markMaxCutExceeded ();
    
    public boolean isMaxCutExceeded ();

    public void incPropagatedDistance(double distance);
    
    public double getPropagatedDistance();

}
