/*
 * Represents a whole coverage area as a polygon handle candidate: a position is included when the
 * area's polygon contains it, and createHandles yields one point handle for each vertex, sharing
 * the same area and repository.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverageAreaPolygonHandleCandidate extends PolygonHandleCandidate {

    private final CoverageArea coverageArea;
    private final CoverageAreaRepository repo;

    public CoverageAreaPolygonHandleCandidate(CoverageArea coverageArea, CoverageAreaRepository repo) {
        this.coverageArea = coverageArea;
        this.repo = repo;
    }

    public Iterator<Handle> createHandles() {
        List<Handle> result = new ArrayList<Handle>();
        // Handles are created afresh from the area's current points on each call; an area with no
        // points yields an empty iterator.
        for (AreaPoint each : Elements.of(coverageArea.getArea().areaPointIterator())) {
            result.add(new CoverageAreaPointHandle(coverageArea, repo, each));
        }
        return result.iterator();
    }

    public boolean includes(Position p) {
        return coverageArea.getArea().contains(p);
    }

    @Override
    public int hashCode() {
        // Equality and hashing ignore the area's points and depend only on the area and
        // repository.
        return coverageArea.hashCode() ^ repo.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;
        CoverageAreaPolygonHandleCandidate that = (CoverageAreaPolygonHandleCandidate)obj;
        return that.coverageArea.equals(coverageArea) && that.repo.equals(repo);
    }

}
