/*
 * Wraps one zoom toggle button with an icon in a centred box, with its pressed state tied both
 * ways to the given property. An internal enabled property drives the button's disable state;
 * setEnabled sets it on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class SurveyInspectorZoomToggleView {

    private static final Image ZOOM_ICON = IconManager.getIconAsJfxImage("zoom-icon-18x18.png");

    private final HBox content;
    private final BooleanProperty componentEnabled;

    public SurveyInspectorZoomToggleView(BooleanProperty zoomTogglePressedProperty) {
        
        final ToggleGroup group = new ToggleGroup();

        componentEnabled = new SimpleBooleanProperty();
        
        ImageView zoomIconView = new ImageView(ZOOM_ICON);
        final ToggleButton zoomButton = new ToggleButton(null, zoomIconView);
        zoomButton.getStyleClass().add("toolbar-button");
        
        // Keeps the button's disable state the inverse of componentEnabled after every change.
        componentEnabled.addListener((observable, oldValue, newValue) -> {
            zoomButton.setDisable(!newValue);
        });
        // A new SimpleBooleanProperty is false, so the button starts disabled until
        // setEnabled(true).
        zoomButton.setDisable(!componentEnabled.get());
        
        zoomButton.setFont(new Font(13));
        zoomButton.setToggleGroup(group);
        zoomButton.setCursor(Cursor.DEFAULT);
        // Bidirectional binding first copies the property's current value into the button, then
        // keeps the two in sync both ways.
        zoomButton.selectedProperty().bindBidirectional(zoomTogglePressedProperty);

        content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.getChildren().add(zoomButton);
    }

    public HBox getComponent() {
        return content;
    }

    public void setEnabled(boolean enabled) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            componentEnabled.set(enabled);
        });
    }
}
