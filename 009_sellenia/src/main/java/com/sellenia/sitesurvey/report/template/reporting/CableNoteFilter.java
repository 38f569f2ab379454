/*
 * Matches cables by the text of their notes, for one side of an include/exclude filter. When a
 * description pattern is configured, a cable matches as soon as any of its notes' text passes the
 * pattern. Without one, the result is matchByDefault.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.note.Note;

import java.util.Map;

public class CableNoteFilter implements Specification<Cable> {
    public static final String FILTER_DESCRIPTION = "description";
    
    private final StringFilter descriptionFilter;
    private final boolean matchByDefault;
    
    public CableNoteFilter(DataContext dataContext, Map<String, String> config, boolean matchByDefault) {
        this.matchByDefault = matchByDefault;
        
        String filter = config == null ? null : config.get(FILTER_DESCRIPTION);
        
        descriptionFilter = filter != null ? new StringFilter(filter) : null;
    }

    
    @Override
    public boolean matches(Cable candidate) {
        boolean hasFilter = false;
        
        if (descriptionFilter != null) {
            hasFilter = true;
            // Stops at the first matching note. A cable with no notes never matches while a
            // description is configured.
            for (Note note: candidate.getNotes()) {
                if (descriptionFilter.matches(note.getText())) {
                    return true;
                }
            }
            return false;
        }
        
        return hasFilter ? true : matchByDefault;
    }
}
