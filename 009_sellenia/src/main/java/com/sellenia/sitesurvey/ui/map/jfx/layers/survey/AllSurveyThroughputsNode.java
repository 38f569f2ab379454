/*
 * Renders a set of throughput paths as styled polylines inside one Group. updateFrom rebuilds the
 * children from the data, alternating odd and even style classes and choosing success or fail per
 * throughput. It also asks the optional number label layer for a label at each path's first point.
 * The stroke width and the label scale are shared objects supplied by the caller. Equality and
 * hashing depend only on the data's ID.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.Scale;

public class AllSurveyThroughputsNode extends Group implements LayerObjectNode {

    private final ID id;
    private final DoubleProperty strokeWidth;
    private final Scale numberIndicatorScale;
    private final Optional<ObjectNumberLabelLayer<Throughput>> numberLayer;

    public AllSurveyThroughputsNode( AllSurveyThroughputsData surveyThroughputData, DoubleProperty strokeWidth, Scale numberIndicatorScale, Optional<ObjectNumberLabelLayer<Throughput>> numberLayer ) {
        super();

        this.numberIndicatorScale = numberIndicatorScale;
        this.numberLayer = numberLayer;

        this.id = surveyThroughputData.getId();
        this.strokeWidth = strokeWidth;
    }

    public void updateFrom( AllSurveyThroughputsData data ) {
        // Previous paths are dropped; labels already handed to the number layer are not removed
        // here.
        this.getChildren().clear();

        // The flag is flipped before use, so the first throughput gets "-odd" and the second
        // "-even"; for example, a failing first throughput gets "map-throughput-fail-odd".
        boolean even = true;
        for ( SurveyThroughputData throughputData: data.getThroughputs() ) {
            String styleClass = ( throughputData.isSuccess() ? "map-throughput-success" : "map-throughput-fail" );
            even = !even;
            if ( even )
                styleClass += "-even";
            else
                styleClass += "-odd";

            Node g = createNode( throughputData, this.strokeWidth, styleClass );
            this.getChildren().add( g );

            // A path with no points gets no label, since there is no first point to anchor it to.
            if ( throughputData.getPath().size() > 0 ) {
                Point2D firstPoint = throughputData.getPath().get( 0 );
                this.numberLayer.ifPresent( layer -> layer.addNodeForObject( throughputData.getThroughput(), firstPoint, this.numberIndicatorScale, 0.0 ) );
            }
        }
    }

    public static Node createNode( SurveyThroughputData data, DoubleProperty strokeWidth, String styleClass ) {
        Point2D previousPoint = null;
        Path result = new Path();
        for ( Point2D point: data.getPath() ) {
            // The first point opens the path with MoveTo and each later point adds a LineTo; an
            // empty path yields a Path with no elements.
            if ( previousPoint == null )
                result.getElements().add( new MoveTo( point.getX(), point.getY() ) );
            else
                result.getElements().add( new LineTo( point.getX(), point.getY() ) );

            previousPoint = point;
        }

        result.getStyleClass().add( styleClass );

        // Bound to the shared property, so one change restyles every path built with it.
        result.strokeWidthProperty().bind( strokeWidth );
        return result;
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        AllSurveyThroughputsNode other = (AllSurveyThroughputsNode)obj;
        if ( this.id == null ) {
            if ( other.id != null )
                return false;
        }
        else if ( !this.id.equals( other.id ) )
            return false;
        return true;
    }
}
