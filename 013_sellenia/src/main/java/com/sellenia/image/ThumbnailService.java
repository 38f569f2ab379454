/*
 * Renders cropped, scaled and rotated thumbnails of bitmap or SVG image resources in the
 * background and hands them to listeners. produceThumbnail checks a weakly held cache on the UI
 * executor; on a miss it queues the listener under the request's CacheKey and, only for the first
 * request of that key, submits a render task to the background executor. The task scales and crops
 * off the UI thread, then returns to the UI executor to snapshot with rotation, cache the result
 * and notify every queued listener. Task handles are tracked so a project closing hook can cancel
 * them.
 */
package com.sellenia.image;

import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.SvgMapImage;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Dimension2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

import org.apache.log4j.Logger;

public class ThumbnailService {

  public static final int THUMBNAIL_WIDTH = 140;
  public static final int THUMBNAIL_HEIGHT = 112;

  public static final ThumbnailSize DEFAULT_SIZE = new DefaultThumbnailSize(ThumbnailService.THUMBNAIL_WIDTH,
      ThumbnailService.THUMBNAIL_HEIGHT);

  private final Executor executor;

  final Executor uiExecutor;

  /**
   * Every read and write of cache and pendingImageListeners happens inside a task run on
   * uiExecutor, which lets plain HashMaps be used without locking.
   */
  final Map<CacheKey, Reference<Image>> cache = new HashMap<>();

  /**
   * A key present here means a render has started and not yet finished or been dropped; later
   * requests for that key join its list instead of starting another render.
   */
  final Map<CacheKey, List<Consumer<Image>>> pendingImageListeners = new HashMap<>();

  /**
   * Guarded by synchronizing on the set itself, because worker threads and the project closing
   * hook both modify it.
   */
  private final Set<CancellableTaskHandle> scheduledtaskHandles = new HashSet<>();

  public ThumbnailService() {
    // A one-thread pool renders one thumbnail at a time, and no closing hook is registered.
    this(Optional.empty(), Executors.newFixedThreadPool(1), new JavaFXExecutor());
  }

  public ThumbnailService(Optional<ProjectService> projectService, Executor executor, Executor uiExecutor) {

    this.executor = executor;
    this.uiExecutor = uiExecutor;

    projectService.ifPresent(service -> {
      // The finally block lets project closing continue through runnable even if cancelling a
      // handle throws.
      service.addprojectClosingHook(runnable -> {
        try {
          synchronized (scheduledtaskHandles) {
            scheduledtaskHandles.forEach(cth -> cth.cancel());
            scheduledtaskHandles.clear();
          }

        } finally {
          runnable.run();
        }
      });
    });
  }

  /**
   * Largest factor that fits the bounds inside width by height with the aspect ratio kept; 140x112
   * with bounds 700x400 gives min(0.2, 0.28) = 0.2.
   */
  double getScale(int width, int height, Rectangle2D bounds) {
    double scale = Math.min(width / bounds.getWidth(), height / bounds.getHeight());
    return scale;
  }

  /**
   * Returns at once; listener is called later on the UI executor with the cached or newly rendered
   * image, and not at all if the render throws or is cancelled before it starts.
   */
  public synchronized void produceThumbnail(ImageResource imageResource, ThumbnailSize thumbnailSize,
      Consumer<Image> listener, double minX, double minY, double maxX, double maxY, double angle) {

    CacheKey cacheKey = new CacheKey(imageResource, thumbnailSize, minX, minY, maxX, maxY, angle);
    // cache lookups and listener bookkeeping happen on the UI executor
    uiExecutor.execute(() -> {
      // A hit needs both an entry and a referent still alive; a collected image falls through to a
      // new render.
      Reference<Image> imageReference = cache.get(cacheKey);
      if (imageReference != null) {
        Image image = imageReference.get();
        if (image != null) {
          listener.accept(image);
          sweepCache();
          return;
        }
      }
      sweepCache();

      List<Consumer<Image>> listenerList = pendingImageListeners.get(cacheKey);
      if (listenerList != null) {
        listenerList.add(listener);
      } else {
        listenerList = new LinkedList<>();
        listenerList.add(listener);
        pendingImageListeners.put(cacheKey, listenerList);

        imageResource.accept(new BaseImageResourceVisitor() {

          @Override
          public void visit(BitmapImageResource imageResource) {
            CancellableTaskHandle cth = new CancellableTaskHandle(() -> {

              try (InputStream is = imageResource.openInputStream()) {
                // The scale fits the whole region from the origin to (maxX, maxY), not just the
                // span from min to max.
                double scaleFactor = getScale(thumbnailSize.getWidth(), thumbnailSize.getHeight(), new Rectangle2D(0, 0, maxX, maxY));

                Image image = new Image(is,  imageResource.getWidth() * scaleFactor,
                    imageResource.getHeight() * scaleFactor, true, true);

                double scaledHeight = scaleFactor * maxY;
                double scaledWidth = scaleFactor * maxX;
                Canvas canvas = new Canvas(scaledWidth, scaledHeight);

                GraphicsContext gc = canvas.getGraphicsContext2D();

                gc.setFill(Color.WHITE);
                gc.fillRect(-scaleFactor * minX, -scaleFactor * minY, scaledWidth, scaledHeight);
                // Drawing at -scaleFactor*minX, -scaleFactor*minY puts the point (minX, minY) at
                // the canvas origin, cropping what lies left of and above it; with the 0.2 example
                // and maxY 400 the canvas is 140x80.
                gc.drawImage(image, -scaleFactor * minX, -scaleFactor * minY);

                // Do all rotation on UI thread
                uiExecutor.execute(() -> {
                  SnapshotParameters snapshotParameters = new SnapshotParameters();
                  snapshotParameters.setTransform(new Rotate(angle, canvas.getWidth() / 2.0, canvas.getHeight() / 2.0));
                  Image scaledImage = canvas.snapshot(snapshotParameters, null);
                  setToSinkAndCache(imageResource, scaledImage);
                });
              }
            });
            executeCancellableTask(cacheKey, cth);
          }

          @Override
          public void visit(SvgImageResource imageResource) {
            CancellableTaskHandle cth = new CancellableTaskHandle(() -> {
              double scaleFactor = getScale(thumbnailSize.getWidth(), thumbnailSize.getHeight(), new Rectangle2D(0, 0, maxX, maxY));

              MapTransformModel mapModel = new MapTransformModel();
              Translate offset = new Translate(-minX * scaleFactor,-minY * scaleFactor);
              mapModel.setViewSize(new Dimension2D(scaleFactor * maxX, scaleFactor * maxY));
              mapModel.appendWorldToView(offset);
              mapModel.appendWorldToView(new Scale(scaleFactor,scaleFactor));

              DoubleProperty pixelPerMeters = new SimpleDoubleProperty(imageResource.getWidth());
              DoubleProperty metersFromTop = new SimpleDoubleProperty(imageResource.getHeight());
              DoubleProperty totalWidth = new SimpleDoubleProperty(maxX);
              DoubleProperty totalHeight = new SimpleDoubleProperty(maxY);
              ReadOnlyObjectProperty<Affine> correctionTransform = new ReadOnlyObjectWrapper<Affine>(new Affine(new Translate(minX,minY))).getReadOnlyProperty();
              CountDownLatch latch = new CountDownLatch(1);
              // SvgMapImage reports completion through latch::countDown; the worker waits up to
              // one minute and on timeout only logs, then snapshots anyway.
              SvgMapImage svgMapImage = new SvgMapImage(mapModel, pixelPerMeters, metersFromTop, totalWidth, totalHeight, correctionTransform, imageResource, true, true, latch::countDown);
              if(!latch.await(1, TimeUnit.MINUTES)) {
                Logger.getLogger(ThumbnailService.class).error("Timed out while rendering SVG image");
              }
              uiExecutor.execute(()->{              // Do all rotation on UI thread
              Pane pane = new Pane(svgMapImage.getNode());
              // The pane needs a Scene because applyCss does nothing for a node outside one;
              // autosize then gives the size the rotation centre is taken from.
              new Scene(pane);
              pane.applyCss();
              pane.autosize();

              SnapshotParameters snapshotParameters = new SnapshotParameters();
              snapshotParameters.setTransform(new Rotate(angle, pane.getWidth() / 2.0, pane.getHeight() / 2.0));
              Image scaledImage = pane.snapshot(snapshotParameters, null);
              setToSinkAndCache(imageResource, scaledImage);
            });
          });
            executeCancellableTask(cacheKey, cth);
          }

          // Runs on the UI executor; only a weak reference is kept, so the image stays cached just
          // while something else holds it.
          private void setToSinkAndCache(ImageResource imageResource, Image scaledImage) {
            cache.put(cacheKey, new WeakReference<>(scaledImage));
            List<Consumer<Image>> list = pendingImageListeners.remove(cacheKey);
            list.forEach(l -> l.accept(scaledImage));
          };
        });
      }
    });
  }

  /**
   * The handle is registered before submission so the closing hook can cancel it even while it
   * waits in the executor queue.
   */
  void executeCancellableTask(CacheKey cacheKey, CancellableTaskHandle cth) {

    synchronized (scheduledtaskHandles) {
      scheduledtaskHandles.add(cth);
    }

    executor.execute(() -> {
      try {

        // Cancellation is checked once, before the task runs; a cancelled task drops its waiting
        // listeners, which are then never called.
        if (cth.cancellationHandle.get()) {
          uiExecutor.execute(() -> this.pendingImageListeners.remove(cacheKey));
          return;
        }

        cth.task.runTask();

      } catch (Throwable t) {
        // Any failure is logged and the waiting listeners are dropped, so a later request for the
        // key starts a fresh render.
        Logger.getLogger(ThumbnailService.class).error("Unexpected error when scaling thumbnail image", t);

        uiExecutor.execute(() -> pendingImageListeners.remove(cacheKey));

      } finally {

        synchronized (scheduledtaskHandles) {
          scheduledtaskHandles.remove(cth);
        }
      }
    });
  }

  private void sweepCache() {
    // Removes entries whose images have been garbage collected, so dead keys do not pile up.
    cache.entrySet().removeIf(e -> e.getValue().get() == null);
  }
}
