/*
 * Keeps a Snapper for the selected map current and answers snap queries against it. Each reset
 * builds a SnapperControllerBuilderTask on the caller's thread and stores its builder in a single
 * slot. It then submits a build to a one-thread executor, which swaps the finished Snapper in
 * atomically. find calls read whichever Snapper is current, so they see the old geometry until a
 * build finishes. Resets fire on map selection changes and on updates from registered layer
 * controllers, and each reset clears the indicator.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Snapper;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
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

    /**
     * The snap distance is fixed in screen pixels and converted to model units on every query, so
     * it follows the current transform.
     */
    private static final double SNAP_THRESHOLD_SCREEN_PIXELS = 20.0;
    private static final int LAST_POINT_RADIAL_LINE_COUNT = 24;
    private static final int CORNER_POINT_RADIAL_LINE_COUNT = 8;

    private static final String BUILDER_THREAD_NAME = "SnapperBuilder";
    private static final int BUILDER_THREAD_KEEPALIVE_SECONDS = 30;
    final SiteSurveyDomain domain;

    private final MapPresentationModel mapPresentationModel;
    /**
     * Field initialisers run before the constructor body, so the reset in the constructor can
     * already submit a build.
     */
    private final ExecutorService executorService = createExecutorService();
    /**
     * Holds only the newest pending builder: a later queue overwrites one not yet taken, so
     * several quick resets build just the last one.
     */
    private final AtomicReference<Snapper.Builder> builder = new AtomicReference<>();
    /**
     * Starts with Snapper.create(), so find never reads null before the first build completes.
     */
    private final AtomicReference<Snapper> snapper =
        new AtomicReference<>(Snapper.create());
    private Consumer<Point<Double>> indicatorUpdater;
    private LayerController areaLayerController;
    private LayerController holeLayerController;
    private LayerController attenuationLayerController;

    private final static boolean snapToPoints = true;
    private final static boolean snapToSegments = true;
    private final static boolean snapToAngles = true;
    private final static boolean snapToMapBounds = false;
    private final static boolean snapToRemoteBounds = false;
    private final static boolean snapToRemotePoints = false;

    public SnapperController(SiteSurveyDomain domain, MapPresentationModel pm) {
        this.domain = Objects.requireNonNull(domain);
        this.mapPresentationModel = Objects.requireNonNull(pm);
        pm.getActiveMapSelection().addSelectionUpdateListener(this::resetSnapper);
        // Runs before any layer controller is registered, so the visibility checks report every
        // layer visible for this first build.
        resetSnapper();
    }

    public void addAreaLayerController(LayerController controller) {
        this.areaLayerController= controller;
        this.areaLayerController.addUpdateListener(this::resetSnapper);
    }

    public void addHoleLayerController(LayerController controller) {
        this.holeLayerController= controller;
        this.holeLayerController.addUpdateListener(this::resetSnapper);
    }

    public void addAttenuationLayerController(LayerController controller) {
        this.attenuationLayerController= controller;
        this.attenuationLayerController.addUpdateListener(this::resetSnapper);
    }

    boolean isAreaLayerVisible() {
        // With no controller registered the layer counts as visible, so its areas are snapped to.
        if (areaLayerController == null) return true;
        return areaLayerController.isLayerVisible();
    }

    boolean isHoleLayerVisible() {
        if (holeLayerController == null) return true;
        return holeLayerController.isLayerVisible();
    }

    boolean isAttenuationLayerVisible() {
        if (attenuationLayerController == null) return true;
        return attenuationLayerController.isLayerVisible();
    }
    ActiveMapSelection getActiveMapSelection() {
        return mapPresentationModel.getActiveMapSelection();
    }
    private ScaleTransform getScaleTransform() {
        return mapPresentationModel.getTransform();
    }

    // lock: none. worst-case can result in 2 builders being built.
    private void build() {
        // getAndSet claims the pending builder, and runs queued after it find null and return, so
        // one build serves every reset queued before it started.
        final var it = builder.getAndSet(null);
        if (it == null) {
            return;
        }

        final var then = Log.startTiming();
        final var updated = it.build();
        LOG.debug("snapper built in %.2f seconds", Log.seconds(then));
        snapper.set(updated);
    }

    // lock: none. reference update is atomic.
    public void resetSnapper() {
        final var task = new SnapperControllerBuilderTask(this);
        task.addMap();
        queue(task);
        clearIndicator();
    }

    public void resetSnapperWithPoint(Point<Double> point) {
        final var task = new SnapperControllerBuilderTask(this);
        task.addMap();
        task.addAngles(point);
        queue(task);
        clearIndicator();
    }

    public void resetSnapperWithExclusion(SnapperExclusion exclusion) {
        final var task = new SnapperControllerBuilderTask(this, exclusion);
        task.addMap();
        queue(task);
        clearIndicator();
    }


    // lock: none. reference update is atomic.
    private void queue(SnapperControllerBuilderTask task) {
        // The builder is published before the build is submitted, so the submitted run finds this
        // builder or a newer one, unless an earlier run already took it.
        builder.set(task.builder);
        // After dispose nothing is submitted, and the builder stays in the slot unbuilt.
        if (!executorService.isShutdown()) {
            executorService.submit(this::build);
        }
    }

    // lock: none. reference update is atomic.
    public void setIndicatorUpdater(Consumer<Point<Double>> indicatorUpdater) {
        this.indicatorUpdater = indicatorUpdater;
    }

    private Point<Double> toPresentation(Point<Double> point) {
        // Null passes straight through, so clearIndicator hides the indicator by sending null to
        // the updater.
        if (point == null) {
            return null;
        }
        return mapPresentationModel.convertToPresentationPoint(point);
    }

    public void clearIndicator() {
        updateIndicator(null);
    }

    // lock: none. reference read is atomic.
    public void updateIndicator(Point<Double> point) {
        final Consumer<Point<Double>> updater = this.indicatorUpdater;
        if (updater != null) {
            updater.accept(toPresentation(point));
        }
    }

    // lock: none. reference read is atomic.
    public void updateIndicatorPosition(Position position) {
        updateIndicator(position == null ? null : position.getPoint());
    }

    // note: not pure. depends on the underlying transform.
    public double getSnapThresholdInModelCoordinates() {
        return getScaleTransform().inverseTransform(SNAP_THRESHOLD_SCREEN_PIXELS);
    }

    public Coordinate find(Coordinate coordinate) {
        final double threshold = getSnapThresholdInModelCoordinates();
        return snapper.get().find(coordinate, threshold);
    }

    public Point<Double> find(Point<Double> point) {
        final double threshold = getSnapThresholdInModelCoordinates();
        return snapper.get().find(point, threshold);
    }

    public Position find(Position position) {
        final Point<Double> candidate = position.getPoint();
        final double threshold = getSnapThresholdInModelCoordinates();
        final Point<Double> next = snapper.get().find(candidate, threshold);
        // A null from the snapper is passed on as null; otherwise the snapped point keeps the map
        // of the input position.
        if (next == null) return null;
        final Map map = position.getMap();
        return new Position(map, next);

    }

    private static ExecutorService createExecutorService() {
        // Core size 0 and maximum 1 with an unbounded queue mean builds run one at a time, in
        // submission order, on a single thread that exits after 30 idle seconds.
        return new ThreadPoolExecutor(
            0, 1,
            BUILDER_THREAD_KEEPALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            runnable -> new Thread(runnable, BUILDER_THREAD_NAME)
        );
    }

    public void dispose() {
        // Queued builds still finish. A reset after dispose, from a listener still registered,
        // builds nothing.
        executorService.shutdown();
    }

}
