package com.sellenia.planning.api.placement;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.util.MapModelInfo;
import com.sellenia.planning.api.environment.ApDeploymentAreas;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.projection.MapFloorID;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.util.text.PrintStreamPool;

import java.util.Map;
import java.util.Optional;

/**
 * Adjusts access point positions within restriction areas. A workspace from createWorkspace
 * collects restrictions through addApPlacementRestriction and is then passed to adjustPlacement
 * for one floor.
 */
public interface ApPlacementAdjuster<AdjustmentTarget> {
	String NAME = "ApPlacementAdjuster";

	void initialize(MapModelInfo mapModels,
			CoordinateSystemManager coordinateSystemManager,
			EnvironmentStructureService environmentStructureService,
			ApDeploymentAreas apDeploymentAreas);

	void setDebug(PrintStreamPool debugPrinter, Optional<String> fileName);

	void setProgressListener(SingleTaskProgressListener progressListener);

	void setResultListener(AdjustmentResultListener<AdjustmentTarget> resultListener);

	/**
	 * Adds an AP placement restriction for a requested AdjustmentTarget.
	 *
	 * @param adjustmentTarget            The target to apply the restriction to.
	 * @param restrictionArea The restriction area the target should have as 2D
	 *                        shape. The restriciton area is defined in MapPoint
	 *                        -coordinateSystem.
	 * @param precisionM          The precision the user has entered.
	 * @param workspace The workspace holding info between the invocations of this method and
	 *                  the adjustPlacement method.
	 */
	void addApPlacementRestriction(
			AdjustmentTarget adjustmentTarget,
			MultiPolygon2D restrictionArea,
			double precisionM,
			AdjustmentWorkspace<AdjustmentTarget> workspace);

	/**
	 * Restriction areas are given in MapPoint coordinates, and the initial and returned placements
	 * are keyed by the same targets.
	 */
	Map<AdjustmentTarget, MapPoint> adjustPlacement(
			MapFloorID mapFloorID,
			Map<AdjustmentTarget, MapPoint> initialPlacements,
			AdjustmentWorkspace<AdjustmentTarget> workspace);

	AdjustmentWorkspace<AdjustmentTarget> createWorkspace();
}
