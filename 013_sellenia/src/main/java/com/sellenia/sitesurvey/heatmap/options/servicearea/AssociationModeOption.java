/*
 * Visualization option that shows an association-mode combo box under a localized label. The combo
 * box belongs to a model this option creates. It is sized, given an HTML tooltip, and rendered
 * with cells that show each mode's display name in both the button and the dropdown.
 */
package com.sellenia.sitesurvey.heatmap.options.servicearea;

import com.sellenia.locale.Messages;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;

public class AssociationModeOption extends VisualizationOption {
    private final ComboBox<AssociationMode> associationModeComboBox;
    private final AssociationModeModel associationModeModel = new AssociationModeModel();

    public AssociationModeOption() {
        // The combo box has to be taken from the model before setupComboBox runs, because that
        // method configures this same instance.
        this.associationModeComboBox = associationModeModel.getComboBox();
        setupComboBox();
        optionWithLabel(associationModeComboBox, Messages.getString("AssociationView.Label"));
    }

    private void setupComboBox() {
        associationModeComboBox.setPrefWidth(315);
        associationModeComboBox.setTooltip(
            ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AssociationView.ComboboxHtmlTooltip"), Optional.empty()));
        associationModeComboBox.setButtonCell(new AssociationModeListCell());
        // The button cell and the cell factory are set together so the closed box and the dropdown
        // both show the display name instead of toString.
        associationModeComboBox.setCellFactory(view -> new AssociationModeListCell());
    }

    public AssociationModeModel getAssociationModeModel() {
        return associationModeModel;
    }

    public ComboBox<AssociationMode> getAssociationModeComboBox() {
        return associationModeComboBox;
    }

    class AssociationModeListCell extends ListCell<AssociationMode> {

        @Override
        public void updateItem(AssociationMode item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so clearing the text for a null item, such as an empty row, stops
            // a reused cell from showing an old name.
            if (item != null) {
                setText(item.getDisplayName());
            } else {
                setText(null);
            }
        }
    }
}
