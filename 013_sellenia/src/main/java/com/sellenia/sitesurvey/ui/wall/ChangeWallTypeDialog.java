/*
 * Builds a popup pane that holds one combo box of wall types, with each type wrapped in a
 * WallTypeAdapter that carries the length unit setting. The combo box, its selection and its
 * option list all come from one SelectableComboBoxBase, so setWallTypeOptions, setSelectedWallType
 * and the change listeners act on that shared model. Callers fill the options at construction,
 * preselect with setSelectedWallType, read the choice with getSelectedWallType, and hear about
 * changes through listeners added with addSelectedWallTypeChangedListener.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.walls.MultipleTypesWallType;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.util.Callback;

public class ChangeWallTypeDialog {

    private static final int DIALOG_PADDING_WIDTH = 10;
    private static final double COMBOBOX_WIDTH = 234.0;
    /**
     * 234 + 2 × 10 = 254, the combo box width plus padding on the left and right.
     */
    private static final double DIALOG_WIDTH = COMBOBOX_WIDTH + 2 * DIALOG_PADDING_WIDTH;
    private static final Insets DIALOG_PADDING = new Insets(10.0);

    private final LengthUnitSetting lengthUnitSelection;

    private final SelectableComboBoxBase<WallTypeAdapter> wallTypeComboBoxModel;
    private final BaseObjectSelection<WallTypeAdapter> wallTypeComboBoxSelection;
    private final ComboBox<WallTypeAdapter> wallTypeComboBox;
    private final BorderPane dialogPane;

    public ChangeWallTypeDialog(LengthUnitSetting lengthUnitSelection, List<WallType> wallTypes) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.wallTypeComboBoxModel = new SelectableComboBoxBase<>();
        this.wallTypeComboBoxSelection = wallTypeComboBoxModel.getSelection();
        this.wallTypeComboBox = wallTypeComboBoxModel.getComboBox();
        setupComboBox(wallTypeComboBox);
        setWallTypeOptions(wallTypes);

        dialogPane = new BorderPane();
        // The preferred height of 33 and the width of 254 are what callers read to size the popup.
        dialogPane.setPrefSize(DIALOG_WIDTH, 33.0);
        dialogPane.setPadding(DIALOG_PADDING);
        dialogPane.getStyleClass().add("popup-background");
        dialogPane.setCenter(wallTypeComboBox);
    }

    public BorderPane getDialogPane() {
        return dialogPane;
    }

    /**
     * Returns the unknown-type singleton, rather than null, when no adapter is selected.
     */
    public WallType getSelectedWallType() {
        WallTypeAdapter wallTypeAdapter = wallTypeComboBoxModel.getSelectedItem();
        if (wallTypeAdapter == null) {
            return UnknownWallType.getInstance();
        }
        return wallTypeAdapter.getWallType();
    }

    /**
     * Wraps each type in a new adapter and replaces the option list of the selection model.
     */
    public void setWallTypeOptions(List<WallType> wallTypes) {
        List<WallTypeAdapter> wallTypeAdapters = new ArrayList<>();
        for (WallType wallType : wallTypes) {
            wallTypeAdapters.add(new WallTypeAdapter(wallType, lengthUnitSelection));
        }
        wallTypeComboBoxSelection.setOptions(wallTypeAdapters);
    }

    /**
     * Matches by display name, not by identity, so a segment's type selects the option with the
     * same name even when it is a different instance. If no option matches, the current selection
     * is left unchanged. Null instead sets the combo box value directly to a multiple-types
     * adapter that is not in the option list.
     */
    public void setSelectedWallType(WallType selectedWallType) {
        if (selectedWallType != null) {
            String selectedWallName = selectedWallType.getDisplayName();
            for (WallTypeAdapter wallTypeAdapter : wallTypeComboBoxSelection.getOptions()) {
                if (selectedWallName.equals(wallTypeAdapter.getWallType().getDisplayName())) {
                    wallTypeComboBoxModel.setSelectedItem(wallTypeAdapter);
                    return;
                }
            }
        } else {
            wallTypeComboBox.setValue(new WallTypeAdapter(MultipleTypesWallType.getInstance(), lengthUnitSelection));
        }
    }

    /**
     * Listeners go on the combo-box model, so they run on that model's update notifications.
     */
    public void addSelectedWallTypeChangedListener(UpdateListener listener) {
        wallTypeComboBoxModel.addUpdateListener(listener);
    }

    public void removeSelectedWallTypeChangedListener(UpdateListener listener) {
        wallTypeComboBoxModel.removeUpdateListener(listener);
    }

    private void setupComboBox(ComboBox<WallTypeAdapter> comboBox) {
        comboBox.setMaxWidth(COMBOBOX_WIDTH);
        comboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        Callback<ListView<WallTypeAdapter>, ListCell<WallTypeAdapter>> cellFactory = WallTypeAdapterListCell.getCellFactory();
        // The same factory renders the button cell, called with a null list view, and the list
        // cells, so the chosen item looks like the list entries.
        comboBox.setButtonCell(cellFactory.call(null));
        comboBox.setCellFactory(cellFactory);
    }
}
