/*
 * Specification over notes for one include or exclude map of a template filter, with optional
 * description, has-images and has-text criteria that must all pass. With none present, matches
 * returns matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.note.Note;

import java.util.Map;

public class NoteFilter implements Specification<Note> {

    /**
     * Keys looked up in the filter map; an absent key leaves its field null, and that criterion is
     * then skipped.
     */
    public static final String FILTER_DESCRIPTION = "description";
    public static final String FILTER_HAS_IMAGES = "has-images";
    public static final String FILTER_HAS_TEXT = "has-text";

    private final StringFilter descriptionFilter;
    private final BooleanFilter hasImageFilter;
    private final BooleanFilter hasTextFilter;
    private final boolean matchByDefault;

    public NoteFilter(DataContext dataContext, Map<String, String> map, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;

        String filter = map == null ? null : map.get(FILTER_DESCRIPTION);
        if (filter != null) {
            descriptionFilter = new StringFilter(filter);
        } else {
            descriptionFilter = null;
        }
        filter = map == null ? null : map.get(FILTER_HAS_IMAGES);
        if (filter != null) {
            hasImageFilter = new BooleanFilter(filter);
        } else {
            hasImageFilter = null;
        }
        filter = map == null ? null : map.get(FILTER_HAS_TEXT);
        if (filter != null) {
            hasTextFilter = new BooleanFilter(filter);
        } else {
            hasTextFilter = null;
        }
    }

    @Override
    public boolean matches(Note value) {
        boolean hasMatchingFilter = false;
        if (descriptionFilter != null) {
            hasMatchingFilter = true;
            // The description criterion is tested against the note's text.
            if (!descriptionFilter.matches(value.getText())) {
                return false;
            }
        }
        // has-images counts as a criterion only when its BooleanFilter does not report matchesAny,
        // so such a key falls through to matchByDefault when it is the only one.
        if (hasImageFilter != null && !hasImageFilter.matchesAny()) {
            hasMatchingFilter = true;
            if (!hasImageFilter.matches(value.hasImages())) {
                return false;
            }
        }
        if (hasTextFilter != null) {
            hasMatchingFilter = true;
            // A note has text when getText() is non-empty, so whitespace-only text still counts as
            // text.
            if (!hasTextFilter.matches(!value.getText().isEmpty())) {
                return false;
            }
        }
        if (hasMatchingFilter) {
            return true;
        }

        return matchByDefault;
    }

}
