/*
 * Builds an editor for one GPS coordinate: an angle editor beside a combo box of hemispheres, laid
 * out in a single horizontal row. Edits in either control are forwarded to the one updateSupport,
 * so the angle and the hemisphere report their changes through the same channel. Subclasses supply
 * the allowed hemispheres and the one to start with.
 */
package com.sellenia.sitesurvey.ui.map.gps;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.gps.GpsCoordinate;
import com.sellenia.sitesurvey.ui.angle.AngleEditorView;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class GpsCoordinateEditorView {
    protected final Pane node;
    protected final UpdateSupport updateSupport = new UpdateSupport();
    protected final AngleEditorView angleEditorView;
    protected final ComboBox<Hemisphere> hemisphereSelection;

    protected GpsCoordinateEditorView(GpsCoordinate gpsCoordinate, Hemisphere selectedHemisphere, Hemisphere[] hemispheres) {

        angleEditorView = new AngleEditorView(gpsCoordinate.getSexagesimalAngle());
        angleEditorView.addUpdateListener(() -> updateSupport.stateUpdated());

        hemisphereSelection = new ComboBox<>();
        hemisphereSelection.getItems().addAll(hemispheres);
        // Preselecting means getSelectedItem is not null even before the user touches the box,
        // which is what readers of the hemisphere rely on.
        hemisphereSelection.getSelectionModel().select(selectedHemisphere);
        hemisphereSelection.setOnAction(e -> updateSupport.stateUpdated());

        HBox hBox = new HBox();
        hBox.getChildren().add(angleEditorView.getNode());
        hBox.getChildren().add(hemisphereSelection);
        node = hBox;
    }

    public Node getNode() {
        return node;
    }

    public ComboBox<Hemisphere> getHemisphereSelection() {
        return hemisphereSelection;
    }

    public AngleEditorView getAngleEditorView() {
        return angleEditorView;
    }
}
