package com.sellenia.sitesurvey.heatmap.options.servicearea;

import javafx.scene.control.ListCell;

class AssociationModeListCell extends ListCell<AssociationMode> {

    AssociationModeListCell(AssociationModeOption associationModeOption) {
    }

    @Override
    public void updateItem(AssociationMode associationMode, boolean empty) {
        super.updateItem(associationMode, empty);

        // Text comes from the display name; a null item clears the text.
        if (associationMode != null) {
            setText(associationMode.getDisplayName());
        } else {
            setText(null);
        }
    }
}
