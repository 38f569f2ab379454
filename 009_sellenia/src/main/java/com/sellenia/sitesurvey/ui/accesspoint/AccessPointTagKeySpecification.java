/*
 * Decides whether a radio passes a tag-key filter. It matches when no tag keys are selected, or
 * when the radio's owning access point exists and carries at least one tag whose key is in the
 * selected list.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;

import java.util.List;

public class AccessPointTagKeySpecification implements Specification<Radio> {

    private final List<TagKey> selectedTagKeys;

    public AccessPointTagKeySpecification(List<TagKey> selectedTagKeys) {
        this.selectedTagKeys = selectedTagKeys;
    }

    @Override
    public boolean matches(Radio radio) {
        AccessPoint ap = radio.getOwner();
        // An empty selection means no filtering, so every radio matches, even one with no owner.
        if (selectedTagKeys.size() == 0) {
            return true;
        }
        if (ap != null) {
            for (EntityTag tag : ap.getTags()) {
                if (selectedTagKeys.contains(tag.getKey())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    
    }
}
