/*
 * Draws one alignment axis marker on a map layer: a translucent circle with a dashed crosshair of
 * six line segments over it. Every size comes from the shared alignmentPointRadius property, so
 * changing that one property resizes all markers at once. The constructor builds the shapes and
 * updateFrom places them at the data's position for a given map, hiding the node when there is
 * none. Two nodes count as equal when their ids match.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.alignment;

import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;

public class AlignmentAxisNode extends Group {

    private static final Color POINT_FILL_COLOR = Color.rgb( 255, 255, 255, 0.65 );
    private static final Color POINT_STROKE_COLOR = Color.BLACK;
    /**
     * Each crosshair dash and each gap between dashes is this fraction of the radius long.
     */
    public static final double POINT_LINE_PART_LENGTH_FACTOR = 0.5;
    /**
     * How far each crosshair arm reaches from the centre, as a multiple of the radius: 3 × 0.5 =
     * 1.5.
     */
    public static final double POINT_LINE_LENGTH_FACTOR = 3 * POINT_LINE_PART_LENGTH_FACTOR;

    private final ID id;
    private final Ellipse circle;
    private final Line line1;
    private final Line line2;
    private final Line line3;
    private final Line line4;
    private final Line line5;
    private final Line line6;
    private final DoubleProperty alignmentPointRadius;
    /**
     * Position the shapes were last bound to; it stays null until the first visible update.
     */
    private Point2D lastPos = null;

    public AlignmentAxisNode( AlignmentAxisData data, DoubleProperty alignmentPointRadius ) {
        // Must be set before any createLine call, because createLine binds stroke widths to this
        // property.
        this.alignmentPointRadius = alignmentPointRadius;
        this.id = data.getId();

        circle = new Ellipse();
        circle.radiusXProperty().bind( alignmentPointRadius );
        circle.radiusYProperty().bind( alignmentPointRadius );
        circle.setFill( POINT_FILL_COLOR );
        circle.setStroke( POINT_STROKE_COLOR );
        // Stroke width follows the radius at 0.3 times its value; a radius of 10 gives a stroke of
        // 3.
        circle.strokeWidthProperty().bind( alignmentPointRadius.multiply( 0.3 ) );
        getChildren().add( circle );

        // The lines are added after the circle, so the group paints them on top of it.
        line1 = createLine();
        line2 = createLine();
        line3 = createLine();

        line4 = createLine();
        line5 = createLine();
        line6 = createLine();
    }

    /**
     * Adds the new line to this group as a side effect; its stroke width is bound to 0.3 times the
     * radius, like the circle's.
     */
    private Line createLine() {
        Line line = new Line();
        line.setStroke( POINT_STROKE_COLOR );
        line.strokeWidthProperty().bind( alignmentPointRadius.multiply( 0.3 ) );
        getChildren().add( line );
        return line;
    }

    /**
     * Shows the node at the data's position for mapId, or hides it if the data has no position on
     * that map.
     */
    public void updateFrom( AlignmentAxisData data, ID mapId ) {

        Optional<Point2D> positionForMap = data.getPositionForMap( mapId );
        if ( positionForMap.isPresent() ) {
            setVisible( true );

            // On the first call lastPos is null, so the shapes are always placed. An unchanged
            // position skips rebinding: the existing bindings still track the radius.
            if ( !positionForMap.get().equals( lastPos ) ) {
                lastPos = positionForMap.get();
                circle.setCenterX( positionForMap.get().getX() );
                circle.setCenterY( positionForMap.get().getY() );

                // The horizontal arm is split into three dashes with gaps between them. For x =
                // 100 and radius 10: line1 runs 85 to 90, line2 runs 95 to 105, line3 runs 110 to
                // 115. Binding again replaces the binding made at the previous position.
                line1.startXProperty().bind( Bindings.subtract( positionForMap.get().getX(), alignmentPointRadius.multiply( POINT_LINE_LENGTH_FACTOR ) ) );
                line1.setStartY( positionForMap.get().getY() );
                line1.endXProperty().bind( Bindings.subtract( positionForMap.get().getX(), alignmentPointRadius.multiply( 2.0 * POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line1.setEndY( positionForMap.get().getY() );

                line2.startXProperty().bind( Bindings.subtract( positionForMap.get().getX(), alignmentPointRadius.multiply( POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line2.setStartY( positionForMap.get().getY() );
                line2.endXProperty().bind( Bindings.add( positionForMap.get().getX(), alignmentPointRadius.multiply( POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line2.setEndY( positionForMap.get().getY() );

                line3.startXProperty().bind( Bindings.add( positionForMap.get().getX(), alignmentPointRadius.multiply( 2.0 * POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line3.setStartY( positionForMap.get().getY() );
                line3.endXProperty().bind( Bindings.add( positionForMap.get().getX(), alignmentPointRadius.multiply( POINT_LINE_LENGTH_FACTOR ) ) );
                line3.setEndY( positionForMap.get().getY() );

                // The vertical arm uses the same pattern along y. Here x is fixed and the y ends
                // are bound to the radius.
                line4.setStartX( positionForMap.get().getX() );
                line4.startYProperty().bind( Bindings.subtract( positionForMap.get().getY(), alignmentPointRadius.multiply( POINT_LINE_LENGTH_FACTOR ) ) );
                line4.setEndX( positionForMap.get().getX() );
                line4.endYProperty().bind( Bindings.subtract( positionForMap.get().getY(), alignmentPointRadius.multiply( 2.0 * POINT_LINE_PART_LENGTH_FACTOR ) ) );

                line5.setStartX( positionForMap.get().getX() );
                line5.startYProperty().bind( Bindings.subtract( positionForMap.get().getY(), alignmentPointRadius.multiply( POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line5.setEndX( positionForMap.get().getX() );
                line5.endYProperty().bind( Bindings.add( positionForMap.get().getY(), alignmentPointRadius.multiply( POINT_LINE_PART_LENGTH_FACTOR ) ) );

                line6.setStartX( positionForMap.get().getX() );
                line6.startYProperty().bind( Bindings.add( positionForMap.get().getY(), alignmentPointRadius.multiply( 2.0 * POINT_LINE_PART_LENGTH_FACTOR ) ) );
                line6.setEndX( positionForMap.get().getX() );
                line6.endYProperty().bind( Bindings.add( positionForMap.get().getY(), alignmentPointRadius.multiply( POINT_LINE_LENGTH_FACTOR ) ) );
            }
        }
        else {
            // lastPos is kept, so if the node reappears at the same spot, the existing bindings
            // are reused as they are.
            setVisible( false );
        }
    }

    /**
     * Uses only the id, to match equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( id == null ) ? 0 : id.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        AlignmentAxisNode other = (AlignmentAxisNode) obj;
        if ( id == null ) {
            if ( other.id != null ) {
                return false;
            }
        }
        else if ( !id.equals( other.id ) ) {
            return false;
        }
        return true;
    }

}
