/*
 * Check boxes injected from FXML for the 160 MHz view; all behavior comes from
 * FiveGHzChannelsController.
 */
package com.sellenia.sitesurvey.ui.planning;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class FiveGHzChannels160MHzController extends FiveGHzChannelsController {
    
    @FXML
    private CheckBox unii1_2;
    @FXML
    private CheckBox unii2e;
}
