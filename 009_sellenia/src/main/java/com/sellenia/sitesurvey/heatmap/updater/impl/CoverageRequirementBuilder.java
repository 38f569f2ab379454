package com.sellenia.sitesurvey.heatmap.updater.impl;

import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.TechnologyAtBand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builder to configure coverage requirements in
 * various places for the complete domain.
 */
public class CoverageRequirementBuilder<REQUIREMENTS_TYPE> {

    /**
     * Null until setBaseRequirement is called, and null again after reset. build passes it on
     * either way.
     */
    private Map<TechnologyAtBand, REQUIREMENTS_TYPE> baseRequirement;
    /**
     * Maps area id to technology to requirement. A second requirement for the same area and
     * technology replaces the first.
     */
    private final Map<UUID, Map<TechnologyAtBand, REQUIREMENTS_TYPE>> areaRequirementMap = new HashMap<>();


    /**
     * Constructor
     */
    public CoverageRequirementBuilder() {
        super();
    }


    /**
     * Set the global requirement in domain.
     *
     * @param baseRequirement defines global requirement which
     *                        is used if there is no specific requirement for an area
     * @return instance of this for concatenating calls
     */
    public CoverageRequirementBuilder<REQUIREMENTS_TYPE> setBaseRequirement(final Map<TechnologyAtBand, REQUIREMENTS_TYPE> baseRequirement) {
        this.baseRequirement = baseRequirement;
        return this;
    }


    /**
     * Add area requirement to domain.
     *
     * @param requirement defines requirement for area
     * @param technology  defines teschnology area affects
     * @param areaId      defines id of the area
     * @return instance of this for concatenating calls
     */
    public CoverageRequirementBuilder<REQUIREMENTS_TYPE> addAreaRequirement(UUID areaId, final TechnologyAtBand technology, final REQUIREMENTS_TYPE requirement) {
        // Creates the area's inner map on first use, so requirements build up across calls until
        // reset.
        areaRequirementMap.computeIfAbsent(areaId, id -> new HashMap<>()).put(technology, requirement);
        return this;
    }


    /**
     * Reset builder to initial state.
     *
     * @return instance of this for concatenating calls
     */
    public CoverageRequirementBuilder<REQUIREMENTS_TYPE> reset() {
        // Clears the base and area requirements together. The base must be set again before the
        // next build if one is wanted.
        baseRequirement = null;
        areaRequirementMap.clear();
        return this;
    }


    /**
     * Generate CoverageRequirementsCollection.
     *
     * @return build CoverageRequirementsCollection
     */
    public CoverageRequirementsCollection<REQUIREMENTS_TYPE> build() {
        // Uses the builder's current state. build can be called more than once without a reset.
        return new CoverageRequirementsCollection<>(baseRequirement, areaRequirementMap);
    }

}
