package com.sellenia.survey.application.ui.regulatoryDomain;

/**
 * Regulatory domain combo box without a model of its own: its owner reads the selected domain
 * from the view and stores it.
 */
public class SimpleRegulatoryDomainSelectionView extends RegulatoryDomainSelectionView {

    @Override
    protected void updateModelSelectionFromView() {
        // No model to update; the owner reads getSelectedRegulatoryDomain().
    }
}
