/*
 * Adds a given stylesheet and the current theme's stylesheet to each new scene a watched node
 * joins, unless that scene already lists the given stylesheet, so repeated moves don't stack
 * duplicates.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;

class SceneStylesheetListener implements ChangeListener<Scene> {

    final String cssUrl;

    SceneStylesheetListener(String url) {
        this.cssUrl = url;
    }

    @Override
    public void changed(ObservableValue<? extends Scene> observable, Scene oldValue, Scene newValue) {
        if (newValue != null && !newValue.getStylesheets().contains(cssUrl)) {
            newValue.getStylesheets().addAll(cssUrl, JavaFXStyle.getCurrentTheme().getStyleSheet());
        }

    }

}
