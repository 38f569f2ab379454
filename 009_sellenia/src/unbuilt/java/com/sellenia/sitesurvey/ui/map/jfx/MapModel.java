/*
 * Holds the state of the map on show as JavaFX properties: size, scale, viewport size, crop offset
 * and its inverse, rotation, image and id. Two feeds drive it: selection changes call
 * mapChangedAwt, and repository updates copy the changed map's values and pass them to mapChanged.
 * Both feeds write the properties in one executor task and then fire the map-changed event. The
 * Awt id and scale are set at once on the calling thread instead. fitToView builds a new
 * world-to-view transform that centres and scales the viewport into the view and hands it to
 * MapTransformModel, and the highlight methods select a map, fit it, then call the note layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.MapNoteLayer;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;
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
     * fitToView scales the map to fill 95% of the usable view, leaving a margin on each side.
     */
    private static final double ZOOM_TO_FIT_AREA = 0.95;
    private static final double ZOOM_TO_FIT_TOP_PADDING = 38d;
    private static final double ZOOM_TO_FIT_BOTTOM_PADDING = 0d;
    /**
     * Half of the top padding minus the bottom padding, (38 - 0) / 2 = 19, shifts the fitted map
     * down so it is centred in the area below the top padding.
     */
    private static final double ZOOM_TO_FIT_PADDING_Y_TRANSLATE = (ZOOM_TO_FIT_TOP_PADDING - ZOOM_TO_FIT_BOTTOM_PADDING) / 2;

    private final ReadOnlyDoubleWrapper mapWidth = (new ReadOnlyDoubleWrapper(0.));
    private final ReadOnlyDoubleWrapper mapHeight = (new ReadOnlyDoubleWrapper(0.));
    /**
     * Starts from NullScale's value until the first map is applied.
     */
    private final ReadOnlyObjectWrapper<MapScale> mapScale = new ReadOnlyObjectWrapper<>(new MapScale(NullScale.getInstance().toPixelsPerMeter()));

    /**
     * Written only inside the executor task in mapChanged. The repository listener compares
     * against it to drop updates for maps not on show.
     */
    final ObjectProperty<ID> mapId = new SimpleObjectProperty<>();

    private final ReadOnlyDoubleWrapper mapViewPortWidth = (new ReadOnlyDoubleWrapper(0.));
    private final ReadOnlyDoubleWrapper mapViewPortHeight = (new ReadOnlyDoubleWrapper(0.));

    private final Executor executor;
    private final ReadOnlyObjectWrapper<ImageResource> mapImage = new ReadOnlyObjectWrapper<>();
    /**
     * The Affine instances in these two wrappers are kept and changed in place by mapChanged, so
     * references taken earlier stay current.
     */
    private final ReadOnlyObjectWrapper<Affine> mapCropTranslate = new ReadOnlyObjectWrapper<>(new Affine());
    private final ReadOnlyObjectWrapper<Affine> invertedMapCropTranslate = new ReadOnlyObjectWrapper<>(new Affine());
    /**
     * A single Rotate instance is reused. Its pivot is set in mapChanged, and its angle also
     * follows MapTransformModel's rotate through the listener in the constructor.
     */
    private final Rotate mapRotate = new Rotate();

    private final MapTransformModel mapTransformModel;

    private final UpdateSupport mapChanged = new UpdateSupport();
    /**
     * Fired on the repository listener's own thread, not through the executor.
     */
    final UpdateSupport viewportChangedSupport = new UpdateSupport();

    private final ActiveMapSelection activeMapSelection;

    final ReadOnlyObjectWrapper<ID> mapIdAwt = new ReadOnlyObjectWrapper<>();
    final ReadOnlyObjectWrapper<MapScale> mapScaleAwt = new ReadOnlyObjectWrapper<>(new MapScale(NullScale.getInstance().toPixelsPerMeter()));
    private final ReadOnlyBooleanWrapper isMapViewportConfirmed = new ReadOnlyBooleanWrapper(true);

    private MapNoteLayer mapNoteLayer;

    /**
     * Blocks until the first map-changed event or 20 seconds. The latch listener is registered
     * before the constructor's initial mapChangedAwt call, so that first load counts it down.
     */
    public static MapModel createForTest(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Optional<UpdateListener> initialListener = Optional.of(() -> countDownLatch.countDown());
        MapModel mapModel = new MapModel(mapRepository, activeMapSelection, initialListener, new InvokingThreadExecutor());
        try {
            if (!countDownLatch.await(20, TimeUnit.SECONDS)) {
                throw new RuntimeException("Timed out waiting for map model to initialize");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for map model to initialize");
        }
        return mapModel;
    }

    public MapModel(MapRepository mapRepository, ActiveMapSelection activeMapSelection) {
        // The production path has no initial listener and applies updates through the JavaFX
        // invoke-later executor.
        this(mapRepository, activeMapSelection, Optional.empty(), JavaFXUtil.getJavaFxInvokeLaterExecutor());
    }

    public MapModel(MapRepository mapRepository, ActiveMapSelection activeMapSelection, Optional<UpdateListener> initialListener, Executor executor) {
        this.activeMapSelection = activeMapSelection;
        this.executor = executor;
        mapTransformModel = new MapTransformModel();

        // Mirrors angle changes made on the transform model's rotate into mapRotate, so both agree
        // between map loads.
        mapTransformModel.getMapRotate().angleProperty().addListener((obs, oldV, newV) -> mapRotate.setAngle(newV.doubleValue()));

        if (initialListener.isPresent()) {
            // Must be added before mapChangedAwt at the end of the constructor, or the first event
            // would be missed.
            mapChanged.addUpdateListener(initialListener.get());
        }

        mapRepository.addListener(new BaseRepositoryListener<Map>() {

            @Override
            public void elementUpdated(Map map, String property) {
                // A GPS-only change returns here, before any executor task or viewport event.
                if ("gpsProjection".equals(property)) {
                    return; // Do not trigger map update if only GPS projection changed
                }

                // Make copies of the needed values here, since the layout model may change before asynch call is called
                final ID id = map.getId();
                final double width = map.getWidth();
                final double height = map.getHeight();
                final boolean isMapViewPortConfirmed = map.isViewportConfirmed();
                // An unconfirmed viewport falls back to the whole map with no crop. For example, a
                // 2000 x 1000 map gets a 2000 x 1000 viewport and crop (0, 0).
                final double viewPortWidth = isMapViewPortConfirmed ? map.getViewportWidth() : width;
                final double viewPortHeight = isMapViewPortConfirmed ? map.getViewportHeight() : height;
                final Translate cropTranslate;
                if (isMapViewPortConfirmed) {
                    // The crop corner is negated so it lands on the origin: cropMinX 150 gives tx
                    // -150.
                    cropTranslate = new Translate(-map.getCropMinX(), -map.getCropMinY());
                } else {
                    cropTranslate = new Translate();
                }
                final Scale scale = map.getScale();
                final ImageResource imageResource = map.getImageResource();
                final double angle = map.getAngle();
                // Set immediately and only for the current map, like the JavaFX state, which is
                // filtered by id inside the executor task.
                if (id.equals(MapModel.this.mapIdAwt.get())) {
                    MapModel.this.mapIdAwt.set(map.getId());
                    MapModel.this.mapScaleAwt.set(new MapScale(scale.toPixelsPerMeter()));
                }
                // This task calls mapChanged, which queues a second task, so the properties are
                // written two executor steps after the repository event.
                executor.execute(() -> {
                    // Only apply updates of the currently shown map
                    if (id.equals(mapId.get())) {
                        mapChanged(id, width, height, scale, imageResource, cropTranslate, viewPortHeight, viewPortWidth, angle, isMapViewPortConfirmed, Optional.ofNullable(property));
                    }
                });
                // Fired immediately, whether or not this map is on show, and before the queued
                // property writes run.
                if ("viewPort".equals(property)) {
                    viewportChangedSupport.stateUpdated();
                }
            }
        });
        activeMapSelection.addSelectionUpdateListener(() -> mapChangedAwt());
        // Initial load. The selected map is used without a null check, so the selection must
        // already hold a map.
        mapChangedAwt();
    }

    private void mapChangedAwt() {
        Map selectedMap = activeMapSelection.getSelectedObject();
        // The Awt id and scale are set synchronously here, while the other properties wait for the
        // executor.
        this.mapIdAwt.set(selectedMap.getId());
        this.mapScaleAwt.set(new MapScale(selectedMap.getScale().toPixelsPerMeter()));
        // Viewport height comes before width, matching mapChanged's parameter order. With no
        // changed property, a reselect of the same map refits.
        mapChanged(selectedMap.getId(), selectedMap.getWidth(), selectedMap.getHeight(),
            selectedMap.getScale(), selectedMap.getImageResource(),
            selectedMap.isViewportConfirmed() ? new Translate(-selectedMap.getCropMinX(), -selectedMap.getCropMinY()) : new Translate(),
            selectedMap.isViewportConfirmed() ? selectedMap.getViewportHeight() : selectedMap.getHeight(),
            selectedMap.isViewportConfirmed() ? selectedMap.getViewportWidth() : selectedMap.getWidth(),
            selectedMap.getAngle(),
            selectedMap.isViewportConfirmed(),
            Optional.empty());
    }

    /**
     * Writes every property in one executor task, so map-changed listeners never see a mix of old
     * and new map values.
     */
    void mapChanged(ID id, double width, double height, Scale scale, ImageResource imageResource, Translate cropTranslate, double viewPortHeight, double viewPortWidth, double angle, boolean isMapViewPortConfirmed, Optional<String> changedProperty) {
        //Apply all javafx model updates together on the executor
        executor.execute(() -> {
            mapWidth.set(width);
            mapHeight.set(height);
            mapScale.set(new MapScale(scale.toPixelsPerMeter()));
            mapCropTranslate.get().setTx(cropTranslate.getX());
            mapCropTranslate.get().setTy(cropTranslate.getY());
            // The inverse maps viewport coordinates back to map coordinates. getWorldBounds and
            // the world-to-view validator use it.
            invertedMapCropTranslate.get().setToTransform(cropTranslate.createInverse());
            mapViewPortHeight.set(viewPortHeight);
            mapViewPortWidth.set(viewPortWidth);
            // The pivot is the viewport centre in map coordinates. Crop tx -150 with viewport
            // width 800 gives pivotX 150 + 400 = 550.
            mapRotate.setPivotX(-cropTranslate.getX() + viewPortWidth / 2);
            mapRotate.setPivotY(-cropTranslate.getY() + viewPortHeight / 2);
            mapRotate.setAngle(angle);
            // The same Rotate instance is passed on every update.
            mapTransformModel.setMapRotate(mapRotate);
            isMapViewportConfirmed.set(isMapViewPortConfirmed);
            mapImage.set(imageResource);

            // The previous id is read before it is overwritten, so only an update to the same map
            // refits here. On a switch, the map-changed listeners choose the transform.
            ID prevMapId = mapId.get();
            mapId.set(id);

            //public fire event
            mapChanged.stateUpdated();

            //Do a zoom to fit when the same map was updated, unless only its scale changed
            if (Objects.equals(prevMapId, id) && doesChangedPropertyRequireFitToView(changedProperty)) {
                // For example, a "viewPort" update refits, while a "scale" update keeps the
                // current zoom and pan.
                fitToView();
            }
        });
    }

    private boolean doesChangedPropertyRequireFitToView(Optional<String> changedProperty) {
        // True for selection-driven loads, which pass an empty property, and for every property
        // name except "scale".
        return changedProperty.isEmpty() || !changedProperty.get().equals("scale");
    }

    public ObjectProperty<ID> mapIdProperty() {
        // Returns the writable property itself, so callers can change the id directly.
        return mapId;
    }

    public ID getMapId() {
        return mapId.get();
    }

    public double getMapWidth() {
        return mapWidth.get();
    }

    public ReadOnlyDoubleProperty mapWidthProperty() {
        return mapWidth.getReadOnlyProperty();
    }

    public double getMapHeight() {
        return mapHeight.get();
    }

    public ReadOnlyDoubleProperty mapHeightProperty() {
        return mapHeight.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<MapScale> mapScaleProperty() {
        return mapScale.getReadOnlyProperty();
    }

    public double getMapScaleUnitsPerMeter() {
        return mapScale.get().getUnitsPerMeter();
    }

    public ReadOnlyObjectProperty<ImageResource> mapImageProperty() {
        return mapImage.getReadOnlyProperty();
    }

    public MapTransformModel getMapTransformModel() {
        return mapTransformModel;
    }

    public ReadOnlyObjectProperty<ID> mapIdAwtProperty() {
        return mapIdAwt.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<MapScale> mapScaleAwtProperty() {
        return mapScaleAwt.getReadOnlyProperty();
    }

    public void addMapChangedListener(UpdateListener l) {
        mapChanged.addUpdateListener(l);
    }

    public void removeMapChangedListener(UpdateListener l) {
        mapChanged.removeUpdateListener(l);
    }

    /**
     * This will zoom and pan on to the map so that it fits perfectly. Calling this API
     * will automatically trigger a validation of the models to ensure they are "sane".
     */
    public void fitToView() {
        // Get the physical dimension of content.
        Dimension2D viewSize = mapTransformModel.getViewSize().get();
        if (viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0) {
            // Before layout the view has no size, so the current transform is left as it is.
            return;
        }
        // viewModelX holds the crop's Y offset and viewModelY its X offset. The formulas below
        // pair them to match: viewModelY goes with widths, viewModelX with heights.
        double viewModelX = (-1 * mapCropTranslate.get().getTy()); //Reverse the translate as we have to translate back to 0,0
        double viewModelY = (-1 * mapCropTranslate.get().getTx()); //Reverse the translate as we have to translate back to 0,0
        double viewModelHeight = mapViewPortHeight.doubleValue();
        double viewModelWidth = mapViewPortWidth.doubleValue();
        // Offset that centres the viewport. A view 1000 wide, viewport 800 and crop x 150 give
        // (1000 - 800) / 2 - 150 = -50, so map x 150 lands at view x 100.
        double viewModelCentreX = (viewSize.getWidth() - mapViewPortWidth.doubleValue()) / 2 - viewModelY; //Subtract the translate to centre the viewport
        double viewModelCentreY = (viewSize.getHeight() - mapViewPortHeight.doubleValue()) / 2 - viewModelX; //Subtract the translate to centre the viewport
        double cropWidth = mapViewPortWidth.doubleValue();
        double cropHeight = mapViewPortHeight.doubleValue();
        final double rotation = mapRotate.getAngle();

        // Angles from -45 to -90 and from below -180 to -270 swap the viewport's width and height,
        // so quarter-turned maps are fitted by their turned extent. Positive angles never swap.
        if (((rotation <= -45) && (rotation >= -90)) || ((rotation < -180) && (rotation >= -270))) {
            cropWidth = mapViewPortHeight.doubleValue();
            cropHeight = mapViewPortWidth.doubleValue();
        }
        //Get the width zoom Ratio
        double zoomRatioWidth =
            cropWidth / (viewSize.getWidth() * ZOOM_TO_FIT_AREA);

        //Get the height zoom Ratio
        double zoomRatioHeight =
            cropHeight / ((viewSize.getHeight() - ZOOM_TO_FIT_TOP_PADDING - ZOOM_TO_FIT_BOTTOM_PADDING) * ZOOM_TO_FIT_AREA);

        //Create a new affine transform to draw the best unedited model
        Affine newWorldToView = new Affine();
        // The translation is appended first, and the scale is then anchored at the image centre in
        // map coordinates, so centring survives the scaling.
        newWorldToView.appendTranslation(viewModelCentreX, viewModelCentreY + ZOOM_TO_FIT_PADDING_Y_TRANSLATE);

        //Get the centre of the image for the append scale
        double imageCentreX = (viewModelWidth / 2) + viewModelY;
        // Crop offset plus half the viewport, the same point as the rotate pivot: 150 + 400 = 550
        // for x.
        double imageCentreY = (viewModelHeight / 2) + viewModelX;

        // Scaling by the inverse of the larger ratio makes both axes fit. In the example above,
        // the height ratio wins, giving 1 / 0.954 ≈ 1.048.
        if (zoomRatioWidth < zoomRatioHeight) {
            newWorldToView.appendScale(1 / zoomRatioHeight, 1 / zoomRatioHeight, imageCentreX, imageCentreY);
        } else {
            newWorldToView.appendScale(1 / zoomRatioWidth, 1 / zoomRatioWidth, imageCentreX, imageCentreY);
        }

        mapTransformModel.setWorldToView(newWorldToView);
    }

    public ReadOnlyDoubleProperty viewportHeightProperty() {
        return mapViewPortHeight.getReadOnlyProperty();
    }

    public ReadOnlyDoubleProperty viewportWidthProperty() {
        return mapViewPortWidth.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<Affine> invertedMapViewPortTransformProperty() {
        return invertedMapCropTranslate.getReadOnlyProperty();
    }

    public Rotate getMapRotate() {
        return mapRotate;
    }

    public ReadOnlyBooleanProperty isMapViewportConfirmedProperty() {
        return isMapViewportConfirmed.getReadOnlyProperty();
    }

    public void addViewportChangedListener(UpdateListener l) {
        viewportChangedSupport.addUpdateListener(l);
    }

    public Rectangle2D getWorldBounds() {
        Affine invertedMapViewPortTransformAffine = invertedMapViewPortTransformProperty().get();
        Rotate mapRotate = getMapRotate();
        // Both viewport corners are mapped back through the inverse crop and then rotated. Taking
        // the min and max makes the box independent of which corner ends up where after rotation.
        Point2D topLeftPoint = mapRotate.transform(invertedMapViewPortTransformAffine.transform(0, 0));
        Point2D bottomRightPoint = mapRotate
            .transform(invertedMapViewPortTransformAffine.transform(viewportWidthProperty().get(), viewportHeightProperty().get()));
        double lowestX = Math.min(topLeftPoint.getX(), bottomRightPoint.getX());
        double lowestY = Math.min(topLeftPoint.getY(), bottomRightPoint.getY());
        double width = Math.max(topLeftPoint.getX(), bottomRightPoint.getX()) - lowestX;
        double height = Math.max(topLeftPoint.getY(), bottomRightPoint.getY()) - lowestY;
        return new Rectangle2D(lowestX, lowestY, width, height);
    }

    public void setMapNoteLayer(MapNoteLayer mapNoteLayer) {
        this.mapNoteLayer = mapNoteLayer;
    }

    public void highlightPosition(Position position) {
        // Needs the note layer to be set. Unknown positions and positions without a map are
        // ignored.
        if (mapNoteLayer != null && !position.isUnknown() && !position.getMap().isNull()) {
            // Selects first, so the fit and the highlight apply to the position's map.
            activeMapSelection.select(position.getMap());
            fitToView();
            mapNoteLayer.highlightPosition(position);
        }
    }

    public void highlightBoundaryByPoints(List<Position> positions) {
        if (mapNoteLayer != null) {
            // Unknown points are dropped. The first remaining point decides which map is selected.
            List<Position> knownPointPositions = positions.stream()
                .filter(point -> !point.isUnknown())
                .toList();
            // If every point is unknown, nothing is selected or highlighted.
            if (!knownPointPositions.isEmpty()) {
                activeMapSelection.select(knownPointPositions.getFirst().getMap());
                fitToView();
                mapNoteLayer.highlightBoundaryByPoints(knownPointPositions);
            }
        }
    }

}
