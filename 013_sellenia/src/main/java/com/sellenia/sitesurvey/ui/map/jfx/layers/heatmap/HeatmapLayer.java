/*
 * Shows the heatmap from a HeatmapPublisher as a JavaFX node inside a Group on the layer's pane,
 * and supplies the scale-dependent values that HeatmapNodeBuilder and the tweaks window read from
 * this layer. heatmapUpdated builds a node from the current heatmap, swaps it into the group in a
 * deferred task and then notifies the optional callback. Publisher updates, visibility changes and
 * each rendering option property trigger it. Units per metre, zoom, contour width and point radius
 * are chained bindings, so width and radius follow the map scale, the transform and the pixel
 * radius. Pane opacity follows an external property, while the group's opacity follows the opacity
 * slider.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Optional;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableDoubleValue;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.transform.Transform;

public class HeatmapLayer extends AbstractMapDependentPaneLayer {

    /**
     * parseBoolean gives true only for "true" in any letter case; an unset property gives false.
     */
    private static final boolean SHOW_TWEAKS_WINDOW = Boolean.parseBoolean(System.getProperty("showHeatmapTweaksWindow"));

    /**
     * The three values in each group are passed in this order to ScalingUtils.calculateScale,
     * together with units per metre and zoom.
     */
    private static final double CONTOUR_WIDTH_IN_PIXELS = 0.5;
    private static final double MAX_CONTOUR_WIDTH_IN_METERS = 0.1;
    private static final double MIN_CONTOUR_WIDTH_IN_PIXELS = 0.25;

    private static final double MAX_POINT_RADIUS_IN_METERS = 1.5;
    private static final double MIN_POINT_RADIUS_IN_PIXELS = 5;

    public static final double DEFAULT_POINT_RADIUS_IN_PIXELS = 20;

    public final DoubleProperty pointRadiusInPixels = new SimpleDoubleProperty(DEFAULT_POINT_RADIUS_IN_PIXELS);
    public final BooleanProperty reliefShading = new SimpleBooleanProperty(false);
    /**
     * Triangle-mesh rendering defaults on only when the platform supports 3D scenes, while points
     * default to the non-mesh path.
     */
    public final BooleanProperty useTriangleMesh = new SimpleBooleanProperty(Platform.isSupported(ConditionalFeature.SCENE3D));
    public final BooleanProperty useTriangleMeshForContours = new SimpleBooleanProperty(Platform.isSupported(ConditionalFeature.SCENE3D));
    public final BooleanProperty useTriangleMeshForPoints = new SimpleBooleanProperty(false);
    public final IntegerProperty pointMeshSectorCount = new SimpleIntegerProperty(20);
    public final BooleanProperty debugTriangleMesh = new SimpleBooleanProperty(false);
    public final DoubleProperty steepnessMultiplier = new SimpleDoubleProperty(2);
    /**
     * This property is writable only here and is exposed through getContourVisibility. It is set
     * only inside the deferred tasks of updateContourVisibility.
     */
    private final BooleanProperty contourVisibility = new SimpleBooleanProperty();

    public ObservableBooleanValue getContourVisibility() {
        return contourVisibility;
    }

    public ObservableDoubleValue getUnitsPerMeter() {
        return unitsPerMeter;
    }

    public ObservableDoubleValue getZoomLevel() {
        return zoomLevel;
    }

    public ObservableDoubleValue getContourWidth() {
        return contourWidth;
    }

    public ObservableDoubleValue getPointRadius() {
        return pointRadius;
    }

    public Transform getViewToWorldTransform() {
        return getMapModel().getMapTransformModel().getViewToWorldTransform();
    }

    public Transform getWorldToViewTransform() {
        return getMapModel().getMapTransformModel().getWorldToViewTransform();
    }

    private final DoubleBinding unitsPerMeter;
    private final DoubleProperty zoomLevel;
    private final DoubleBinding contourWidth;
    private final DoubleBinding pointRadius;
    /**
     * The scene listener in the constructor binds these two properties to the current scene's
     * size; callers see them only as read-only properties.
     */
    private final DoubleProperty sceneWidth = new SimpleDoubleProperty();
    private final DoubleProperty sceneHeight = new SimpleDoubleProperty();

    public ReadOnlyDoubleProperty sceneWidthProperty() {
        return sceneWidth;
    }

    public ReadOnlyDoubleProperty sceneHeightProperty() {
        return sceneHeight;
    }

    private final HeatmapPublisher heatmapPublisher;
    private final OpacitySlider visualizationOpacityModel;
    private final ContourVisibilityModel contourVisibilityModel;
    private final Optional<Runnable> updatedCallback;

    private final Group group = new Group();

    public HeatmapLayer(MapModel mapModel,
                        Optional<Runnable> updatedCallback,
                        DoubleProperty paneOpacityProperty,
                        HeatmapPublisher heatmapPublisher,
                        ContourVisibilityModel contourVisibilityModel,
                        OpacitySlider visualizationOpacityModel) {
        super(mapModel, false);
        this.updatedCallback = updatedCallback;
        this.heatmapPublisher = heatmapPublisher;
        this.contourVisibilityModel = contourVisibilityModel;
        this.visualizationOpacityModel = visualizationOpacityModel;

        this.unitsPerMeter = Bindings
                .createDoubleBinding(this::computeUnitsPerMeter, getMapModel().mapScaleProperty());
        // The zoom binding is created through HeatmapUtils with the view-to-world transform as its
        // dependency, while its value is mxx of the world-to-view transform.
        this.zoomLevel = HeatmapUtils
                .createDoubleBinding(this::computeZoomLevel, getViewToWorldTransform());
        // Both derived bindings depend on the two bindings above, so a map-scale or transform
        // change flows into contour width and point radius; point radius also follows
        // pointRadiusInPixels.
        this.contourWidth = Bindings
                .createDoubleBinding(this::computeContourWidth, unitsPerMeter, zoomLevel);
        this.pointRadius = Bindings.createDoubleBinding(
                this::computePointRadius, unitsPerMeter, zoomLevel, pointRadiusInPixels);

        // The two opacities multiply: the pane follows the caller's property and the inner group
        // follows the slider.
        getPane().opacityProperty().bind(paneOpacityProperty);

        visualizationOpacityModel.addUpdateListener(this::updateVisualizationOpacity);
        // Each update method runs once right after its listener is registered, so the initial
        // state applies without waiting for a change.
        updateVisualizationOpacity();

        contourVisibilityModel.addUpdateListener(this::updateContourVisibility);
        updateContourVisibility();

        heatmapPublisher.addUpdateListener(this::heatmapUpdated);

        // Any rendering option change rebuilds the whole node from the current heatmap.
        reliefShading.addListener((observable, oldValue, newValue) -> heatmapUpdated());
        useTriangleMesh.addListener((observable, oldValue, newValue) -> heatmapUpdated());
        useTriangleMeshForContours.addListener((observable, oldValue, newValue) -> heatmapUpdated());
        useTriangleMeshForPoints.addListener((observable, oldValue, newValue) -> heatmapUpdated());
        pointMeshSectorCount.addListener((observable, oldValue, newValue) -> heatmapUpdated());
        steepnessMultiplier.addListener((observable, oldValue, newValue) -> heatmapUpdated());

        // Unbinding first detaches from the previous scene; when the pane leaves every scene, the
        // two properties keep the last size.
        getPane().sceneProperty().addListener((observable, oldScene, newScene) -> {
            sceneWidth.unbind();
            sceneHeight.unbind();
            if (newScene != null) {
                sceneWidth.bind(newScene.widthProperty());
                sceneHeight.bind(newScene.heightProperty());
            }
        });

        // The group is the pane's only child, and heatmap nodes are swapped inside it, so settings
        // on the pane such as the bound opacity persist.
        getPane().getChildren().setAll(group);

        // Switching maps empties the group at once, so the previous map's heatmap disappears; this
        // listener does not build a new node itself.
        getMapModel().mapIdProperty().addListener((observable, oldValue, newValue) -> group.getChildren().clear());

        heatmapUpdated();

        if (SHOW_TWEAKS_WINDOW) {
            HeatmapTweaks.showTweaksWindow(this);
        }
    }

    private double computeUnitsPerMeter() {
        return getMapModel().getMapScaleUnitsPerMeter();
    }

    private double computeZoomLevel() {
        return getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
    }

    private double computeContourWidth() {
        double zoomLevelValue = zoomLevel.get();
        double unitsPerMeterValue = unitsPerMeter.get();
        // A non-finite zoom or units-per-metre value gives a width of 0.0 instead of passing NaN
        // or infinity to the scaling code.
        if (Double.isFinite(zoomLevelValue) && Double.isFinite(unitsPerMeterValue)) {
            return ScalingUtils.calculateScale(
                    CONTOUR_WIDTH_IN_PIXELS, MAX_CONTOUR_WIDTH_IN_METERS, MIN_CONTOUR_WIDTH_IN_PIXELS,
                    unitsPerMeterValue, zoomLevelValue);
        }
        return 0.0;
    }

    private double computePointRadius() {
        double zoomLevelValue = zoomLevel.get();
        double unitsPerMeterValue = unitsPerMeter.get();
        return computePointRadius(pointRadiusInPixels.get(), zoomLevelValue, unitsPerMeterValue);
    }

    /**
     * Being public and static, this lets the radius be computed from explicit values. It returns
     * 0.0 when any of the three inputs is NaN or infinite.
     */
    public static double computePointRadius(double radiusInPixels, double zoomLevelValue, double unitsPerMeterValue) {
        if (Double.isFinite(zoomLevelValue) && Double.isFinite(unitsPerMeterValue) && Double.isFinite(radiusInPixels)) {
            return ScalingUtils.calculateScale(
                    radiusInPixels, MAX_POINT_RADIUS_IN_METERS, MIN_POINT_RADIUS_IN_PIXELS,
                    unitsPerMeterValue, zoomLevelValue);
        }
        return 0.0;
    }

    private double getVisualizationOpacity() {
        // The slider value is divided by 100, so 75 becomes an opacity of 0.75.
        return visualizationOpacityModel.getValue() / 100.0;
    }

    private void updateVisualizationOpacity() {
        // The value is read before the deferred task is queued, so the task applies the value
        // current at update time.
        double visualizationOpacity = getVisualizationOpacity();
        JavaFXUtil.runLaterInJfxThread(() -> group.setOpacity(visualizationOpacity));
    }

    private void updateContourVisibility() {
        boolean contoursVisible = contourVisibilityModel.isContoursVisible();
        JavaFXUtil.runLaterInJfxThread(() -> contourVisibility.set(contoursVisible));
    }

    @Override
    public void layerVisibilityChanged() {
        // The rebuild goes through SwingUtilitiesSellenia.runInAwtThread, so heatmapUpdated,
        // including the node build, runs on that path instead of in the caller.
        SwingUtilitiesSellenia.runInAwtThread(HeatmapLayer.this::heatmapUpdated);
    }

    private void heatmapUpdated() {
        Heatmap heatmap = heatmapPublisher.getHeatmap();
        // An empty heatmap gives null, which leaves the group empty after the clear below. The
        // node is built before the deferred task and whether or not the layer is visible.
        Node node = heatmap.isEmpty() ? null : HeatmapNodeBuilder.build(this, heatmap);

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Clearing first means a hidden layer shows nothing. The early return also skips
            // updatedCallback, so the callback runs only while the layer is visible.
            group.getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }

            updateHeatmapNode(node);
        });
    }

    private void updateHeatmapNode(Node node) {
        // The finally block runs the callback even if replacing the children throws, and also when
        // node is null and the group stays empty.
        try {
            if (node != null) {
                group.getChildren().setAll(node);
            }
        } finally {
            updatedCallback.ifPresent(Runnable::run);
        }
    }

}
