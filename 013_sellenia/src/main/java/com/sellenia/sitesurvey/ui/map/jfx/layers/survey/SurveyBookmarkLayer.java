/*
 * Draws survey bookmarks on the floor plan as icons that stay readable at any zoom and upright
 * under map rotation. A repository listener turns bookmark entities into per-floor data held in
 * floorPlanDataByMapId. The base layer then builds one SurveyBookmarkNode per data item through
 * createObjectNode. All nodes share the same Scale and Rotate instances, so revalidateScale and
 * the angle listener resize and turn every icon in one step whenever the view transform, the map
 * scale or the map angle changes.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyBookmarkLayer extends AbstractFloorPlanObjectLayer<SurveyBookmarkNode, SurveyBookmarkData> {


    /**
     * Filled by SurveyBookmarkRepositoryListener through computeIfAbsent; a map ID with no entry
     * yet yields null from getFloorPlanDataByFloorId.
     */
    final Map<ID, Map<ID, SurveyBookmarkData>> floorPlanDataByMapId = new HashMap<>();
    
    private final Scale iconScale = new Scale();
    
    private final Rotate iconRotate = new Rotate();
    
    private final Scale numberIndicatorScale = new Scale();

    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;
    
    public SurveyBookmarkLayer(MapModel mapModel, Optional<Runnable> updateCallback,
            CustomNoteRepository repo, Optional<ObjectNumberLabelLayer<ID>> numberLayer,
            Optional<Double> overrideScaleResizeFactor) {
        super(mapModel, updateCallback);
        // Assigned before the listener is built, because that listener's constructor already calls
        // init on the repository.
        this.numberLayer = numberLayer;
        repo.addListener(new SurveyBookmarkRepositoryListener(this, (EntityRepository) repo));

        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateScale(overrideScaleResizeFactor);
        });
        getMapModel().mapScaleProperty().addListener((obs, oldV, newV) -> {
            revalidateScale(overrideScaleResizeFactor);
        });

        // Counter-rotates the icons by the map angle: a map turned 30 degrees gives the icons -30.
        iconRotate.setAngle(-1 * mapModel.getMapRotate().getAngle());
        mapModel.getMapRotate().angleProperty().addListener((obs, ov, nv) -> {
            iconRotate.setAngle(-1 * nv.doubleValue());
        });

        // Sets the first real sizes; until this runs the shared Scale objects hold their default
        // of 1.
        revalidateScale(overrideScaleResizeFactor);
    }

    public static final double BOOKMARK_SIZE_IN_PIXELS = 34;
    public static final double MAX_BOOKMARK_SIZE_IN_METERS = 1.2;
    public static final double MIN_BOOKMARK_SIZE_IN_PIXELS = 15;

    private void revalidateScale(Optional<Double> overrideScaleFactor) {
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Skips the update on NaN or infinite input, so the icons keep their last sizes.
        if (Double.isFinite(scale) && Double.isFinite(unitsPerMeter)) {
            double scaleValue = ScalingUtils.calculateScale(BOOKMARK_SIZE_IN_PIXELS,
                    MAX_BOOKMARK_SIZE_IN_METERS, MIN_BOOKMARK_SIZE_IN_PIXELS, unitsPerMeter, scale, overrideScaleFactor);
            iconScale.setX(scaleValue);
            iconScale.setY(scaleValue);
            // number indicator: 12 px ideal, 1 m max, 9 px min, normalized by the ideal size
            double indicatorScaleValue = ScalingUtils.calculateScale(12.0, 1.0, 9.0,
                    unitsPerMeter, scale, overrideScaleFactor);
            // Turns the indicator size into a factor relative to 12: a result of 12 gives 1.0, and
            // one of 9 gives 0.75.
            indicatorScaleValue = indicatorScaleValue / 12.0;
            numberIndicatorScale.setX(indicatorScaleValue);
            numberIndicatorScale.setY(indicatorScaleValue);
        }
    }

    @Override
    protected SurveyBookmarkNode createObjectNode(SurveyBookmarkData mapObjectData) {
        return new SurveyBookmarkNode( mapObjectData, iconScale, numberIndicatorScale, numberLayer, iconRotate );
    }

    @Override
    protected void updateObjectNode(SurveyBookmarkNode node, SurveyBookmarkData mapObjectData) {
        node.updateFrom( mapObjectData );
    }

    @Override
    public Map<ID, SurveyBookmarkData> getFloorPlanDataByFloorId(ID mapId) {
        return floorPlanDataByMapId.get(mapId);
    }


}
