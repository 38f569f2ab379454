/*
 * Keeps a radio group in step with an access point repository: the constructor registers a
 * listener, and whenever an access point leaves the repository, each of that access point's radios
 * is removed from this group.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.repository.BaseRepositoryListener;

public abstract class AbstractAccessPointBasedRadioGroup extends AbstractRadioGroup {

    public AbstractAccessPointBasedRadioGroup(AccessPointRepository accessPointRepository) {
        updateGroupWhenRepositoryContentsChange(accessPointRepository);
    }

    private void updateGroupWhenRepositoryContentsChange(AccessPointRepository accessPointRepository) {
        accessPointRepository.addListener(new BaseRepositoryListener<AccessPoint>() {
            @Override
            public void elementRemoved(AccessPoint removedElement) {
                for (Radio each : removedElement.getRadios()) {
                    AbstractAccessPointBasedRadioGroup.this.remove(each);
                }
            }
        });
    }
}
