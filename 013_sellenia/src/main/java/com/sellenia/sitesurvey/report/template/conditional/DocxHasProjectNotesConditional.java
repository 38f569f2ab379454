/*
 * Reports whether the active project's notes carry any content, checking the name, customer,
 * location, responsible person and free-text notes in turn.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.ProjectNotes;

public class DocxHasProjectNotesConditional implements DocxConditional {
    public static final String TAG = "has-project-notes";
    
    /**
     * The tag takes no options, so its value is ignored and never validated.
     */
    public DocxHasProjectNotesConditional(Object value) {
        // Do nothing
    }
    
    @Override
    public boolean matches(DocxConditionalContext context) {
        ProjectNotes projectNotes = context.getDataContext().getDomain()
                .getProjectInformation().getActiveProjectInformation().getProjectNotes();
        // Missing notes count as having no content. Otherwise a single field that is non-null and
        // not empty is enough, so notes with only a customer set still match.
        if (projectNotes != null) {
            if (projectNotes.getName() != null && !projectNotes.getName().isEmpty()) {
                return true;
            }
            if (projectNotes.getCustomer() != null && !projectNotes.getCustomer().isEmpty()) {
                return true;
            }
            if (projectNotes.getLocation() != null && !projectNotes.getLocation().isEmpty()) {
                return true;
            }
            if (projectNotes.getResponsiblePerson() != null && !projectNotes.getResponsiblePerson().isEmpty()) {
                return true;
            }
            if (projectNotes.getNotes() != null && !projectNotes.getNotes().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
