/*
 * Declares what a radio configuration controller exposes: a JavaFX node to display, a boolean flag
 * with a setter and a getter, an edit-tool options node, a searchable combo box of access point
 * types and the selected type as a string.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;

import javafx.scene.Node;

public interface IAccessPointRadioConfigurationController {

    Node getNode();

    void setIsBluetoothToolOn(boolean on);

    boolean isBluetoothToolOn();

    Node getEditToolOptionsNode();

    SearchableComboBox<AccessPointType> getEditToolComboBox();

    String getSelectedAPType();

}
