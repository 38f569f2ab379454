/*
 * Forwards every requirement repository event, single or batch, addition, update or removal, to
 * the toolbar controller, which rebuilds its requirement combobox from the full requirement list.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class CapacityRelatedAreaRequirementListener implements RepositoryListener<Requirement> {
    
    /**
     * The controller that creates this listener and registers it with the requirement repository
     * in its own constructor.
     */
    final CapacityRelatedAreaToolBarController controller;
    
    CapacityRelatedAreaRequirementListener(CapacityRelatedAreaToolBarController controller) {
        this.controller = controller;
    }

    /**
     * Each callback ignores its arguments, because updateRequirementComboboxItems rereads all
     * requirements from the service; a batch event causes one rebuild, not one per element.
     */
    @Override
    public void elementsUpdated(List<Requirement> elements, String propertyName) {
        controller.updateRequirementComboboxItems();
    }

    @Override
    public void elementsRemoved(List<Requirement> removed) {
        controller.updateRequirementComboboxItems();
    }

    @Override
    public void elementsAdded(List<Requirement> added) {
        controller.updateRequirementComboboxItems();
    }

    @Override
    public void elementUpdated(Requirement element, String propertyName) {
        controller.updateRequirementComboboxItems();
    }

    @Override
    public void elementRemoved(Requirement removed) {
        controller.updateRequirementComboboxItems();
    }

    @Override
    public void elementAdded(Requirement added) {
        controller.updateRequirementComboboxItems();
    }

}
