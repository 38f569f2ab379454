/*
 * Renders an SVG map into pixel buffers sized to the current view. It shows them through a
 * textured mesh in a SubScene when 3D is supported, and through ImageViews otherwise. Changes of
 * view size, rotation or view transform request a full re-render, and each request is numbered by
 * repaintCtr so outdated renders stop early. Until a new frame arrives, imageViewTransform
 * stretches the last finished frame toward the current transform. A render draws into an AWT image
 * on the shared render thread or the calling thread and copies it into the back buffer under
 * bufferLock. switchBuffers then swaps the buffers on the JavaFX thread if the view transform has
 * not moved. A low resolution rendering of the whole map sits beneath the full image, and dispose
 * removes the listeners the constructor added.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.map;

import static java.awt.RenderingHints.KEY_ANTIALIASING;
import static java.awt.RenderingHints.KEY_TEXT_ANTIALIASING;
import static java.awt.RenderingHints.VALUE_ANTIALIAS_ON;
import static java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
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
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

import org.apache.batik.ext.awt.RenderingHintsKeyExt;

public class SvgMapImage implements MapImage {

  /**
   * On macOS, buffers are rendered at twice the view size, and the inverse scale shrinks them back
   * to view size on screen.
   */
  private static final double DEFAULT_OUTPUT_SCALE = OS.isMacOS() ? 2 : 1;
  private static final Scale DEFAULT_INVERSE_SCALE =
      Scale.scale(1.0 / DEFAULT_OUTPUT_SCALE, 1.0 / DEFAULT_OUTPUT_SCALE);

  /**
   * Longer side of the preview in pixels. For example, a 4000×2000 map gives scale 0.25 and a
   * 1000×500 preview.
   */
  private static final int MAX_SIDE_LENGTH = 1000;
  /**
   * Shared by all instances, so every render and preview task runs one at a time, in submission
   * order.
   */
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
    r -> new Thread(r, SvgMapImage.class.getSimpleName() + ".Renderer")
  );

  private final SvgImageResource svgImage;
  private final Runnable updatedCallback;
  /**
   * Incremented on each re-render request. A render keeps going only while its number is still the
   * latest.
   */
  private final AtomicInteger repaintCtr = new AtomicInteger();
  private final MapTransformModel mapTransformModel;
  private final ReadOnlyDoubleProperty mapWidth;
  private final ReadOnlyDoubleProperty mapHeight;
  private final boolean directRender;

  private final EventHandler<TransformChangedEvent> transformChangedHandler;
  private final ChangeListener<Dimension2D> viewSizeListener;
  private final ChangeListener<Number> rotateListener;
  /**
   * Bound into the displayed view. switchBuffers sets it to the current front buffer.
   */
  private final ObjectProperty<Image> backBuffer = new SimpleObjectProperty<>();
  private final ObjectProperty<Image> lowResBackBuffer = new SimpleObjectProperty<>();
  private final Node node;
  /**
   * Maps the frame shown now, drawn for currFrontTransform, onto the current world-to-view
   * transform until the next swap.
   */
  private final Affine imageViewTransform;
  private final double outputScale;
  private final Scale inverseScale;


  /**
   * Reused while the truncated buffer size stays the same. It is only touched inside the render
   * runnable.
   */
  private BufferedImage awtImage = null;
  private Semaphore bufferLock = new Semaphore(1);
  /**
   * The render fills the back buffer while the front buffer is shown. Both are reallocated
   * together whenever the buffer size changes.
   */
  private WritableImage backBufferImage = null;
  private WritableImage frontBufferImage = null;
  /**
   * Set once a finished frame sits in the back buffer and cleared when it is swapped to the front.
   * Guarded by bufferLock.
   */
  private boolean backBufferReady = false;
  /**
   * World-to-view transform the front buffer was rendered with. It starts as identity.
   */
  private Affine currFrontTransform = new Affine();
  private Scale mapScale;
  private final ReadOnlyDoubleProperty mapViewportHeight;
  private final ReadOnlyDoubleProperty mapViewportWidth;
  private ReadOnlyObjectProperty<Affine> invertedMapCropTransform;


  /**
   * Creates a new SVG map image based on the map transformation model.
   *
   * @param directRender      if true the SVG rendering is done in the calling thread (blocking). If false
   *                          the rendering is done in a separate thread to avoid blocking the UI.
   * @param isOffscreenRender if true the image is rendered at scale 1 and no low resolution preview is
   *                          created; otherwise the platform's default output scale is used.
   */
  public SvgMapImage(
    MapTransformModel mapTransformModel,
    ReadOnlyDoubleProperty mapWidth,
    ReadOnlyDoubleProperty mapHeight,
    ReadOnlyDoubleProperty mapViewportWidth,
    ReadOnlyDoubleProperty mapViewportHeight,
    ReadOnlyObjectProperty<Affine> invertedMapCropTransform,
    SvgImageResource svgImage,
    boolean directRender,
    boolean isOffscreenRender,
    Runnable updatedCallback) {

    this.mapWidth = mapWidth;
    this.mapHeight = mapHeight;
    this.mapViewportWidth = mapViewportWidth;
    this.mapViewportHeight = mapViewportHeight;
    this.svgImage = svgImage;
    this.directRender = directRender;
    this.updatedCallback = updatedCallback;
    this.mapTransformModel = mapTransformModel;
    // Offscreen renders use scale 1 on every platform.
    this.outputScale = isOffscreenRender ? 1.0 : DEFAULT_OUTPUT_SCALE;
    this.inverseScale = isOffscreenRender ? Scale.scale(1,1) : DEFAULT_INVERSE_SCALE;
    this.mapScale = new Scale();
    // Stretches the preview layers to map size in world units.
    mapScale.xProperty().bind(mapWidth);
    mapScale.yProperty().bind(mapHeight);
    this.imageViewTransform = new Affine();
    this.invertedMapCropTransform = invertedMapCropTransform;
    // Chooses the mesh path when the platform supports 3D scenes, and the ImageView path
    // otherwise.
    this.node = Platform.isSupported(ConditionalFeature.SCENE3D)
        ? initMeshNode()
        : initImageNode();

    transformChangedHandler = event -> transformChanged();
    viewSizeListener = (observable, oldValue, newValue) -> viewportUpdated();

    rotateListener = (observable, oldValue, newValue) -> transformChanged();
    // Rotation and view transform changes go through transformChanged, while size changes
    // re-render directly. The listeners are kept in fields so that dispose can remove them.
    mapTransformModel.getMapRotate().angleProperty().addListener(rotateListener);
    mapTransformModel.getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, transformChangedHandler);
    mapTransformModel.getViewSize().addListener(viewSizeListener);

    // In async mode the preview is built on the render thread and published on the JavaFX thread,
    // and the first full render is deferred. Direct or offscreen mode skips the preview and
    // renders at once.
    if (!directRender && !isOffscreenRender) {
      EXECUTOR.execute(() -> {
      WritableImage lowResImage = createLowResBackBuffer();
        JavaFXUtil.runLaterInJfxThread(() -> lowResBackBuffer.set(lowResImage));
      });
      JavaFXUtil.runLaterInJfxThread(this::viewportUpdated);
    } else {
      viewportUpdated();
    }
  }

  private Node initMeshNode() {
    final MeshView meshView = initMeshView();
    final MeshView lowResMeshView = initLowResMeshView();
    // The preview comes before the full image in the group, so the full image is drawn over it.
    return createSubScene(new Group(new AmbientLight(), lowResMeshView, meshView));
  }

  private Node initImageNode() {
    final ImageView imageView = initImageView();
    final ImageView lowResImageView = initLowResImageView();
    final Group group = new Group(lowResImageView, imageView);
    group.setClip(createClip());
    return group;
  }

  private MeshView initLowResMeshView() {
    final TriangleMesh mesh = HeatmapUtils.createTexturedQuad();
    final MeshView meshView = new MeshView(mesh);
    final PhongMaterial mat = new PhongMaterial();
    mat.diffuseMapProperty().bind(lowResBackBuffer);
    // Texture coordinates are refitted to each new preview image.
    lowResBackBuffer.addListener((obs) -> HeatmapUtils.stretchQuadMeshTexCoordinates(mesh, this.lowResBackBuffer.get()));

    meshView.setCullFace(CullFace.NONE);
    meshView.setMaterial(mat);
    // Applied last to first: mapScale sizes the quad to the map, then the map rotation, then
    // world-to-view.
    meshView.getTransforms().setAll(
        mapTransformModel.getWorldToViewTransform(),
        mapTransformModel.getMapRotate(),
        mapScale);
    return meshView;
  }

  private ImageView initLowResImageView() {
    final ImageView lowResImageView = new ImageView();
    lowResImageView.imageProperty().bind(lowResBackBuffer);
    final Scale lowResInvScale = new Scale();
    // Scaling by 1/width and 1/height reduces the preview to unit size, so mapScale makes it cover
    // the map whatever its pixel size.
    lowResInvScale.xProperty().bind(getLowResInvDimensionBinding(Image::getWidth));
    lowResInvScale.yProperty().bind(getLowResInvDimensionBinding(Image::getHeight));
    final Transform worldToViewTransform = mapTransformModel.getWorldToViewTransform();
    lowResImageView.getTransforms()
        .setAll(worldToViewTransform, mapTransformModel.getMapRotate(), mapScale, lowResInvScale);
    return lowResImageView;
  }

  private DoubleBinding getLowResInvDimensionBinding(Function<Image, Double> getValue) {
    final DoubleBinding transform = Bindings.createDoubleBinding(() -> {
      Image image = this.lowResBackBuffer.get();
      if (image == null) {
        return 1.0;
      }
      double val = getValue.apply(image);
      // A null or zero-sized image falls back to 1, which avoids dividing by zero.
      if (val <= 0.0) {
        return 1.0;
      }
      return 1.0 / val;
    }, lowResBackBuffer);
    return transform;
  }

  private MeshView initMeshView() {
    final TriangleMesh mesh = HeatmapUtils.createTexturedQuad();
    final MeshView meshView = new MeshView(mesh);
    final PhongMaterial mat = new PhongMaterial();
    mat.diffuseMapProperty().bind(backBuffer);
    backBuffer.addListener((obs) -> HeatmapUtils.stretchQuadMeshTexCoordinates(mesh, this.backBuffer.get()));

    meshView.setCullFace(CullFace.NONE);
    meshView.setMaterial(mat);
    final Scale scale = new Scale();
    scale.xProperty().bind(getDimensionBinding(Image::getWidth));
    scale.yProperty().bind(getDimensionBinding(Image::getHeight));
    // The quad is scaled to buffer pixels, shrunk by inverseScale to view pixels, then moved by
    // imageViewTransform.
    meshView.getTransforms().setAll(imageViewTransform, inverseScale, scale);
    return meshView;
  }

  private DoubleBinding getDimensionBinding(Function<Image, Double> getValue) {
    final DoubleBinding transform = Bindings.createDoubleBinding(() -> {
      Image image = this.backBuffer.get();
      if (image == null) {
        // Without a buffer the quad keeps unit size.
        return 1.0;
      }
      return getValue.apply(image);
    }, backBuffer);
    return transform;
  }

  private ImageView initImageView() {
    final ImageView imageView = new ImageView();
    imageView.imageProperty().bind(backBuffer);
    // An ImageView already has the image's pixel size, so only the inverse scale and the stretch
    // transform are needed.
    imageView.getTransforms().setAll(imageViewTransform, inverseScale);
    return imageView;
  }

  /**
   * Returns the factor that makes the longer side equal MAX_SIDE_LENGTH. For example, a 500×2000
   * map gives 0.5 and a 250×1000 preview. Small maps are scaled up, and an empty map gives 0.
   */
  private double getLowResScale() {
    double width = mapWidth.get();
    double height = mapHeight.get();
    if (width <= 0 || height <= 0) {
      return 0;
    }
    if (width / height > 1) {
      return MAX_SIDE_LENGTH / width;
    }
    return MAX_SIDE_LENGTH / height;
  }

  /**
   * Renders the whole SVG into a low resolution image whose longer side is at most
   * {@link #MAX_SIDE_LENGTH} pixels.
   *
   * @return the rendered image, or null if the map has no size
   */
  private WritableImage createLowResBackBuffer() {
    double lowResScale = getLowResScale();
    if (lowResScale <= 0) {
      return null;
    }
    final double bufferWidth = lowResScale * mapWidth.get();
    final double bufferHeight = lowResScale * mapHeight.get();

    // Truncation can drop a fractional pixel on the shorter side.
    int width = (int) bufferWidth;
    int height = (int) bufferHeight;
    BufferedImage lowResAwtImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

    AffineTransform transform = AffineTransform.getScaleInstance(lowResScale, lowResScale);
    Graphics2D graphics2D = lowResAwtImage.createGraphics();
    // Batik hint giving the renderer a weak reference to the target image.
    graphics2D.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference<>(lowResAwtImage));
    graphics2D.setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON);
    graphics2D.setRenderingHint(KEY_TEXT_ANTIALIASING, VALUE_TEXT_ANTIALIAS_ON);
    graphics2D.setColor(Color.WHITE);
    // An ARGB image starts transparent, so the map is given a white background. The fill happens
    // before setTransform, so it covers the buffer in pixel units.
    graphics2D.fillRect(0, 0, width, height);
    graphics2D.setTransform(transform);
    this.svgImage.renderTo(graphics2D);
    return SwingFXUtils.toFXImage(lowResAwtImage, null);
  }

  private void transformChanged() {
    // Requests a full re-render after 100 ms under a fixed name. Meanwhile the current frame is
    // stretched at once.
    DefaultUiScheduler.getJfxInstance().schedule("SvgMapImage.update", this::viewportUpdated, 100);
    revalidateImageTransform();
  }

  /**
   * Combines the difference in translation with the ratio of the diagonal scale factors, scaling
   * about the front frame's origin. With the initial identity front transform, this is the
   * world-to-view transform itself.
   */
  private void revalidateImageTransform() {
    final Transform worldToView = this.mapTransformModel.getWorldToViewTransform();

    Affine transform = new Affine();
    transform.appendTranslation(
        worldToView.getTx() - this.currFrontTransform.getTx(),
        worldToView.getTy() - this.currFrontTransform.getTy()
    );
    transform.appendScale(
        worldToView.getMxx() / this.currFrontTransform.getMxx(),
        worldToView.getMyy() / this.currFrontTransform.getMyy(),
        this.currFrontTransform.getTx(),
        this.currFrontTransform.getTy()
    );
    this.imageViewTransform.setToTransform(transform);
  }

  private void viewportUpdated() {
    // The snapshot is used both for drawing and for the later swap check, so both refer to the
    // same transform.
    final Transform currTransform = this.mapTransformModel.getWorldToViewTransform().clone();
    AffineTransform transform = new AffineTransform(
        currTransform.getMxx(),
        currTransform.getMyx(),
        currTransform.getMxy(),
        currTransform.getMyy(),
        currTransform.getTx(),
        currTransform.getTy()
    );
    // Pre-concatenation applies the output scale after world-to-view, mapping view pixels to
    // buffer pixels.
    transform.preConcatenate(AffineTransform.getScaleInstance(
        this.outputScale,
        this.outputScale
    ));

    final Dimension2D viewSize = this.mapTransformModel.getViewSize().get();
    final Dimension2D bufferSize = new Dimension2D(
        viewSize.getWidth() * this.outputScale,
        viewSize.getHeight() * this.outputScale
    );

    // Taken on the calling thread, so any later request makes this render outdated.
    final int repaintNumber = this.repaintCtr.incrementAndGet();
    final Runnable render = () -> {
      if (repaintNumber != this.repaintCtr.get()) {
        return;
      }

      try {
        // All three images are recreated together, which keeps the AWT raster and both JavaFX
        // buffers the same size for setPixels.
        if (!(awtImage != null && awtImage.getWidth() == (int) bufferSize.getWidth() && awtImage.getHeight() == (int) bufferSize.getHeight())) {
          if (awtImage != null) {
            awtImage.flush();
            awtImage = null;
          }
          // A size under one pixel leaves awtImage null, and the render then stops below.
          if (bufferSize.getWidth() >= 1 && bufferSize.getHeight() >= 1) {
            awtImage =
              new BufferedImage((int) bufferSize.getWidth(), (int) bufferSize.getHeight(), BufferedImage.TYPE_INT_ARGB);
            // Locked because the JavaFX thread may be swapping the buffers at the same time.
            bufferLock.acquire();
            try {
              backBufferImage = new WritableImage((int) bufferSize.getWidth(), (int) bufferSize.getHeight());
              frontBufferImage = new WritableImage((int) bufferSize.getWidth(), (int) bufferSize.getHeight());
              // The new back buffer holds no finished frame yet.
              backBufferReady = false;
            } finally {
              bufferLock.release();
            }
          }
        }
        if (repaintNumber != this.repaintCtr.get()) {
          return;
        }
        if (awtImage == null) {
          return;
        }

        Graphics2D graphics2D = awtImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHintsKeyExt.KEY_BUFFERED_IMAGE, new WeakReference<>(awtImage));
        graphics2D.setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON);
        graphics2D.setRenderingHint(KEY_TEXT_ANTIALIASING, VALUE_TEXT_ANTIALIAS_ON);

        // CLEAR resets every pixel to transparent, so area outside the map stays see-through.
        // SRC_OVER then restores normal drawing.
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        graphics2D.fillRect(0, 0, awtImage.getWidth(), awtImage.getHeight());
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        graphics2D.setTransform(transform);

        // Rotates about the pivot given by the map rotation, after the view transform.
        graphics2D.rotate(Math.toRadians(mapTransformModel.getMapRotate().getAngle()),
            mapTransformModel.getMapRotate().getPivotX(), mapTransformModel.getMapRotate()
                .getPivotY());

        graphics2D.setColor(Color.WHITE);
        // White backdrop of map size under the SVG drawing.
        graphics2D.fillRect(0, 0, (int) mapWidth.get() - 1, (int) mapHeight.get() - 1);
        this.svgImage.renderTo(graphics2D);

        if (repaintNumber != this.repaintCtr.get()) {
          return;
        }

        bufferLock.acquire();
        try {
          // Copies the raster's ARGB ints directly, with a row stride equal to the buffer width.
          this.backBufferImage.getPixelWriter().setPixels(
            0,
            0,
            (int) this.backBufferImage.getWidth(),
            (int) this.backBufferImage.getHeight(),
            WritablePixelFormat.getIntArgbInstance(),
            ((DataBufferInt)awtImage.getRaster().getDataBuffer()).getData(),
            0,
            (int) this.backBufferImage.getWidth());
          this.backBufferReady = true;
          // The swap runs on the JavaFX thread with the transform this frame was drawn for.
          JavaFXUtil.runLaterInJfxThread(() -> switchBuffers(currTransform));
        } finally {
          bufferLock.release();
        }
      } catch (InterruptedException ignored) {
      }
    };
    // Direct mode blocks the caller. Otherwise the render is queued on the shared render thread.
    if (directRender) {
      render.run();
    } else {
      EXECUTOR.execute(render);
    }
  }

  private void switchBuffers(Transform currRenderTransform) {
    final Transform worldToViewTransform = mapTransformModel.getWorldToViewTransform();
    // The frame is dropped if the view transform moved after the render began. The updated
    // callback is then not run.
    if (!Arrays.equals(
        worldToViewTransform.toArray(MatrixType.MT_2D_2x3),
        currRenderTransform.toArray(MatrixType.MT_2D_2x3)
    )) {
      return;
    }

    try {
      bufferLock.acquire();
      try {
        // A second swap for the same frame would bring back the older image.
        if (!this.backBufferReady) {
          return;
        }
        this.backBufferReady = false;
        WritableImage old = this.frontBufferImage;
        this.frontBufferImage = this.backBufferImage;
        this.backBufferImage = old;
        // Recording the new front transform makes the stretch transform match it again.
        this.currFrontTransform.setToTransform(currRenderTransform);
        this.revalidateImageTransform();
        // Setting the property shows the new front image. The old front becomes the next render
        // target.
        this.backBuffer.set(this.frontBufferImage);
      } finally {
        bufferLock.release();
      }
    } catch (InterruptedException ignored) {
    } finally {
      // Runs after any swap attempt that passed the transform check, even when no frame was ready.
      this.updatedCallback.run();
    }
  }

  @Override
  public void dispose() {
    // Detaches the three listeners from the shared transform model, so this instance no longer
    // reacts to view changes.
    mapTransformModel.getViewToWorldTransform().removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, this.transformChangedHandler);
    mapTransformModel.getViewSize().removeListener(this.viewSizeListener);
    mapTransformModel.getMapRotate().angleProperty().removeListener(this.rotateListener);
  }

  @Override
  public Node getNode() {
    return node;
  }

  private SubScene createSubScene(Group group) {
    SubScene subScene = new SubScene(group, this.mapTransformModel.getViewSize().get().getWidth(),
        this.mapTransformModel.getViewSize().get().getHeight());
    // The SubScene follows later changes of the view size.
    ObservableValue<Dimension2D> viewSize = this.mapTransformModel.getViewSize();
    // The initial size comes from the constructor, and these bindings track later size changes.
    subScene.widthProperty().bind(Bindings.createDoubleBinding(() -> viewSize.getValue().getWidth(), viewSize));
    subScene.heightProperty().bind(Bindings.createDoubleBinding(() -> viewSize.getValue().getHeight(), viewSize));
    subScene.setClip(createClip());
    subScene.setId("SvgMapImage");
    return subScene;
  }

  private Rectangle createClip() {
    Rectangle clip = new Rectangle();
    clip.widthProperty().bind(mapViewportWidth);
    clip.heightProperty().bind(mapViewportHeight);
    // The viewport-sized clip is placed like the map. It takes the crop transform's value at
    // creation time, so a later new value is not followed.
    clip.getTransforms().addAll(mapTransformModel.getWorldToViewTransform(),
        mapTransformModel.getMapRotate(), invertedMapCropTransform.get());
    return clip;
  }

}
