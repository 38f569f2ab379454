/*
 * Holds the check boxes that the FXML loader injects for the 20 MHz view: twenty-five per-channel
 * boxes and four unii boxes. The class adds no methods, so all handling lives in
 * FiveGHzChannelsController.
 */
package com.sellenia.sitesurvey.ui.planning;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class FiveGHzChannels20MHzController extends FiveGHzChannelsController {
    
    /**
     * Each field name must equal an fx:id in the loaded FXML; a field with no match stays null
     * after loading.
     */
    @FXML
    private CheckBox channel36;
    @FXML
    private CheckBox channel40;
    @FXML
    private CheckBox channel44;
    @FXML
    private CheckBox channel48;
    @FXML
    private CheckBox channel52;
    @FXML
    private CheckBox channel56;
    @FXML
    private CheckBox channel60;
    @FXML
    private CheckBox channel64;
    @FXML
    private CheckBox channel100;
    @FXML
    private CheckBox channel104;
    @FXML
    private CheckBox channel108;
    @FXML
    private CheckBox channel112;
    @FXML
    private CheckBox channel116;
    @FXML
    private CheckBox channel120;
    @FXML
    private CheckBox channel124;
    @FXML
    private CheckBox channel128;
    @FXML
    private CheckBox channel132;
    @FXML
    private CheckBox channel136;
    @FXML
    private CheckBox channel140;
    @FXML
    private CheckBox channel144;
    @FXML
    private CheckBox channel149;
    @FXML
    private CheckBox channel153;
    @FXML
    private CheckBox channel157;
    @FXML
    private CheckBox channel161;
    @FXML
    private CheckBox channel165;
    @FXML
    private CheckBox unii1;
    @FXML
    private CheckBox unii2;
    @FXML
    private CheckBox unii2e;
    @FXML
    private CheckBox unii3;
}
