/*
 * Specification over picture-note containers for one include or exclude map, with optional
 * description and has-image criteria. With no criterion present, matches returns matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;

import java.util.Map;

public class MapNoteFilter implements Specification<MapNoteContainer> {
    
    public static final String FILTER_DESCRIPTION = "description";
    /**
     * The key is has-image, singular, unlike NoteFilter's has-images.
     */
    public static final String FILTER_HAS_IMAGE = "has-image";

    private final StringFilter descriptionFilter;
    private final BooleanFilter hasImageFilter;
    private final boolean matchByDefault;
    

    public MapNoteFilter(DataContext dataContext, Map<String, String> map, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;
        // A null map, as with no template filter, leaves both criteria null.
        String filter = map == null ? null : map.get(FILTER_DESCRIPTION);
        if (filter != null) {
            descriptionFilter = new StringFilter(filter);
        } else {
            descriptionFilter = null;
        }
        filter = map == null ? null : map.get(FILTER_HAS_IMAGE);
        if (filter != null) {
            hasImageFilter = new BooleanFilter(filter);
        } else {
            hasImageFilter = null;
        }
    }

    @Override
    public boolean matches(MapNoteContainer value) {
        boolean hasMatchingFilter = false;
        if (descriptionFilter != null) {
            hasMatchingFilter = true;
            boolean matches = false;
            // A container passes the description criterion when at least one of its notes has text
            // accepted by the StringFilter; with no notes it fails.
            for (Note note : value.getNotes()) {
                if (descriptionFilter.matches(note.getText())) {
                    matches = true;
                    break;
                }
            }
            return matches;
        } 
        // has-image counts only when its BooleanFilter does not report matchesAny; a container has
        // an image when getPictureResource() is non-null.
        if (hasImageFilter != null && !hasImageFilter.matchesAny()) {
            hasMatchingFilter = true;
            if (!hasImageFilter.matches(value.getPictureResource() != null)) {
                return false;
            }
        }
        if (hasMatchingFilter) {
            return true;
        }
        return matchByDefault;
    }

}
