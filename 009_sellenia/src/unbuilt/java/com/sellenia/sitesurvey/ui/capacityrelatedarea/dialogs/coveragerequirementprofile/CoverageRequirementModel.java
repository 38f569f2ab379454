/*
 * Holds everything the coverage requirement dialog works on: the list of requirements, the
 * selected requirement as an observable property, the optional current area and two services. The
 * list is kept by reference as passed in, and the selected requirement starts as the constructor
 * argument.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

public class CoverageRequirementModel {

  private final ObservableList<Requirement> requirementList;
  /**
   * A property rather than a plain field, so controllers can bind to or listen for a change of the
   * selected requirement. The constructor replaces the initial null.
   */
  private final ObjectProperty<Requirement> currentRequirement = new SimpleObjectProperty<>(null);
  /**
   * May be empty, in which case no area is attached.
   */
  private final Optional<UserDefinedArea> currentCapacityArea;
  private final CapacityRelatedAreaService capacityRelatedAreaService;
  private final RequirementsService requirementsService;


  public CoverageRequirementModel(CapacityRelatedAreaService capacityRelatedAreaService, RequirementsService requirementsService, Optional<UserDefinedArea> currentCapacityAreaProperty, Requirement requirement, ObservableList<Requirement> requirementList) {
    this.capacityRelatedAreaService = capacityRelatedAreaService;
    this.requirementsService = requirementsService;
    this.currentCapacityArea = currentCapacityAreaProperty;
    this.currentRequirement.setValue(requirement);
    this.requirementList = requirementList;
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
