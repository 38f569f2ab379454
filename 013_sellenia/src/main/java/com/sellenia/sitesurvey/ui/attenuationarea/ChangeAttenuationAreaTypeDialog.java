/*
 * Builds the popup content for changing an attenuation area's type: one styled combo box inside a
 * padded border pane. The options are wrapped as adapters in the current length unit and stored in
 * the combo model's selection. Selecting a type matches it by display name, a null selection shows
 * a multiple-types placeholder, and no selection reads back as the unknown type. Listeners added
 * here hear the combo model's updates.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.MultipleTypesAttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.UnknownAttenuationAreaType;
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

public class ChangeAttenuationAreaTypeDialog {

    private static final int DIALOG_PADDING_WIDTH = 10;
    private static final double COMBOBOX_WIDTH = 300;
    /**
     * 300 + 2 × 10 = 320, the combo width plus the padding on each side, so the combo box fits the
     * padded pane exactly.
     */
    private static final double DIALOG_WIDTH = COMBOBOX_WIDTH + (2 * DIALOG_PADDING_WIDTH);
    /**
     * Equal padding of 10 on all four sides; this matches the 2 × 10 in DIALOG_WIDTH.
     */
    private static final Insets DIALOG_PADDING = new Insets(DIALOG_PADDING_WIDTH);

    private final LengthUnitSetting lengthUnitSelection;
    private final SelectableComboBoxBase<AttenuationAreaTypeAdapter> attenuationAreaTypeComboBoxModel;
    private final BaseObjectSelection<AttenuationAreaTypeAdapter> attenuationAreaTypeComboBoxSelection;
    private final ComboBox<AttenuationAreaTypeAdapter> attenuationAreaTypeComboBox;
    private final BorderPane dialogPane;

    public ChangeAttenuationAreaTypeDialog(
            LengthUnitSetting lengthUnitSelection,
            List<AttenuationAreaType> attenuationAreaTypes) {

        this.lengthUnitSelection = lengthUnitSelection;
        // The selection and the combo box both come from this one model, so options set through
        // the selection and items read through the model refer to the same control.
        attenuationAreaTypeComboBoxModel = new SelectableComboBoxBase<>();
        attenuationAreaTypeComboBoxSelection = attenuationAreaTypeComboBoxModel.getSelection();
        attenuationAreaTypeComboBox = attenuationAreaTypeComboBoxModel.getComboBox();
        setupComboBox(attenuationAreaTypeComboBox);
        setAttenuationAreaTypeOptions(attenuationAreaTypes);

        dialogPane = new BorderPane();
        // The fixed 33 height and the derived width are the preferred size the action reads to
        // size the popup.
        dialogPane.setPrefSize(DIALOG_WIDTH, 33.0);
        dialogPane.setPadding(DIALOG_PADDING);
        dialogPane.getStyleClass().add("popup-background");
        dialogPane.setCenter(attenuationAreaTypeComboBox);
    }

    public BorderPane getDialogPane() {
        return dialogPane;
    }

    /**
     * Callers never get null: an empty selection maps to the unknown type singleton.
     */
    public AttenuationAreaType getSelectedAttenuationAreaType() {
        AttenuationAreaTypeAdapter adapter =  attenuationAreaTypeComboBoxModel.getSelectedItem();
        if (adapter == null) {
            return UnknownAttenuationAreaType.getInstance();
        }
        return adapter.getAttenuationAreaType();
    }

    /**
     * A fresh adapter is made for each type, all sharing this dialog's unit setting, and the
     * option list is replaced as a whole.
     */
    public void setAttenuationAreaTypeOptions(List<AttenuationAreaType> attenuationAreaTypeOptions) {
        List<AttenuationAreaTypeAdapter> adapterList = new ArrayList<>();

        for (AttenuationAreaType type : attenuationAreaTypeOptions) {
            adapterList.add(new AttenuationAreaTypeAdapter(type, lengthUnitSelection));
        }

        attenuationAreaTypeComboBoxSelection.setOptions(adapterList);
    }

    /**
     * Types are matched by display name, not by equals, so a different object with the same name
     * is found. The first match wins, and when nothing matches the current selection is left as it
     * was.
     */
    public void setSelectedAttenuationAreaType(AttenuationAreaType attenuationAreaTypeSelection) {
        if (attenuationAreaTypeSelection != null) {
            String name = attenuationAreaTypeSelection.getDisplayName();
            for (AttenuationAreaTypeAdapter adapter : attenuationAreaTypeComboBoxSelection.getOptions()) {
                if (name.equals(adapter.getAttenuationAreaType().getDisplayName())) {
                    attenuationAreaTypeComboBoxModel.setSelectedItem(adapter);
                    break;
                }
            }
        } else {
            // The placeholder adapter is not among the options; it is put straight into the combo
            // box value and does not go through the model's setSelectedItem.
            attenuationAreaTypeComboBox.setValue(
                    new AttenuationAreaTypeAdapter(MultipleTypesAttenuationAreaType.getInstance(),
                            lengthUnitSelection));
        }
    }

    public void addTypeSelectionUpdateListener(UpdateListener updateListener) {
        attenuationAreaTypeComboBoxModel.addUpdateListener(updateListener);
    }

    public void removeTypeSelectionUpdateListener(UpdateListener updateListener) {
        attenuationAreaTypeComboBoxModel.removeUpdateListener(updateListener);
    }

    private void setupComboBox(ComboBox<AttenuationAreaTypeAdapter> comboBox) {
        comboBox.setMaxWidth(COMBOBOX_WIDTH);
        comboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");

        final Callback<ListView<AttenuationAreaTypeAdapter>, ListCell<AttenuationAreaTypeAdapter>> cellFactory
                = AttenuationAreaTypeAdapterListCell.getCellFactory();

        // Passing null is fine because the factory's call method ignores its argument; this way
        // the button cell draws the same swatch and text as the list rows.
        comboBox.setButtonCell(cellFactory.call(null));
        comboBox.setCellFactory(cellFactory);
    }
}
