/*
 * Check boxes injected from FXML for the 80 MHz view: three channel-range boxes and four unii
 * boxes, with no methods of its own.
 */
package com.sellenia.sitesurvey.ui.planning;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class FiveGHzChannels80MHzController extends FiveGHzChannelsController {
    
    @FXML
    private CheckBox channel100_112;
    @FXML
    private CheckBox channel116_128;
    @FXML
    private CheckBox channel132_144;
    @FXML
    private CheckBox unii1;
    @FXML
    private CheckBox unii2;
    @FXML
    private CheckBox unii2e;
    @FXML
    private CheckBox unii3;
}
