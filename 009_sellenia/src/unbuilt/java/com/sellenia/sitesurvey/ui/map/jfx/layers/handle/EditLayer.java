/*
 * Draws the selected edit handles and the rubber-band selection rectangle on a map pane. Changes
 * to the handle selection, the map id, the handle filter or layer visibility rebuild the pane's
 * children on the JavaFX thread. Changes to the map scale or the world-to-view transform only
 * resize things. Every handle mesh shares one Scale, and the rectangle's stroke values are shared
 * properties, so a resize updates all existing nodes in place without rebuilding them.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.handle;

import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class EditLayer extends AbstractMapDependentPaneLayer {

    /**
     * revalidateHandleScale aims to keep handles this many pixels wide on screen, within the limit
     * set by HANDLE_MIN_SIZE_METRES.
     */
    public static final double HANDLE_IDEAL_SIZE_PIXELS = 8;
    public static final double HANDLE_MIN_SIZE_METRES = 0.3;
    public static final double HANDLE_MAX_SIZE_METRES = 0.6;
    /**
     * Dash length and stroke width in screen pixels. revalidateHandleScale divides them by
     * pixels-per-metre so they keep this size at any zoom.
     */
    public static final double SELECTION_RECT_STROKE_DASH_PIXELS = 10;
    public static final double SELECTION_RECT_STROKE_WIDTH_PIXELS = 2;

    private final HandleSystem handleSystem;
    /**
     * A single Scale appended to every handle mesh, so one update resizes all handles.
     */
    private final Scale handleScale = new Scale();

    private final ReadOnlyObjectProperty<Optional<Rectangle2D>> selectionRectangle;
    private final Group selectionRectGroup = new Group();
    private final Rectangle selectionRectNodeWhite = new Rectangle();
    private final Rectangle selectionRectNodeBlack = new Rectangle();
    private final DoubleProperty selectionRectStrokeWidth = new SimpleDoubleProperty(SELECTION_RECT_STROKE_WIDTH_PIXELS);
    private final ObservableList<Double> selectionRectStrokeDashArray = FXCollections.observableArrayList(SELECTION_RECT_STROKE_DASH_PIXELS);
    private final DoubleProperty selectionRectStrokeDashOffset = new SimpleDoubleProperty(SELECTION_RECT_STROKE_DASH_PIXELS);

    /**
     * Null when the platform lacks 3D scene support. createMeshViewFor then returns an empty Group
     * instead of a MeshView.
     */
    public static TriangleMesh HANDLE_MESH;

    static {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            HANDLE_MESH = new TriangleMesh();
            // Four corners of a unit square centred on the origin in the z=0 plane, so scaling it
            // keeps it centred on the handle point.
            HANDLE_MESH.getPoints().addAll(
                -0.5f, -0.5f, 0,
                0.5f, -0.5f, 0,
                -0.5f, 0.5f, 0,
                0.5f, 0.5f, 0
            );
            HANDLE_MESH.getTexCoords().addAll(
                0, 0,
                1, 0,
                0, 1,
                1, 1
            );
            // Two triangles, (0,1,2) and (1,3,2), with each vertex given as a point index followed
            // by a texture-coordinate index.
            HANDLE_MESH.getFaces().addAll(
                0, 0, 1, 1, 2, 2,
                1, 1, 3, 3, 2, 2
            );
        } else {
            HANDLE_MESH = null;
        }
    }

    private final ReadOnlyObjectProperty<Set<Class<?>>> filteredHandles;

    public EditLayer(MapModel mapModel, HandleSystem handleSystem, ReadOnlyObjectProperty<Optional<Rectangle2D>> selectionRectangle, ReadOnlyObjectProperty<Set<Class<?>>> filteredHandles) {
        super(mapModel, true);

        this.filteredHandles = filteredHandles;

        // The black rectangle follows the white one's geometry, so revalidateSelectionRectangle
        // only needs to set the white one.
        selectionRectNodeBlack.xProperty().bind(selectionRectNodeWhite.xProperty());
        selectionRectNodeBlack.yProperty().bind(selectionRectNodeWhite.yProperty());
        selectionRectNodeBlack.widthProperty().bind(selectionRectNodeWhite.widthProperty());
        selectionRectNodeBlack.heightProperty().bind(selectionRectNodeWhite.heightProperty());

        selectionRectNodeWhite.setStroke(Color.WHITE);
        selectionRectNodeWhite.setFill(Color.TRANSPARENT);
        Bindings.bindContent(selectionRectNodeWhite.getStrokeDashArray(), selectionRectStrokeDashArray);
        selectionRectNodeWhite.strokeWidthProperty().bind(selectionRectStrokeWidth);

        selectionRectNodeBlack.setStroke(Color.BLACK);
        selectionRectNodeBlack.setFill(Color.TRANSPARENT);
        Bindings.bindContent(selectionRectNodeBlack.getStrokeDashArray(), selectionRectStrokeDashArray);
        selectionRectNodeBlack.strokeWidthProperty().bind(selectionRectStrokeWidth);
        // Only the black rectangle is shifted by one dash length, so its dashes fill the white
        // one's gaps and the outline alternates black and white.
        selectionRectNodeBlack.strokeDashOffsetProperty().bind(selectionRectStrokeDashOffset);

        // Black is added first, so the white rectangle is drawn on top.
        selectionRectGroup.getChildren().add(selectionRectNodeBlack);
        selectionRectGroup.getChildren().add(selectionRectNodeWhite);

        this.handleSystem = handleSystem;
        this.selectionRectangle = selectionRectangle;

        // Handle, map and filter changes rebuild the pane. Scale and transform changes only
        // rescale. The constructor itself does not call handlesUpdated.
        handleSystem.addUpdateListener(this::handlesUpdated);
        mapModel.mapIdProperty().addListener((ChangeListener<ID>) (observable, oldValue, newValue) -> handlesUpdated());
        filteredHandles.addListener((ChangeListener<Set<Class<?>>>) (observable, oldValue, newValue) -> handlesUpdated());
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) -> revalidateHandleScale());
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateHandleScale());
        selectionRectangle.addListener((ChangeListener<Optional<Rectangle2D>>) (observable, oldValue, newValue) -> revalidateSelectionRectangle());

        revalidateHandleScale();
        revalidateSelectionRectangle();
    }

    private void revalidateSelectionRectangle() {
        // The property is read on the calling thread, and the result is applied later on the
        // JavaFX thread.
        Optional<Rectangle2D> optional = selectionRectangle.get();
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!optional.isPresent()) {
                selectionRectGroup.setVisible(false);
            } else {
                selectionRectNodeWhite.setX(optional.get().getMinX());
                selectionRectNodeWhite.setY(optional.get().getMinY());
                selectionRectNodeWhite.setWidth(optional.get().getWidth());
                selectionRectNodeWhite.setHeight(optional.get().getHeight());
                selectionRectGroup.setVisible(true);
            }
        });
    }

    @Override
    public void layerVisibilityChanged() {
        handlesUpdated();
    }

    private void revalidateHandleScale() {
        // Mxx is the x scale factor of the world-to-view transform, taken here as view pixels per
        // world unit.
        double pixelsPerMetre = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A non-finite factor would give a NaN or zero size. Returning keeps the previous scale
        // and stroke values.
        if (!Double.isFinite(pixelsPerMetre)) {
            return;
        }
        double unitsPerMetre = getMapModel().getMapScaleUnitsPerMeter();
        // For example, at 40 pixels per metre the size is 8/40 = 0.2. With 1 unit per metre, 1/0.2
        // = 5 is not below 0.3, so 0.2 is kept. At 2 pixels per metre the size is 4, and 1/4 =
        // 0.25 is below 0.3, so the size becomes 1/0.3, about 3.33.
        double size = HANDLE_IDEAL_SIZE_PIXELS / pixelsPerMetre;
        if (unitsPerMetre / size < HANDLE_MIN_SIZE_METRES) {
            // Don't let the handle become too big in real world units
            size = unitsPerMetre / HANDLE_MIN_SIZE_METRES;
        }
        handleScale.setX(size);
        handleScale.setY(size);

        // At 40 pixels per metre this gives a stroke of 0.05 and dashes of 0.25 in world units,
        // which is 2 and 10 pixels on screen.
        selectionRectStrokeWidth.set(SELECTION_RECT_STROKE_WIDTH_PIXELS / pixelsPerMetre);
        selectionRectStrokeDashArray.setAll(SELECTION_RECT_STROKE_DASH_PIXELS / pixelsPerMetre);
        selectionRectStrokeDashOffset.set(SELECTION_RECT_STROKE_DASH_PIXELS / pixelsPerMetre);
    }

    private void handlesUpdated() {
        // filter and map are lazy, so the filter lookup and the HandleData copies run only when
        // forEach consumes the stream inside the deferred block. If the layer is hidden, the
        // stream is never consumed.
        Stream<HandleData> handles = handleSystem.getHandleSelection().handles()
                                            .filter(handle -> !filteredHandles.get().contains(handle.getClass()))
                                            .map(handle -> new HandleData(this, handle));
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Everything is cleared on each call, so a hidden layer is left empty and a visible
            // one is rebuilt from scratch.
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }
            getPane().getChildren().add(selectionRectGroup);
            getPane().getChildren().add(new AmbientLight());
            // Only handles on the map currently shown are drawn. The map id is compared at the
            // time the deferred block runs.
            handles.filter(handle -> handle.getMapId().equals(getMapModel().mapIdProperty().get())).forEach(h -> {
                // A full-size black square behind a white one scaled to 0.8 shows as a white
                // handle with a black border.
                Node shadowMeshView = createMeshViewFor(h, Color.BLACK, 1.0);
                Node whiteMeshView = createMeshViewFor(h, Color.WHITE, 0.8);
                getPane().getChildren().add(new Group(shadowMeshView, whiteMeshView));
            });
        });
    }

    private Node createMeshViewFor(HandleData handle, Color color, double scale) {
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            MeshView meshView = new MeshView();
            meshView.setCullFace(CullFace.NONE);
            meshView.setDrawMode(DrawMode.FILL);
            meshView.setMaterial(new PhongMaterial(color));
            meshView.setMesh(HANDLE_MESH);
            Affine affine = new Affine();
            // The transforms list applies handleScale first, then this scale, then the
            // translation. With a size of 0.2 and a scale of 0.8, the square is 0.16 units wide
            // and centred on the handle's point.
            affine.appendTranslation(handle.getX(), handle.getY());
            affine.appendScale(scale, scale);
            meshView.getTransforms().addAll(affine, handleScale);
            return meshView;
        } else {
            return new Group();
        }
    }

}
