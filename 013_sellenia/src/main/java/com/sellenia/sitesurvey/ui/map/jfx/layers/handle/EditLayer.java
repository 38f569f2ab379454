/*
 * Draws the edit overlay of a map: a white-on-black square for each selected handle on the current
 * map, plus a dashed two-colour selection rectangle. Handle squares are MeshViews that share one
 * unit-square TriangleMesh and one Scale transform, so a zoom change only rewrites that Scale and
 * the stroke properties instead of rebuilding nodes. Three sources call handlesUpdated, which
 * rebuilds the pane's children: the handle system, the map id and the handle-class filter. The map
 * scale and the world-to-view transform call revalidateHandleScale, and the selection rectangle
 * property calls revalidateSelectionRectangle.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.handle;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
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
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class EditLayer extends AbstractMapDependentPaneLayer {

    /** Zoom-adjusted size of the handle, in pixels. */
    public static final double HANDLE_IDEAL_SIZE_PIXELS = 8;

    /** Smallest possible absolute size of the handle, in metres. */
    public static final double HANDLE_MIN_SIZE_METRES = 0.3;

    /** Largest possible absolute size of the handle, in metres. */
    public static final double HANDLE_MAX_SIZE_METRES = 0.6;

    /** Length of the dashes drawn with the selection rectangle. */
    public static final double SELECTION_RECT_STROKE_DASH_PIXELS = 10;

    /** Width of the drawn selection rectangle. */
    public static final double SELECTION_RECT_STROKE_WIDTH_PIXELS = 2;

    /**
     * Triangle mesh used to render all handles. By applying different scaling we can make bigger
     * handles by multiplying the size. Note that triangle meshes are supported only in 3D scenes, so
     * Platform.isSupported(SCENE3D) must be true.
     */
    public static TriangleMesh HANDLE_MESH;

    static {

        // The mesh is built only when 3D scenes are supported; otherwise it stays null, and
        // createMeshViewFor returns an empty Group instead of reading it.
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            HANDLE_MESH = new TriangleMesh();

            // Following coordinates define a unit size (1x1 world coordinates) rectangle.
            HANDLE_MESH.getPoints().addAll(
                    -0.5f, -0.5f, 0f,
                     0.5f, -0.5f, 0f,
                    -0.5f,  0.5f, 0f,
                     0.5f,  0.5f, 0f);

            // Texture coordinates are unused so they can be left to same as coordinates
            HANDLE_MESH.getTexCoords().addAll(
                    0, 0,
                    1, 0,
                    0, 1,
                    1, 1);

            // Each triangle is defined with 3 vertices, each given as a point index
            // and a texture coordinate index.
            HANDLE_MESH.getFaces().addAll(
                    0, 0, 1, 1, 2, 2,
                    1, 1, 3, 3, 2, 2);
        } else {
            HANDLE_MESH = null;
        }
    }

    private final HandleSystem handleSystem;
    /**
     * One Scale instance is appended to every handle MeshView, so setting its X and Y in
     * revalidateHandleScale resizes all handles already on the pane at once.
     */
    private final Scale handleScale = new Scale();
    private final ReadOnlyObjectProperty<Optional<Rectangle2D>> selectionRectangle;
    private final Group selectionRectGroup = new Group();
    /**
     * The white and black rectangles are stacked to form a two-colour dashed outline; the black
     * one copies the white one's geometry through bindings, so only the white one's position and
     * size are ever set.
     */
    private final javafx.scene.shape.Rectangle selectionRectNodeWhite = new javafx.scene.shape.Rectangle();
    private final javafx.scene.shape.Rectangle selectionRectNodeBlack = new javafx.scene.shape.Rectangle();
    /**
     * These three values are held in world units and rewritten on every zoom change, so the
     * outline keeps a constant on-screen width and dash length.
     */
    private final DoubleProperty selectionRectStrokeWidth = new SimpleDoubleProperty(SELECTION_RECT_STROKE_WIDTH_PIXELS);
    private final ObservableList<Double> selectionRectStrokeDashArray = FXCollections.<Double>observableArrayList(SELECTION_RECT_STROKE_DASH_PIXELS);
    /**
     * The offset is applied only to the black rectangle. With a single-value dash array the dash
     * and the gap are equal, so shifting by one dash length puts the black dashes in the white
     * rectangle's gaps.
     */
    private final DoubleProperty selectionRectStrokeDashOffset = new SimpleDoubleProperty(SELECTION_RECT_STROKE_DASH_PIXELS);
    private final ReadOnlyObjectProperty<Set<Class<?>>> filteredHandles;

    public EditLayer( MapModel mapModel,
                      final HandleSystem handleSystem,
                      final ReadOnlyObjectProperty<Optional<Rectangle2D>> selectionRectangle,
                      final ReadOnlyObjectProperty<Set<Class<?>>> filteredHandles ) {
        super(mapModel, true);
        this.filteredHandles = filteredHandles;

        // Because these are bindings, revalidateSelectionRectangle moves both outlines by setting
        // only the white rectangle.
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
        selectionRectNodeBlack.strokeDashOffsetProperty().bind(selectionRectStrokeDashOffset);

        // The black rectangle is added first, so the white one is drawn above it wherever their
        // strokes overlap.
        selectionRectGroup.getChildren().add(selectionRectNodeBlack);
        selectionRectGroup.getChildren().add(selectionRectNodeWhite);

        this.handleSystem = handleSystem;
        this.selectionRectangle = selectionRectangle;
        // Handle nodes are rebuilt on handle system updates, on a switch to another map and on a
        // change to the set of filtered handle classes.
        handleSystem.addUpdateListener(EditLayer.this::handlesUpdated);
        mapModel.mapIdProperty().addListener((observable, oldValue, newValue) -> this.handlesUpdated());
        filteredHandles.addListener((observable, oldValue, newValue) -> this.handlesUpdated());
        // Zoom-related changes only recompute sizes; they never rebuild nodes.
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> this.revalidateHandleScale());
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> this.revalidateHandleScale());
        selectionRectangle.addListener((observable, oldValue, newValue) -> this.revalidateSelectionRectangle());
        // Both methods run once here, so sizes and the rectangle are set before any listener
        // fires.
        revalidateHandleScale();
        revalidateSelectionRectangle();
    }

    private void revalidateSelectionRectangle() {
        // The Optional is read now and captured, so the deferred task applies the value seen at
        // the time of the change. An empty Optional hides the outline but leaves its last geometry
        // in place.
        final Optional<Rectangle2D> optional = selectionRectangle.get();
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
        // A hidden layer ends with an empty pane, and a shown one gets its handles back.
        handlesUpdated();
    }

    private void revalidateHandleScale() {
        // The mxx entry of the world-to-view transform is the zoom factor. A non-finite value
        // leaves every size unchanged.
        double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(scale)) {
            double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
            // A handle targets 8 pixels, so its world size is 8 / scale; at scale 2 that is 4
            // units. If unitsPerMeter / size is below 0.3, the size becomes unitsPerMeter / 0.3.
            // With 1 unit per metre, 1 / 4 = 0.25 < 0.3, so the size becomes about 3.33. With 10
            // units per metre, 10 / 4 = 2.5, so 4 is kept.
            double zoomAdjustedSize = HANDLE_IDEAL_SIZE_PIXELS / scale;
            if (mapScaleUnitsPerMeter / zoomAdjustedSize < HANDLE_MIN_SIZE_METRES) {
                zoomAdjustedSize = mapScaleUnitsPerMeter / HANDLE_MIN_SIZE_METRES;
            }

            handleScale.setX(zoomAdjustedSize);
            handleScale.setY(zoomAdjustedSize);

            // Dividing by scale turns pixel lengths into world lengths. At scale 4 the stroke is
            // 0.5 units and the dashes are 2.5 units, which come out as 2 and 10 once multiplied
            // back by 4.
            selectionRectStrokeWidth.set(SELECTION_RECT_STROKE_WIDTH_PIXELS / scale);
            selectionRectStrokeDashArray.setAll(SELECTION_RECT_STROKE_DASH_PIXELS / scale);
            selectionRectStrokeDashOffset.set(SELECTION_RECT_STROKE_DASH_PIXELS / scale);
        }
    }

    private void handlesUpdated() {
        // Handles whose exact class is in the filtered set are skipped, and subclasses are not
        // matched. The stream is lazy, so the filtering and the HandleData snapshots run when
        // forEach consumes it inside the deferred task.
        Stream<HandleData> handles = handleSystem.getHandleSelection().handles().filter(handle -> !filteredHandles.get().contains(handle.getClass())).map(handle -> new HandleData(handle));
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Every rebuild starts from an empty pane, so no stale handle nodes remain; when the
            // layer is hidden the pane stays empty.
            getPane().getChildren().clear();
            if (!isLayerVisible()) {
                return;
            }

            // The selection outline and a light must be added again because the clear above
            // removed them. The AmbientLight sits beside the Phong-material handle meshes.
            getPane().getChildren().add(selectionRectGroup);
            getPane().getChildren().add(new AmbientLight());

            // Only handles on the map currently shown are drawn. Each handle is a full-size black
            // square with a white one at 0.8 of that size on top, which leaves a black border.
            handles.filter(data -> data.getMapId().equals(getMapModel().mapIdProperty().get())).forEach(data -> {

                Node a = createMeshViewFor(data, Color.BLACK, 1);
                Node b = createMeshViewFor(data, Color.WHITE, 0.8);

                getPane().getChildren().add(new Group(a, b));
            });
        } );
    }

    private Node createMeshViewFor(HandleData data, Color color, double scale) {
        // Without 3D support an empty Group is returned, so handles are invisible but the node
        // structure stays the same.
        if (Platform.isSupported(ConditionalFeature.SCENE3D)) {
            MeshView meshView = new MeshView();
            // CullFace.NONE keeps the flat square visible whichever way its faces point.
            meshView.setCullFace(CullFace.NONE);
            meshView.setDrawMode(DrawMode.FILL);
            meshView.setMaterial(new PhongMaterial(color));
            meshView.setMesh(HANDLE_MESH);

            // Add few transformation
            Affine affine = new Affine();
            // JavaFX applies the transform list with the last entry nearest the mesh. Each
            // unit-square point is scaled by handleScale, then by the per-colour factor, and then
            // translated, so the square stays centred on (x, y).
            affine.appendTranslation(data.getX(), data.getY());
            affine.appendScale(scale, scale);
            meshView.getTransforms().addAll(affine, handleScale);
            return meshView;
        } else {
            return new Group();
        }
    }

    /** Snapshot of a handle's map and position. */
    class HandleData {

        private final ID mapId;
        private final double x;
        private final double y;

        /**
         * The map id and position are copied at construction, so a handle's later movement shows
         * only after the next handlesUpdated.
         */
        HandleData(Handle handle) {
            this.mapId = handle.getPosition().getMap().getId();
            this.x = handle.getPosition().getPoint().getX();
            this.y = handle.getPosition().getPoint().getY();
        }

        public ID getMapId() {
            return mapId;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
