package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.model.requirements.NoiseType;

import javafx.scene.control.ListCell;

class SiteSurveyDomainNoiseType$NoiseTypeListCell extends ListCell<NoiseType> {

    final SiteSurveyDomainNoiseType noiseType;

    SiteSurveyDomainNoiseType$NoiseTypeListCell(SiteSurveyDomainNoiseType type) {
        noiseType = type;
        // Redraws the current item whenever the resolved type changes, so the AUTOMATIC label
        // stays current without reselecting.
        noiseType.currentFetchedNoiseType.addListener(((observable, oldValue, newValue) -> {
            updateItem(getItem(), false);
        }));
    }

    @Override
    public void updateItem(NoiseType item, boolean empty) {
        super.updateItem(item, empty);

        if (item != null) {
            // Only AUTOMATIC gets the resolved type appended. Other types show their plain display
            // name.
            if (NoiseType.AUTOMATIC.equals(item)) {
                setText(noiseType.automaticNoiseTypeOptionStatusString());
            } else {
                setText(item.getDisplayName());
            }
        }
    }
}
