/*
 * Keeps a heatmap on the map, rebuilt on the calling thread as one node and swapped into a single
 * Group inside the layer's pane on the JavaFX thread. From the map scale and view transform it
 * derives bindings for units per meter, zoom level, contour width and point radius, and hands the
 * layer itself to HeatmapNodeBuilder. A rebuild runs on heatmap changes, rendering option changes
 * and layer visibility changes, and once at construction. Opacity and contour visibility come from
 * external models through update listeners and are applied on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.HeatmapState;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.ui.javafx.JavaFXUtil;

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
     * Boolean.parseBoolean returns false for a missing property, so the tweaks window opens only
     * when showHeatmapTweaksWindow is set to "true", in any letter case.
     */
    private static final boolean SHOW_TWEAKS_WINDOW = Boolean.parseBoolean(System.getProperty("showHeatmapTweaksWindow"));

    /**
     * Width of contours in pixels.
     */
    private static final double CONTOUR_WIDTH_IN_PIXELS = 0.5;

    /**
     * Upper bound for the width of contours in meters.
     */
    private static final double MAX_CONTOUR_WIDTH_IN_METERS = 0.1;

    /**
     * Lower bound for the width of contours in pixels.
     */
    private static final double MIN_CONTOUR_WIDTH_IN_PIXELS = 0.25;

    /**
     * Upper bound for the point radius in meters.
     */
    private static final double MAX_POINT_RADIUS_IN_METERS = 1.5;

    /**
     * Lower bound for the point radius in pixels.
     */
    private static final double MIN_POINT_RADIUS_IN_PIXELS = 5.0;

    /**
     * Also the initial value of pointRadiusInPixels.
     */
    public static final double DEFAULT_POINT_RADIUS_IN_PIXELS = 20.0;

    /** Point radius of heatpoints in pixels */
    public final DoubleProperty pointRadiusInPixels = new SimpleDoubleProperty(DEFAULT_POINT_RADIUS_IN_PIXELS);

    /**
     * Each of these rendering options except debugTriangleMesh has a listener in the constructor,
     * so changing one rebuilds the whole heatmap node.
     */
    public final BooleanProperty reliefShading = new SimpleBooleanProperty(false);

    /**
     * Defaults to on only when the platform supports SCENE3D.
     */
    public final BooleanProperty useTriangleMesh = new SimpleBooleanProperty(Platform.isSupported(ConditionalFeature.SCENE3D));

    public final BooleanProperty useTriangleMeshForContours = new SimpleBooleanProperty(Platform.isSupported(ConditionalFeature.SCENE3D));

    public final BooleanProperty useTriangleMeshForPoints = new SimpleBooleanProperty(false);

    public final IntegerProperty pointMeshSectorCount = new SimpleIntegerProperty(20);

    public final BooleanProperty debugTriangleMesh = new SimpleBooleanProperty(false);

    public final DoubleProperty steepnessMultiplier = new SimpleDoubleProperty(2);

    /** Whether contours are currently visible. */
    private final BooleanProperty contourVisibility = new SimpleBooleanProperty();

    /**
     * Recomputed whenever the map scale property changes.
     */
    private final DoubleBinding unitsPerMeter;

    /**
     * Built through HeatmapUtils from the view-to-world transform; its value is the Mxx scale
     * factor of the world-to-view transform.
     */
    private final DoubleProperty zoomLevel;

    private final DoubleBinding contourWidth;

    private final DoubleBinding pointRadius;

    /**
     * Bound to the current scene's size; when the pane leaves its scene the binding is dropped and
     * the last value stays.
     */
    private final DoubleProperty sceneWidth = new SimpleDoubleProperty();

    private final DoubleProperty sceneHeight = new SimpleDoubleProperty();

    private final HeatmapState heatmapState;

    private final OpacitySlider visualizationOpacityModel;

    private final ContourVisibilityModel contourVisibilityModel;

    /**
     * Run after each attempted node swap on a visible layer, even when the swap throws.
     */
    private final Optional<Runnable> updatedCallback;

    /** Holds all content of the heatmap. */
    private final Group group = new Group();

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

    public ReadOnlyDoubleProperty sceneWidthProperty() {
        return sceneWidth;
    }

    public ReadOnlyDoubleProperty sceneHeightProperty() {
        return sceneHeight;
    }

    /**
     * The bindings are created first, so they exist before heatmapUpdated at the end of the
     * constructor passes this layer to the node builder.
     */
    public HeatmapLayer(MapModel mapModel, Optional<Runnable> updatedCallback, DoubleProperty mapOpacity, HeatmapState heatmapState, ContourVisibilityModel contourVisibilityModel, OpacitySlider visualizationOpacityModel) {
        super(mapModel, false);
        this.updatedCallback = updatedCallback;
        this.heatmapState = heatmapState;
        this.contourVisibilityModel = contourVisibilityModel;
        this.visualizationOpacityModel = visualizationOpacityModel;
        unitsPerMeter = Bindings.createDoubleBinding(this::computeUnitsPerMeter, getMapModel().mapScaleProperty());
        zoomLevel = HeatmapUtils.createDoubleBinding(this::computeZoomLevel, getViewToWorldTransform());
        contourWidth = Bindings.createDoubleBinding(this::computeContourWidth, unitsPerMeter, zoomLevel);
        pointRadius = Bindings.createDoubleBinding(this::computePointRadius, unitsPerMeter, zoomLevel, pointRadiusInPixels);

        // Map opacity goes on the pane and visualization opacity on the group, so in JavaFX the
        // two multiply: 0.5 and 0.8 show the heatmap at 0.4.
        getPane().opacityProperty().bind(mapOpacity);
        visualizationOpacityModel.addUpdateListener(this::updateVisualizationOpacity);
        // Called once right away so the model's current value is applied without waiting for its
        // next update.
        updateVisualizationOpacity();
        contourVisibilityModel.addUpdateListener(this::updateContourVisibility);
        updateContourVisibility();

        heatmapState.onHeatmapChange(this::heatmapUpdated);
        reliefShading.addListener((o, old, value) -> heatmapUpdated());
        useTriangleMesh.addListener((o, old, value) -> heatmapUpdated());
        useTriangleMeshForContours.addListener((o, old, value) -> heatmapUpdated());
        useTriangleMeshForPoints.addListener((o, old, value) -> heatmapUpdated());
        pointMeshSectorCount.addListener((o, old, value) -> heatmapUpdated());
        steepnessMultiplier.addListener((o, old, value) -> heatmapUpdated());
        // Rebinds the scene size on every scene change; both properties are unbound first because
        // a bound property cannot be bound to a new source.
        getPane().sceneProperty().addListener((o, oldScene, newScene) -> {
            sceneWidth.unbind();
            sceneHeight.unbind();
            if (newScene != null) {
                sceneWidth.bind(newScene.widthProperty());
                sceneHeight.bind(newScene.heightProperty());
            }
        });
        getPane().getChildren().setAll(group);
        // A map switch clears the group at once, so the old map's heatmap does not linger until
        // the next rebuild.
        getMapModel().mapIdProperty().addListener((o, old, value) -> group.getChildren().clear());
        heatmapUpdated();
        if (SHOW_TWEAKS_WINDOW) {
            HeatmapTweaks.showTweaksWindow(this);
        }

    }

    private double computeUnitsPerMeter() {
        return getMapModel().getMapScaleUnitsPerMeter();
    }

    /**
     * Mxx is the x scale of world-to-view: with 2.0, one world unit covers two view units.
     */
    private double computeZoomLevel() {
        return getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
    }

    private double computeContourWidth() {
        double zoomLevel = this.zoomLevel.get();
        double unitsPerMeter = this.unitsPerMeter.get();
        // Non-finite inputs, such as NaN before the map scale is known, give width 0 instead of
        // passing NaN to ScalingUtils.
        if (!Double.isFinite(zoomLevel) || !Double.isFinite(unitsPerMeter)) {
            return 0;
        }
        return ScalingUtils.calculateScale(CONTOUR_WIDTH_IN_PIXELS, MAX_CONTOUR_WIDTH_IN_METERS, MIN_CONTOUR_WIDTH_IN_PIXELS, unitsPerMeter, zoomLevel);
    }

    private double computePointRadius() {
        double zoomLevel = this.zoomLevel.get();
        double unitsPerMeter = this.unitsPerMeter.get();
        return computePointRadius(this.pointRadiusInPixels.get(), zoomLevel, unitsPerMeter);
    }

    /**
     * Static, so callers can compute a radius with the same bounds without a layer; any non-finite
     * input, including a NaN pixel radius, returns 0.
     */
    public static double computePointRadius(double pointRadiusInPixels, double zoomLevel, double unitsPerMeter) {
        double pointRadius = pointRadiusInPixels;
        if (!Double.isFinite(zoomLevel) || !Double.isFinite(unitsPerMeter) || !Double.isFinite(pointRadius)) {
            return 0;
        }
        return ScalingUtils.calculateScale(pointRadius, MAX_POINT_RADIUS_IN_METERS, MIN_POINT_RADIUS_IN_PIXELS, unitsPerMeter, zoomLevel);
    }

    private double getVisualizationOpacity() {
        // The model value is read as a percentage: 75 gives opacity 0.75.
        return visualizationOpacityModel.getValue() / 100.0;
    }

    private void updateVisualizationOpacity() {
        double value = getVisualizationOpacity();
        // The value is read on the calling thread and captured, so the later JavaFX task applies
        // that snapshot.
        JavaFXUtil.runLaterInJfxThread(() -> group.setOpacity(value));
    }

    private void updateContourVisibility() {
        boolean value = contourVisibilityModel.isContoursVisible();
        JavaFXUtil.runLaterInJfxThread(() -> contourVisibility.set(value));
    }

    @Override
    public void layerVisibilityChanged() {
        heatmapUpdated();
    }

    /**
     * An empty heatmap gives a null node. On the JavaFX thread the group is cleared first, so a
     * hidden layer always ends empty, and for a hidden layer the task returns before
     * updateHeatmapNode, so the callback does not run.
     */
    private void heatmapUpdated() {
        Heatmap heatmap = heatmapState.getActiveHeatmap();
        Node node = heatmap.isEmpty() ? null : HeatmapNodeBuilder.build(this, heatmap);
        JavaFXUtil.runLaterInJfxThread(() -> {
            group.getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }
            updateHeatmapNode(node);
        });
    }

    /**
     * A null node leaves the cleared group empty; the finally block runs the callback whether or
     * not setAll succeeds.
     */
    private void updateHeatmapNode(Node node) {
        try {
            if (node != null) {
                group.getChildren().setAll(node);
            }
        } finally {
            updatedCallback.ifPresent(Runnable::run);
        }
    }
}
