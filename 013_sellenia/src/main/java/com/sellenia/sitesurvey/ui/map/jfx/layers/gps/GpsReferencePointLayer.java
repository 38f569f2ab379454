/*
 * Draws a green pin at each GPS reference point of the current map. MapRepositoryListener fills
 * referencePointLocations and the companion label layer. revalidateGpsReferencePoints then
 * rebuilds the pane on the JavaFX thread from the list for the current map id, whenever the map
 * switches, visibility changes or repository data for the shown map changes. Pin size lives in one
 * property that every pin's Scale and every label offset are bound to, so zoom changes resize them
 * without a rebuild.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.gps;

import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.paint.Color;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;
import javafx.scene.transform.Translate;

public class GpsReferencePointLayer extends AbstractMapDependentPaneLayer {

    /**
     * Sizing inputs for ScalingUtils.calculateScale, in the order that call takes them. The label
     * offset factor is applied on top of the resulting height.
     */
    private static final double POINT_HEIGHT_PIXELS = 20;
    private static final double MAX_POINT_HEIGHT_METERS = 5;
    private static final double MIN_POINT_HEIGHT_PIXELS = 8;
    private static final double GPS_LABEL_OFFSET_FACTOR = 1.2;

    private static final Color POINT_FILL = Color.rgb(46, 204, 113);
    private static final Color POINT_STROKE = Color.rgb(39, 174, 96);

    final GpsReferencePointLabelLayer labelLayer;
    /**
     * Reference point positions in map coordinates, keyed by map id. Package-visible so
     * MapRepositoryListener can write it; all reads and writes happen inside JavaFX runLater
     * tasks.
     */
    final Map<ID, List<Point2D>> referencePointLocations = new HashMap<>();
    private final DoubleProperty gpsReferencePointHeight;

    public GpsReferencePointLayer(MapModel mapModel, MapRepository mapRepository, GpsReferencePointLabelLayer labelLayer) {
        super(mapModel, true);
        this.gpsReferencePointHeight = new SimpleDoubleProperty(0);
        this.labelLayer = labelLayer;

        // Lifecycle
        mapRepository.addListener(new MapRepositoryListener(this, mapRepository));

        // Population
        getMapModel().mapIdProperty().addListener((observable, oldValue, newValue) -> revalidateGpsReferencePoints());

        // (Re)scale
        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScales());
        getMapModel().mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScales());
    }

    private void revalidateScales() {
        double scaleFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        double mapScaleUnitsPerMeter = getMapModel().mapScaleProperty().getValue().getUnitsPerMeter();
        // Non-finite inputs leave the height unchanged. It starts at zero, so pins and label
        // offsets stay zero-sized until a valid scale arrives.
        if (Double.isFinite(scaleFactor) && Double.isFinite(mapScaleUnitsPerMeter)) {
            gpsReferencePointHeight.set(ScalingUtils.calculateScale(POINT_HEIGHT_PIXELS, MAX_POINT_HEIGHT_METERS, MIN_POINT_HEIGHT_PIXELS, mapScaleUnitsPerMeter, scaleFactor));
        }
    }

    void revalidateGpsReferencePoints() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }

            // Rotation for each point is compensated for opposite rotation on the map
            Rotate rotate = new Rotate();
            // One Rotate is shared by all pins and bound to the negated map angle. A map turned 30
            // degrees turns each pin back by 30, so pins stay upright on screen.
            rotate.angleProperty().bind(getMapModel().getMapRotate().angleProperty().multiply(-1));

            // A map with no entry draws nothing.
            referencePointLocations.getOrDefault(getMapModel().getMapId(), Collections.emptyList()).forEach(point -> {
                // Scaling, rotation and translation
                Path path = new Path();
                // Pin outline in unit coordinates: the tip is at the origin, it flares to plus or
                // minus 0.3 at y -0.3, then a shaft runs up to y -1.0. The pin is one unit tall
                // and points down at its location.
                path.getElements().add(new MoveTo(0, 0));
                path.getElements().add(new LineTo(-0.3, -0.3));
                path.getElements().add(new LineTo(-0.3, -1.0));
                path.getElements().add(new LineTo(0.3, -1.0));
                path.getElements().add(new LineTo(0.3, -0.3));
                path.getElements().add(new ClosePath());
                path.setFill(POINT_FILL);
                path.setStroke(POINT_STROKE);
                // The stroke width is in the same unit space and is scaled with the shape; for
                // example, 0.075 at a height of 20 gives a 1.5-unit outline.
                path.strokeWidthProperty().set(0.075);

                // Scaling
                Scale scale = new Scale();
                scale.xProperty().bind(gpsReferencePointHeight);
                scale.yProperty().bind(gpsReferencePointHeight);

                // Note order: translate, rotate, scale
                path.getTransforms().addAll(new Translate(point.getX(), point.getY()), rotate, scale);
                getPane().getChildren().add(path);
            });
        });
    }

    @Override
    public void layerVisibilityChanged() {
        revalidateGpsReferencePoints();
    }

    /**
     * Each call makes a label with a fresh ID, which is why MapRepositoryListener clears the map
     * before adding labels. The offset is bound to 1.2 times the pin height, for example 24 for a
     * height of 20.
     */
    void createLabelAndAddTo(ID mapId, GpsReferencePointData pointData, Map<ID, LabelData> labelsMap) {
        LabelData data = new LabelData(
                        new ID(),                       // id
                        mapId,                          // floorPlanId
                        Optional.of(pointData.getLabel()), // label
                        pointData.getPoint().getX(),    // x
                        pointData.getPoint().getY(),    // y
                        gpsReferencePointHeight.multiply(GPS_LABEL_OFFSET_FACTOR),              // offset
                        Pos.TOP_CENTER);     // alignment

        labelsMap.put(data.getId(), data);
    }

}
