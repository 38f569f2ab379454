/*
 * Holds the Snapper used to pull a point to nearby geometry and rebuilds it in the background
 * whenever the snap options, the map selection or a registered layer changes. Each reset fills a
 * BuilderTask on the calling thread. The task's builder is then put into an AtomicReference, and
 * build is submitted to a one-thread executor. build takes whichever builder is newest, so a burst
 * of resets collapses into fewer builds. find always uses the current snapper, which stays the
 * previous one until a build finishes. The indicator consumer receives points converted to
 * presentation coordinates.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Snapper;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Snapper.Builder;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.snap.SnapperOptionsModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.locationtech.jts.geom.Coordinate;

public class SnapperController {

    private static final Log LOG = Log.get(SnapperController.class);

    private static final double SNAP_THRESHOLD_SCREEN_PIXELS = 20d;
    private static final int LAST_POINT_RADIAL_LINE_COUNT = 24;
    private static final int CORNER_POINT_RADIAL_LINE_COUNT = 8;
    private static final String BUILDER_THREAD_NAME = "SnapperBuilder";
    private static final int BUILDER_THREAD_KEEPALIVE_SECONDS = 30;
    final SnapperOptionsModel snapOptionsModel;
    final SiteSurveyDomain domain;
    private final MapPresentationModel mapPresentationModel;
    private final ExecutorService executorService = createExecutorService();
    /**
     * Holds the newest builder not yet built; it is null once build has taken it.
     */
    private final AtomicReference<Builder> builder = new AtomicReference<>();
    /**
     * Starts with an empty snapper, so find works before the first build finishes.
     */
    private final AtomicReference<Snapper> snapper = new AtomicReference<>(Snapper.create());
    private Consumer<Point<Double>> indicatorUpdater;
    private LayerController areaLayerController;
    private LayerController holeLayerController;
    private LayerController attenuationLayerController;


    public SnapperController(SiteSurveyDomain domain, SnapperOptionsModel snapOptionsModel,
                             MapPresentationModel mapPresentationModel) {
        // The fields must be assigned before resetSnapper runs below, because BuilderTask reads
        // domain, snapOptionsModel and the map selection through this controller.
        this.domain = Objects.requireNonNull(domain);
        this.snapOptionsModel = Objects.requireNonNull(snapOptionsModel);
        this.mapPresentationModel = Objects.requireNonNull(mapPresentationModel);
        var mapSelection = mapPresentationModel.getActiveMapSelection();
        snapOptionsModel.addActionChangedListener(evt -> resetSnapper());
        mapSelection.addSelectionUpdateListener(this::resetSnapper);
        resetSnapper();
    }


    public void addAreaLayerController(LayerController layerController) {
        areaLayerController = layerController;
        // Rebuilds on each update of the layer, so hiding or showing it changes what can be
        // snapped to.
        areaLayerController.addUpdateListener(this::resetSnapper);
    }


    public void addHoleLayerController(LayerController layerController) {
        holeLayerController = layerController;
        holeLayerController.addUpdateListener(this::resetSnapper);
    }


    public void addAttenuationLayerController(LayerController layerController) {
        attenuationLayerController = layerController;
        attenuationLayerController.addUpdateListener(this::resetSnapper);
    }


    boolean isAreaLayerVisible() {
        // A null controller counts as visible, so areas snap until a layer controller is
        // registered.
        return areaLayerController == null || areaLayerController.isLayerVisible();
    }


    boolean isHoleLayerVisible() {
        return holeLayerController == null || holeLayerController.isLayerVisible();
    }


    boolean isAttenuationLayerVisible() {
        return attenuationLayerController == null || attenuationLayerController.isLayerVisible();
    }


    ActiveMapSelection getActiveMapSelection() {
        return mapPresentationModel.getActiveMapSelection();
    }


    private ScaleTransform getScaleTransform() {return mapPresentationModel.getTransform();}


    private void build() {
        // getAndSet makes each builder built at most once. For example, if three resets run before
        // the worker starts, the first build takes the third builder, and the other two find null
        // and return.
        var localBuilder = builder.getAndSet(null);
        if (localBuilder == null) {
            // the latest builder was already taken by an earlier run
            return;
        }
        var startTime = Log.startTiming();
        var localSnapper = localBuilder.build();
        LOG.debug("snapper built in %.2f seconds", Log.seconds(startTime));
        // Readers of snapper see either the old instance or the new one, never a partially built
        // one.
        snapper.set(localSnapper);
    }


    public void resetSnapper() {
        var newBuilder = new BuilderTask(this);
        newBuilder.addMap();
        queue(newBuilder);
        clearIndicator();
    }


    public void resetSnapperWithPoint(Point<Double> position) {
        var newBuilder = new BuilderTask(this);
        newBuilder.addMap();
        newBuilder.addAngles(position);
        queue(newBuilder);
        clearIndicator();
    }


    public void resetSnapperWithExclusion(SnapperExclusion exclusion) {
        var newBuilder = new BuilderTask(this, exclusion);
        newBuilder.addMap();
        queue(newBuilder);
        clearIndicator();
    }


    private void queue(BuilderTask newBuilder) {
        // Overwrites any builder not yet built. Setting it before submit ensures the submitted
        // build finds this builder or a newer one.
        builder.set(newBuilder.builder);
        // After dispose, the builder stays in the reference and is never built.
        if (!executorService.isShutdown()) {
            executorService.submit(this::build);
        }
    }


    public void setIndicatorUpdater(Consumer<Point<Double>> consumer) {
        this.indicatorUpdater = consumer;
    }


    private Point<Double> toPresentation(Point<Double> point) {
        if (point == null) {
            return null;
        }
        return mapPresentationModel.convertToPresentationPoint(point);
    }


    public void clearIndicator() {
        updateIndicator(null);
    }


    public void updateIndicator(Point<Double> point) {
        // The field is read once, so the null check and the call use the same consumer.
        var updater = indicatorUpdater;
        if (updater != null) {
            updater.accept(toPresentation(point));
        }
    }


    public void updateIndicatorPosition(Position position) {
        updateIndicator(position == null ? null : position.getPoint());
    }


    public double getSnapThresholdInModelCoordinates() {
        // -> how many units in model coordinate space is 20px?
        return getScaleTransform().inverseTransform(SNAP_THRESHOLD_SCREEN_PIXELS);
    }


    public Coordinate find(Coordinate point) {
        // The range is recomputed on every call, so a zoom change takes effect without a rebuild.
        var range = getSnapThresholdInModelCoordinates();
        return snapper.get().find(point, range);
    }


    public Point<Double> find(Point<Double> point) {
        var range = getSnapThresholdInModelCoordinates();
        return snapper.get().find(point, range);
    }


    public Position find(Position position) {
        Point<Double> point = position.getPoint();
        var range = getSnapThresholdInModelCoordinates();
        point = snapper.get().find(point, range);
        // Returns null when no snap target lies within range, rather than returning the unsnapped
        // position.
        if (point == null) {
            return null;
        }
        Map map = position.getMap();
        // The snapped point keeps the original position's map.
        return new Position(map, point);
    }


    private static ExecutorService createExecutorService() {
        var timeout = BUILDER_THREAD_KEEPALIVE_SECONDS;
        // Core size 0, maximum 1 and an unbounded queue: at most one SnapperBuilder thread runs
        // builds, one after another, and an idle thread ends after 30 seconds.
        return new ThreadPoolExecutor(0, 1,
                timeout, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                runnable -> new Thread(runnable, BUILDER_THREAD_NAME)
        );
    }


    /**
     * Queued builds still finish. A reset after this, from a listener still registered, builds
     * nothing.
     */
    public void dispose() {
        executorService.shutdown();
    }
}
