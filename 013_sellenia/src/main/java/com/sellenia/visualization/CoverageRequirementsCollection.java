/*
 * Holds coverage requirements keyed by technology at band, as one base map plus optional per-area
 * maps keyed by area UUID. Lookups check the area map first and fall back to the base map.
 * Per-entry iteration goes through the two forEach methods. The convert method maps every stored
 * requirement through a function into a new collection of the same shape.
 */
package com.sellenia.visualization;

import com.sellenia.math.util.TriConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CoverageRequirementsCollection<REQUIREMENTS_TYPE> {
    /**
     * Stored as passed in, so later changes to the caller's map show through here.
     */
    private final Map<TechnologyAtBand, REQUIREMENTS_TYPE> baseRequirement;
    private final Map<UUID, Map<TechnologyAtBand, REQUIREMENTS_TYPE>> areaSpecificRequirements;

    public CoverageRequirementsCollection(Map<TechnologyAtBand, REQUIREMENTS_TYPE> baseRequirement, Map<UUID, Map<TechnologyAtBand, REQUIREMENTS_TYPE>> areaSpecificRequirements) {
        this.baseRequirement = baseRequirement;
        // Only the outer map is copied; the inner per-area maps are still shared with the caller.
        this.areaSpecificRequirements = new HashMap<UUID, Map<TechnologyAtBand, REQUIREMENTS_TYPE>>(areaSpecificRequirements);
    }

    public void forEachBaseRequirement(BiConsumer<TechnologyAtBand, REQUIREMENTS_TYPE> consumer) {
        baseRequirement.forEach((techAtBand, requirement) ->
                consumer.accept(techAtBand, requirement)
        );
    }

    public void forEachAreaRequirement(TriConsumer<UUID, TechnologyAtBand, REQUIREMENTS_TYPE> consumer) {
        areaSpecificRequirements.forEach((areaId, map) ->
                map.forEach((techAtBand, requirement) ->
                        consumer.accept(areaId, techAtBand, requirement)));
    }

    /** gets requirement for the given technology at band for area, fallback to base **/
    public Optional<REQUIREMENTS_TYPE> getRequirementsForArea(UUID areaId, TechnologyAtBand techAtBand) {
        // Matches by equals, so at most one entry per map can pass, because map keys are unique.
        Predicate<TechnologyAtBand> filter = t -> t.equals(techAtBand);
        // An unknown area id and a known area without this key both give empty here, and both fall
        // through to the base lookup.
        Optional<REQUIREMENTS_TYPE> r = findAny(areaId, filter);
        if (r.isPresent()) {
            return r;
        } else {
            // fall back to the base requirement
            return findAny(filter);
        }
    }

    /** gets any requirement matching the filter for area **/
    public Optional<REQUIREMENTS_TYPE> findAny(UUID areaId, Predicate<TechnologyAtBand> filter) {
        Map<TechnologyAtBand, REQUIREMENTS_TYPE> from = areaSpecificRequirements.get(areaId);
        if (from != null) {
            // Area present: search only its map, with no base fallback; getRequirementsForArea
            // adds the fallback itself.
            return findAny(from, filter);
        }
        return Optional.empty();
    }

    /** gets any requirement matching the filter for base **/
    public Optional<REQUIREMENTS_TYPE> findAny(Predicate<TechnologyAtBand> filter) {
        return findAny(baseRequirement, filter);
    }

    private Optional<REQUIREMENTS_TYPE> findAny(Map<TechnologyAtBand, REQUIREMENTS_TYPE> from,
            Predicate<TechnologyAtBand> filter) {
        // Returns the value of some entry whose key passes the filter. If several keys pass, which
        // one comes back is not fixed, so callers needing a specific one should use an exact
        // filter.
        return from.entrySet().stream()
                .filter(e -> filter.test(e.getKey()))
                .map(e -> e.getValue())
                .findAny();
    }

    /**
     * Builds a new collection in which each base and area requirement is replaced by
     * conversionFunction's result, keeping the same area ids and keys. Collectors.toMap throws a
     * NullPointerException if the function returns null for any entry.
     */
    public <RESULT_TYPE> CoverageRequirementsCollection<RESULT_TYPE> convert(Function<REQUIREMENTS_TYPE, RESULT_TYPE> conversionFunction) {
        Map<TechnologyAtBand, RESULT_TYPE> convertedBaseRequirement = convertMap(this.baseRequirement, conversionFunction);
        Map<UUID, Map<TechnologyAtBand, RESULT_TYPE>> convertedAreaSpecificRequirements =
                this.areaSpecificRequirements.entrySet()
                        .stream()
                        .collect(Collectors.toMap(e -> e.getKey(),
                                e -> convertMap(e.getValue(), conversionFunction)));
        CoverageRequirementsCollection<RESULT_TYPE> convertedCollection
                = new CoverageRequirementsCollection<RESULT_TYPE>(convertedBaseRequirement, convertedAreaSpecificRequirements);
        return convertedCollection;
    }

    /**
     * Keys are unique in the input map, so toMap cannot hit a duplicate-key clash here; a null
     * converted value still throws.
     */
    public static <REQUIREMENTS_TYPE, RESULT_TYPE> Map<TechnologyAtBand, RESULT_TYPE> convertMap(Map<TechnologyAtBand, REQUIREMENTS_TYPE> input, Function<REQUIREMENTS_TYPE, RESULT_TYPE> conversion) {
        return input.entrySet()
                .stream()
                .collect(Collectors.toMap(e -> e.getKey(), e -> conversion.apply(e.getValue())));
    }

}
