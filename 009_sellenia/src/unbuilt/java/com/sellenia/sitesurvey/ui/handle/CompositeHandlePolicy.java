/*
 * Merges the handle policies of several handle sources into one. Each candidate query passes the
 * same specification to every source's policy in source order and concatenates the results.
 * Polygon queries also narrow the merged list to the single candidate with the smallest area.
 * allHandles concatenates each policy's allHandles. Policies are fetched through getPolicy() on
 * every call, so each source's current policy is used.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeHandlePolicy implements HandlePolicy {
    private final List<HandleSource> handleSources;

    public CompositeHandlePolicy(final HandleSource[] handleSources) {
        // The array is copied, so later changes to it do not affect this policy.
        this.handleSources = new ArrayList<HandleSource>(Arrays.asList(handleSources));
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        final List<PointHandleCandidate> result = new LinkedList<PointHandleCandidate>();

        for (final HandleSource source : this.handleSources) {
            // Each source filters with the same specification; this class adds no filtering of its
            // own for point candidates.
            final Iterator<PointHandleCandidate> candidates = source.getPolicy().pointHandleCandidates(specification);
            for (final PointHandleCandidate candidate : Elements.of(candidates)) {
                result.add(candidate);
            }
        }

        return result.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        final List<LineSegmentHandleCandidate> result = new LinkedList<LineSegmentHandleCandidate>();

        for (final HandleSource source : this.handleSources) {
            // Same merge as for point candidates, with no further selection.
            final Iterator<LineSegmentHandleCandidate> candidates = source.getPolicy().lineSegmentHandleCandidates(specification);
            for (final LineSegmentHandleCandidate candidate : Elements.of(candidates)) {
                result.add(candidate);
            }
        }

        return result.iterator();
    }

    @Override
    public Iterator<PolyLineHandleCandidate> polyLineHandleCandidates(Specification<PolyLineHandleCandidate> specification) {
        final List<PolyLineHandleCandidate> result = new LinkedList<PolyLineHandleCandidate>();

        for (final HandleSource source : this.handleSources) {
            // Same merge as for point candidates, with no further selection.
            final Iterator<PolyLineHandleCandidate> candidates = source.getPolicy().polyLineHandleCandidates(specification);
            for (final PolyLineHandleCandidate candidate : Elements.of(candidates)) {
                result.add(candidate);
            }
        }

        return result.iterator();
    }

    @Override
    public Iterator<PolygonHandleCandidate> polygonHandleCandidates(final Specification<PolygonHandleCandidate> specification) {
        final List<PolygonHandleCandidate> result = new LinkedList<PolygonHandleCandidate>();

        for (final HandleSource source : this.handleSources) {
            final Iterator<PolygonHandleCandidate> candidates = source.getPolicy().polygonHandleCandidates(specification);
            for (final PolygonHandleCandidate candidate : Elements.of(candidates)) {
                result.add(candidate);
            }
        }

        // Pick the polygon with the smallest area
        if (result.size() > 1) {
            // The scan keeps the first minimum, since a later candidate replaces the current one
            // only if it is strictly smaller; for example, areas of 12, 5 and 5 square metres
            // select the second candidate.
            PolygonHandleCandidate selected = result.get(0);
            for (int i = 1; i < result.size(); i++) {
                if (selected.getAreaOfEntity().areaInSquareMetres() > result.get(i).getAreaOfEntity().areaInSquareMetres()) {
                    selected = result.get(i);
                }
            }
            // Returns a one-element iterator; with zero or one candidate, the merged list is
            // returned unchanged.
            return Collections.singletonList(selected).iterator();
        }
        return result.iterator();
    }

    @Override
    public Iterator<Handle> allHandles() {
        final List<Handle> result = new LinkedList<Handle>();

        for (final HandleSource source : this.handleSources) {
            // Uses each policy's allHandles rather than the source's findAll, which is what
            // CompositeHandleSource.findAll iterates.
            final Iterator<Handle> handles = source.getPolicy().allHandles();
            CollectionUtils.addAll(result, handles);
        }

        return result.iterator();
    }
}
