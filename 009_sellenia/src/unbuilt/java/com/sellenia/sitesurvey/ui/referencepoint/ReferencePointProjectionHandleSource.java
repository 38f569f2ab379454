/*
 * Supplies alignment axis handles through ReferencePointProjectionHandlePolicy and tells handle
 * listeners to refresh when the axis repository changes. A listener on the repository is
 * registered at construction and stays for the repository's lifetime.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.support.AlignmentAxisManager;

import java.util.List;

public class ReferencePointProjectionHandleSource extends BaseHandleSource {

    public ReferencePointProjectionHandleSource(AlignmentAxisRepository repository, AlignmentAxisManager alignmentAxisManager) {
        super(new ReferencePointProjectionHandlePolicy(repository, alignmentAxisManager));
        // The anonymous listener captures this source, so the repository keeps the source
        // reachable while it is registered.
        repository.addListener(new RepositoryListener<AlignmentAxis>() {
            @Override
            public void elementsAdded(List<AlignmentAxis> elements) {}

            @Override
            public void elementAdded(AlignmentAxis element) {}

            @Override
            public void elementsRemoved(List<AlignmentAxis> elements) {
                // Removals fire an update so handles for axes that are gone can be rebuilt from
                // the repository.
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(AlignmentAxis element) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<AlignmentAxis> elements, String propertyName) {
                // Any property change fires an update, whatever propertyName holds.
                fireHandlesUpdated();
            }

            @Override
            public void elementUpdated(AlignmentAxis element, String propertyName) {
                fireHandlesUpdated();
            }
        });
    }
}
