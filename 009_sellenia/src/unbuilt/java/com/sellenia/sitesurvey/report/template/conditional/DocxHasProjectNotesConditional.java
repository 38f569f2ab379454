/*
 * Condition that is true when the current project has notes and any of name, customer, location or
 * responsible person is non-empty, or the notes field itself holds content. The constructor
 * ignores its argument.
 */
package com.sellenia.sitesurvey.report.template.conditional;

import com.sellenia.sitesurvey.model.ProjectNotes;

public class DocxHasProjectNotesConditional implements DocxConditional {

    public static final String TAG = "has-project-notes";

    public DocxHasProjectNotesConditional(Object fieldValue) {
    }

    @Override
    public boolean matches(DocxConditionalContext context) {
        ProjectNotes notes = context.getDataContext().getDomain().getProjectInformationController().getCurrentProjectInformation().getProjectNotes();
        if (notes != null) {
            if (notes.getName() != null && !notes.getName().isEmpty()) return true;
            if (notes.getCustomer() != null && !notes.getCustomer().isEmpty()) return true;
            if (notes.getLocation() != null && !notes.getLocation().isEmpty()) return true;
            if (notes.getResponsiblePerson() != null && !notes.getResponsiblePerson().isEmpty()) return true;
            // A null notes field is rejected before containsNotes decides whether there is
            // content.
            if (notes.getNotes() != null && notes.containsNotes()) return true;
        }
        return false;
    }

}
