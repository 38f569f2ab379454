/*
 * Handle source for alignment axes, backed by a policy over the axis repository and model. It
 * listens to the repository and fires a handles-updated event whenever axes are removed or
 * updated, singly or in batches. Additions fire nothing from this listener.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class ReferencePointProjectionHandleSource extends BaseHandleSource {

    public ReferencePointProjectionHandleSource(AlignmentAxisRepository alignmentAxisRepository, AlignmentAxisModel alignmentAxisModel) {
        super(new ReferencePointProjectionHandlePolicy(alignmentAxisRepository, alignmentAxisModel));
        // The listener is registered once, in the constructor, for the lifetime of this source.
        alignmentAxisRepository.addListener(new RepositoryListener<AlignmentAxis>() {

            @Override
            public void elementAdded(AlignmentAxis element) {
            }

            @Override
            public void elementsAdded(List<AlignmentAxis> elements) {
            }

            @Override
            public void elementRemoved(AlignmentAxis element) {
                // The removed element is not inspected. Any removal refreshes the handles.
                fireHandlesUpdated();
            }

            @Override
            public void elementsRemoved(List<AlignmentAxis> elements) {
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(AlignmentAxis element, String propertyName) {
                // Fires for any property name, so every property change refreshes the handles.
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<AlignmentAxis> elements, String propertyName) {
                fireHandlesUpdated();
            }
        });
    }
}
