/*
 * Check boxes injected from FXML for the 40 MHz view: twelve paired-channel boxes and four unii
 * boxes, with behavior inherited from FiveGHzChannelsController.
 */
package com.sellenia.sitesurvey.ui.planning;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class FiveGHzChannels40MHzController extends FiveGHzChannelsController {
    
    
    /**
     * As in the other views, each field is matched to an fx:id by name.
     */
    @FXML
    private CheckBox channel36_40;
    @FXML
    private CheckBox channel44_48;
    @FXML
    private CheckBox channel52_56;
    @FXML
    private CheckBox channel60_64;
    @FXML
    private CheckBox channel100_104;
    @FXML
    private CheckBox channel108_112;
    @FXML
    private CheckBox channel116_120;
    @FXML
    private CheckBox channel124_128;
    @FXML
    private CheckBox channel132_136;
    @FXML
    private CheckBox channel140_144;
    @FXML
    private CheckBox channel149_153;
    @FXML
    private CheckBox channel157_161;
    @FXML
    private CheckBox unii1;
    @FXML
    private CheckBox unii2;
    @FXML
    private CheckBox unii2e;
    @FXML
    private CheckBox unii3;
}
