/*
 * Handle policy that offers at most one point handle candidate, built around a handle set from
 * outside. With no handle set it yields an empty iterator; otherwise it yields one candidate
 * wrapping the current handle.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public class SingleHandlePolicy extends BaseHandlePolicy {

    public void setHandle(Handle handle) {
        this.handle = handle;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        if (this.handle == null) {
            return EmptyIterator.getInstance();
        }
        return SingleElementIterator.create(createCandidate());
    }

    private PointHandleCandidate createCandidate() {
        // The candidate reads the policy's field on each call instead of capturing it, so it
        // reflects whichever handle is set at that moment.
        return new PointHandleCandidate() {
            @Override
            protected Handle createHandle() {
                return SingleHandlePolicy.this.handle;
            }

            @Override
            public Position getPosition() {
                return SingleHandlePolicy.this.handle.getPosition();
            }
        };
    }

    public Handle getHandle() {
        return this.handle;
    }

    Handle handle;
}
