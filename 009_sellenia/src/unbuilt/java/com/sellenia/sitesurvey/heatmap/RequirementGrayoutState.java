/*
 * Decides whether requirement grayout can be offered for the selected heatmap type and whether it
 * is switched on. isGrayOutEnabled allows it outright when the type has no related criterion or
 * the active requirement is NullRequirement. Otherwise it checks the user-defined areas on the
 * active map, or the active requirement when there are none. With exactly one active frequency
 * band, each must hold a finite limit on that band or on UNKNOWN. With any other count, each must
 * state the criterion once on UNKNOWN or with one shared value across bands. isGrayOutSelected
 * adds the per-type display setting.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequirementGrayoutState {

  private final static Logger logger = LoggerFactory.getLogger(RequirementGrayoutState.class);

  private final RequirementsService requirementsService;
  private final HeatmapTypeSelection heatmapTypeSelection;
  private final QuickFrequencyBandFilterModel quickFrequencyBandSelection;
  private final CurrentDisplaySettings currentDisplaySettings;
  private final ActiveMapSelection activeMapSelection;

  /**
   * Not final: setCapacityRelatedAreaService may replace it, and isGrayOutEnabled uses whichever
   * instance is current on each call.
   */
  private CapacityRelatedAreaService capacityRelatedAreaService;

  public RequirementGrayoutState(RequirementsService requirementsService,
                                 HeatmapTypeSelection heatmapTypeSelection,
                                 QuickFrequencyBandFilterModel quickFrequencyBandSelection,
                                 CurrentDisplaySettings currentDisplaySettings,
                                 CapacityRelatedAreaService capacityRelatedAreaService,
                                 ActiveMapSelection activeMapSelection) {
    this.requirementsService = requirementsService;
    this.heatmapTypeSelection = heatmapTypeSelection;
    this.quickFrequencyBandSelection = quickFrequencyBandSelection;
    this.currentDisplaySettings = currentDisplaySettings;
    this.capacityRelatedAreaService = capacityRelatedAreaService;
    this.activeMapSelection = activeMapSelection;
  }

  public boolean isGrayOutEnabled() {
    HeatmapType heatmapType = heatmapTypeSelection.getSelectedObject();
    String criterionTypeKey = heatmapType.getRelatedCriterionTypeName();
    // With no related criterion there is no limit to check, so grayout counts as enabled.
    if (criterionTypeKey == null) {
      return true;
    }
    if (requirementsService.getActiveRequirement().equals(NullRequirement.INSTANCE)){
      return true;
    }
    // The selected object is cast to Map, and the areas are listed afresh on every call.
    List<UserDefinedArea> capacityAreas = capacityRelatedAreaService.listUserDefinedAreasOnMap((Map)activeMapSelection.getSelectedObject());
    // Each call to getActiveFrequencyBands reads the filter model again. Zero bands and several
    // bands both take the linked-criterion branch.
    if( getActiveFrequencyBands().size() == 1) {
      FrequencyBand frequencyBand = getActiveFrequencyBands().iterator().next();
      return areasHaveLimitOnBand(capacityAreas, criterionTypeKey, frequencyBand);
    } else {
      return areasHaveLinkedCriterion(capacityAreas, criterionTypeKey);
    }
  }

  // checks whether the criterionTypeKey shares the same requirement value across different frequency bands in every capacity area's requirement, or in the active requirement when there are no capacity areas.
  private boolean areasHaveLinkedCriterion(List<UserDefinedArea> capacityAreas, String criterionTypeKey) {
    if (capacityAreas.isEmpty()){
      return criterionAppliesToAll(criterionTypeKey, requirementsService.getActiveRequirement());
    }
    return capacityAreas.stream()
        .map(UserDefinedArea::getRequirement)
        .allMatch(requirement -> criterionAppliesToAll(criterionTypeKey, requirement));
  }

  private boolean criterionAppliesToAll(String criterionTypeKey, Requirement requirement) {
    // Collectors.toMap has no merge function here, so it throws IllegalStateException if two
    // criteria of this type share a frequency band.
    java.util.Map<FrequencyBand, Double> limitPerFrequencyBand = requirement.listCriteria().stream()
        .filter(criterion -> criterionTypeKey.equals(criterion.getType()))
        .collect(Collectors.toMap(
            RequirementCriterion::getFrequencyBand,
            RequirementCriterion::valueAsDouble
        ));
    // A single entry passes only if it is UNKNOWN. One UNKNOWN criterion valued -70 gives true,
    // while one criterion on a specific band gives false.
    if(limitPerFrequencyBand.size() == 1) {
      return limitPerFrequencyBand.containsKey(FrequencyBand.UNKNOWN);
    } else {
      // Also reached for an empty map, which yields false because zero distinct values is not one.
      return sameLimitOnAllBands(limitPerFrequencyBand);
    }
  }

  private boolean sameLimitOnAllBands(java.util.Map<FrequencyBand, Double> limitPerFrequencyBand) {
    // Two bands both at -70 give one distinct value and true, while -70 and -67 give two and
    // false.
    return limitPerFrequencyBand.values().stream().distinct().count() == 1;
  }

  private boolean areasHaveLimitOnBand(List<UserDefinedArea> capacityAreas, String criterionTypeKey, FrequencyBand frequencyBand) {
    // With no areas, the active requirement alone decides.
    if (capacityAreas.isEmpty()){
      return requirementHasLimitOnBand(requirementsService.getActiveRequirement(), criterionTypeKey, frequencyBand);
    }
    return capacityAreas.stream()
        .allMatch(capacityArea ->
            requirementHasLimitOnBand(capacityArea.getRequirement(), criterionTypeKey, frequencyBand)
        );
  }

  /**
   * Needs at least one criterion of the type that applies to the band and has a finite value. NaN
   * or infinite values do not count as a limit.
   */
  private boolean requirementHasLimitOnBand(Requirement requirement, String criterionTypeKey, FrequencyBand frequencyBand) {
    return requirement
        .listCriteria()
        .stream()
        .filter(criterion -> criterionTypeKey.equals(criterion.getType()))
        .anyMatch(requirementCriterion -> appliesToBand(frequencyBand, requirementCriterion) && Double.isFinite(requirementCriterion.valueAsDouble()));
  }

  private boolean appliesToBand(FrequencyBand frequencyBand, RequirementCriterion<?> requirementCriterion) {
    return frequencyBand.equals(requirementCriterion.getFrequencyBand()) || FrequencyBand.UNKNOWN.equals(requirementCriterion.getFrequencyBand());
  }

  public boolean isGrayOutSelected() {
    HeatmapType heatmapType = heatmapTypeSelection.getSelectedObject();
    // The display setting is keyed by the heatmap type's name and is only read when grayout is
    // enabled.
    return isGrayOutEnabled() && currentDisplaySettings.isRequirementGrayout(heatmapType.getName());
  }

  public Collection<FrequencyBand> getActiveFrequencyBands() {
    // Reflects the current quick filter selection each time it is called.
    return quickFrequencyBandSelection.get().getBands();
  }

  public QuickFrequencyBandFilterModel getFrequencyBandFilterModel() {
    return quickFrequencyBandSelection;
  }

  public void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
    this.capacityRelatedAreaService = capacityRelatedAreaService;
  }
}
