/*
 * Supplies reference point handle candidates through a ReferencePointshandlePolicy built from the
 * same selection and repositories. It also tells its listeners to refresh their handles whenever
 * the map repository reports maps as updated or removed. Map additions trigger nothing.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

public class ReferencePointsHandleSource extends BaseHandleSource {

    public ReferencePointsHandleSource(ActiveMapSelection activeMapSelection,
            MapRepository mapRepository, SurveyRepository surveyRepository) {

        super(new ReferencePointshandlePolicy(activeMapSelection, mapRepository, surveyRepository));
        addMapRepositoryListener(mapRepository);
    }
    
    private void addMapRepositoryListener(MapRepository mapRepository) {

        mapRepository.addListener(new RepositoryListener<Map>() {

            // Adding a map does not fire, since a new map does not move the existing handles.
            @Override
            public void elementAdded(Map map) {

            }

            @Override
            public void elementUpdated(Map map, String key) {

                // Fires for any update to any map, whatever the key and whether or not it is the
                // active map.
                fireHandlesUpdated();
            }

            @Override
            public void elementRemoved(Map map) {

                fireHandlesUpdated();
            }

            @Override
            public void elementsAdded(List<Map> list) {

            }

            @Override
            public void elementsUpdated(List<Map> list, String key) {

                fireHandlesUpdated();
            }

            @Override
            public void elementsRemoved(List<Map> list) {

                fireHandlesUpdated();
            }
        });
    }
}
