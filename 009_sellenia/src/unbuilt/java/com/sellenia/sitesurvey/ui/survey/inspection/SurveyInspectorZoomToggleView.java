/*
 * Creates zoom toggle buttons that mirror one shared zoom property through bidirectional bindings,
 * so every copy shows and changes the same state. All copies watch a common componentEnabled flag
 * that drives their disabled state. setEnabled posts its change to the FX thread, so listeners
 * that disable buttons run there.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Cursor;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;

public class SurveyInspectorZoomToggleView {

    private final BooleanProperty componentEnabled;

    private final BooleanProperty zoomEnabledProperty;

    public SurveyInspectorZoomToggleView(BooleanProperty zoomEnabledProperty) {
        ToggleGroup toggleGroup = new ToggleGroup();
        this.zoomEnabledProperty = zoomEnabledProperty;
        this.componentEnabled = new SimpleBooleanProperty();
    }


    public ToggleButton createButtonCopy() {

        ImageView icon = ThemeIcon.MISC_SPECTRUM_ZOOM.getImageView(20);
        ToggleButton zoomToggleButton = new ToggleButton(null, icon);
        zoomToggleButton.getStyleClass().add("button-toolbar");
        // Each copy adds its own listener, so every button created stays in step with later enable
        // changes.
        componentEnabled.addListener((observable, oldValue, newValue) -> {
            zoomToggleButton.setDisable(!newValue);
        });
        // Applies the current flag immediately, since the listener only reacts to later changes.
        zoomToggleButton.setDisable(!componentEnabled.get());
        zoomToggleButton.setFont(new Font(13));
        zoomToggleButton.setCursor(Cursor.DEFAULT);
        zoomToggleButton.selectedProperty().bindBidirectional(zoomEnabledProperty);
        return zoomToggleButton;
    }


    public void setEnabled(boolean enabled) {
        // Deferred to the FX thread because the listeners it triggers change button state.
        JavaFXUtil.runLaterInJfxThread(() -> componentEnabled.set(enabled));

    }

}
