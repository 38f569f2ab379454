/*
 * Controller for an FXML sub component whose button opens a two-item context menu, Timeline and a
 * disabled Density item. FXMLLoader injects the fields and calls initialize, so onPress depends on
 * initialize having created the menu.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.sitesurvey.brand.IconManager;

import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class SInspectorFullScreenSubComponentController {

    @FXML
    private HBox hBox;

    @FXML
    private Button showMenuButton;

    private ContextMenu contextMenu;

    @FXML
    public void onPress(MouseEvent event) {
        // Opens the menu on the button's left side, shifted 5 px left and 5 px down.
        contextMenu.show(showMenuButton, Side.LEFT, -5, 5);
    }

    @FXML
    public void initialize() {
        System.out.println("Initializing sub components from FXML");
        showMenuButton.setGraphic(new ImageView(IconManager.getIconAsJfxImage("more.png")));
        contextMenu = new ContextMenu();
        MenuItem densityMenuItem = new MenuItem("Density");
        densityMenuItem.setDisable(true);
        MenuItem timeLineMenuItem = new MenuItem("Timeline");
        contextMenu.getItems().addAll(densityMenuItem, timeLineMenuItem);
    }

}
