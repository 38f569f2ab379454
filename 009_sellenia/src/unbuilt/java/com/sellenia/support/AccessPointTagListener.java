/*
 * Listens for tag key changes and, for each access point in the repository that uses an affected
 * key, fires a property change on that point's context. Every add, remove and update callback,
 * single or batched, ends in notifyTagChanged, so they all behave alike, and the update message is
 * not used.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class AccessPointTagListener implements RepositoryListener<TagKey> {

    final AccessPointRepository accessPointRepository;
    
    AccessPointTagListener(AccessPointEditor owner, AccessPointRepository accessPointRepository) {
        this.accessPointRepository = accessPointRepository;
    }

    private void notifyTagChanged(TagKey tagKey)
    {
        // Scans every access point for each key, so a batch of n keys makes n passes over the
        // repository.
        accessPointRepository.listAll().forEach((accessPoint) -> {
            // Matches on the key's string from getKey against the point's tag keys.
            if(accessPoint.getTagKeys().contains(tagKey.getKey())) {
                accessPoint.getContext().propertyChanged(accessPoint);
            }
        });
    }

    public void onTagAdded(TagKey tagKey) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsAdded(List<TagKey> list) {
        list.forEach(this::notifyTagChanged);
    }

    public void onTagRemoved(TagKey tagKey) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsRemoved(List<TagKey> list) {
        list.forEach(this::notifyTagChanged);
    }

    public void onTagUpdated(TagKey tagKey, String string) {
        notifyTagChanged(tagKey);
    }

    @Override
    public void elementsUpdated(List<TagKey> list, String string) {
        list.forEach(this::notifyTagChanged);
    }

    @Override
    public void elementUpdated(TagKey element, String message) {
        onTagUpdated((TagKey)element, message);
    }

    @Override
    public void elementRemoved(TagKey element) {
        onTagRemoved((TagKey)element);
    }

    @Override
    public void elementAdded(TagKey element) {
        onTagAdded((TagKey)element);
    }
    
}
