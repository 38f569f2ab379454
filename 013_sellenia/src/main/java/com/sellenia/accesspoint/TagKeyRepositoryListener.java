/*
 * Turns every change to tag keys into property-change notifications on the access points that use
 * them. Whether a tag key is added, removed or updated, singly or in a batch, each affected key is
 * checked against every access point in the repository. An access point whose tag keys include
 * that key's string reports a property change through its context. Batches are handled one key at
 * a time, so an access point that uses several changed keys is notified once per key.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class TagKeyRepositoryListener implements RepositoryListener<TagKey> {

    final AccessPointRepository repository;

    final AccessPointService owner;

    TagKeyRepositoryListener(AccessPointService owner, AccessPointRepository repository) {
        super();
        this.owner = owner;
        this.repository = repository;
    }

    private void notifyTagChanged(final TagKey tagKey) {
        // The whole repository is listed again for every key, so the cost grows with the number of
        // keys times the number of access points.
        repository.listAll().forEach((AccessPoint accessPoint) -> {
            if (accessPoint.getTagKeys().contains(tagKey.getKey())) {
                accessPoint.getContext().propertyChanged(accessPoint);
            }
        });
    }

    public void onTagAdded(TagKey tagKey) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsAdded(List<TagKey> tagKeys) {
        tagKeys.forEach((TagKey tagKey) -> notifyTagChanged(tagKey));
    }

    public void onTagRemoved(TagKey tagKey) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsRemoved(List<TagKey> tagKeys) {
        tagKeys.forEach((TagKey tagKey) -> notifyTagChanged(tagKey));
    }

    public void onTagUpdated(TagKey tagKey, String property) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsUpdated(List<TagKey> tagKeys, String s) {
        tagKeys.forEach((TagKey tagKey) -> notifyTagChanged(tagKey));
    }

    @Override
    public void elementUpdated(TagKey tagKey, String property) {
        onTagUpdated(tagKey, property);
    }

    @Override
    public void elementRemoved(TagKey tagKey) {
        onTagRemoved(tagKey);
    }

    @Override
    public void elementAdded(TagKey tagKey) {
        onTagAdded(tagKey);
    }
}
