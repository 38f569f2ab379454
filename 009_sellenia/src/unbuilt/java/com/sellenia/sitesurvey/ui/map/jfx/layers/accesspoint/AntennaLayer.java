/*
 * A map layer that draws antenna nodes for access points. All nodes share the light and three
 * properties: two distances scaled from the access point size, and a stroke width scaled against
 * map zoom. Changing those properties updates every node at once. Entries come from a filtered
 * repository through AccessPointRepositoryListener, with both show flags on and no radio
 * selection. Bluetooth layer updates revalidate all objects on the current map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Optional;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.AmbientLight;
import javafx.scene.transform.TransformChangedEvent;

public class AntennaLayer extends AbstractAccessPointLayer {

    /**
     * Both distances are multiples of the access point size. With a size of 20, the pattern sits
     * at 70 and the arrow centre at 20.
     */
    private static final double ANTENNA_PATTERN_DISTANCE_FACTOR = 3.5;
    public static final double ARROW_CENTER_DISTANCE_FACTOR = 1.0;

    private final DoubleProperty antennaPatternDistanceProperty = new SimpleDoubleProperty();
    private final DoubleProperty arrowDistanceProperty = new SimpleDoubleProperty();
    /**
     * Kept at the inverse of the world-to-view scale, so pattern lines keep about the same width
     * on screen at any zoom.
     */
    private final DoubleProperty antennaPatternStrokeWidthProperty = new SimpleDoubleProperty();

    /* Light shared by the antenna nodes; null when 3D scenes are not supported. */
    private final AmbientLight light = !Platform.isSupported(ConditionalFeature.SCENE3D) ? null : new AmbientLight();
    private final DefaultLayerController bluetoothLayerController;

    public AntennaLayer(MapModel mapModel,
                        AccessPointRepository accessPointRepository,
                        Optional<Runnable> onVisibleCallback,
                        DefaultLayerController bluetoothLayerController,
                        Optional<Double> zIndexOverride) {
        // Wraps the plain repository in a FilteredRepositoryProxy and hands it to the main
        // constructor.
        this(mapModel, new FilteredRepositoryProxy<>(accessPointRepository), accessPointRepository, onVisibleCallback,
                bluetoothLayerController, zIndexOverride);
    }

    public AntennaLayer(MapModel mapModel,
                        FilteredRepositoryProxy<AccessPoint> filteredRepository,
                        AccessPointRepository accessPointRepository,
                        Optional<Runnable> onVisibleCallback,
                        DefaultLayerController bluetoothLayerController,
                        Optional<Double> zIndexOverride) {
        super(mapModel, onVisibleCallback, Optional.empty(), zIndexOverride);
        this.bluetoothLayerController = bluetoothLayerController;
        antennaPatternDistanceProperty.bind(apSizeProperty.multiply(ANTENNA_PATTERN_DISTANCE_FACTOR));
        arrowDistanceProperty.bind(apSizeProperty.multiply(ARROW_CENTER_DISTANCE_FACTOR));

        // Changes from the Bluetooth layer rebuild every object on the current map.
        bluetoothLayerController.addUpdateListener(this::revalidateAllObjectsForCurrentMap);
        filteredRepository.addListener(new AccessPointRepositoryListener(accessPointRepository, mapModel, true,
                true, this, Optional.empty()));
        // Every change to the world-to-view transform sets the stroke width again. The direct call
        // below sets it once before any change arrives.
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, te -> {
            revalidateStroke();
        });
        revalidateStroke();

    }

    private void revalidateStroke() {
        // A scale of 4 gives a width of 0.25. A value that is not finite leaves the previous width
        // in place.
        final double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(scale)) {
            antennaPatternStrokeWidthProperty.set(1.0d / scale);
        }
    }


    @Override
    protected AccessPointAntennasNode createObjectNode(AccessPointData accessPointData) {
        // Each node is handed the same light and property instances, not copies of their values.
        return new AccessPointAntennasNode(accessPointData,
                light,
                antennaPatternDistanceProperty,
                arrowDistanceProperty,
                antennaPatternStrokeWidthProperty,
                bluetoothLayerController);
    }


}
