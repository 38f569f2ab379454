/*
 * Forwards every change on the alignment-axis repository to the owning model's
 * refreshSelectedOption. This covers single and batch events of every kind: add, remove and
 * update. Which elements changed, and which property was named, is never passed on.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AlignmentAxisRepositoryListener implements RepositoryListener<AlignmentAxis> {

    /**
     * The model whose selected option is rebuilt. Every callback below does the same full refresh,
     * so the event payloads and property names are deliberately unused.
     */
    final AlignmentAxisModel owner;
    
    AlignmentAxisRepositoryListener(AlignmentAxisModel owner) {
        this.owner = owner;
    }

    @Override
    public void elementAdded(AlignmentAxis alignmentAxis) {
        owner.refreshSelectedOption();        
    }

    @Override
    public void elementsAdded(List<AlignmentAxis> alignmentAxes) {
        owner.refreshSelectedOption();
    }

    @Override
    public void elementRemoved(AlignmentAxis alignmentAxis) {
        owner.refreshSelectedOption();        
    }

    @Override
    public void elementsRemoved(List<AlignmentAxis> alignmentAxes) {
        owner.refreshSelectedOption();
    }

    @Override
    public void elementUpdated(AlignmentAxis alignmentAxis, String propertyName) {
        owner.refreshSelectedOption();        
    }

    @Override
    public void elementsUpdated(List<AlignmentAxis> alignmentAxes, String propertyName) {
        owner.refreshSelectedOption();
    }
    
}
