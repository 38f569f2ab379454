/*
 * Wraps the association mode combo box as a labelled visualization option. The constructor creates
 * the model, takes the combo box it supplies, configures it, then passes it with its localized
 * label to the inherited optionWithLabel; callers reach the selection through either getter.
 */
package com.sellenia.sitesurvey.heatmap.options.servicearea;

import com.sellenia.locale.Messages;
import com.sellenia.survey.application.ui.analysis.options.VisualizationOption;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.ComboBox;

public class AssociationModeOption extends VisualizationOption {
    private final ComboBox<AssociationMode> associationModeComboBox;
    private final AssociationModeModel associationModeModel;

    public AssociationModeOption() {
        associationModeModel = new AssociationModeModel();

        associationModeComboBox = associationModeModel.getComboBox();
        // Must follow the assignment above, since setupComboBox works on the combo box field.
        setupComboBox();

        optionWithLabel(associationModeComboBox, Messages.getString("AssociationView.Label"));
    }

    private void setupComboBox() {
        associationModeComboBox.setPrefWidth(325);
        associationModeComboBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("AssociationView.ComboboxHtmlTooltip"), Optional.empty()));

        associationModeComboBox.setButtonCell(new AssociationModeListCell(this));
        // Each popup row gets its own new cell, separate from the button cell, so both the list
        // and the closed box show display names.
        associationModeComboBox.setCellFactory(view -> {
            return new AssociationModeListCell(this);
        });
    }

    public AssociationModeModel getAssociationModeModel() {
        return associationModeModel;
    }

    public ComboBox<AssociationMode> getAssociationModeComboBox() {
        return associationModeComboBox;
    }
}
