/*
 * Shows a popover, anchored on a given node, in which the site name, latitude and longitude of one
 * BuildingData can be edited. show builds a fresh grid of three label and field rows on every
 * call, fills the fields from the building's current values and then opens the popup. Each field
 * writes back to the BuildingData only when it loses focus, so typing alone changes nothing, and
 * empty input is stored as null. Coordinates are kept in BuildingData as strings, parsed to
 * doubles here and written back with Double.toString.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.ui.util.DoubleTextField;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.PopOver;

public class BuildingCoordinateView {

    /**
     * Number of decimal places passed to both coordinate fields.
     */
    private static final int COORDINATE_MAX_NUMBER_OF_DECIMALS = 6;

    /**
     * Latitude bounds in degrees, given to the latitude field.
     */
    private static final double LATITUDE_MIN = -90;
    private static final double LATITUDE_MAX = 90;
    /**
     * Longitude bounds in degrees, given to the longitude field.
     */
    private static final double LONGITUDE_MIN = -180;
    private static final double LONGITUDE_MAX = 180;

    private static final double PREF_TEXTFIELD_WIDTH = 195;

    private final PopOver popup;
    private final Node popupAnchorNode;
    private final BuildingData buildingData;

    public BuildingCoordinateView(Node popupAnchorNode, BuildingData buildingData) {
        this.popupAnchorNode = popupAnchorNode;
        this.buildingData = buildingData;
        // The PopOver is made once and reused; each call to show only replaces its content node.
        popup = UIUtil.createNonDraggablePopOver();
    }

    /**
     * Rebuilds the content from scratch on each call, so the fields always start from the values
     * buildingData holds at that moment.
     */
    public void show() {
        GridPane gridPane = new GridPane();
        popup.setContentNode(gridPane);
        gridPane.setPadding(new Insets(10));
        gridPane.setVgap(5);
        gridPane.setHgap(5);

        Label siteNameLabel = new Label(Messages.getString("BuildingCoordinateView.SiteName"));
        Label latitudeLabel = new Label(Messages.getString("GpsPointEditorView.LatitudeLabel"));
        Label longitudeLabel = new Label(Messages.getString("GpsPointEditorView.LongitudeLabel"));

        TextField siteNameTextField = new TextField();
        siteNameTextField.setPrefWidth(PREF_TEXTFIELD_WIDTH);
        siteNameTextField.setAlignment(Pos.CENTER_RIGHT);
        siteNameTextField.setText(buildingData.getSiteName() == null ? "" : buildingData.getSiteName());
        // Commits when focus is lost (newValue false); an empty text clears the site name to null
        // rather than storing an empty string.
        siteNameTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                String text = siteNameTextField.getText();
                if (!text.isEmpty()) {
                    buildingData.setSiteName(text);
                } else {
                    buildingData.setSiteName(null);
                }
            }
        });

        // A null coordinate becomes NaN so the field starts without a value; a stored string that
        // is not a number makes Double.parseDouble throw NumberFormatException here.
        double latitude = buildingData.getLatitude() == null ? Double.NaN : Double.parseDouble(buildingData.getLatitude());
        double longitude = buildingData.getLongitude() == null ? Double.NaN : Double.parseDouble(buildingData.getLongitude());

        DoubleTextField latitudeDoubleTextField = new DoubleTextField(latitude, LATITUDE_MIN, LATITUDE_MAX, COORDINATE_MAX_NUMBER_OF_DECIMALS, true);
        latitudeDoubleTextField.setPrefWidth(PREF_TEXTFIELD_WIDTH);
        latitudeDoubleTextField.setPromptText(Messages.getString("BuildingCoordinateView.LatitudeAddInstruction"));
        latitudeDoubleTextField.setAlignment(Pos.CENTER_RIGHT);

        DoubleTextField longitudeDoubleTextField = new DoubleTextField(longitude, LONGITUDE_MIN, LONGITUDE_MAX, COORDINATE_MAX_NUMBER_OF_DECIMALS, true);
        longitudeDoubleTextField.setPrefWidth(PREF_TEXTFIELD_WIDTH);
        longitudeDoubleTextField.setPromptText(Messages.getString("BuildingCoordinateView.LongitudeAddInstruction"));
        longitudeDoubleTextField.setAlignment(Pos.CENTER_RIGHT);

        // On focus loss a NaN value clears the latitude to null; otherwise a value such as 48.5 is
        // stored as the string "48.5".
        latitudeDoubleTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                double value = latitudeDoubleTextField.getValue();
                if (!Double.isNaN(value)) {
                    buildingData.setLatitude(Double.toString(value));
                } else {
                    buildingData.setLatitude(null);
                }
            }
        });

        // Same commit rule as for latitude, applied to the longitude.
        longitudeDoubleTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                double value = longitudeDoubleTextField.getValue();
                if (!Double.isNaN(value)) {
                    buildingData.setLongitude(Double.toString(value));
                } else {
                    buildingData.setLongitude(null);
                }
            }
        });


        // Column 0 holds the labels and column 1 the fields, one row per value.
        gridPane.addRow(0, siteNameLabel, siteNameTextField);
        gridPane.addRow(1, latitudeLabel, latitudeDoubleTextField);
        gridPane.addRow(2, longitudeLabel, longitudeDoubleTextField);

        popup.show(popupAnchorNode);
    }

    public PopOver getPopup() {
        return popup;
    }
}
