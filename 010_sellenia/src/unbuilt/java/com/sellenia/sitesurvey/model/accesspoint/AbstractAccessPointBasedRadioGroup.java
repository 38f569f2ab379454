package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.survey.repository.RepositoryListener;

/**
 * Radio group tied to one access point repository. Removing an access point from that repository
 * removes all of its radios from this group.
 */
public abstract class AbstractAccessPointBasedRadioGroup extends AbstractRadioGroup {

    private final CompositeAccessPointRepository accessPointRepository;

    public AbstractAccessPointBasedRadioGroup(CompositeAccessPointRepository accessPointRepository) {
        this.accessPointRepository = accessPointRepository;
        // Registered in the constructor, so the group tracks removals from the moment it exists.
        // The listener is never removed here.
        updateGroupWhenRepositoryContentsChange(accessPointRepository);
    }

    private void updateGroupWhenRepositoryContentsChange(CompositeAccessPointRepository accessPointRepository) {
        accessPointRepository.addListener(new RepositoryListener<CompositeAccessPoint>() {
            // Additions and property updates are ignored; only removals change membership.
            public void elementAdded(CompositeAccessPoint addedElement) {}

            public void elementRemoved(CompositeAccessPoint removedElement) {
                for (Radio each : removedElement.getRadios()) {
                    AbstractAccessPointBasedRadioGroup.this.remove(each);
                }
            }

            public void elementUpdated(CompositeAccessPoint updatedElement, String propertyName) {}
        });
    }

    protected EntityContext<CompositeAccessPoint> getEntityContext() {
        return accessPointRepository;
    }
}
