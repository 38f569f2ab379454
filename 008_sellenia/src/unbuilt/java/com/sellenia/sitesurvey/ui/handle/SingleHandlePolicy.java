/*
 * A handle policy that offers at most one point candidate, built around the handle set through
 * setHandle.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public class SingleHandlePolicy extends BaseHandlePolicy {
    
    private Handle handle;
    
    public void setHandle(Handle handle) {
        this.handle = handle;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        // With no handle set there is no candidate; otherwise each call yields a new one-element
        // iterator.
        if (this.handle == null) {
            return EmptyIterator.getInstance();
        }
        return SingleElementIterator.create(createCandidate());
    }

    private PointHandleCandidate createCandidate() {
        // The anonymous candidate reads the handle field when it is called, not when it is
        // created, so a later setHandle changes what an existing candidate returns.
        return new PointHandleCandidate() {
            
            @Override
            protected Handle createHandle() {
                return handle;
            }
            
            @Override
            public Position getPosition() {
                return handle.getPosition();
            }
        };
    }
    
    public Handle getHandle() {
        return this.handle;
    }

}
