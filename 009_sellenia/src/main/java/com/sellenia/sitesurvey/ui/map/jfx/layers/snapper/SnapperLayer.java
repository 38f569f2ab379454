/*
 * Shows a single filled circle on the map pane that marks a snap point, and hides it when there is
 * no point. One radius property drives both ellipse radii and the stroke width. That radius is
 * recomputed whenever the map scale or the world-to-view transform changes. updateSnapPoint maps
 * the given point through the map transform on the caller's thread, then moves or hides the circle
 * on the JavaFX thread. layerVisibilityChanged keeps the circle in the pane only while the layer
 * is visible.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.snapper;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.transform.TransformChangedEvent;

public class SnapperLayer extends AbstractMapDependentPaneLayer {

    /**
     * Preferred on-screen radius; it is passed to ScalingUtils.calculateScale with the metre cap
     * and pixel floor below to get the radius actually used.
     */
    private static final double SNAP_POINT_RADIUS_IN_PIXELS = 6;

    private static final double MAX_SNAP_POINT_RADIUS_IN_METERS = 1.0;
    private static final double MIN_SNAP_POINT_RADIUS_IN_PIXELS = 3;

    private static final Color SNAP_POINT_FILL_COLOR = Color.rgb( 96, 96, 96 );
    private static final Color SNAP_POINT_STROKE_COLOR = Color.rgb( 56, 56, 56 );

    /**
     * Single source for the circle size: the constructor binds both radii and the stroke width to
     * it, so one set in revalidateScale resizes everything.
     */
    private final DoubleProperty snapPointRadius = new SimpleDoubleProperty();
    private final Ellipse snapPointNode = new Ellipse();

    public SnapperLayer( MapModel mapModel ) {
        super( mapModel, true );

        this.snapPointNode.setFill( SNAP_POINT_FILL_COLOR );
        this.snapPointNode.setStroke( SNAP_POINT_STROKE_COLOR );
        // The stroke is a fifth of the radius, so a 6-pixel radius gives a 1.2 stroke and the
        // outline scales with the circle.
        this.snapPointNode.strokeWidthProperty().bind( this.snapPointRadius.multiply( 0.2 ) );
        this.snapPointNode.radiusXProperty().bind( this.snapPointRadius );
        this.snapPointNode.radiusYProperty().bind( this.snapPointRadius );

        // Either a transform change or a scale change can alter how large a metre is on screen, so
        // both trigger a radius recompute.
        getMapModel()
                .getMapTransformModel()
                .getWorldToViewTransform()
                .addEventHandler( TransformChangedEvent.TRANSFORM_CHANGED, event -> this.revalidateScale() );

        getMapModel()
                .mapScaleProperty()
                .addListener( ( ChangeListener ) ( observable, oldValue, newValue ) -> this.revalidateScale() );

        // Run once up front so the radius and the pane content are correct before any listener
        // fires.
        this.revalidateScale();
        this.layerVisibilityChanged();
    }

    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double mapScaleFactor = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // When either input is NaN or infinite, for example before the transform is set up, the
        // previous radius is kept.
        if ( Double.isFinite(mapScaleFactor) && Double.isFinite(mapScaleUnitsPerMeter) ) {
            this.snapPointRadius.set( ScalingUtils.calculateScale(
                SNAP_POINT_RADIUS_IN_PIXELS, MAX_SNAP_POINT_RADIUS_IN_METERS,
                MIN_SNAP_POINT_RADIUS_IN_PIXELS, mapScaleUnitsPerMeter, mapScaleFactor ) );
        }
    }

    public void updateSnapPoint( Point<Double> snapPoint ) {

        // Computed before the thread hop so the lambda captures a fixed value; a null snap point
        // stays null and means the marker is hidden.
        Point2D newSnapPointLocationInViewCoordinates =
                (snapPoint == null ? null :
                        getMapModel().getMapTransformModel().getViewToWorldTransform().
                            transform( snapPoint.getX(), snapPoint.getY() ));

        JavaFXUtil.runLaterInJfxThread( () -> {

            //  Ensure proper visibility
            if ( (newSnapPointLocationInViewCoordinates != null) != this.snapPointNode.isVisible() ) {
                this.snapPointNode.setVisible( newSnapPointLocationInViewCoordinates != null );
            }

            //  Ensure proper location
            if ( newSnapPointLocationInViewCoordinates == null
                    || newSnapPointLocationInViewCoordinates.getX() == this.snapPointNode.getCenterX()
                        && newSnapPointLocationInViewCoordinates.getY() == this.snapPointNode.getCenterY() )
                return;

            this.snapPointNode.setCenterX( newSnapPointLocationInViewCoordinates.getX() );
            this.snapPointNode.setCenterY( newSnapPointLocationInViewCoordinates.getY() );

        } );

    }

    @Override
    public void layerVisibilityChanged() {
        // The circle is added only to an empty pane and the pane is cleared when hidden, so
        // repeated calls never add the circle twice.
        if ( isLayerVisible() && getPane().getChildren().size() == 0 )
            getPane().getChildren().add( this.snapPointNode );
        else if ( !isLayerVisible() && getPane().getChildren().size() > 0 )
            getPane().getChildren().clear();
    }

}
