/*
 * Supplies handle candidates for exclusion areas only. Point and segment candidates come from the
 * base class over allExclusionAreas. Polygon selection keeps at most one candidate: the accepted
 * area with the smallest surface, so where several accepted areas overlap, the smallest one wins.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ExclusionAreaHandlePolicy extends AbstractCapacityRelatedAreaHandlePolicy {

    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    public ExclusionAreaHandlePolicy(CapacityRelatedAreaRepository capacityRelatedAreaRepository, CapacityRelatedAreaService capacityRelatedAreaService) {
        super(capacityRelatedAreaService);
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    }

    @Override
    protected List<CapacityRelatedArea> listAreas() {
        // Collected into a new list on each call, so it holds the repository's exclusion areas at
        // that moment.
        return capacityRelatedAreaRepository.allExclusionAreas().collect(Collectors.toList());

    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(Specification<PolygonHandleCandidate> acceptanceSpecification) {

        // only the matching area with the smallest surface is kept
        Set<PolygonHandleCandidate> candidates = new HashSet<>();
        // Starts at the largest double, so the first accepted area always replaces it; when no
        // area is accepted, the iterator is empty.
        double lowestArea = Double.MAX_VALUE;

        for (CapacityRelatedArea area : listAreas()) {
            CapacityRelatedAreaPolygonHandleCandidate candidate =
                    new CapacityRelatedAreaPolygonHandleCandidate(area, capacityRelatedAreaService);
            // The strict comparison keeps the earlier area on a tie; for example, with accepted
            // areas of 50, 20 and 20 m², the 50 is replaced by the first 20, and the second 20 is
            // not lower, so the first 20 stays.
            if (acceptanceSpecification.matches(candidate) && candidate.getCapacityRelatedArea().getArea().areaInSquareMetres() < lowestArea) {
                // Clearing before adding keeps the set at one element at most.
                candidates.clear();
                candidates.add(candidate);
                lowestArea = candidate.getCapacityRelatedArea().getArea().areaInSquareMetres();

            }
        }

        return candidates.iterator();
    }
}
