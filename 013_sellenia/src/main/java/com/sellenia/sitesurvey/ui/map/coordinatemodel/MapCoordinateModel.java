/*
 * Ties the map's AWT-side transforms to an active map selection and to a presentation model built
 * from both, and offers a converter from view to world coordinates. bindTo hands the JavaFX
 * transform model to the AwtMapTransform, which keeps the two in step.
 */
package com.sellenia.sitesurvey.ui.map.coordinatemodel;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.tool.PointConverter;

public class MapCoordinateModel {
    private final AwtMapTransform awtMapTransform = new AwtMapTransform();
    /**
     * Same instance as the AwtMapTransform's ScaleTransform, so scale changes through getTransform
     * reach the world-to-view affine.
     */
    private final ScaleTransform scaleTransform;
    private final ActiveMapSelection activeMapSelection = new ActiveMapSelection();
    private final MapPresentationModel mapPresentationModel;

    public static MapCoordinateModel createWithActiveMap( Map activeMap ) {
        MapCoordinateModel mapCoordinateModel = new MapCoordinateModel();
        mapCoordinateModel.getActiveMapSelection().select( activeMap );
        return mapCoordinateModel;
    }

    public MapCoordinateModel() {
        this.scaleTransform = awtMapTransform.getScaleTransform();
        this.mapPresentationModel = new MapPresentationModel( activeMapSelection, awtMapTransform );
    }

    public void bindTo( MapTransformModel mapTransform ) {
        awtMapTransform.bindTo( mapTransform );
    }

    public PointConverter getPointConverter() {
        // The inverse transform is read on each conversion, so later transform changes apply
        // without a new converter.
        return viewPoint -> {
            javafx.geometry.Point2D transformedPoint = awtMapTransform.getViewToWorldTransform().transform( viewPoint.getX(), viewPoint.getY() );
            return new Point2D( transformedPoint.getX(), transformedPoint.getY() );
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

    /**
     * Only selects the map holding the position; the transforms are left as they are.
     */
    public void centerTo( Position position ) {
        getActiveMapSelection().select( position.getMap() );
    }
}
