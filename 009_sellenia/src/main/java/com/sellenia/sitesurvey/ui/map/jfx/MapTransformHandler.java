package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Dimension2D;
import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;

/**
 * Remembers the world-to-view transform per map, and validates every new transform so that zoom
 * and pan stay within limits.
 */
public class MapTransformHandler {

    // Minimum number of metres visible across the view when zooming in.
    private static final double MINIMUM_METRES_ON_VIEW = 3.27;
    public static final double FORCE_VISIBLE_FRACTION = 0.20;  //How much should we try and force on-screen...20% of a dimension
    /**
     * Zooming out stops once the map covers half the view in its tighter dimension.
     */
    private static final double MIN_ZOOM_RELATIVE = 0.5; //How far can we zoom out?
    private static final double MAX_ZOOM_RELATIVE = 20; //How far can we zoom in?

    private final MapModel mapModel;
    final Map<ID, Transform> previousTransformByMapId = new HashMap<>();
    private ID currMapId = null;

    public MapTransformHandler(MapRepository mapRepository, MapModel mapModel) {
        this.mapModel = mapModel;
        // Also fires on updates to the same map. The transform is saved and restored under the
        // same id, and MapModel refits afterwards where needed.
        mapModel.addMapChangedListener(() -> {
            // Remember the previous transforms per map, so that they can be
            // reapplied when switching back.
            if (currMapId != null) {
                // Cloned so that later changes to the live transform leave the saved copy
                // unchanged.
                previousTransformByMapId.put(currMapId, mapModel.getMapTransformModel().getWorldToViewTransform().clone());
            }

            Transform previousTransform = previousTransformByMapId.get(mapModel.getMapId());
            if (previousTransform != null) {
                mapModel.getMapTransformModel().setWorldToView(previousTransform);
            } else {
                mapModel.fitToView();
            }
            // Updated last, so the next event saves the transform under this map.
            currMapId = mapModel.getMapId();
        });

        mapRepository.addListener(new BaseRepositoryListener<com.sellenia.survey.model.map.Map>() {

            @Override
            public void elementRemoved(com.sellenia.survey.model.map.Map map) {
                // Removals are posted to the JavaFX thread instead of touching the map from the
                // repository thread.
                JavaFXUtil.runLaterInJfxThread(() -> previousTransformByMapId.remove(map.getId()));
            }

            public void elementsRemoved(List<com.sellenia.survey.model.map.Map> maps) {
                JavaFXUtil.runLaterInJfxThread(() -> maps.forEach(map -> previousTransformByMapId.remove(map.getId())));
            }
        });

        mapModel.getMapTransformModel().addWorldToViewValidator(this::validateWorldToView);
    }


    /*
     * The purpose of this is to verify that the current worldToView transform
     * is "sane". It will correct it if it's not and thus return a good
     * transform for the current world and view sizes and the active transforms
     */
    private Affine validateWorldToView(Affine worldToView) {
        //get the size of the view we are drawing to (view-space)
        Dimension2D viewSize = mapModel.getMapTransformModel().getViewSize().get();
        // Returned unchanged until the view has a positive size.
        if ((viewSize.getWidth() <= 0) || (viewSize.getHeight() <= 0)) {
            return worldToView;
        }

        //Get the dimensions of the Map Viewport / visible area (world-space)
        final double worldW = mapModel.viewportWidthProperty().get();
        final double worldH = mapModel.viewportHeightProperty().get();

        //Work out how "far out" we are zoomed out in Metres.
        //By using the scale factor we get the model space -> view space conversion for dimensions
        double visibleMetres = (viewSize.getWidth() / (worldW * worldToView.getMyy())) * worldW / mapModel.getMapScaleUnitsPerMeter();

        //Min Zoom must be relative to the model size so that we don't end up with squashed models on view
        //Min zoom is allowed to squash models so that they fit on screen. It can remain this way.
        double minScale = Math.min(MIN_ZOOM_RELATIVE * viewSize.getWidth() / worldW, MIN_ZOOM_RELATIVE * viewSize.getHeight() / worldH);

        try {
            //Scales require a single point anchor, created by having the inverse screen centre transformed into
            //model-space - anti-image of the view centrepoint.
            Point2D screenCentre = worldToView.inverseTransform(viewSize.getWidth() / 2, viewSize.getHeight() / 2);

            //Zoom out too far
            if (worldToView.getMyy() < minScale) {
                // Example: Myy 0.1 with minScale 0.25 gives an adjustment of 2.5, bringing Myy to
                // 0.25.
                double adjustment = minScale / worldToView.getMyy(); //active scale is what we anchored, use that
                worldToView.appendScale(adjustment, adjustment, screenCentre.getX(), screenCentre.getY());
            } else if (MINIMUM_METRES_ON_VIEW > visibleMetres) {
                //Zoom in too far
                double adjustment = visibleMetres / MINIMUM_METRES_ON_VIEW; //active scale is what we anchored, use that
                worldToView.appendScale(adjustment, adjustment, screenCentre.getX(), screenCentre.getY());
            }

        } catch (NonInvertibleTransformException ex) {
            // Skip the zoom correction if the transform cannot be inverted.
        }

        //We want to see at least 20% of the viewport
        boolean isRotated90or270 = (mapModel.getMapRotate().getAngle() == -90) || (mapModel.getMapRotate().getAngle() == -270);
        // Viewport corners in uncropped map coordinates, mapped into the view.
        Point2D entireTopLeft = worldToView.transform(mapModel.invertedMapViewPortTransformProperty().get().transform(0, 0));
        Point2D entireBottomRightOrig = new Point2D(worldW, worldH);
        Point2D entireBottomRight = worldToView.transform(mapModel.invertedMapViewPortTransformProperty().get().transform(entireBottomRightOrig));
        if (isRotated90or270) {
            // A 90/270 rotation keeps the centre and transposes the box. For 400x200 at scale 1,
            // top-left moves by (+100, -100) and the box becomes 200x400.
            double shiftAmt = (worldW - worldH) / 2;
            double scale = worldToView.getMxx();
            Point2D rotationShift = new Point2D(shiftAmt * scale, -shiftAmt * scale); //1 to 1 ratio
            entireTopLeft = entireTopLeft.add(rotationShift);
            entireBottomRight = entireTopLeft.add(worldH * scale, worldW * scale);
        }

        // Keep the map inside the viewport.
        double visibleX = viewSize.getWidth() * FORCE_VISIBLE_FRACTION;
        double visibleY = viewSize.getHeight() * FORCE_VISIBLE_FRACTION;

        //Unable to see our models
        if (entireBottomRight.getX() < visibleX) {
            //Left of visible position
            double adjustment = (visibleX - entireBottomRight.getX()) / worldToView.getMxx();
            worldToView.appendTranslation(adjustment, 0);
        } else if (entireTopLeft.getX() > (viewSize.getWidth() - visibleX)) {
            //Right of visible position
            double adjustment = -(entireTopLeft.getX() - (viewSize.getWidth() - visibleX)) / worldToView.getMxx();
            worldToView.appendTranslation(adjustment, 0);
        }

        if (entireBottomRight.getY() < visibleY) {
            //Above the visible position
            double adjustment = (visibleY - entireBottomRight.getY()) / worldToView.getMyy();
            worldToView.appendTranslation(0, adjustment);
        } else if (entireTopLeft.getY() > (viewSize.getHeight() - visibleY)) {  //Should be greater than otherwise cannot see model
            //Below the visible position
            double adjustment = -(entireTopLeft.getY() - (viewSize.getHeight() - visibleY)) / worldToView.getMyy();
            worldToView.appendTranslation(0, adjustment);
        }
        return worldToView;
    }
}
