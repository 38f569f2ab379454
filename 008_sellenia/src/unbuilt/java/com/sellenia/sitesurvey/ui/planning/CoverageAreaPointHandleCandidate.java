/*
 * Represents one vertex of a coverage area as a point handle candidate: its position is built from
 * the area's map and the point's coordinates, and createHandle turns it into a
 * CoverageAreaPointHandle over the same area, repository and point. Equality and hashing use all
 * three fields, so candidates for the same vertex of the same area in the same repository compare
 * equal.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

/**
 * Creates handles for points on {@link CoverageArea}
 */
public class CoverageAreaPointHandleCandidate extends PointHandleCandidate {

    private final CoverageArea coverageArea;
    private final AreaPoint areaPoint;
    private final CoverageAreaRepository repo;

    public CoverageAreaPointHandleCandidate(CoverageArea coverageArea, AreaPoint areaPoint, CoverageAreaRepository repo) {
        this.coverageArea = coverageArea;
        this.areaPoint = areaPoint;
        this.repo = repo;
    }

    public Position getPosition() {
        return coverageArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    protected Handle createHandle() {
        return new CoverageAreaPointHandle(coverageArea, repo, areaPoint);
    }

    @Override
    public int hashCode() {
        // Unlike the handle, the hash uses the AreaPoint's own hashCode rather than its
        // coordinates.
        return coverageArea.hashCode() ^ areaPoint.hashCode() ^ repo.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj.getClass() != this.getClass()) return false;
        CoverageAreaPointHandleCandidate that = (CoverageAreaPointHandleCandidate)obj;
        return that.areaPoint.equals(this.areaPoint) && that.coverageArea.equals(this.coverageArea) && that.repo.equals(this.repo);
    }

}
