/*
 * Hosts one settings pane at a time in a VBox that stays hidden until populatePanel shows it. Each
 * time a pane is swapped in or hidden, the size link to the previous Region is released through
 * LayoutUtil.unbindPaneSize, and currentSettingsPane tracks which Region holds that link.
 */
package com.sellenia.ui;

import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class SettingsPanel {

    private final VBox container = new VBox();

    private Region currentSettingsPane;


    public SettingsPanel() {
        container.getStyleClass().add("color-component");
        container.setVisible(false);
    }

    public void populatePanel(Node pane) {
        unbindPreviousSettingsPane();

        // A Node that is not a Region is still shown but gets no size link, and
        // currentSettingsPane stays null, so a later unbind does nothing.
        if(pane instanceof Region) {
            Region settingsPane = (Region) pane;
            this.currentSettingsPane = settingsPane;

            // The new pane is unbound first so that any earlier link it holds is dropped before it
            // is tied to this container.
            LayoutUtil.unbindPaneSize(settingsPane);
            LayoutUtil.followPaneSize(container, settingsPane);
        }

        container.getChildren().clear();
        container.getChildren().add(pane);

        container.setVisible(true);
    }

    public void hide() {
        unbindPreviousSettingsPane();
        container.getChildren().clear();
        container.setVisible(false);
    }

    private void unbindPreviousSettingsPane() {
        if (null != currentSettingsPane) {
            LayoutUtil.unbindPaneSize(currentSettingsPane);
            currentSettingsPane = null;
        }
    }

    public Pane getNode() {
        return container;
    }
}
