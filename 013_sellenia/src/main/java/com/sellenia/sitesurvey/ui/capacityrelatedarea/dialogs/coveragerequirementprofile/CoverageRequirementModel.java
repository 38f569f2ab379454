/*
 * Holds the state shared by the coverage requirement dialog: the requirements to choose from, the
 * selected requirement as an observable property, the optional capacity area and the two services
 * the controller uses. Every field is final and set in the constructor, so afterwards only the
 * selected requirement property and the contents of the passed list can change.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public class CoverageRequirementModel {

    private final ObservableList<Requirement> requirementList;
    /**
     * Starts as null and is then set to the default requirement in the constructor, so it holds
     * null only if null was passed in.
     */
    private final ObjectProperty<Requirement> currentRequirement = new SimpleObjectProperty<>(null);
    private final Optional<UserDefinedArea> currentCapacityArea;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final RequirementsService requirementsService;

    public CoverageRequirementModel(CapacityRelatedAreaService capacityRelatedAreaService, RequirementsService requirementsService,
                                    Optional<UserDefinedArea> currentCapacityArea, Requirement defaultRequirement, ObservableList<Requirement> list) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.requirementsService = requirementsService;
        this.currentCapacityArea = currentCapacityArea;
        this.currentRequirement.setValue(defaultRequirement);
        // The caller's list is kept by reference, so changes made to it elsewhere show up here,
        // and changes made here show up there.
        this.requirementList = list;
    }

    public ObservableList<Requirement> getRequirementList() {
        return requirementList;
    }

    public ObjectProperty<Requirement> getCurrentRequirement() {
        return currentRequirement;
    }

    public CapacityRelatedAreaService getCapacityRelatedAreaService() {
        return capacityRelatedAreaService;
    }

    public RequirementsService getRequirementsService() {
        return requirementsService;
    }

    public Optional<UserDefinedArea> getCurrentCapacityArea() {
        return currentCapacityArea;
    }

}
