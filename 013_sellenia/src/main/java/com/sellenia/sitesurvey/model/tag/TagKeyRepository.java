/*
 * Holds tag keys in an undoable repository and looks them up by key text, ignoring case, adding a
 * new key only when no match exists.
 */
package com.sellenia.sitesurvey.model.tag;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class TagKeyRepository extends UndoableBaseEntityRepository<TagKey> {

    /**
     * Linear scan over listAll that returns the first key equal ignoring case, so looking up
     * "Floor" finds a stored "floor".
     */
    public Optional<TagKey> findTagKey(String key) {
        for (TagKey tagKey : listAll()) {
            if (tagKey.getKey().equalsIgnoreCase(key)) {
                return Optional.of(tagKey);
            }
        }
        return Optional.empty();
    }

    public TagKey getTagKeyOrAddIfNeeded(String key, Optional<String> vendorId) {
        Optional<TagKey> existingTagKey = findTagKey(key);

        if (existingTagKey.isPresent()) {
            return existingTagKey.get();
        }

        TagKey newTagKey;
        // The second constructor argument is always an empty string; the three-argument form is
        // used only when a vendor id is present.
        if (vendorId.isPresent())
            newTagKey = new TagKey(key, "", vendorId.get());
        else
            newTagKey = new TagKey(key, "");

        add(newTagKey);
        return newTagKey;
    }

    public Set<String> getTagKeyStrings() {
        // Exact duplicate strings collapse into one entry, but keys differing only in case are not
        // folded here.
        return stream().map(tagKey -> tagKey.getKey()).collect(Collectors.toSet());
    }

}
