/*
 * Exposes interferer handles built by an InterfererHandlePolicy and tells its listeners to refresh
 * them when the interferer repository reports changes. Every handle query goes through the policy
 * passed to the base class.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.InterfererService;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class InterfererHandleSource extends BaseHandleSource {

    public InterfererHandleSource(InterfererRepository interfererRepository,
                                  InterfererService interfererService,
                                  SurveyInspector surveyInspector, ScaleTransform transform) {
        super(new InterfererHandlePolicy(interfererService, surveyInspector, transform));
        // The listener is added once, during construction; nothing here removes it.
        initInterfererRepositoryListener(interfererRepository);
    }

    private void initInterfererRepositoryListener(
            InterfererRepository interfererRepository) {
        interfererRepository.addListener(new RepositoryListener<Interferer>() {

            // Additions, single or batched, fire nothing; only updates and removals ask for the
            // handles to be refreshed.
            @Override
            public void elementAdded(Interferer addedElement) {
                // do nothing
            }

            public void elementsAdded(List<Interferer> addedElements) {


            }

            // Any field change refreshes the handles; fieldName isn't examined.
            @Override
            public void elementUpdated(Interferer updatedElement, String fieldName) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<Interferer> updatedElements, String fieldName) {
                fireHandlesUpdated();
            }

            // Single and batched removals each trigger one refresh per notification.
            @Override
            public void elementRemoved(Interferer removedElement) {
                fireHandlesUpdated();
            }

            public void elementsRemoved(List<Interferer> removedElements) {
                fireHandlesUpdated();
            }

        });
    }

}
