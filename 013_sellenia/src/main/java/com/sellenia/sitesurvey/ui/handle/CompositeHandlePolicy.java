/*
 * Merges the handle policies of several handle sources into one. Each query asks every source for
 * its policy, in array order, passes the same specification to each, and concatenates the
 * candidates they return. Polygon queries are then narrowed to the one candidate with the smallest
 * area, so among overlapping polygons the smallest wins. The list of sources is fixed at
 * construction, while each source's policy is read again on every call rather than stored.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeHandlePolicy implements HandlePolicy {
    
    private List<HandleSource> handleSources;
    
    public CompositeHandlePolicy(HandleSource[] handleSources) {
        // The new ArrayList copies the array, so later changes to the caller's array do not change
        // which sources are asked.
        this.handleSources = new ArrayList<>(Arrays.asList(handleSources));
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            // The policy is fetched per call, so this composite holds no policy references of its
            // own.
            HandlePolicy policy = handleSource.getPolicy();
            // Elements.of turns the returned iterator into something a for-each loop can walk.
            // Results come grouped by source, in each policy's own order.
            for (PointHandleCandidate candidate : Elements.of(policy.pointHandleCandidates(specification))) {
                result.add(candidate);
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(
            Specification<LineSegmentHandleCandidate> specification) {
        
        List<LineSegmentHandleCandidate> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            HandlePolicy policy = handleSource.getPolicy();
            for (LineSegmentHandleCandidate candidate : Elements.of(policy.lineSegmentHandleCandidates(specification))) {
                result.add(candidate);
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(
            Specification<PolyLineHandleCandidate> specification) {
        
        List<PolyLineHandleCandidate> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            HandlePolicy policy = handleSource.getPolicy();
            for(PolyLineHandleCandidate candidate : Elements.of(policy.polyLineHandleCandidates(specification))) {
                result.add(candidate);
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(
            Specification<PolygonHandleCandidate> specification) {
        
        List<PolygonHandleCandidate> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            HandlePolicy policy = handleSource.getPolicy();
            for(PolygonHandleCandidate candidate : Elements.of(policy.polygonHandleCandidates(specification))) {
                result.add(candidate);
            }
        }
        
        // With zero or one candidate the list is returned as it is. Otherwise it shrinks to the
        // one with the least area. Example: areas 40, 12 and 12 m² leave the first 12 m²
        // candidate, because a strict greater-than means a tie keeps the earlier one.
        if(result.size() > 1) {
            PolygonHandleCandidate smallestCondidate = result.get(0);
            for (int i = 1; i < result.size(); i++) {
                if(smallestCondidate.getAreaOfEntity().areaInSquareMetres() > 
                        result.get(i).getAreaOfEntity().areaInSquareMetres()) {
                    smallestCondidate = result.get(i);
                }
            }
            // Arrays.asList gives a fixed-size one-element list; only its iterator is used after
            // this.
            result = Arrays.asList(smallestCondidate);
        }
        
        return result.iterator();
    }

    @Override
    public Iterator<Handle> allHandles() {
        List<Handle> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            HandlePolicy policy = handleSource.getPolicy();
            // Unlike the candidate queries, this applies no specification and no narrowing; it
            // gathers every policy's handles in source order.
            CollectionUtils.addAll(result, policy.allHandles());
        }
        return result.iterator();
    }

}
