/*
 * Shows a map label for each user-defined capacity area: its name plus its size minus exclusion
 * areas, placed near the upper-left corner of the area's bounds. The constructor registers
 * listeners on the area repository, the hole-in-floor repository, the length-unit setting and the
 * map scale, and every one of them leads to updateLabels. updateLabels compares repository areas
 * with the cached mapAreaDetails and builds LabelData only for new or changed areas. It then hands
 * those labels to the JavaFX thread, which stores them per floor and revalidates the ones on the
 * displayed map. The repository listener shares mapAreaDetails and deletes entries from it when
 * areas are removed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;

public class CapacityAreaLabelLayer extends AbstractLabelLayer {

    /**
     * Delay in milliseconds before a scheduled updateLabels(false) runs.
     */
    private static final int LABEL_UPDATE_DELAY_MILLIS = 200;

    /**
     * Offset from the bounds' upper-left corner to the label anchor; AreaDetail repeats these
     * values as literals, so change both places together.
     */
    private static final int TEXT_LABEL_Y_SHIFT_IN_PIXELS = 20;
    private static final int TEXT_LABEL_X_SHIFT_IN_PIXELS = 5;

    /**
     * Gives each layer its own scheduler key, for example "CapacityAreaLabelLayer-1", so update
     * requests from different layers use different keys.
     */
    private static final AtomicInteger instanceIdCtr = new AtomicInteger(0);

    private final String instanceId = "CapacityAreaLabelLayer-" + instanceIdCtr.incrementAndGet();

    final LengthUnitSetting lengthUnitSelection;
    final CapacityRelatedAreaRepository repo;

    /**
     * Last labelled snapshot for each area ID; reValidateSizeAndCreateLabel adds or replaces
     * entries and the repository listener removes them.
     */
    Map<ID, AreaDetail> mapAreaDetails = new HashMap<>();

    public CapacityAreaLabelLayer(MapModel mapModel,
            final CapacityRelatedAreaRepository repo,
            final HoleInFloorRepository holeInFloorRepo, final LengthUnitSetting lengthUnitSelection,
            final Optional<Runnable> updateCallback,
            final Optional<Double> scaleOverride) {
        super(mapModel, updateCallback, scaleOverride);
        this.lengthUnitSelection = lengthUnitSelection;
        this.repo = repo;
        // Creating this listener starts the first labelling pass, which reads repo and
        // lengthUnitSelection, so both must already be assigned.
        this.repo.addListener(new CapacityAreaLabelRepositoryListener(this));
        holeInFloorRepo.addListener(new HoleInFloorRepositoryListener(this));
        lengthUnitSelection.addUpdateListener(() -> scheduleLabelUpdate());
        mapModel.mapScaleAwtProperty().addListener(
                (obs, oldValue, newValue) -> onMapScaleChanged(obs, oldValue, newValue));
    }

    /**
     * Anchors the label at the bounds' upper-left corner shifted by (5, 20); for example, a corner
     * at (100, 40) gives an anchor at (105, 60), and the text sits to its right (CENTER_RIGHT).
     */
    LabelData createLabelData(AreaDetail currAreaDetail) {
        Point<Double> upLeft = currAreaDetail.getCopyArea().getArea().getBounds().getUpperLeft().offset(
                TEXT_LABEL_X_SHIFT_IN_PIXELS, TEXT_LABEL_Y_SHIFT_IN_PIXELS);
        Position position = new Position(currAreaDetail.getCopyArea().getMap(), upLeft);
        String name = "";
        // For areas with two or fewer points, or with a NaN anchor, the label text stays empty.
        if ((currAreaDetail.getCopyArea().getArea().getPointCount() > 2) && !isNan(upLeft)) {
            name = currAreaDetail.getName() + (getAreaSizeString(currAreaDetail).isPresent() ? getAreaSizeString(currAreaDetail).get() : "");
        }
        return new LabelData(currAreaDetail.getId(), position.getMap().getId(), Optional.of(name),
                position.getPoint().getX(), position.getPoint().getY(), new SimpleDoubleProperty(), Pos.CENTER_RIGHT);
    }

    /**
     * True when either coordinate is NaN.
     */
    boolean isNan(Point<Double> upLeftCorner) {
        return Double.isNaN(upLeftCorner.getX()) || Double.isNaN(upLeftCorner.getY());
    }

    /**
     * Always present; a size of 42 gives " (42" plus the square-metre abbreviation and ")" for
     * METERS, and any other unit uses the square-feet abbreviation.
     */
    private Optional<String> getAreaSizeString(AreaDetail currAreaDetail) {
        return Optional.of(" (" + currAreaDetail.getRecalculatedAreaSize() + (lengthUnitSelection.getLengthUnit().equals(LengthUnit.METERS) ?
                Messages.getString("AreaUnit.SquareMetersAbbrev") :
                Messages.getString("AreaUnit.SquareFeetAbbrev")) + ")");
    }

    /**
     * Recalculate the area and name of all the areas
     */
    private Map<ID, AreaDetail> reValidateSizeAndCreateLabel() {
        // The result holds only areas that are new or whose size, name or bounds differ from the
        // cached snapshot, so unchanged labels are not rebuilt. An area that drops to two points
        // or fewer keeps its old cache entry and gets no new label.
        Map<ID, AreaDetail> labelDataMap = new HashMap<>();
        @SuppressWarnings("cast")
        List<CapacityRelatedArea> newAreaList = repo.stream().filter(area -> (area instanceof UserDefinedArea)).collect(Collectors.toList());
        for (CapacityRelatedArea newArea : newAreaList) {
            Point<Double> upLeft = newArea.getArea().getBounds().getUpperLeft().offset(
                    TEXT_LABEL_X_SHIFT_IN_PIXELS, TEXT_LABEL_Y_SHIFT_IN_PIXELS);
            if ((newArea.getArea().getPointCount() > 2) && !isNan(upLeft)) {
                // The size is computed here for the comparison and again inside the AreaDetail
                // constructor when the area has changed.
                int newAreaSize = repo.getAreaSizeMinusExclusionAreas(Collections
                        .singletonList((UserDefinedArea) newArea), lengthUnitSelection.getLengthUnit());
                //Create a new label
                if (!(mapAreaDetails.containsKey(newArea.getId())) || (newAreaSize != mapAreaDetails.get(newArea.getId()).getRecalculatedAreaSize()) ||
                        !(newArea.getName().equals(mapAreaDetails.get(newArea.getId()).getName()))||
                        !(newArea.getArea().getBounds().equals(mapAreaDetails.get(newArea.getId()).getCopyArea().getArea().getBounds()))){
                    // Replaces the cached snapshot so that the next pass compares against these
                    // values.
                    AreaDetail areaDetail = new AreaDetail(this, newArea);
                    mapAreaDetails.put(newArea.getId(), areaDetail);
                    labelDataMap.put(newArea.getId(), areaDetail);
                }
            }
        }
        return labelDataMap;
    }

    /**
     * Keyed by label ID within the label's floor, so a rebuilt label replaces the old one for the
     * same area.
     */
    private void labelDataAdded(LabelData labelData) {
        Map<ID, LabelData> labelsMap = getOrCreateFloorPlanDataByFloorId(labelData.getMapId());
        labelsMap.put(labelData.getId(), labelData);
    }

    /**
     * The flag is true only on the listener's first pass; then labels are stored without
     * revalidating each one, and layerDataInitialized runs once after all of them. On later passes
     * only the labels on the currently displayed map are revalidated, and labels for other floors
     * are just stored.
     */
    void updateLabels(boolean bLayerInitialized) {
        Map<ID, AreaDetail> createLabelDataMap = reValidateSizeAndCreateLabel();
        List<LabelData> labelDataToUpdate = new ArrayList<>();
        for (AreaDetail curr : createLabelDataMap.values()) {
            // LabelData is built on the calling thread; only the map changes and the revalidation
            // are deferred to the JavaFX thread.
            labelDataToUpdate.add(createLabelData(curr));
        }
        JavaFXUtil.runLaterInJfxThread(() -> {
            for (LabelData labelData : labelDataToUpdate) {
                labelDataAdded(labelData);
                if (!bLayerInitialized && labelData.getMapId().equals(getMapModel().mapIdProperty().get())) {
                    revalidateObjects(Collections.singleton(labelData), Collections.emptySet());
                }
            }
            if (bLayerInitialized) {
                layerDataInitialized();
            }
        });
    }

    /**
     * Area additions and updates, hole-in-floor events, unit changes and scale changes all arrive
     * here.
     */
    void scheduleLabelUpdate() {
        DefaultUiScheduler.getAwtInstance().schedule(
                instanceId, () -> updateLabels(false), LABEL_UPDATE_DELAY_MILLIS);
    }

    /**
     * The old and new values are ignored; any scale change just schedules a label update.
     */
    @SuppressWarnings("rawtypes")
    private void onMapScaleChanged(
            ObservableValue observable, MapScale oldValue, MapScale newValue) {
        scheduleLabelUpdate();
    }

}
