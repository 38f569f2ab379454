/*
 * Builds the sorted list of requirement limits that a heatmap is drawn against. It makes one limit
 * for each capacity area whose own requirement has a matching criterion, then adds a default limit
 * from the factory's requirement under Levels.DEFAULT_AREA_ID. makeLimits stores the grayout flag
 * in a field first, and every lookup reads it through isCriterionFoundAndGrayout. A criterion is
 * the first one of the heatmap type's related criterion type whose band is selected or UNKNOWN,
 * with the extra grayout provider as fallback. Its function type sets the limit direction, and its
 * unconverted value becomes the limit.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits.RequirementLimitType;
import com.sellenia.sitesurvey.heatmap.limits.RequirementLimit;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.requirements.FunctionType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementExtraGrayoutCriteriaProvider;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class RequirementLimitsFactory {

    /**
     * Each area adds at most one limit, in list order, before duplicates are removed and the list
     * is sorted.
     */
    private final List<UserDefinedArea> capacityAreas;
    private final Requirement requirement;
    /**
     * Overwritten on each makeLimits call. When it is false no criterion counts as found, so area
     * limits are dropped and the default limit carries type NONE and value NaN.
     */
    private boolean isRequirementGrayout;
    /**
     * getCriterionIfFound calls this whenever the requirement yields no criterion, including when
     * the related criterion type is null, so it must be set.
     */
    private RequirementExtraGrayoutCriteriaProvider requirementExtraGrayoutCriteriaProvider;

    public RequirementLimitsFactory(List<UserDefinedArea> capacityAreas,
                                    Requirement requirement,
                                    RequirementExtraGrayoutCriteriaProvider requirementExtraGrayoutCriteriaProvider) {
        this.capacityAreas = capacityAreas;
        this.requirement = requirement;
        this.requirementExtraGrayoutCriteriaProvider = requirementExtraGrayoutCriteriaProvider;
    }

    /**
     * The area list is built first, and the default limit is appended to that same mutable list
     * before uniqueness and sorting.
     */
    public List<RequirementLimit> makeLimits(HeatmapType heatmapType,
                                             boolean isRequirementGrayout,
                                             Collection<FrequencyBand> currentlySelectedFrequencyBands,
                                             WlanAdapter currentlySelectedWlanAdapter) {

        // Must come before any lookup, because the helper methods read this field rather than a
        // parameter.
        this.isRequirementGrayout = isRequirementGrayout;

        // May be null, in which case only the extra grayout provider can supply a criterion.
        String relatedCriterionType = heatmapType.getRelatedCriterionTypeName();

        List<RequirementLimit> limitList =
            collectCapacityAreaRequirementLimits(heatmapType, relatedCriterionType, currentlySelectedFrequencyBands, currentlySelectedWlanAdapter);

        // Unlike area limits, the default limit is added even when its type is NONE and its value
        // NaN.
        limitList.add(makeDefaultRequirementLimit(heatmapType, relatedCriterionType, currentlySelectedWlanAdapter, currentlySelectedFrequencyBands));

        limitList = RequirementLimit.asUnique(limitList);

        // The result of sort is not assigned, so the ordering is applied to limitList itself.
        RequirementLimit.sort(limitList);

        return limitList;
    }

    private List<RequirementLimit> collectCapacityAreaRequirementLimits(HeatmapType heatmapType,
                                                                        String relatedCriterionType,
                                                                        Collection<FrequencyBand> currentlySelectedFrequencyBands,
                                                                        WlanAdapter currentlySelectedWlanAdapter) {
        List<RequirementLimit> limitList = new ArrayList<>();
        for (UserDefinedArea area : capacityAreas) {
            // This local shadows the field, so each area is judged by its own requirement, not the
            // factory's.
            Requirement requirement = area.getRequirement();

            // can be grayout or grayout extra here
            RequirementCriterion<?> criterion = getCriterionIfFound(requirement, relatedCriterionType, currentlySelectedFrequencyBands);

            RequirementLimitType limitType =
                    getRequirementLimitTypeIfFound(heatmapType, criterion, currentlySelectedFrequencyBands);
            double limitValue = getRequirementLimitIfFound(heatmapType, criterion, currentlySelectedFrequencyBands);

            // Both tests come from the same isCriterionFoundAndGrayout check. A NaN read from the
            // criterion value itself also skips the area.
            if (RequirementLimitType.NONE.equals(limitType) || Double.isNaN(limitValue)) {
                continue;
            }

            String areaName = requirement.getDisplayName();
            UUID areaId   = area.getId().toUuid();
            limitList.add(new RequirementLimit(areaId, limitType, limitValue, areaName));
        }
        return limitList;
    }

    private RequirementLimit makeDefaultRequirementLimit(HeatmapType heatmapType,
                                                         String relatedCriterionType,
                                                         WlanAdapter currentlySelectedWlanAdapter,
                                                         Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        RequirementCriterion<?> criterion = getCriterionIfFound(requirement, relatedCriterionType, currentlySelectedFrequencyBands);
        RequirementLimitType limitType =
                getRequirementLimitTypeIfFound(heatmapType, criterion, currentlySelectedFrequencyBands);
        double limitValue =
                getRequirementLimitIfFound(heatmapType, criterion, currentlySelectedFrequencyBands);

        String areaName = requirement.getDisplayName();
        // The default limit uses the shared default id and the factory requirement's display name,
        // and this method adds it without any filtering.
        UUID areaId   = Levels.DEFAULT_AREA_ID;
        return new RequirementLimit(areaId, limitType, limitValue, areaName);
    }

    /**
     * Returns the first match in listCriteria order. A criterion of the right type is passed over
     * if its band is neither selected nor UNKNOWN.
     */
    private RequirementCriterion<?> getCriterionIfFound(Requirement requirement, String relatedCriterionType,
        Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        RequirementCriterion<?> result = null;
        if (relatedCriterionType != null) {
            result = requirement.listCriteria().stream()
                .filter(requirementCriterion ->
                    relatedCriterionType.equals(requirementCriterion.getType())
                        && bandSelectedOrUnknown(requirementCriterion, currentlySelectedFrequencyBands))
                .findFirst().orElse(null);
        }
        // The provider's result is not band-checked here. isCriterionFoundAndGrayout applies that
        // check later, so an extra criterion on an unselected band yields no limit.
        if (result == null && requirementExtraGrayoutCriteriaProvider.isGrayoutExtraCriteria(relatedCriterionType)) {
            result = requirementExtraGrayoutCriteriaProvider.getGrayoutExtraCriteria(relatedCriterionType);
        }
        return result;
    }

    // it only returns limit value of either from grayout or grayout extra criterion.
    private double getRequirementLimitIfFound(HeatmapType heatmapType,
                                              RequirementCriterion<?> requirementCriterion,
                                              Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        // NaN marks no limit, and collectCapacityAreaRequirementLimits tests for it with
        // Double.isNaN.
        double result=Double.NaN;
        if (isCriterionFoundAndGrayout(heatmapType, requirementCriterion, currentlySelectedFrequencyBands)) {
            result = requirementCriterion.getCriterionSpecification().valueAsUnconvertedDouble();
        }
        return result;
    }

    private RequirementLimitType getRequirementLimitTypeIfFound(HeatmapType heatmapType,
                                                                RequirementCriterion<?> requirementCriterion,
                                                                Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        RequirementLimitType result=RequirementLimitType.NONE;
        if (isCriterionFoundAndGrayout(heatmapType, requirementCriterion, currentlySelectedFrequencyBands)) {
            // AT_LEAST becomes GREATER_THAN, and every other function type becomes LESS_THAN. For
            // example, an AT_LEAST criterion valued -67 gives a GREATER_THAN limit at -67.
            if (requirementCriterion.getCriterionSpecification().getFunctionType() == FunctionType.AT_LEAST)
                result= RequirementLimitType.GREATER_THAN;
            else
                result= RequirementLimitType.LESS_THAN;
        }
        return result;
    }

    // limit is either from grayout or grayout extra criterion
    private boolean isCriterionFoundAndGrayout(HeatmapType heatmapType,
                                               RequirementCriterion<?> requirementCriterion,
                                               Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        // Null is tested first so the band lookup never receives a null criterion.
        return requirementCriterion != null
                && bandSelectedOrUnknown(requirementCriterion, currentlySelectedFrequencyBands)
                && isRequirementGrayout;
    }

    /**
     * A criterion on band UNKNOWN matches any selection, even an empty one. Otherwise its band
     * must be in the selected collection.
     */
    private boolean bandSelectedOrUnknown(RequirementCriterion<?> criterion, Collection<FrequencyBand> currentlySelectedFrequencyBands) {
        return currentlySelectedFrequencyBands.contains(criterion.getFrequencyBand())
                || FrequencyBand.UNKNOWN.equals(criterion.getFrequencyBand());
    }
}
