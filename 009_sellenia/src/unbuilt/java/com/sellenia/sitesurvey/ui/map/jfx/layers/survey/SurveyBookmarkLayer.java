/*
 * Shows survey bookmarks as icon nodes on the floor plan, grouped by map. A repository listener
 * turns note containers into bookmark data, keeps per-map maps in floorPlanDataByMapId, and hands
 * added and deleted sets to the base layer. The base layer builds nodes through createObjectNode
 * and positions them through updateObjectNode. Every node shares one Scale for the icon, one for
 * the number indicator and one Rotate. A single recalculation on zoom, scale or map rotation
 * therefore updates all bookmarks at once.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyBookmarkLayer extends AbstractFloorPlanObjectLayer<SurveyBookmarkNode, SurveyBookmarkData> {


    public static final double BOOKMARK_SIZE_IN_PIXELS = 34;
    public static final double MAX_BOOKMARK_SIZE_IN_METERS = 1.2;
    public static final double MIN_BOOKMARK_SIZE_IN_PIXELS = 15;
    
    /**
     * The outer key is the map ID and the inner key the bookmark ID. Inner maps are created on
     * demand by the listener and are never removed here.
     */
    final Map<ID, Map<ID, SurveyBookmarkData>> floorPlanDataByMapId = new HashMap<>();
    
    private final Scale iconScale = new Scale();
    private final Rotate iconRotate = new Rotate();

    private final Scale numberIndicatorScale = new Scale();
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;

    public SurveyBookmarkLayer(MapModel mapModel, Optional<Runnable> overLayChangeListener, NoteContainerRepository repo, 
            Optional<ObjectNumberLabelLayer<ID>> optNumberLayer, Optional<Double> fixedScaleFactor) {
        super(mapModel, overLayChangeListener);
        this.numberLayer = optNumberLayer;
        // Field initializers have already run, so the inner listener can reach
        // floorPlanDataByMapId while its constructor calls init.
        repo.addListener(new SurveyBookmarkRepositoryListener((EntityRepository) repo));
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> revalidateScale(fixedScaleFactor));
        getMapModel().mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldMapScale, newMapScale) -> {
            revalidateScale(fixedScaleFactor);
        });
        // The icon rotation is the negated map rotation, so a map turned 30 degrees gives icons at
        // -30 and they counter the map's turn. The listener keeps this in step.
        iconRotate.setAngle(mapModel.getMapRotate().getAngle() * -1.0);
        mapModel.getMapRotate().angleProperty().addListener((obj, oldVal, newVal) -> iconRotate.setAngle(newVal.doubleValue() * -1.0));
        
        // Sets the initial sizes. Until this call the shared Scale objects hold their default
        // factor of 1.
        revalidateScale(fixedScaleFactor);
    }

    private void revalidateScale(Optional<Double> fixedScaleFactor) {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double dpu = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(dpu) && Double.isFinite(mapScaleUnitsPerMeter)) {
            double iconSize = ScalingUtils.calculateScale(BOOKMARK_SIZE_IN_PIXELS, MAX_BOOKMARK_SIZE_IN_METERS, MIN_BOOKMARK_SIZE_IN_PIXELS, mapScaleUnitsPerMeter, dpu, fixedScaleFactor);
            iconScale.setX(iconSize);
            iconScale.setY(iconSize);

            // Divided by the base of 12 so the result is a factor: a computed size of 9 gives
            // 0.75, and a size of 12 gives 1.0.
            double numberIndicatorScaleFactor = ScalingUtils.calculateScale(12, 1.0, 9, mapScaleUnitsPerMeter, dpu, fixedScaleFactor) / 12;
            numberIndicatorScale.setX(numberIndicatorScaleFactor);
            numberIndicatorScale.setY(numberIndicatorScaleFactor);
        }
    }

    @Override
    protected SurveyBookmarkNode createObjectNode(SurveyBookmarkData data) {
        return new SurveyBookmarkNode(data, iconScale, numberIndicatorScale, numberLayer, iconRotate);
    }

    @Override
    protected void updateObjectNode(SurveyBookmarkNode node, SurveyBookmarkData data) {
        node.updateFrom(data);
    }

    @Override
    public Map<ID, SurveyBookmarkData> getFloorPlanDataByFloorId(ID floorId) {
        // Returns null for a floor that has never held a bookmark, as HashMap.get does.
        return floorPlanDataByMapId.get(floorId);
    }

    class SurveyBookmarkRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<NoteContainer, SurveyBookmarkData> {

        public SurveyBookmarkRepositoryListener(EntityRepository repo) {
            super(SurveyBookmarkLayer.this.getMapModel());
            init(repo);
        }

        @Override
        protected Collection<SurveyBookmarkData> createDatas(NoteContainer entity) {
            // Only bookmarks with a known position produce data. Other note containers and
            // unplaced bookmarks yield an empty set and are not drawn.
            if (entity instanceof SurveyBookmark && !((SurveyBookmark) entity).getPosition().isUnknown()) {
                return Collections.singleton(new SurveyBookmarkData(((SurveyBookmark) entity)));
            }
            return Collections.emptySet();
        }

        @Override
        public void revalidateObjects(Set<SurveyBookmarkData> objectsToAdd, Set<SurveyBookmarkData> objectsToDelete) {
            SurveyBookmarkLayer.this.revalidateObjects(objectsToAdd, objectsToDelete);
        }

        @Override
        public Map<ID, SurveyBookmarkData> getOrCreateFloorPlanData(ID mapId) {
            return floorPlanDataByMapId.computeIfAbsent(mapId, x -> new HashMap<>());
        }
        
        @Override
        public void repoInitialized() {
            // Tells the base layer that the repository's initial contents have been delivered.
            SurveyBookmarkLayer.this.layerDataInitialized();
        }
    }
}
