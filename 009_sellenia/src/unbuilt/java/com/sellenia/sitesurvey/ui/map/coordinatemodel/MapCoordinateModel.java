/*
 * Ties an AwtMapTransform to a map selection and a presentation model, and exposes the transform's
 * scale and a view-to-world point converter. bindTo links the AWT side to a JavaFX
 * MapTransformModel in two parts: DuplicateTransforms keeps the affines in step, and
 * AwtMapTransform.bindTo copies rotation, view size and the temporary angle.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.tool.PointConverter;

public class MapCoordinateModel {

    private final AwtMapTransform awtMapTransform = new AwtMapTransform();
    /**
     * The AffineBackedScaleTransform that reads mxx of the AWT world-to-view affine.
     */
    private final ScaleTransform scaleTransform;
    private final ActiveMapSelection activeMapSelection = new ActiveMapSelection();
    private final MapPresentationModel mapPresentationModel;

    public static MapCoordinateModel createWithActiveMap(Map map) {
        final MapCoordinateModel mapCoordinateModel = new MapCoordinateModel();
        mapCoordinateModel.getActiveMapSelection().select(map);
        return mapCoordinateModel;
    }

    public MapCoordinateModel() {
        scaleTransform = awtMapTransform.getScaleTransform();
        mapPresentationModel = new MapPresentationModel(activeMapSelection, awtMapTransform);
    }

    public void bindTo(final MapTransformModel mapTransformModel) {
        // The instance is not stored. It stays reachable through the change handlers it registers
        // on the transforms.
        new DuplicateTransforms(awtMapTransform, mapTransformModel);
        awtMapTransform.bindTo(mapTransformModel);
    }

    public PointConverter getPointConverter() {
        return point -> {
            // The affine is read on each call, so conversions follow the latest copied transform.
            // It is the identity until something changes it.
            final javafx.geometry.Point2D transformed = awtMapTransform.getViewToWorldTransform().transform(point.getX(), point.getY());
            return new Point2D(transformed.getX(), transformed.getY());
        };
    }

    public ScaleTransform getTransform() {
        return scaleTransform;
    }

    public ActiveMapSelection getActiveMapSelection() {
        return activeMapSelection;
    }

    public MapPresentationModel getMapPresentationModel() {
        return mapPresentationModel;
    }
}
