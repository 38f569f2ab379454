/*
 * Lays out a latitude editor and a longitude editor in a two-row grid, each with a localized
 * label, starting from a given GPS point. getGpsPoint reads the current angle and the selected
 * hemisphere of both editors and builds a new point from them. The result reflects whatever the
 * user has entered when it is called.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.locale.Messages;
import com.sellenia.survey.model.angle.SexagesimalAngle;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class GpsPointEditorView {

    private final Node node;
    private final LatitudeEditorView latitudeEditorView;
    private final LongitudeEditorView longitudeEditorView;

    public GpsPointEditorView(GpsPoint gpsPoint) {
        latitudeEditorView = new LatitudeEditorView(gpsPoint.getLatitude());
        longitudeEditorView = new LongitudeEditorView(gpsPoint.getLongitude());

        GridPane gridPane = new GridPane();
        // Column 0 holds the labels and column 1 the editors. Row 0 is latitude and row 1 is
        // longitude, with 10 units of padding on every side.
        gridPane.setPadding(new Insets(10, 10, 10, 10));

        Label latitudeLabel = new Label(Messages.getString("GpsPointEditorView.LatitudeLabel"));
        GridPane.setConstraints(latitudeLabel, 0, 0);
        GridPane.setConstraints(latitudeEditorView.getNode(), 1, 0);
        gridPane.getChildren().add(latitudeLabel);
        gridPane.getChildren().add(latitudeEditorView.getNode());

        Label longitudeLabel = new Label(Messages.getString("GpsPointEditorView.LongitudeLabel"));
        GridPane.setConstraints(longitudeLabel, 0, 1);
        GridPane.setConstraints(longitudeEditorView.getNode(), 1, 1);
        gridPane.getChildren().add(longitudeLabel);
        gridPane.getChildren().add(longitudeEditorView.getNode());

        node = gridPane;

    }

    public Node getNode() {
        return node;
    }

    public GpsPoint getGpsPoint() {
        return new GpsPoint(getLatitude(), getLongitude());
    }

    private Latitude getLatitude() {
        SexagesimalAngle angle = latitudeEditorView.getAngleEditorView().getAngle();
        // The cast holds because LatitudeEditorView offers only NORTH and SOUTH, which are
        // LatitudeHemisphere instances. Its constructor preselects one of them, so the quadrant is
        // read without a null check.
        LatitudeHemisphere hemisphereSelectionItem = (LatitudeHemisphere) latitudeEditorView.getHemisphereSelection().getSelectionModel().getSelectedItem();
        return new Latitude(angle, hemisphereSelectionItem.quadrant);
    }

    private Longitude getLongitude() {
        SexagesimalAngle angle = longitudeEditorView.getAngleEditorView().getAngle();
        // This works as it does for latitude: the selected EAST or WEST entry supplies the
        // quadrant that is paired with the angle.
        LongitudeHemisphere hemisphereSelectionItem = (LongitudeHemisphere) longitudeEditorView.getHemisphereSelection().getSelectionModel().getSelectedItem();
        return new Longitude(angle, hemisphereSelectionItem.quadrant);
    }
}
