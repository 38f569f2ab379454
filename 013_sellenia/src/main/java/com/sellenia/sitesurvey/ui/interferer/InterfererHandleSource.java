/*
 * Links changes in the interferer repository to handle refreshes. The base source is given an
 * InterfererHandlePolicy built from the selection manager, inspector and transform. A listener on
 * the repository then calls fireHandlesUpdated whenever interferers are updated or removed.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class InterfererHandleSource extends BaseHandleSource {

    public InterfererHandleSource(InterfererRepository interfererService, InterfererSelectionManager interfererSelectionService, SurveyInspector surveyInspector, ScaleTransform transform) {
        super(new InterfererHandlePolicy(interfererSelectionService, surveyInspector, transform));
        // The repository argument is used only to register the listener. Candidates themselves
        // come from the selection manager through the policy.
        initInterfererRepositoryListener(interfererService);
    }

    private void initInterfererRepositoryListener(InterfererRepository interfererService) {
        interfererService.addListener(new RepositoryListener<Interferer>() {
            // Single and batch additions trigger no refresh from this listener.
            @Override
            public void elementAdded(Interferer element) {
            }

            @Override
            public void elementsAdded(List<Interferer> elements) {
            }

            // Single and batch updates both refresh the handles, whatever property changed.
            @Override
            public void elementUpdated(Interferer element, String property) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsUpdated(List<Interferer> elements, String property) {
                fireHandlesUpdated();
            }

            // Single and batch removals also refresh the handles.
            @Override
            public void elementRemoved(Interferer element) {
                fireHandlesUpdated();
            }

            @Override
            public void elementsRemoved(List<Interferer> elements) {
                fireHandlesUpdated();
            }
        });
    }

}
