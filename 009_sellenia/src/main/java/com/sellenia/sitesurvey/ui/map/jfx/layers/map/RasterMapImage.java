/*
 * Turns a decoded raster image into a JavaFX node stretched over the map, positioned by the
 * model's world-to-view transform and map rotation and clipped to the viewport size. When the
 * platform supports 3D scenes and the image fits the mesh texture limits, the image becomes the
 * diffuse texture of a quad MeshView inside a SubScene. Otherwise it is an ImageView. In both
 * cases width and height follow the model's map size bindings. dispose performs no work.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.map;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;

public class RasterMapImage implements MapImage {
    
    private static final int MAX_MESHVIEW_TEXTURE_WIDH = 8000;
    private static final int MAX_MESHVIEW_TEXTURE_HEIGHT = 8000;
    private final Node node;

    // Images above the mesh texture size limits are shown with an ImageView instead.
    public RasterMapImage(MapModel mapModel, Image image) {
        // Both conditions on size must hold, so an image of 9000 by 500 pixels takes the ImageView
        // path even with 3D support.
        if (Platform.isSupported(ConditionalFeature.SCENE3D) && image.getWidth() <= MAX_MESHVIEW_TEXTURE_WIDH && image.getHeight() <= MAX_MESHVIEW_TEXTURE_HEIGHT) {
            node = initMeshNode(mapModel, image);
        }
        else {
            node = initImageNode(mapModel, image);
        }
    }

    @Override
    public Node getNode() {
        return node;
    }

    /**
     * The fit width and height stretch the image to the map's extent regardless of its pixel size.
     * The transforms then place and rotate it in view coordinates.
     */
    private static Node initImageNode(MapModel mapModel, Image image) {
        Transform transform = mapModel.getMapTransformModel().getWorldToViewTransform();
        ImageView imageView = new ImageView(image);
        imageView.fitWidthProperty().bind(mapModel.mapWidthProperty());
        imageView.fitHeightProperty().bind(mapModel.mapHeightProperty());
        imageView.getTransforms().setAll(transform, mapModel.getMapRotate());
        Rectangle clip = createClip(mapModel);
        // Only the current value of the inverted viewport transform is read, so a later
        // replacement of that property value is not reflected in this clip.
        clip.getTransforms().add(mapModel.invertedMapViewPortTransformProperty().get());
        imageView.setClip(clip);
        return imageView;
    }

    /**
     * The clip starts at the origin, and its width and height stay bound to the viewport size, so
     * resizing the viewport resizes the clip without rebuilding.
     */
    private static Rectangle createClip(MapModel mapModel) {
        Rectangle clip = new Rectangle(0, 0);
        clip.widthProperty().bind(mapModel.viewportWidthProperty());
        clip.heightProperty().bind(mapModel.viewportHeightProperty());
        return clip;
    }

    private static Node initMeshNode(MapModel mapModel, Image image) { 
        Transform transform = mapModel.getMapTransformModel().getWorldToViewTransform();
        MeshView meshView = createMeshView(image);
        // The Scale is the innermost entry of the mesh transform list, so the quad is stretched by
        // the map width and height before rotation and world-to-view are applied.
        Scale scale = new Scale();
        scale.xProperty().bind(mapModel.mapWidthProperty());
        scale.yProperty().bind(mapModel.mapHeightProperty());
        meshView.getTransforms().setAll(transform, mapModel.getMapRotate(), scale);
        AmbientLight ambientLight = new AmbientLight();
        Group group = new Group(ambientLight, meshView);
        // The SubScene size is read once from the current view size and not bound. MapImageLayer
        // rebuilds the whole node when the view size changes.
        SubScene scene = new SubScene(group, mapModel.getMapTransformModel().getViewSize().get().getWidth(), mapModel.getMapTransformModel().getViewSize().get().getHeight());
        scene.setId("RasterMapImage");
        Rectangle clip = createClip(mapModel);
        // The clip sits on the SubScene rather than on the mesh, so it gets the same world-to-view
        // and rotation transforms as the mesh, followed by the inverted viewport transform.
        clip.getTransforms().addAll(transform, mapModel.getMapRotate(), mapModel.invertedMapViewPortTransformProperty().get());
        scene.setClip(clip);
        return scene;
    }

    private static MeshView createMeshView(Image image) {
        TriangleMesh mesh = HeatmapUtils.createTexturedQuad(image);
        MeshView meshView = new MeshView(mesh);
        PhongMaterial material = new PhongMaterial();
        material.setDiffuseMap(image);
        // Face culling is off so the quad is drawn whichever way it faces after the transforms.
        meshView.setCullFace(CullFace.NONE);
        meshView.setMaterial(material);
        return meshView;
    }

    @Override
    public void dispose() {
       // nothing to clean up
    }
}
