/*
 * Draws an SVG map as a raster layer of the JavaFX map view and keeps it in step with the view's
 * world-to-view transform, rotation and size. A single shared renderer thread draws the SVG into
 * an AWT image sized to the view times the output scale. It copies the pixels into a back buffer
 * under a semaphore, and the FX thread then swaps that buffer to the front only if the transform
 * has not moved since the frame was drawn. Until the next frame arrives, imageViewTransform shifts
 * and scales the old frame so it follows pans and zooms. A low-resolution image of the whole map,
 * drawn once, can sit beneath it, and a counter drops superseded render requests.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.map;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.geometry.Dimension2D;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.transform.Affine;
import javafx.scene.transform.MatrixType;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

import org.apache.batik.ext.awt.RenderingHintsKeyExt;

public class SvgMapImage implements MapImage {

    /**
     * Pixels per view unit when fullResolution is false: 2.0 on macOS and 1.0 elsewhere. The
     * inverse scale shrinks the larger image back to view units, so it covers exactly the view.
     */
    private static final double DEFAULT_OUTPUT_SCALE = OS.isMacOS() ? 2.0 : 1.0;
    private static final Scale DEFAULT_INVERSE_SCALE = Scale.scale(1.0 / DEFAULT_OUTPUT_SCALE, 1.0 / DEFAULT_OUTPUT_SCALE);

    /**
     * Length in pixels of the longer side of the low-resolution whole-map image; see
     * getLowResScale.
     */
    private static final int MAX_SIDE_LENGTH = 1000;

    /**
     * One renderer thread shared by every instance, so low-res renders and redraws run one at a
     * time, in submission order, off the FX thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable ->
            new Thread(runnable, "SvgMapImage.Renderer"));

    private final SvgImageResource svgImage;

    private final Runnable updatedCallback;

    /**
     * Incremented by each viewportUpdated call. A queued render checks its own id against the
     * current value several times and quits once a newer request exists, so only the latest
     * request reaches the buffers.
     */
    private final AtomicInteger repaintCtr = new AtomicInteger();

    private MapTransformModel mapTransformModel;

    private final ReadOnlyDoubleProperty mapWidth;
    private final ReadOnlyDoubleProperty mapHeight;

    /**
     * When true, renders run synchronously on the calling thread instead of on EXECUTOR.
     */
    private final boolean directRender;

    private final EventHandler<TransformChangedEvent> transformChangedHandler;
    private final ChangeListener<Dimension2D> viewSizeListener;
    private final ChangeListener transformChangedListener = (observable, oldValue, newValue) -> transformChanged();

    /**
     * Image shown by the high-res view; it is only set in switchBuffers, on the FX thread, to the
     * freshly swapped front image.
     */
    private final ObjectProperty<Image> backBuffer = new SimpleObjectProperty<>();

    /**
     * The whole map at reduced size, shown under the high-res layer. It stays null until the
     * executor has drawn it, and is null when the map size is not positive.
     */
    private final ObjectProperty<Image> lowResBackBuffer = new SimpleObjectProperty<>();

    private final Node node;

    /**
     * Correction from the transform the front image was drawn with to the current one, recomputed
     * by revalidateImageTransform.
     */
    private final Affine imageViewTransform;

    private final double outputScale;
    private final Scale inverseScale;

    private final ReadOnlyDoubleProperty mapViewportHeight;
    private final ReadOnlyDoubleProperty mapViewportWidth;

    /**
     * Render target reused across frames and touched only by the render runnable. It is
     * reallocated only when the scaled view size changes.
     */
    private BufferedImage awtImage = null;
    /**
     * Guards backBufferImage, frontBufferImage and backBufferReady, which the renderer and the FX
     * thread both use.
     */
    private Semaphore bufferLock = new Semaphore(1);
    private WritableImage backBufferImage = null;
    private WritableImage frontBufferImage = null;
    /**
     * Set once a finished frame sits in the back buffer and cleared when it is swapped to the
     * front. Guarded by bufferLock.
     */
    private boolean backBufferReady = false;
    /**
     * World-to-view transform the current front image was drawn with. It is identity until the
     * first swap, so the first correction divides by 1.
     */
    private Affine currFrontTransform = new Affine();

    /**
     * X and Y are bound to the map width and height, so content of unit size is stretched to the
     * map's extent in world units.
     */
    private Scale mapScale;

    private ReadOnlyObjectProperty<Affine> invertedMapCropTransform;

    public SvgMapImage(MapTransformModel mapTransformModel, ReadOnlyDoubleProperty mapWidth, ReadOnlyDoubleProperty mapHeight,
                       ReadOnlyDoubleProperty mapViewportWidth, ReadOnlyDoubleProperty mapViewportHeight,
                       ReadOnlyObjectProperty<Affine> invertedMapCropTransform, SvgImageResource svgImage,
                       boolean directRender, boolean fullResolution, Runnable updatedCallback) {
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapViewportWidth = mapViewportWidth;
        this.mapViewportHeight = mapViewportHeight;
        this.svgImage = svgImage;
        this.directRender = directRender;
        this.updatedCallback = updatedCallback;
        this.mapTransformModel = mapTransformModel;

        // Full resolution renders one pixel per view unit and uses an identity inverse scale.
        outputScale = fullResolution ? 1.0 : DEFAULT_OUTPUT_SCALE;
        inverseScale = fullResolution ? Scale.scale(1.0, 1.0) : DEFAULT_INVERSE_SCALE;

        mapScale = new Scale();
        mapScale.xProperty().bind(mapWidth);
        mapScale.yProperty().bind(mapHeight);

        imageViewTransform = new Affine();

        this.invertedMapCropTransform = invertedMapCropTransform;

        // With 3D support both layers are textured quads in a SubScene, otherwise plain
        // ImageViews. Either way the low-res layer is listed before the high-res one.
        node = Platform.isSupported(ConditionalFeature.SCENE3D) ? initMeshNode() : initImageNode();

        transformChangedHandler = event -> transformChanged();
        viewSizeListener = (observable, oldSize, newSize) -> viewportUpdated();

        // Rotation and transform changes go through transformChanged, while view-size changes
        // redraw at once. All three listeners are removed in dispose.
        this.mapTransformModel.getMapRotate().angleProperty().addListener(transformChangedListener);
        this.mapTransformModel.getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, transformChangedHandler);
        this.mapTransformModel.getViewSize().addListener(viewSizeListener);

        // Only in the remaining case is a low-res image drawn; it is queued on the executor and
        // published on the FX thread. The first full frame is requested separately.
        if (directRender || fullResolution) {
            viewportUpdated();
        }
        else {
            EXECUTOR.execute(() -> {
                Image image = createLowResBackBuffer();
                JavaFXUtil.runLaterInJfxThread(() -> lowResBackBuffer.set(image));
            });

            JavaFXUtil.runLaterInJfxThread(this::viewportUpdated);
        }
    }

    private Node initMeshNode() {
        MeshView highResView = initMeshView();
        MeshView lowResView = initLowResMeshView();

        // The AmbientLight lights the PhongMaterials; without a light the quads would not show
        // their textures as drawn.
        Group group = new Group(new Node[]{new AmbientLight(), lowResView, highResView});
        return createSubScene(group);
    }

    private Node initImageNode() {
        ImageView highResView = initImageView();
        ImageView lowResView = initLowResImageView();

        Group group = new Group(lowResView, highResView);

        group.setClip(createClip());
        return group;
    }

    private MeshView initLowResMeshView() {
        TriangleMesh mesh = HeatmapUtils.createTexturedQuad();
        MeshView view = new MeshView(mesh);
        PhongMaterial material = new PhongMaterial();
        material.diffuseMapProperty().bind(lowResBackBuffer);
        // Texture coordinates are recomputed from each new low-res image.
        lowResBackBuffer.addListener(observable -> HeatmapUtils.stretchQuadMeshTexCoordinates(mesh, lowResBackBuffer.get()));
        view.setCullFace(CullFace.NONE);
        view.setMaterial(material);

        // Applied right to left: unit quad to map size, then map rotation, then world to view,
        // which is the same chain the clip uses.
        view.getTransforms().setAll(mapTransformModel.getWorldToViewTransform(), mapTransformModel.getMapRotate(), mapScale);

        return view;
    }

    private ImageView initLowResImageView() {
        ImageView view = new ImageView();
        view.imageProperty().bind(lowResBackBuffer);

        Scale scale = new Scale();
        // Shrinks the image to unit size so mapScale can stretch it to the map. For example, a
        // 1000-pixel-wide image on a 4000-unit map gives 1/1000 times 4000, or 4 units per pixel.
        scale.xProperty().bind(getLowResInvDimensionBinding(Image::getWidth));
        scale.yProperty().bind(getLowResInvDimensionBinding(Image::getHeight));

        Transform worldToViewTransform =
                mapTransformModel.getWorldToViewTransform();

        view.getTransforms().setAll(worldToViewTransform, mapTransformModel.getMapRotate(), mapScale, scale);

        return view;
    }

    /**
     * Yields 1 divided by the chosen image dimension, or 1.0 when there is no image or the
     * dimension is not positive, so the binding never divides by zero.
     */
    private DoubleBinding getLowResInvDimensionBinding(Function<Image, Double> function) {
        return Bindings.createDoubleBinding(() -> {
            Image image = lowResBackBuffer.get();

            if (image == null) {
                return 1.0;
            }

            double value = function.apply(image);

            if (value <= 0.0) {
                return 1.0;
            }

            return 1.0 / value;
        }, lowResBackBuffer);
    }

    private MeshView initMeshView() {
        TriangleMesh mesh = HeatmapUtils.createTexturedQuad();
        MeshView view = new MeshView(mesh);
        PhongMaterial material = new PhongMaterial();
        material.diffuseMapProperty().bind(backBuffer);
        backBuffer.addListener(observable -> HeatmapUtils.stretchQuadMeshTexCoordinates(mesh, backBuffer.get()));
        view.setCullFace(CullFace.NONE);
        view.setMaterial(material);

        Scale scale = new Scale();
        scale.xProperty().bind(getDimensionBinding(Image::getWidth));
        scale.yProperty().bind(getDimensionBinding(Image::getHeight));
        // Applied right to left: quad to image pixel size, pixels to view units, then the pan and
        // zoom correction.
        view.getTransforms().setAll(imageViewTransform, inverseScale, scale);

        return view;
    }

    /**
     * The chosen image dimension in pixels, or 1.0 while no image has been set.
     */
    private DoubleBinding getDimensionBinding(Function<Image, Double> function) {
        return Bindings.createDoubleBinding(() -> {
            Image image = backBuffer.get();
            if (image == null) {
                return 1.0;
            }
            return function.apply(image);
        }, backBuffer);
    }

    private ImageView initImageView() {
        ImageView view = new ImageView();
        view.imageProperty().bind(backBuffer);
        // An ImageView is already sized in image pixels, so only the unit conversion and the
        // correction are needed.
        view.getTransforms().setAll(imageViewTransform, inverseScale);
        return view;
    }

    /**
     * Scale that brings the longer side to MAX_SIDE_LENGTH; square maps take the height branch
     * with the same result. For example, a 4000 by 2000 map gives 0.25, for a 1000 by 500 image. A
     * 500-wide map gives 2.0, so it is scaled up.
     */
    private double getLowResScale() {
        double w = mapWidth.get();
        double h = mapHeight.get();

        if (w <= 0.0 || h <= 0.0) {
            return 0.0;
        }

        if (w / h > 1.0) {
            return MAX_SIDE_LENGTH / w;
        }

        return MAX_SIDE_LENGTH / h;
    }

    private WritableImage createLowResBackBuffer() {
        double scale = getLowResScale();

        if (scale <= 0.0) {
            return null;
        }

        // Casts truncate, so 0.25 times 2001 gives 500.
        int w = (int) (scale * mapWidth.get());
        int h = (int) (scale * mapHeight.get());

        BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        AffineTransform affineTransform = AffineTransform.getScaleInstance(scale, scale);

        Graphics2D g2D = bufferedImage.createGraphics();

        //noinspection unchecked
        g2D.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference(bufferedImage));
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The white fill is drawn in pixel space before the scale is set. After that, the SVG's
        // map coordinates land inside the smaller image.
        g2D.setColor(Color.WHITE);
        g2D.fillRect(0, 0, w, h);
        g2D.setTransform(affineTransform);
        svgImage.renderTo(g2D);

        return SwingFXUtils.toFXImage(bufferedImage, null);
    }

    /**
     * Corrects the current frame at once, and only asks for a new frame through the UI scheduler
     * after 100 ms, under a fixed name.
     */
    private void transformChanged() {
        DefaultUiScheduler.getJfxInstance()
                .schedule("SvgMapImage.update", this::viewportUpdated, 100L);
        revalidateImageTransform();
    }

    /**
     * Translates by the change in offset and scales by the ratio of zooms about the old offset.
     * For example, with a front drawn at tx 100 and mxx 2 and a current tx 150 and mxx 4: x
     * becomes 100 plus 2 times (x minus 100), then plus 50. World x w at old 2w+100 thus moves to
     * 4w+150.
     */
    private void revalidateImageTransform() {
        Transform worldToViewTransform = mapTransformModel.getWorldToViewTransform();

        Affine tmpImageTransform = new Affine();

        tmpImageTransform.appendTranslation(worldToViewTransform.getTx() - currFrontTransform.getTx(),
                worldToViewTransform.getTy() - currFrontTransform.getTy());

        tmpImageTransform.appendScale(worldToViewTransform.getMxx() / currFrontTransform.getMxx(),
                worldToViewTransform.getMyy() / currFrontTransform.getMyy(),
                currFrontTransform.getTx(), currFrontTransform.getTy());

        imageViewTransform.setToTransform(tmpImageTransform);
    }

    /**
     * Runs on the thread that triggered the update. The clones fix the transform and rotation for
     * this frame even if the model moves while the renderer works.
     */
    private void viewportUpdated() {

        if (mapTransformModel == null) {
            return;
        }

        Transform transform = mapTransformModel.getWorldToViewTransform().clone();
        Rotate rotate = mapTransformModel.getMapRotate().clone();

        AffineTransform t = new AffineTransform(transform.getMxx(), transform.getMyx(),
                transform.getMxy(), transform.getMyy(), transform.getTx(), transform.getTy());

        // preConcatenate applies the output scale after world-to-view, so an 800 by 600 view on
        // macOS renders into a 1600 by 1200 image.
        t.preConcatenate(AffineTransform.getScaleInstance(outputScale, outputScale));

        Dimension2D viewSize = mapTransformModel.getViewSize().get();
        Dimension2D scaledViewSize = new Dimension2D(viewSize.getWidth() * outputScale, viewSize.getHeight() * outputScale);

        // The id is taken here, before queueing, so any later call makes this render stale.
        int repaintId = repaintCtr.incrementAndGet();

        Runnable runnable = () -> {

            // A newer repaint request supersedes this one
            if (repaintId != repaintCtr.get()) {
                return;
            }

            try {
                // On a size change, all three images are rebuilt at the same size. Sizes under one
                // pixel leave awtImage null, which skips drawing until the view grows.
                if (awtImage == null || awtImage.getWidth() != (int) scaledViewSize.getWidth()
                        || awtImage.getHeight() != (int) scaledViewSize.getHeight()) {

                    if (awtImage != null) {
                        awtImage.flush();
                        awtImage = null;
                    }

                    if (scaledViewSize.getWidth() < 1.0 || scaledViewSize.getHeight() < 1.0) {
                        return;
                    }

                    awtImage = new BufferedImage((int) scaledViewSize.getWidth(), (int) scaledViewSize.getHeight(),
                            BufferedImage.TYPE_INT_ARGB);

                    // The FX thread may be swapping these fields, so replacement happens under the
                    // lock. Clearing the ready flag keeps an empty new buffer from being shown.
                    bufferLock.acquire();
                    try {
                        backBufferImage = new WritableImage((int) scaledViewSize.getWidth(), (int) scaledViewSize.getHeight());
                        frontBufferImage = new WritableImage((int) scaledViewSize.getWidth(), (int) scaledViewSize.getHeight());
                        backBufferReady = false;
                    } finally {
                        bufferLock.release();
                    }
                }

                // Checked again, since allocation may have taken a while.
                if (repaintId != repaintCtr.get()) {
                    return;
                }

                if (awtImage == null) {
                    return;
                }

                Graphics2D g2D = awtImage.createGraphics();

                //noinspection unchecked
                g2D.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference(awtImage));
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                // CLEAR wipes every pixel to transparent, then SRC_OVER restores normal blending
                // for the map.
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
                g2D.fillRect(0, 0, awtImage.getWidth(), awtImage.getHeight());

                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

                // Rotates about the model's pivot inside the world-to-view and output scale, then
                // backs the map's extent (truncated sizes minus one) with white.
                g2D.setTransform(t);
                g2D.rotate(Math.toRadians(rotate.getAngle()), rotate.getPivotX(), rotate.getPivotY());
                g2D.setColor(Color.WHITE);
                g2D.fillRect(0, 0, (int) mapWidth.get() - 1, (int) mapHeight.get() - 1);

                svgImage.renderTo(g2D);

                // Last stale check, made before the finished frame is published.
                if (repaintId != repaintCtr.get()) {
                    return;
                }

                bufferLock.acquire();

                try {
                    // Copies awtImage's ARGB int array straight into the back buffer with a stride
                    // of one row width. Both images were made from the same scaled size, so the
                    // dimensions match.
                    backBufferImage.getPixelWriter().setPixels(0, 0, (int) backBufferImage.getWidth(), (int) backBufferImage.getHeight(),
                            WritablePixelFormat.getIntArgbInstance(), ((DataBufferInt) awtImage.getRaster().getDataBuffer()).getData(),
                            0, (int) backBufferImage.getWidth());
                    backBufferReady = true;

                    // The swap carries the transform this frame was drawn with, so switchBuffers
                    // can reject it if the view has moved.
                    JavaFXUtil.runLaterInJfxThread(() -> switchBuffers(transform));
                } finally {
                    bufferLock.release();
                }
            } catch (InterruptedException ignored) {
            }
        };

        if (directRender) {
            runnable.run();
        }
        else {
            EXECUTOR.execute(runnable);
        }
    }

    /**
     * Runs on the FX thread. A frame drawn for a transform other than the current one is dropped
     * without running updatedCallback. Every later path, including a back buffer that is not
     * ready, runs it.
     */
    private void switchBuffers(Transform transform) {

        if (mapTransformModel == null) {
            return;
        }

        if (!Arrays.equals(mapTransformModel.getWorldToViewTransform().toArray(MatrixType.MT_2D_2x3),
                transform.toArray(MatrixType.MT_2D_2x3))) {
            return;
        }

        try {
            bufferLock.acquire();

            try {
                if (!backBufferReady) {
                    return;
                }
                backBufferReady = false;
                // The old front becomes the next back buffer, so only two WritableImages exist per
                // size.
                Image tmp = frontBufferImage;
                frontBufferImage = backBufferImage;
                backBufferImage = (WritableImage) tmp;

                // With currFrontTransform equal to the current transform, the recomputed
                // correction becomes identity: translation 0 and scale 1.
                currFrontTransform.setToTransform(transform);

                revalidateImageTransform();

                backBuffer.set(frontBufferImage);
            } finally {
                bufferLock.release();
            }
        }
        catch (InterruptedException ignored) {
        }
        finally {
            updatedCallback.run();
        }
    }

    @Override
    public void dispose() {
        // Removes all three listeners. A null model makes later viewportUpdated and switchBuffers
        // calls return early.
        mapTransformModel.getMapRotate().angleProperty().removeListener(transformChangedListener);
        mapTransformModel.getViewToWorldTransform().removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, transformChangedHandler);
        mapTransformModel.getViewSize().removeListener(viewSizeListener);
        mapTransformModel = null;
    }

    @Override
    public Node getNode() {
        return node;
    }

    /**
     * The SubScene starts at the current view size and its width and height stay bound to it.
     */
    private SubScene createSubScene(Group group) {
        // The SubScene takes the view size at creation and follows later changes.
        SubScene subScene = new SubScene(group, mapTransformModel.getViewSize().get().getWidth(), mapTransformModel.getViewSize().get().getHeight());
        ObservableValue<Dimension2D> viewSize = mapTransformModel.getViewSize();
        subScene.widthProperty().bind(Bindings.createDoubleBinding(() -> viewSize.getValue().getWidth(), viewSize));
        subScene.heightProperty().bind(Bindings.createDoubleBinding(() -> viewSize.getValue().getHeight(), viewSize));
        subScene.setClip(createClip());
        subScene.setId("SvgMapImage");
        return subScene;
    }

    /**
     * A viewport-sized rectangle placed through world-to-view, rotation and the inverted crop
     * transform. The crop transform's value is read once, here, when the clip is built.
     */
    private Rectangle createClip() {
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(mapViewportWidth);
        clip.heightProperty().bind(mapViewportHeight);
        clip.getTransforms().addAll(mapTransformModel.getWorldToViewTransform(), mapTransformModel.getMapRotate(), invertedMapCropTransform.get());
        return clip;
    }
}
