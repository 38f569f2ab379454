/*
 * Supplies attenuation-area handles through AttenuationAreaHandlePolicy and listens to the
 * repository, so any repository change fires a handles-updated notification to this source's
 * listeners.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class AttenuationAreaHandleSource extends BaseHandleSource
{
    public AttenuationAreaHandleSource(AttenuationAreaRepository repository) {
        super(new AttenuationAreaHandlePolicy(repository));
        // The adapter turns repository events into a plain update callback.
        repository.addListener(new RepositoryListenerToUpdateListenerAdapter(new UpdateListener() {
            @Override
            public void stateUpdated() {
                fireHandlesUpdated();
            }
        }));
    }
}
