/*
 * Abstract base for note edit dialogs: subclasses open a dialog for a given note through show and
 * end it through close. It also holds the shared OK button label and layout spacing constants.
 */
package com.sellenia.sitesurvey.ui.note;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.project.ProjectService;

import javafx.geometry.Insets;

public abstract class EditNotesView {
    protected static final String OK_BUTTON = Messages.getString("OkAction.Name");
    protected static final Insets LAYOUT_INSETS = new Insets(10.0, 10.0, 10.0, 21.0);
    protected static final int LAYOUT_VGAP = 10;
    protected static final int LAYOUT_HGAP = 5;

    public abstract void show(CustomNote note, ProjectService projectService);

    public abstract void close();

}
