/*
 * Renders thumbnails of bitmap and SVG image resources and hands them to callers through
 * consumers. Each request is keyed by CacheKey and handled on the UI executor. A live, weakly
 * cached image is returned at once; a render already in flight just gains another listener;
 * otherwise a render task is queued on the producer executor. That task draws the cropped, scaled
 * image off the UI thread, then returns to the UI executor to snapshot it with the rotation, cache
 * it and notify every waiting listener. Queued tasks are tracked so that closing a project can
 * cancel those not yet started.
 */
package com.sellenia.image;

import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.SvgMapImage;
import com.sellenia.survey.image.BaseImageResourceVisitor;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.ui.javafx.JavaFXUtil;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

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

import org.slf4j.LoggerFactory;

/**
 * A service for producing miniatures of images.
 */
public class ThumbnailService {
    public static final int THUMBNAIL_WIDTH = 140;
    public static final int THUMBNAIL_HEIGHT = 112;

    /**
     * The default size is built from the 140 by 112 constants above.
     */
    public static final ThumbnailSize DEFAULT_SIZE =
            new DefaultThumbnailSize(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

    /**
     * Runs the render stage of each thumbnail task, away from the UI thread.
     */
    private final Executor executor;

    /**
     * Runs the snapshot stage and, within this class, every read and write of cache and
     * pendingImageListeners, so these plain HashMaps are touched only from its tasks.
     */
    final Executor uiExecutor;

    /**
     * Stores weak references to produced thumbnails.
     */
    final Map<CacheKey, Reference<Image>> cache = new HashMap<>();

    /**
     * Holds the listeners waiting on a render that is queued but not finished, keyed like the
     * cache. An entry lives from queueing until the image is delivered, the task is skipped, or
     * the task fails.
     */
    final Map<CacheKey, List<Consumer<Image>>> pendingImageListeners = new HashMap<>();

    /**
     * Holds the handles of tasks that are submitted but not yet finished. It is guarded by its own
     * monitor because both the producer thread and the project-closing hook change it.
     */
    private final Set<CancellableTaskHandle> scheduledtaskHandles = new HashSet<>();

    /**
     * Without a project service no closing hook is registered, so tasks are never cancelled.
     * Renders go to a single worker thread and results go to the JavaFX invoke-later executor.
     */
    public ThumbnailService() {
        this(Optional.empty(), Executors.newFixedThreadPool(1),
                JavaFXUtil.getJavaFxInvokeLaterExecutor());
    }

    public ThumbnailService(
            final Optional<ProjectService> projectService,
            final Executor thumbnailProducerExecutor,
            final Executor uiExecutor) {
        this.executor = thumbnailProducerExecutor;
        this.uiExecutor = uiExecutor;
        if (projectService.isPresent()) {
            // On project close, flags every registered task as cancelled and empties the set;
            // tasks already running are not stopped.
            projectService.get().addProjectClosingHook(postProjectClosingStep -> {
                try {
                    synchronized (scheduledtaskHandles) {
                        scheduledtaskHandles.forEach(task -> task.cancel());
                        scheduledtaskHandles.clear();
                    }
                } finally {
                    // Runs even if cancelling throws, so the closing sequence always continues.
                    postProjectClosingStep.run();
                }

            });
        }
    }

    /**
     * Returns a fit-inside scale factor: for a 140x112 box and a 700x400 source, min(0.2, 0.28) =
     * 0.2, giving a 140x80 result.
     */
    double getScale(
            final int destWidth,
            final int destHeight,
            final Rectangle2D sourceRect) {
        return Math.min(destWidth / sourceRect.getWidth(),
                destHeight / sourceRect.getHeight());
    }

    /**
     * The synchronized section only builds the key and posts work. All cache and listener handling
     * happens later on the UI executor, and sink is called only there; it is never called if the
     * task is cancelled or fails.
     */
    public synchronized void produceThumbnail(
            final ImageResource imageResource,
            final ThumbnailSize thumbnailSize,
            final Consumer<Image> sink,
            final double minX,
            final double minY,
            final double maxX,
            final double maxY,
            final double angle) {
        // compute cache key
        final CacheKey cacheKey = new CacheKey(imageResource, thumbnailSize,
                minX, minY, maxX, maxY, angle);

        uiExecutor.execute(() -> {
            // A cached entry counts only if its weak reference has not been cleared; otherwise the
            // request falls through to a new render.
            Reference<Image> ir = cache.get(cacheKey);
            if (ir != null) {
                Image i = ir.get();
                if (i != null) {
                    sink.accept(i);
                    sweepCache();
                    return;
                }
            }
            // Drops entries whose images have been collected, so the map does not keep dead keys.
            sweepCache();

            // Check if there's a pending thumbnail
            final List<Consumer<Image>> pending = pendingImageListeners.get(cacheKey);
            // A render for the same key is already queued, so this request waits for it instead of
            // starting a second one.
            if (pending != null) {
                // There is one; add this listener to the queue.
                pending.add(sink);
            } else {
                // This is the first request for the key, so its listener is registered before the
                // task is queued and later duplicates join it.
                final List<Consumer<Image>> newPending = new LinkedList<>();
                newPending.add(sink);
                pendingImageListeners.put(cacheKey, newPending);

                // Place a task that produces the thumbnail on the component
                // executor. The work is split into two stages:
                // 1) Render the image off the UI thread (no rotation applied)
                // 2) Snapshot it with rotation on the UI thread and store.
                imageResource.accept(new BaseImageResourceVisitor() {

                    @Override
                    public void visit(final BitmapImageResource image) {
                        // This is the render stage on the producer executor, and the input stream
                        // closes when the block exits, even on error.
                        executeCancellableTask(cacheKey, new CancellableTaskHandle(() -> {
                            try (final InputStream is = image.openInputStream()) {
                                // The source rectangle spans from 0 to maxX and maxY, so maxX and
                                // maxY are taken as the extent to fit.
                                final double scale = getScale(
                                        thumbnailSize.getWidth(),
                                        thumbnailSize.getHeight(),
                                        new Rectangle2D(0, 0, maxX, maxY));
                                // Decodes the bitmap directly at the scaled size, keeping its
                                // aspect ratio and using smooth filtering.
                                final Image src =
                                        new Image(is, image.getWidth() * scale,
                                                image.getHeight() * scale,
                                                true, true);
                                final double h = maxY * scale;
                                final double w = maxX * scale;
                                // The canvas covers the scaled 0..maxX by 0..maxY region, and
                                // shifting by the scaled minX and minY moves the crop corner to
                                // the canvas origin.
                                final Canvas canvas = new Canvas(w, h);
                                final GraphicsContext gc = canvas.getGraphicsContext2D();
                                gc.setFill(Color.WHITE);
                                final double scaledMinY = minY * scale;
                                final double scaledMinX = minX * scale;
                                // Paints a white background at the same shifted origin as the
                                // image, so transparent pixels come out white.
                                gc.fillRect(-scaledMinX, -scaledMinY, w,
                                        h);
                                gc.drawImage(src, -scaledMinX, -scaledMinY);
                                // The snapshot goes back to the UI executor because JavaFX takes
                                // node snapshots only on its application thread, and the rotation
                                // pivots on the canvas center.
                                uiExecutor.execute(() -> {
                                    final SnapshotParameters params = new SnapshotParameters();
                                    params.setTransform(
                                            new Rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2));
                                    setToSinkAndCache(
                                            imageResource,
                                            canvas.snapshot(params, null)
                                    );
                                });
                            }
                        }));
                    }

                    @Override
                    public void visit(final SvgImageResource image) {
                        // The SVG render stage builds a world-to-view transform of crop shift
                        // followed by scale, then lets SvgMapImage render and waits for its
                        // completion callback.
                        executeCancellableTask(cacheKey, new CancellableTaskHandle(() -> {
                            final double scale = getScale(
                                    thumbnailSize.getWidth(),
                                    thumbnailSize.getHeight(),
                                    new Rectangle2D(0, 0, maxX, maxY));

                            MapTransformModel mapTransformModel = new MapTransformModel();
                            final Translate t = new Translate(-minX * scale, -minY * scale);
                            mapTransformModel.setViewSize(new Dimension2D(maxX * scale, maxY * scale));
                            mapTransformModel.appendWorldToView(t);
                            mapTransformModel.appendWorldToView(new Scale(scale, scale));
                            SimpleDoubleProperty widthProperty = new SimpleDoubleProperty(image.getWidth());
                            SimpleDoubleProperty heightProperty = new SimpleDoubleProperty(image.getHeight());
                            // Released by the callback passed to SvgMapImage.
                            final CountDownLatch latch = new CountDownLatch(1);
                            JavaFXUtil.waitJavaFx();
                            ReadOnlyObjectProperty<Transform> worldToComponent =
                                    new ReadOnlyObjectWrapper<Transform>(new Affine(new Translate(minX, minY)))
                                            .getReadOnlyProperty();
                            final SvgMapImage mapImage = new SvgMapImage(mapTransformModel, widthProperty, heightProperty,
                                    new SimpleDoubleProperty(maxX),
                                    new SimpleDoubleProperty(maxY),
                                    worldToComponent,
                                    image, true, true,
                                    () -> {
                                        latch.countDown();
                                    });
                            // After one minute the wait gives up and logs an error, but the
                            // snapshot below still runs.
                            if (!latch.await(1, TimeUnit.MINUTES)) {
                                LoggerFactory.getLogger(ThumbnailService.class).error("Timed out while rendering SVG image");
                            }
                            uiExecutor.execute(() -> {
                                final Pane pane = new Pane(mapImage.getNode());
                                // A throwaway Scene gives the pane a scene, so applyCss and
                                // autosize can compute its size before the snapshot.
                                new Scene(pane);
                                pane.applyCss();
                                pane.autosize();
                                final SnapshotParameters params = new SnapshotParameters();
                                // As in the bitmap path, the rotation pivots on the pane center.
                                params.setTransform(
                                        new Rotate(angle, pane.getWidth() / 2, pane.getHeight() / 2));
                                setToSinkAndCache(
                                        imageResource,
                                        pane.snapshot(params, null));
                            });
                        }));
                    }

                    // Stores only a weak reference, so the image stays cached only while something
                    // else holds it. Then it removes the listeners queued for this key and calls
                    // each of them.
                    private void setToSinkAndCache(ImageResource imageResource, Image image) {
                        cache.put(cacheKey, new WeakReference<>(image));
                        pendingImageListeners.remove(cacheKey)
                                .forEach(l -> l.accept(image));
                    }
                });
            }
        });
    }

    /**
     * Registers the handle before submission, so a project close that happens while the task is
     * still queued can cancel it.
     */
    void executeCancellableTask(CacheKey cacheKey,
            CancellableTaskHandle cancellableTaskHandle) {
        synchronized (scheduledtaskHandles) {
            scheduledtaskHandles.add(cancellableTaskHandle);
        }
        executor.execute(() -> {
            try {
                // A cancelled task is skipped and its waiting listeners are dropped on the UI
                // executor, so a later request for the same key starts a new render.
                if (!cancellableTaskHandle.cancellationHandle.get()) {
                    cancellableTaskHandle.task.runTask();
                } else {
                    uiExecutor.execute(() -> pendingImageListeners.remove(cacheKey));
                }
            } catch (Throwable t) {
                LoggerFactory.getLogger(ThumbnailService.class)
                        .error("Unexpected error when scaling thumbnail image",
                                t);
                uiExecutor.execute(() -> pendingImageListeners.remove(cacheKey));
            } finally {
                // Deregisters whether the task ran, was skipped or failed. For both render paths
                // this happens once the render stage ends, possibly before the snapshot.
                synchronized (scheduledtaskHandles) {
                    scheduledtaskHandles.remove(cancellableTaskHandle);
                }
            }
        });
    }

    /**
     * Called only from UI executor tasks, like every other cache access.
     */
    private void sweepCache() {
        cache.entrySet().removeIf(entry -> (entry.getValue().get() == null));
    }

    /**
     * The body of a render task, declared to throw Throwable so that I/O and interrupt errors
     * reach the catch in executeCancellableTask.
     */
    interface CancellableTask {
        void runTask() throws Throwable;
    }

    /**
     * Pairs a task with a flag that is read once, just before the task would start.
     */
    static class CancellableTaskHandle {
        final AtomicBoolean cancellationHandle = new AtomicBoolean();
        final CancellableTask task;
        public CancellableTaskHandle(CancellableTask task) {
            this.task = task;
        }
        /**
         * Affects only tasks that have not yet started.
         */
        void cancel() {
            cancellationHandle.set(true);
        }
    }
}
