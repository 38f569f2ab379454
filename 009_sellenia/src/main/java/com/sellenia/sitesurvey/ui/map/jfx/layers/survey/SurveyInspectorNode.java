/*
 * Draws each visible track of one survey inspector entry as filled ellipses collected in a single
 * Group, which getNode hands to the layer. The constructor and updateFrom both rebuild the Group
 * from scratch out of the data's tracks, so a refresh never leaves stale points behind. Every
 * ellipse binds its radii and stroke width to the radius property passed in at construction, so a
 * zoom change resizes all points without a rebuild.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import javafx.beans.property.DoubleProperty;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;

public class SurveyInspectorNode implements LayerObjectNode {

    public final static Color ACTIVE_TRACK_SCANNING_FILL_COLOR = Color.rgb(243, 156, 18); // ORANGE
    public final static Color INACTIVE_TRACK_SCANNING_FILL_COLOR = Color.rgb(173, 173, 173); // GREY
    public final static Color SCANNING_BORDER_COLOR = Color.rgb(160, 102, 26);

    private final ID id;
    private final Group root = new Group();
    /**
     * Owned by the layer and shared by every node it creates; the bindings made in createPoint
     * follow its changes.
     */
    private final DoubleProperty scanningPointRadius;

    public SurveyInspectorNode(final SurveyInspectorData surveyData, final DoubleProperty scanningPointRadius) {
        this.id = surveyData.getId();
        this.scanningPointRadius = scanningPointRadius;
        this.updateFrom(surveyData);
    }

    public void updateFrom(final SurveyInspectorData surveyData) {
        root.getChildren().clear();
        for(final SurveyInspectorData.TrackData track : surveyData.getTracks()) {
            // shouldShow reads the layer's primary and secondary flags at call time, so a hidden
            // track adds nothing until the next updateFrom.
            if(!track.shouldShow()) {
                continue;
            }
            final Color fillColor =  track.isActive() ? ACTIVE_TRACK_SCANNING_FILL_COLOR : INACTIVE_TRACK_SCANNING_FILL_COLOR;

            for(final Point2D scanning : track.getScannings()) {
                root.getChildren().add(createPoint(scanning, scanningPointRadius, fillColor));
            }
        }
    }
      
    private Ellipse createPoint(final Point2D scanning, final DoubleProperty radius, final Color fillColor) {
        final Ellipse point = new Ellipse();
        point.setCenterX(scanning.getX());
        point.setCenterY(scanning.getY());
        point.radiusXProperty().bind(radius);
        point.radiusYProperty().bind(radius);
        // The border scales with the point: a radius of 5 gives a stroke width of 1.
        point.strokeWidthProperty().bind(radius.multiply(0.2));
        point.setFill(fillColor);
        point.setStroke(SCANNING_BORDER_COLOR);
        return point;
    }
    
    @Override
    public Node getNode() {
        return root;
    }

}
