/*
 * Turns a heatmap's visualization representation into a JavaFX node tree, acting as a visitor.
 * build() dispatches on the kind of representation. Each visit method then picks a path-based or
 * mesh-based renderer from boolean flags read from the layer at build time. Colors come from the
 * heatmap's levels, chosen by domain id and range index. The contour color, mesh draw mode, z
 * scale and point scale are bindings created once per builder and shared by every node it makes,
 * so later changes to those layer properties update the built nodes without a rebuild. Mesh
 * renderers wrap their content in sub scenes sized to the layer's scene, and every group is placed
 * by the world-to-view transform and the map rotation.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap;

import com.sellenia.commons.log.Log;
import com.sellenia.modelservice.ModelDomainId;
import com.sellenia.nativelib.Geometry;
import com.sellenia.nativelib.MergedMultiLineStringBuilder;
import com.sellenia.nativelib.MultiLineString;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.visualization.ContextArea;
import com.sellenia.visualization.representation.AreaRepresentation;
import com.sellenia.visualization.representation.PointRepresentation;
import com.sellenia.visualization.representation.TriangulationRepresentation;
import com.sellenia.visualization.representation.VisualizationRepresentation;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.geometry.Point2D;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.PointLight;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Circle;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * Builds a JavaFX node tree from a {@link Heatmap}.
 *
 * The heatmap can be drawn with JavaFX {@link Path}s or {@link MeshView}s.
 */
class HeatmapNodeBuilder implements VisualizationRepresentation.Visitor<Node> {

    /**
     * Created only when the platform supports 3D scenes, otherwise null. One instance is shared by
     * every contour and line mesh view built here.
     */
    private static final PhongMaterial WHITE_MATERIAL = Platform.isSupported(ConditionalFeature.SCENE3D) ?
            new PhongMaterial(Color.WHITE) :
            null;

    private static final Log LOG = Log.get(HeatmapNodeBuilder.class);

    /**
     * Each call makes a fresh builder, so bindings are never shared between builds. The logger's
     * benchmark helper times the whole build.
     */
    static Node build(HeatmapLayer heatmapLayer, Heatmap heatmap) {
        return LOG.benchmark("Heatmap node created in %.2f seconds", () -> new HeatmapNodeBuilder(heatmapLayer, heatmap).build());
    }

    private final HeatmapLayer layer;
    private final Heatmap heatmap;

    /**
     * White while contours are visible and null otherwise. It is bound as the stroke of circles
     * and paths, and a null stroke draws no outline.
     */
    private final ObjectBinding<Color> contourColor;
    /**
     * LINE while the debug mesh flag is set, otherwise FILL. Every fill mesh view binds to it, so
     * toggling the flag switches them all together.
     */
    private final ObjectBinding<DrawMode> triangleMeshDrawMode;
    /**
     * Scales only z by the layer's zoom level. It is built through HeatmapUtils with the zoom
     * level as its dependency, and it is appended to each relief-shading view group.
     */
    private final Affine zScaleTransform;

    private final Scale pointScale;

    private HeatmapNodeBuilder(HeatmapLayer layer, Heatmap heatmap) {
        this.layer = layer;
        this.heatmap = heatmap;
        contourColor = Bindings.createObjectBinding(this::computeContourColor, layer.getContourVisibility());
        triangleMeshDrawMode = Bindings.createObjectBinding(this::computeTriangleMeshDrawMode, layer.debugTriangleMesh);
        zScaleTransform = HeatmapUtils.createAffineBinding(this::computeZScaleTransform, layer.getZoomLevel());

        // A single Scale is shared by every point group, so changing the point radius resizes all
        // point meshes at once.
        pointScale = new Scale();
        pointScale.xProperty().bind(layer.getPointRadius());
        pointScale.yProperty().bind(layer.getPointRadius());
    }

    private Affine computeZScaleTransform() {
        double zoomLevel = layer.getZoomLevel().get();
        // A NaN or infinite zoom level falls back to 1, which leaves heights unscaled.
        if (!Double.isFinite(zoomLevel)) {
            zoomLevel = 1;
        }
        return HeatmapUtils.scale(1, 1, zoomLevel);
    }

    private DrawMode computeTriangleMeshDrawMode() {
        return layer.debugTriangleMesh.get() ? DrawMode.LINE : DrawMode.FILL;
    }

    private Color computeContourColor() {
        return layer.getContourVisibility().get() ? Color.WHITE : null;
    }

    private Node build() {
        // A null result from the visitor becomes an empty Group, so build never returns null.
        Node node = heatmap.levelAreaList.visualizationResult.representation.accept(this);
        if (node == null) {
            return new Group();
        } else {
            return node;
        }
    }

    @Override
    public Node visitAreaRepresentation(AreaRepresentation area) {
        return nodeFromRangeAreaIntersections(area.getAreas());
    }

    @Override
    public Node visitTriangulationRepresentation(TriangulationRepresentation triangulation) {
        // With relief shading, the triangulation is drawn as a textured, lit 3D mesh. Otherwise
        // only its range-area intersections are drawn as flat areas, the same way an
        // AreaRepresentation is.
        if (layer.reliefShading.get()) {
            return nodeFromTriangulation(triangulation);
        } else {
            return nodeFromRangeAreaIntersections(triangulation.getRangeAreaIntersections());
        }
    }

    @Override
    public Node visitPointRepresentation(PointRepresentation points) {
        if (layer.useTriangleMeshForPoints.get()) {
            return meshFromPointRepresentation(points);
        } else {
            return pathFromPointRepresentation(points);
        }
    }

    private Node nodeFromRangeAreaIntersections(List<List<ContextArea>> rangeAreaIntersections) {
        if (layer.useTriangleMesh.get()) {
            return meshFromRangeAreaIntersections(rangeAreaIntersections);
        } else {
            return pathFromRangeAreaIntersections(rangeAreaIntersections);
        }
    }

    /**
     * One circle mesh and one contour mesh are built once, reading the sector count once, and then
     * reused by every row's MeshView. Only the material and the placement differ per row.
     */
    private Node meshFromPointRepresentation(PointRepresentation points) {
        AmbientLight ambientLight = new AmbientLight();
        Group result = createTransformedGroup(ambientLight);

        TriangleMesh pointMesh = createPointMesh();
        TriangleMesh pointContourMesh = createPointContourMesh();

        for (PointRepresentation.Row row : points.getRows()) {
            MeshView meshView = createMeshView(pointMesh);
            Color color = getColor(row.contextId, row.rangeIndex);
            meshView.setMaterial(new PhongMaterial(color));
            meshView.drawModeProperty().bind(triangleMeshDrawMode);

            MeshView meshContourView = createMeshView(pointContourMesh);
            meshContourView.setMaterial(WHITE_MATERIAL);
            meshContourView.setDrawMode(DrawMode.LINE);
            // Unlike fills, the point contour view is hidden through visibility instead of a null
            // color, because a mesh has no stroke to clear.
            meshContourView.visibleProperty().bind(layer.getContourVisibility());

            Group group = new Group(meshView, meshContourView);
            Translate translate = Transform.translate(row.point.getX(), row.point.getY());
            // The order matters: scaling is applied in local coordinates before the translation,
            // so the mesh grows about its own center and then moves to the point. The reverse
            // order would also scale the point's position.
            group.getTransforms().setAll(translate, pointScale);
            result.getChildren().add(group);
        }
        return createSubScene(result, "HeatmapNodeBuilder.pointRepresentation");
    }

    /**
     * Radius, stroke color and stroke width are bound to the layer and update live. Only the fill
     * and the center are fixed at build time.
     */
    private Node pathFromPointRepresentation(PointRepresentation points) {
        Group result = createTransformedGroup();

        for (PointRepresentation.Row row : points.getRows()) {
            Circle circle = new Circle();
            circle.setCenterX(row.point.getX());
            circle.setCenterY(row.point.getY());
            circle.radiusProperty().bind(layer.getPointRadius());
            circle.setFill(getColor(row.contextId, row.rangeIndex));
            circle.strokeProperty().bind(contourColor);
            circle.strokeWidthProperty().bind(layer.getContourWidth());
            result.getChildren().add(circle);
        }
        return result;
    }

    private Node pathFromRangeAreaIntersections(List<List<ContextArea>> rangeAreaIntersections) {
        Group result = createTransformedGroup();

        int rangeAreaCount = rangeAreaIntersections.size();
        // The outer list index is the range index used for color lookup. Every inner area becomes
        // one filled path with a bound contour stroke.
        for (int rangeIndex = 0; rangeIndex < rangeAreaCount; rangeIndex++) {
            List<ContextArea> areas = rangeAreaIntersections.get(rangeIndex);

            for (ContextArea area : areas) {
                Color color = getColor(area.getId(), rangeIndex);
                Path path = HeatmapUtils.toJfxPath(area.getArea());
                path.setFill(color);
                path.strokeProperty().bind(contourColor);
                path.strokeWidthProperty().bind(layer.getContourWidth());
                result.getChildren().add(path);
            }
        }
        return result;
    }

    /**
     * An empty MultiLineString replaces a null result from Geometry, so callers can add or
     * triangulate the result without null checks.
     */
    private static MultiLineString toMultiLineString(Area area) {
        MultiLineString mls = Geometry.toMultiLineString(area);
        if (mls != null) {
            return mls;
        } else {
            return MultiLineString.create();
        }
    }

    /**
     * Within each range, areas sharing a domain id are merged by one directed builder and
     * triangulated into a single mesh, giving one MeshView per range and domain pair. Every area
     * outline is also collected in the segment soup, which becomes either one line mesh or one
     * stroked path for all contours.
     */
    private Node meshFromRangeAreaIntersections(List<List<ContextArea>> rangeAreaIntersections) {
        Group fillGroup = new Group();
        SegmentSoup segmentSoup = new SegmentSoup();

        int rangeAreaCount = rangeAreaIntersections.size();
        for (int rangeIndex = 0; rangeIndex < rangeAreaCount; rangeIndex++) {
            List<ContextArea> areas = rangeAreaIntersections.get(rangeIndex);
            // The map is rebuilt for each range, so a domain id present in two ranges yields two
            // meshes, each with its own range color.
            Map<ModelDomainId, MergedMultiLineStringBuilder> areaMap = new HashMap<>();

            for (ContextArea area : areas) {
                MultiLineString areaMls = toMultiLineString(area.getArea());
                segmentSoup.add(areaMls);
                areaMap.computeIfAbsent(area.getId(), domainId -> {
                    return MergedMultiLineStringBuilder.createDirected();
                }).addMultiLineString(areaMls);
            }

            // The lambda below needs an effectively final copy of the loop index.
            final int currentRangeIndex = rangeIndex;
            areaMap.forEach((levelAreaDomainId, mlsBuilder) -> {
                MultiLineString levelMls = mlsBuilder.build();
                TriangleMesh triangleMesh = Geometry.toTriangleMesh(levelMls.triangulate());

                MeshView meshView = new MeshView(triangleMesh);
                Color color = getColor(levelAreaDomainId, currentRangeIndex);
                meshView.setMaterial(new PhongMaterial(color));
                meshView.drawModeProperty().bind(triangleMeshDrawMode);
                // No culling, so triangles show whatever their winding order.
                meshView.setCullFace(CullFace.NONE);
                fillGroup.getChildren().add(meshView);
            });
        }

        Group contourGroup = new Group();
        contourGroup.visibleProperty().bind(layer.getContourVisibility());

        // A mesh draws contours as one-pixel triangle edges. The path branch instead honors the
        // contour width and gives round caps and joins.
        if (layer.useTriangleMeshForContours.get()) {
            MeshView meshContourView = createMeshView(segmentSoup.getTriangleMesh());
            meshContourView.setMaterial(WHITE_MATERIAL);
            meshContourView.setDrawMode(DrawMode.LINE);
            contourGroup.getChildren().setAll(meshContourView);
        } else {
            Path contourPath = segmentSoup.getPath();
            contourPath.setStroke(Color.WHITE);
            contourPath.strokeWidthProperty().bind(layer.getContourWidth());
            contourPath.setStrokeLineCap(StrokeLineCap.ROUND);
            contourPath.setStrokeLineJoin(StrokeLineJoin.ROUND);
            contourGroup.getChildren().setAll(contourPath);
        }

        AmbientLight ambientLight = new AmbientLight();
        // Sub scenes here have no depth buffer, so children draw in list order and the contours
        // land on top of the fills.
        Group world = createTransformedGroup(ambientLight, fillGroup, contourGroup);
        return createSubScene(world, "HeatmapNodeBuilder.rangeAreaIntersection");
    }

    private Node nodeFromTriangulation(TriangulationRepresentation triangulation) {
        // Spatially partition color bins to separate sub scenes, each clipped to its own area and using its own
        // texture.

        Map<ColorBins, Area> map = new HashMap<>();
        // The union of all context areas. It later clips the contour line sub scene.
        Area visibilityArea = new Area();

        for (ContextArea contextArea : triangulation.getAreas()) {
            UUID domainId = contextArea.getId().getDomainId();
            // The point of the bins here is to gather areas with same levels. Otherwise, each color bin would create
            // a new texture even if the levels are the same.
            ColorBins levels = new ColorBins(heatmap.levels.getLevelsFor(domainId));
            Area area = map.computeIfAbsent(levels, key -> new Area());

            Area areaShape = contextArea.getArea();
            area.add(areaShape);
            visibilityArea.add(areaShape);
        }

        // With no context areas, a single entry covering the current viewport with the global
        // levels stands in, so the triangulation is still drawn.
        if (map.isEmpty()) {
            ColorBins levels = new ColorBins(heatmap.levels.getLevels());
            Area area = createMapArea();
            map.put(levels, area);
            visibilityArea.add(area);
        }

        // The map cannot be empty here because of the fallback above. Each sub scene below builds
        // its mesh from its own entry's bins, so texture coordinates match its texture.
        Group world = new Group();

        map.forEach((levels, area) -> {
            // The steepness multiplier is read once here, so changing it later has no effect until
            // the next build.
            TriangleMesh triangleMesh = HeatmapUtils.meshFromTriangulation(triangulation, levels, layer.steepnessMultiplier.get());
            MeshView meshView = createMeshView(triangleMesh);
            Image texture = levels.getTexture();

            PhongMaterial material = new PhongMaterial();
            material.setDiffuseMap(texture);
            meshView.setMaterial(material);
            meshView.drawModeProperty().bind(triangleMeshDrawMode);

            Color ambientColor = Color.gray(0.3);
            AmbientLight ambientLight = new AmbientLight(ambientColor);
            Color pointLightColor = Color.gray(1.0);
            PointLight pointLight = new PointLight(pointLightColor);
            // The point light sits at -1e6 on every axis in the group's local coordinates. Being
            // so far away, it lights the whole mesh from almost one direction.
            Transform pointLightPosition = HeatmapUtils.translate(-1e6, -1e6, -1e6);
            pointLight.getTransforms().setAll(pointLightPosition);
            Group viewGroup = createTransformedGroup(ambientLight, pointLight, meshView);
            // Because it is last in the transform list, the z scale is applied to local
            // coordinates before the map rotation and the world-to-view transform.
            viewGroup.getTransforms().add(zScaleTransform);

            SubScene viewScene = createSubScene(viewGroup, "HeatmapNodeBuilder.viewGroup");
            // Each sub scene is clipped to the union of areas that share its bins, so neighbouring
            // bin groups do not paint over each other.
            bindClippingArea(viewScene, area);
            world.getChildren().add(viewScene);
        });

        // Field lines for the whole triangulation go in one sub scene. It is clipped to the union
        // of all areas and shown only while contours are visible.
        TriangleMesh combinedLines = Geometry.toTriangleMesh(HeatmapUtils.getCombinedLines(triangulation.fields));
        MeshView lineView = createMeshView(combinedLines);
        lineView.setMaterial(WHITE_MATERIAL);
        lineView.setDrawMode(DrawMode.LINE);

        Group lineGroup = createTransformedGroup(lineView);
        SubScene lineScene = createSubScene(lineGroup, "HeatmapNodeBuilder.lineScene");
        bindClippingArea(lineScene, visibilityArea);
        lineScene.visibleProperty().bind(layer.getContourVisibility());

        world.getChildren().add(lineScene);
        return world;
    }

    /**
     * The clip is a triangulated mesh of the area, placed with the same world-to-view transform as
     * the content it clips. In debug mode the binding yields null, which removes the clip and
     * exposes the whole mesh.
     */
    private void bindClippingArea(Node node, Area area) {
        MultiLineString visibilityMls = toMultiLineString(area);
        TriangleMesh visibilityMesh = Geometry.toTriangleMesh(visibilityMls.triangulate());
        MeshView visibilityView = createMeshView(visibilityMesh);
        Group visibilityGroup = createTransformedGroup(visibilityView);

        ObjectBinding<Node> clippingAreaBinding = Bindings.createObjectBinding(() -> {
            if (layer.debugTriangleMesh.get()) {
                return null;
            } else {
                return visibilityGroup;
            }
        }, layer.debugTriangleMesh);
        node.clipProperty().bind(clippingAreaBinding);
    }

    /**
     * Builds a viewport-sized rectangle whose first corner is the translation of the inverted
     * viewport transform. For example, a translation of (100, 50) with an 800 by 600 viewport
     * gives corners (100, 50) and (900, 650).
     */
    private Area createMapArea() {
        MapModel mapModel = layer.getMapModel();
        double width = mapModel.viewportWidthProperty().get();
        double height = mapModel.viewportHeightProperty().get();
        Point2D southWest = new Point2D(
                mapModel.invertedMapViewPortTransformProperty().get().getTx(),
                mapModel.invertedMapViewPortTransformProperty().get().getTy()
        );
        Path2D.Double path2D = new Path2D.Double();
        path2D.moveTo(southWest.getX(), southWest.getY());
        path2D.lineTo(southWest.getX() + width, southWest.getY());
        path2D.lineTo(southWest.getX() + width, southWest.getY() + height);
        path2D.lineTo(southWest.getX(), southWest.getY() + height);
        path2D.closePath();
        return new Area(path2D);
    }

    /**
     * Every group built here gets the same world-to-view transform followed by the map rotation in
     * its transform list, so callers may only append further transforms.
     */
    private Group createTransformedGroup(Node... children) {
        Group result = new Group(children);
        Transform worldToViewTransform = layer.getWorldToViewTransform();
        result.getTransforms().setAll(worldToViewTransform, layer.getMapModel().getMapRotate());
        return result;
    }

    /**
     * The initial 0 by 0 size is replaced by bindings to the layer's scene size. The sub scene has
     * no depth buffer, and antialiasing is balanced only when 3D is supported. The id names the
     * sub scene's role.
     */
    private SubScene createSubScene(Parent root, String id) {
        SubScene result = new SubScene(
                root,
                0,
                0,
                false,
                Platform.isSupported(ConditionalFeature.SCENE3D) ? SceneAntialiasing.BALANCED : SceneAntialiasing.DISABLED
        );
        result.setId(id);
        result.widthProperty().bind(layer.sceneWidthProperty());
        result.heightProperty().bind(layer.sceneHeightProperty());
        return result;
    }

    private TriangleMesh createPointMesh() {
        return HeatmapUtils.createCircle(layer.pointMeshSectorCount.get());
    }

    private TriangleMesh createPointContourMesh() {
        return HeatmapUtils.createCircleContour(layer.pointMeshSectorCount.get());
    }

    private static MeshView createMeshView(TriangleMesh triangleMesh) {
        MeshView result = new MeshView(triangleMesh);
        result.setCullFace(CullFace.NONE);
        return result;
    }

    /**
     * A null id takes the heatmap's global level paint for the range index. Otherwise the area
     * level color is looked up by domain id and range index, then converted from AWT to JavaFX.
     */
    private Color getColor(ModelDomainId heatmapId, int rangeIndex) {
        java.awt.Color awtColor;
        if (heatmapId == null) {
            awtColor = heatmap.levels.getLevel(rangeIndex).getPaint();
        } else {
            awtColor = heatmap.levels.getAreaLevelColor(heatmapId.getDomainId(), rangeIndex);
        }
        return HeatmapUtils.toJfxColor(awtColor);
    }
}
