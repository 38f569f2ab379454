/*
 * Stands for a cable point that could become a handle and builds the CablePointHandle for it on
 * request, passing along the service and handle system it was given. Equality and hashing extend
 * the parent's with the point and the service; the handle system takes no part, so candidates that
 * differ only in it compare equal.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandleCandidate;

public class CablePointHandleCandidate extends SegmentPointHandleCandidate {

    private final CableService cableService;
    private final SegmentPoint cablePoint;
    private final HandleSystem handleSystem;

    public CablePointHandleCandidate(CableService cableService, SegmentPoint cablePoint, HandleSystem handleSystem) {
        super(cablePoint);
        this.cableService = cableService;
        this.cablePoint = cablePoint;
        this.handleSystem = handleSystem;
    }

    @Override
    public Handle createHandle() {
        // Each call builds a new handle; the point and the handle system are passed through
        // unchanged.
        return new CablePointHandle(cableService, cablePoint, handleSystem);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((cablePoint == null) ? 0 : cablePoint.hashCode());
        // The service is hashed too because equals compares it.
        result = prime * result + ((cableService == null) ? 0 : cableService.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Parent equality is checked first, so the parent's own fields must match before the point
        // and service are compared.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CablePointHandleCandidate other = (CablePointHandleCandidate) obj;
        if (cablePoint == null) {
            if (other.cablePoint != null) {
                return false;
            }
        } else if (!cablePoint.equals(other.cablePoint)) {
            return false;
        }
        if (cableService == null) {
            if (other.cableService != null) {
                return false;
            }
        } else if (!cableService.equals(other.cableService)) {
            return false;
        }
        return true;
    }
}
