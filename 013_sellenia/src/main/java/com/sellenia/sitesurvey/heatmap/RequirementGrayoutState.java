/*
 * Decides whether the selected heatmap can be grayed out against requirement limits, and whether
 * that gray-out is currently switched on. isGrayOutEnabled reads the criterion type linked to the
 * selected heatmap type and the active requirement. It then reads the user-defined areas of the
 * active map and the bands in the quick frequency filter. With exactly one band, it checks for a
 * finite limit on that band. Otherwise it checks that each requirement uses one uniform limit. If
 * the map has no areas, the active requirement is checked in place of the areas' requirements.
 * isGrayOutSelected adds the per-type display setting on top.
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
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class RequirementGrayoutState {
    private static final Logger logger = Logger.getLogger(RequirementGrayoutState.class);
    private final RequirementsService requirementsService;
    private final HeatmapTypeSelection heatmapTypeSelection;
    private final QuickFrequencyBandFilterModel quickFrequencyBandSelection;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final ActiveMapSelection activeMapSelection;
    /**
     * Not final because setCapacityRelatedAreaService can swap it; later isGrayOutEnabled calls
     * use whichever service was set last.
     */
    private CapacityRelatedAreaService capacityRelatedAreaService;

    public RequirementGrayoutState(RequirementsService requirementsService,
            HeatmapTypeSelection heatmapTypeSelection,
            QuickFrequencyBandFilterModel quickFrequencyBandSelection,
            CurrentDisplaySettings currentDisplaySettings,
            CapacityRelatedAreaService capacityRelatedAreaService,
            ActiveMapSelection activeMapSelection
    ) {
        this.requirementsService = requirementsService;
        this.heatmapTypeSelection = heatmapTypeSelection;
        this.quickFrequencyBandSelection = quickFrequencyBandSelection;
        this.currentDisplaySettings = currentDisplaySettings;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.activeMapSelection = activeMapSelection;
    }

    public boolean isGrayOutEnabled() {
        String relatedCriterionTypeName = heatmapTypeSelection.getSelectedObject().getRelatedCriterionTypeName();
        // A heatmap type with no linked criterion returns true without looking at requirements,
        // areas or bands.
        if (relatedCriterionTypeName == null) return true;
        // When no real requirement is active (NullRequirement), the result is also true without
        // checking any areas.
        if(requirementsService.getActiveRequirement().equals(NullRequirement.INSTANCE)) return true;

        Map map = activeMapSelection.getSelectedObject();
        List<UserDefinedArea> areas = capacityRelatedAreaService.listUserDefinedAreas(map);

        // Exactly one filtered band needs a limit on that band; zero or several bands fall back to
        // the uniform-limit check.
        if (getActiveFrequencyBands().size() == 1) {
            return areasHaveLimitOnBand(areas, relatedCriterionTypeName, getActiveFrequencyBands().iterator().next());
        } else {
            return areasHaveLinkedCriterion(areas, relatedCriterionTypeName);
        }
    }

    /**
     * With no areas, the single active requirement decides; otherwise every area's own requirement
     * must pass, since allMatch fails on the first one that does not.
     */
    private boolean areasHaveLinkedCriterion(List<UserDefinedArea> areas, String relatedCriterionTypeName) {
        if (areas.isEmpty()) {
            return criterionAppliesToAll(relatedCriterionTypeName, requirementsService.getActiveRequirement());
        } else {
            return areas.stream()
                    .map(UserDefinedArea::getRequirement)
                    .allMatch(requirement -> criterionAppliesToAll(relatedCriterionTypeName, requirement));
        }
    }

    /**
     * Builds a band-to-value map from the criteria of the given type. One UNKNOWN-band entry means
     * a band-independent limit and passes. Several entries pass only if their values are equal.
     * For example, {2.4 GHz: -67, 5 GHz: -67} passes, while {2.4 GHz: -67, 5 GHz: -70} and a lone
     * {5 GHz: -67} fail. With no matching criteria the map is empty and the result is false.
     * Collectors.toMap throws IllegalStateException if two matching criteria share a band.
     */
    private boolean criterionAppliesToAll(String relatedCriterionTypeName, Requirement requirement) {
        java.util.Map<FrequencyBand, Double> criterionBands = requirement.listCriteria()
                .stream()
                .filter(criterion -> relatedCriterionTypeName.equals(criterion.getType()))
                .collect(Collectors.toMap(criterion -> criterion.getFrequencyBand(), criterion -> criterion.valueAsDouble()));
        if(criterionBands.size() == 1) {
            return criterionBands.containsKey(FrequencyBand.UNKNOWN);
        } else {
            return sameLimitOnAllBands(criterionBands);
        }
    }

    private boolean sameLimitOnAllBands(java.util.Map<FrequencyBand, Double> criterionBands) {
        // Distinct-value count must be exactly 1, so an empty map gives 0 and fails.
        return criterionBands.values().stream().distinct().count() == 1;
    }

    private boolean areasHaveLimitOnBand(List<UserDefinedArea> areas, String criterionTypeName, FrequencyBand band) {
        if(areas.isEmpty()) {
            return requirementHasLimitOnBand(requirementsService.getActiveRequirement(), criterionTypeName, band);
        } else {
            return areas.stream().allMatch(area -> requirementHasLimitOnBand(area.getRequirement(), criterionTypeName, band));
        }
    }

    /**
     * True if at least one criterion of the type covers the band and has a finite value. Infinite
     * or NaN values are treated as no limit. For example, a 5 GHz filter with a criterion
     * {UNKNOWN: -70} passes, but {5 GHz: +Infinity} does not.
     */
    private boolean requirementHasLimitOnBand(Requirement requirement, String criterionTypeName, FrequencyBand band) {
        return requirement.listCriteria()
                .stream()
                .filter(criterion -> criterionTypeName.equals(criterion.getType()))
                .anyMatch(criterion -> appliesToBand(band, criterion) && Double.isFinite(criterion.valueAsDouble()));
    }

    private boolean appliesToBand(FrequencyBand band, RequirementCriterion<?> criterion) {
        // A criterion on FrequencyBand.UNKNOWN counts as covering every band.
        return band.equals(criterion.getFrequencyBand()) || FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand());
    }

    /**
     * Gray-out is selected only when it is enabled and the display settings turn it on for this
     * heatmap type's name.
     */
    public boolean isGrayOutSelected() {

        HeatmapType selectedObject = heatmapTypeSelection.getSelectedObject();
        return isGrayOutEnabled() &&
                currentDisplaySettings.isRequirementGreyout(selectedObject.getName());
    }

    public Collection<FrequencyBand> getActiveFrequencyBands() {
        // Re-read on each call, so the result follows the filter's current value.
        return quickFrequencyBandSelection.get().getBands();
    }

    public QuickFrequencyBandFilterModel getFrequencyBandFilterModel() {
        return quickFrequencyBandSelection;
    }

    public void setCapacityRelatedAreaService(CapacityRelatedAreaService capacityRelatedAreaService) {
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }
}
