/*
 * Map layer that draws antenna patterns, creating one AccessPointAntennasNode per access point.
 * All nodes share distance and stroke-width properties owned by this layer. Both distances are
 * bound to the access point size. The stroke width is reset whenever the world-to-view transform
 * changes, so lines keep a steady on-screen width. The layer registers its own repository
 * listener, which shows both Bluetooth-only and other access points and has no selection set, and
 * it revalidates every object on the current map when the Bluetooth layer updates.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Optional;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.AmbientLight;
import javafx.scene.transform.TransformChangedEvent;

public class AntennaLayer extends AbstractAccessPointLayer {

    private final DefaultLayerController bluetoothLayerController;

    /**
     * Factor of the access point size that gives the antenna pattern distance.
     */
    private static final double ANTENNA_PATTERN_DISTANCE_FACTOR = 3.5;

    /**
     * The arrow sits at exactly one access point size from the center.
     */
    public static final double ARROW_CENTER_DISTANCE_FACTOR = 1.0;

    /**
     * Distance between AP and antenna pattern.
     * <p>
     * Derived from the AP size by {@link #ANTENNA_PATTERN_DISTANCE_FACTOR}.
     */
    private final DoubleProperty antennaPatternDistanceProperty = new SimpleDoubleProperty();

    private final DoubleProperty arrowDistanceProperty = new SimpleDoubleProperty();

    private final DoubleProperty antennaPatternStrokeWidthProperty = new SimpleDoubleProperty();

    /**
     * Created only when the platform supports 3D scenes; otherwise every node receives null.
     */
    private final AmbientLight light = !Platform.isSupported(ConditionalFeature.SCENE3D) ? null
            : new AmbientLight();

    public AntennaLayer(MapModel mapModel,
                        AccessPointRepository repository,
                        Optional<Runnable> requestClickHandler,
                        DefaultLayerController bluetoothLayerController,
                        Optional<Double> requestedApSize) {
        super(mapModel, requestClickHandler, Optional.empty(), requestedApSize);
        this.bluetoothLayerController = bluetoothLayerController;
        // With an access point size of 10, the antenna pattern sits 35 away and the arrow 10 away,
        // and both follow later size changes.
        this.antennaPatternDistanceProperty.bind(apSizeProperty.multiply(ANTENNA_PATTERN_DISTANCE_FACTOR));
        this.arrowDistanceProperty.bind(apSizeProperty.multiply(ARROW_CENTER_DISTANCE_FACTOR));
        bluetoothLayerController.addUpdateListener(this::revalidateAllObjectsForCurrentMap);
        repository.addListener(new AccessPointRepositoryListener(repository, mapModel, true, true, this, Optional.empty()));
        getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateStroke());
        // Sets the initial width, since the handler only runs on later transform changes.
        revalidateStroke();
    }

    /**
     * Uses the inverse of the view's x scale so the stroke stays about one screen unit wide: at a
     * scale of 4 the width is 0.25 world units. A non-finite scale leaves the previous width in
     * place.
     */
    private void revalidateStroke() {
        double d = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(d)) {
            antennaPatternStrokeWidthProperty.set(1.0 / d);
        }
    }

    @Override
    protected AccessPointAntennasNode createObjectNode(AccessPointData mapped) {
        return new AccessPointAntennasNode(mapped, light, this.antennaPatternDistanceProperty, this.arrowDistanceProperty, this.antennaPatternStrokeWidthProperty, bluetoothLayerController);
    }
}
