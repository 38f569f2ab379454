/*
 * Decides whether a picture note passes report filter settings read from a string map: a
 * description pattern applied to the text of its notes, and a has-image flag checked against
 * whether it has a picture resource. When no setting applies, the result is matchByDefault. That
 * lets one instance act as an inclusion filter (true) and another as an exclusion filter (false).
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PictureNoteFilter
implements Specification<PictureNote> {
    public static final String FILTER_DESCRIPTION = "description";
    public static final String FILTER_HAS_IMAGE = "has-image";
    private final StringFilter descriptionFilter;
    private final BooleanFilter hasImageFilter;
    private final boolean matchByDefault;

    public PictureNoteFilter(DataContext dataContext, Map<String, String> filterMap, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;
        String description = filterMap == null ? null : filterMap.get(FILTER_DESCRIPTION);
        this.descriptionFilter = description != null ? new StringFilter(description) : null;
        String hasImage = filterMap == null ? null : filterMap.get(FILTER_HAS_IMAGE);
        this.hasImageFilter = hasImage != null ? new BooleanFilter(hasImage) : null;
    }

    @Override
    public boolean matches(PictureNote pictureNote) {
        boolean foundFilter = false;
        if (this.descriptionFilter != null) {
            foundFilter = true;
            // When a description setting exists, the result rests only on it. The note passes if
            // the text of any of its notes matches, and fails if none match or it has no notes.
            Iterator<Note> iterator = ((List<Note>)(List)pictureNote.getNotes()).iterator();
            while (iterator.hasNext()) {
                Note note = iterator.next();
                if (!this.descriptionFilter.matches(note.getText())) continue;
                return true;
            }
            return false;
        }
        // A has-image setting that accepts any value does not count as a filter, so the result
        // falls through to matchByDefault.
        if (this.hasImageFilter != null && !this.hasImageFilter.matchesAny()) {
            foundFilter = true;
            if (!this.hasImageFilter.matches(pictureNote.getPictureResource() != null)) {
                return false;
            }
        }
        return foundFilter ? true : this.matchByDefault;
    }
}
