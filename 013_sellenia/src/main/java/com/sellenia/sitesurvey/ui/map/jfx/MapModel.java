/*
 * Keeps JavaFX-observable state for the currently shown map (size, scale, image, crop offset,
 * viewport, rotation and confirmation flag) and fits that map into the view. Data arrives by two
 * paths: the active map selection, read once at construction and again on each selection update,
 * and repository update events for the map already shown. Both paths end in mapChanged, which
 * writes every value on the given executor and then notifies map-changed listeners. The zoom and
 * pan transform lives in the owned MapTransformModel; fitToView builds a world-to-view affine from
 * viewport size, crop offset and rotation and hands it over there.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class MapModel {
    /**
     * Fraction of the view that fitToView fills. For example, a 950-wide viewport in a 1000-wide
     * view gives 950 / (1000 * 0.95) = 1, so the scale is 1.
     */
    private static final double ZOOM_TO_FIT_AREA = 0.95;

    private final ActiveMapSelection activeMapSelection;
    private final Executor executor;

    private final ReadOnlyDoubleWrapper mapWidth =  new ReadOnlyDoubleWrapper(0);
    private final ReadOnlyDoubleWrapper mapHeight =  new ReadOnlyDoubleWrapper(0);
    private final ReadOnlyDoubleWrapper mapViewPortWidth =  new ReadOnlyDoubleWrapper(0);
    private final ReadOnlyDoubleWrapper mapViewPortHeight =  new ReadOnlyDoubleWrapper(0);
    /**
     * Holds NullScale's pixels per meter until the first map is applied.
     */
    private final ReadOnlyObjectWrapper<MapScale> mapScale =  new ReadOnlyObjectWrapper<>(
        new MapScale(NullScale.getInstance().toPixelsPerMeter()));

    /**
     * Writable and package-visible; mapChanged sets it on the executor and compares the previous
     * value with the new id to decide whether to refit.
     */
    final ObjectProperty<ID> mapId = new SimpleObjectProperty<>();
    private final ReadOnlyObjectWrapper<ImageResource> mapImage = new ReadOnlyObjectWrapper<>();
    /**
     * Holds (-cropMinX, -cropMinY) of the shown map; mapChanged edits this Affine in place, so the
     * property's value object stays the same after construction.
     */
    private final ReadOnlyObjectWrapper<Affine> mapCropTranslate = new ReadOnlyObjectWrapper<>(new Affine());
    /**
     * Inverse of the crop translate, also edited in place; getWorldBounds uses it to move viewport
     * points back into map coordinates.
     */
    private final ReadOnlyObjectWrapper<Affine> invertedMapCropTranslate = new ReadOnlyObjectWrapper<>(new Affine());

    /**
     * Pivot sits at the viewport centre in map coordinates; its values are copied into
     * mapTransformModel, whose angle changes flow back here through the listener set up in the
     * constructor.
     */
    private final Rotate mapRotate = new Rotate();
    private final UpdateSupport mapChanged = new UpdateSupport();
    final UpdateSupport viewportChangedSupport = new UpdateSupport();

    private final MapTransformModel mapTransformModel;

    /**
     * Set directly on the calling thread in mapChangedAwt, before the executor hop, so it can lead
     * mapId, which is only set inside the executor task.
     */
    final ReadOnlyObjectWrapper<ID> mapIdAwt = new ReadOnlyObjectWrapper<>();
    final ReadOnlyObjectWrapper<MapScale> mapScaleAwt = new ReadOnlyObjectWrapper<>(new MapScale(NullScale.getInstance().toPixelsPerMeter()));
    /**
     * Starts true until a map supplies its own flag.
     */
    private final ReadOnlyBooleanWrapper isMapViewportConfirmed =  new ReadOnlyBooleanWrapper(true);

    /**
     * This method is only for use in tests. It waits until the MapModel has
     * received data from AWT so the model is usable.
     */
    public static MapModel createForTest(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
        // The listener is registered in the constructor before its first mapChangedAwt call, so
        // the first notification from that call counts the latch down; await then allows up to 20
        // seconds, and both a timeout and an interrupt become unchecked exceptions.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        // The latch is released on the first map change notification.
        MapModel mapModel = new MapModel(mapRepository,
            activeMapSelection,
            Optional.of(() -> countDownLatch.countDown()),
            new InvokingThreadExecutor());

        try {
            if (!countDownLatch.await(20, TimeUnit.SECONDS)) {
                throw new RuntimeException("Timed out waiting for map model to initialize");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for map model to initialize");
        }
        return mapModel;
    }
    /**
     * Production path: property writes go through JavaFXExecutor, and no local listener is added.
     */
    public MapModel(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
        this(mapRepository, activeMapSelection, Optional.empty(), new JavaFXExecutor());
    }

    /**
     * The order of steps matters: the local listener is added before mapChangedAwt runs at the
     * end, so it sees the first notification. The repository adapter uses the same executor as
     * mapChanged.
     */
    public MapModel(MapRepository mapRepository,
                    ActiveMapSelection activeMapSelection,
                    Optional<UpdateListener> localChangeListener,
                    Executor awtEventExecutor) {
        this.activeMapSelection = activeMapSelection;
        this.executor = awtEventExecutor;
        this.mapTransformModel = new MapTransformModel();

        // Copies angle changes of the transform model's rotate back into mapRotate. When
        // mapChanged pushes its own angle there, the value comes back unchanged.
        this.mapTransformModel.getMapRotate().angleProperty().addListener(
            (observable, oldValue, newValue) -> mapRotate.setAngle(newValue.doubleValue()));

        if (localChangeListener.isPresent()) {
            mapChanged.addUpdateListener(localChangeListener.get());
        }

        mapRepository.addListener(new RepositoryUpdateAdapter<Map>(awtEventExecutor) {
            @Override
            protected void elementUpdated(Map before, Map map) {
                // Only updates of the shown map are applied.
                if (!map.getId().equals(mapId.get())) {
                    return;
                }
                // Passes "scale" so that edits to the map already shown never trigger fitToView,
                // which keeps the current zoom. The viewport height comes before the width to
                // match the parameter order.
                mapChanged(map.getId(),
                    map.getWidth(),
                    map.getHeight(),
                    map.getScale(),
                    map.getImageResource(),
                    new Translate(-map.getCropMinX(), -map.getCropMinY()),
                    map.getViewportHeight(),
                    map.getViewportWidth(),
                    map.getAngle(),
                    map.isViewportConfirmed(),
                    Optional.of("scale"));
            }
        });

        // Each selection change re-reads the selected map and reapplies all of it.
        activeMapSelection.addSelectionUpdateListener(() -> mapChangedAwt());
        // Initial sync; the selection must already return a map here, because its getters are
        // called without a null check.
        mapChangedAwt();
    }

    private void mapChangedAwt() {
        Map map = activeMapSelection.getSelectedObject();
        mapIdAwt.set(map.getId());
        mapScaleAwt.set(new MapScale(map.getScale().toPixelsPerMeter()));
        mapChanged(map.getId(),
            map.getWidth(),
            map.getHeight(),
            map.getScale(),
            map.getImageResource(),
            new Translate(-map.getCropMinX(), -map.getCropMinY()),
            map.getViewportHeight(),
            map.getViewportWidth(),
            map.getAngle(),
            map.isViewportConfirmed(),
            Optional.empty());
    }

    /**
     * All writes are deferred to the executor. Values are set first, then the image and the id,
     * then listeners are notified, so they see a complete state. A refit happens only when the id
     * is unchanged: reselecting the same map (empty property) refits, a repository update marked
     * "scale" does not, and switching from map A to map B does not.
     */
    void mapChanged(ID id,
                    double width,
                    double height,
                    Scale scale,
                    ImageResource imageResource,
                    Translate translate,
                    double viewportHeight,
                    double viewportWidth,
                    double angle,
                    boolean isViewportConfirmed,
                    Optional<String> changedProperty) {
        executor.execute(() -> {
            this.mapWidth.set(width);
            this.mapHeight.set(height);

            this.mapScale.set(new MapScale(scale.toPixelsPerMeter()));

            this.mapCropTranslate.get().setTx(translate.getX());
            this.mapCropTranslate.get().setTy(translate.getY());
            this.invertedMapCropTranslate.get().setToTransform(translate.createInverse());

            this.mapViewPortHeight.set(viewportHeight);
            this.mapViewPortWidth.set(viewportWidth);

            // The translate holds -cropMinX, so the pivot is cropMinX + viewportWidth / 2. For
            // example, crop 100 with viewport width 400 gives a pivot X of 300, the viewport
            // centre.
            this.mapRotate.setPivotX(-translate.getX() + viewportWidth / 2);
            this.mapRotate.setPivotY(-translate.getY() + viewportHeight / 2);
            this.mapRotate.setAngle(angle);
            // Copies angle and pivot values only; the model keeps its own Rotate instance.
            this.mapTransformModel.setMapRotate(this.mapRotate);

            this.isMapViewportConfirmed.set(isViewportConfirmed);

            this.mapImage.set(imageResource);
            ID last = this.mapId.get();
            this.mapId.set(id);
            this.mapChanged.stateUpdated();
            if (Objects.equals(last, id)
                && doesChangedPropertyRequireFitToView(changedProperty)) {
                fitToView();
            }
        });
    }

    /**
     * Returns false only for "scale"; any other name, or no name, asks for a refit.
     */
    private boolean doesChangedPropertyRequireFitToView(Optional<String> changedProperty) {
        if (!changedProperty.isPresent()) {
            return true;
        }

        if (changedProperty.get().equals("scale")) {
            return false;
        }

        return true;
    }

    public ObjectProperty<ID> mapIdProperty() {
        return this.mapId;
    }

    public ID getMapId() {
        return this.mapId.get();
    }

    public double getMapWidth() {
        return this.mapWidth.get();
    }

    public ReadOnlyDoubleProperty mapWidthProperty() {
        return this.mapWidth.getReadOnlyProperty();
    }

    public double getMapHeight() { return this.mapHeight.get(); }

    public ReadOnlyDoubleProperty mapHeightProperty() {
        return this.mapHeight.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<MapScale> mapScaleProperty() {
        return this.mapScale.getReadOnlyProperty();
    }

    public double getMapScaleUnitsPerMeter() {
        return this.mapScale.get().getUnitsPerMeter();
    }

    public ReadOnlyObjectProperty<ImageResource> mapImageProperty() {
        return this.mapImage.getReadOnlyProperty();
    }

    public MapTransformModel getMapTransformModel() {
        return mapTransformModel;
    }

    public ReadOnlyObjectProperty<ID> mapIdAwtProperty() {
        return this.mapIdAwt.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<MapScale> mapScaleAwtProperty() {
        return this.mapScaleAwt.getReadOnlyProperty();
    }

    public void addMapChangedListener(UpdateListener mapChangedListener) {
        this.mapChanged.addUpdateListener(mapChangedListener);
    }

    public void removeMapChangedListener(UpdateListener mapChangedListener) {
        this.mapChanged.removeUpdateListener(mapChangedListener);
    }

    /**
     * Does nothing until the view has a positive size. Otherwise it centres the viewport and
     * scales it so the limiting dimension fills 95% of the view. For example, with view 1000x800,
     * viewport 400x200 and crop (100,50): zeroPoint is (200,250), the ratios are 400/950≈0.421 and
     * 200/760≈0.263, so the scale is 1/0.421≈2.375 about (300,150), and the width becomes 950.
     */
    public void fitToView() {
        Dimension2D viewSize = mapTransformModel.getViewSize().get();
        if (viewSize.getWidth() <= 0.0 || viewSize.getHeight() <= 0.0) {
            return;
        }

        double cropTranslateY = -this.mapCropTranslate.get().getTy();
        double cropTranslateX = -this.mapCropTranslate.get().getTx();

        double viewportHeight = this.mapViewPortHeight.doubleValue();
        double viewportWidth = this.mapViewPortWidth.doubleValue();

        // Offsets the viewport so it is centred in the view, minus the crop origin so that map
        // point cropMin lands at the viewport's left and top edge.
        double zeroPointX = (viewSize.getWidth() - this.mapViewPortWidth.doubleValue()) / 2 - cropTranslateX;
        double zeroPointY = (viewSize.getHeight() - this.mapViewPortHeight.doubleValue()) / 2 - cropTranslateY;

        double imageViewPortHeight = this.mapViewPortHeight.doubleValue();
        double imageViewPortWidth = this.mapViewPortWidth.doubleValue();

        double angle = this.mapRotate.getAngle();
        // Only these two angle ranges swap width and height; all other angles, including -180 to
        // -90 and positive values, keep the orientation as it is.
        if (angle <= -45.0 && angle >= -90.0
            || angle < -180.0 && angle >= -270.0) {

            var t = imageViewPortWidth;
            imageViewPortWidth = imageViewPortHeight;
            imageViewPortHeight = t;
        }

        double widhtRatio = imageViewPortWidth / (viewSize.getWidth() * ZOOM_TO_FIT_AREA);
        double heightRatio = imageViewPortHeight / (viewSize.getHeight() * ZOOM_TO_FIT_AREA);

        Affine affine = new Affine();
        affine.appendTranslation(zeroPointX, zeroPointY);

        double x = viewportWidth / 2 + cropTranslateX;
        double y = viewportHeight / 2 + cropTranslateY;
        // Dividing by the larger ratio gives the smaller scale, so both dimensions fit inside the
        // 95% area.
        if (widhtRatio < heightRatio) {
            // scale by height ratio
            affine.appendScale(1 / heightRatio, 1 / heightRatio, x, y);
        } else {
            // other wise brute force scale by width ratio
            affine.appendScale(1 / widhtRatio, 1 / widhtRatio, x, y);

        }

        // Goes through the transform model's validators, which may adjust the result.
        mapTransformModel.setWorldToView(affine);
    }

    public ReadOnlyDoubleProperty viewportHeightProperty() {
        return this.mapViewPortHeight.getReadOnlyProperty();
    }

    public ReadOnlyDoubleProperty viewportWidthProperty() {
        return this.mapViewPortWidth.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Affine> invertedMapViewPortTransformProperty() {
        return this.invertedMapCropTranslate.getReadOnlyProperty();
    }

    public Rotate getMapRotate() {
        return mapRotate;
    }

    public ReadOnlyBooleanProperty isMapViewportConfirmedProperty() {
        return isMapViewportConfirmed.getReadOnlyProperty();
    }

    public void addViewportChangedListener(UpdateListener updateListener) {
        viewportChangedSupport.addUpdateListener(updateListener);
    }


    /**
     * Maps viewport corners (0,0) and (width,height) through the inverse crop translate and then
     * the map rotation, and returns the axis-aligned box of those two points. For example, crop
     * (100,50), viewport 400x200 and angle 0 give the rectangle (100,50,400,200).
     */
    public Rectangle2D getWorldBounds() {
        var worldToViewTransform = invertedMapViewPortTransformProperty().get();
        var mapRotate = getMapRotate();
        Point2D point = mapRotate.transform(worldToViewTransform.transform(0, 0));
        Point2D point2 = mapRotate.transform(worldToViewTransform.transform(viewportWidthProperty().get(),
            viewportHeightProperty().get()));

        double topLeftX = Math.min(point.getX(), point2.getX());
        double topLeftY = Math.min(point.getY(), point2.getY());
        Rectangle2D viewportBounds = new Rectangle2D(topLeftX, topLeftY,
            Math.max(point.getX(), point2.getX()) - topLeftX,
            Math.max(point.getY(), point2.getY()) - topLeftY);
        return viewportBounds;
    }
}
