package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class DummyAccessPointRadioConfigurationController implements IAccessPointRadioConfigurationController {
    private SearchableComboBox<AccessPointType> comboBox;

    public DummyAccessPointRadioConfigurationController(SearchableComboBox<AccessPointType> comboBox) {
        this.comboBox = comboBox;
    }

    @Override
    public Node getNode() {
        // A new empty Label is created on each call, so two calls never return the same node.
        return new Label();
    }

    @Override
    public void setIsBluetoothToolOn(boolean isBluetoothToolOn) {
        // Do nothing
    }

    @Override
    public boolean isBluetoothToolOn() {
        // Stays false whatever is passed to setIsBluetoothToolOn, because that setter stores
        // nothing.
        return false;
    }

    @Override
    public Node getEditToolOptionsNode() {
        return new BorderPane();
    }

    @Override
    public SearchableComboBox<AccessPointType> getEditToolComboBox() {
        return comboBox;
    }

    @Override
    public String getSelectedAPType() {
        // A fixed string that does not depend on what the combo box has selected.
        return "Dummy";
    }
}
