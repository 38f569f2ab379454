/*
 * Builds the main window layout in code rather than from FXML. A root pane holds the menu bar on
 * top and a center panel. The center panel stacks a fixed-height top strip above an anchor pane
 * for the main content.
 */
package com.sellenia.sitesurvey.ui.jfx;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class SiteSurveyMainPane implements Initializable {

    private final BorderPane rootPane = new BorderPane();
    private BorderPane topPane;
    private AnchorPane mainPane;

    public SiteSurveyMainPane() {
        BorderPane centerPanel = new BorderPane();
        // Widths are bound to the root pane so the panels resize along with it.
        centerPanel.prefWidthProperty().bind(rootPane.widthProperty());
        rootPane.setCenter(centerPanel);
        this.topPane = new BorderPane();
        // The top strip has a preferred height of 40 and a width that tracks the root.
        topPane.setPrefHeight(40);
        topPane.prefWidthProperty().bind(rootPane.widthProperty());


        mainPane = new AnchorPane();
        centerPanel.setTop(topPane);
        centerPanel.setCenter(mainPane);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Do nothing
    }

    public BorderPane getTopPane() {
        return topPane;
    }

    public AnchorPane getMainPane() {
        return mainPane;
    }

    public Parent getRootNode() {
        return rootPane;
    }

    public void setMenuBar(MenuBar menuBar) {
        // The menu bar is placed on the root itself, above the center panel, not inside topPane.
        rootPane.setTop(menuBar);
    }
}
