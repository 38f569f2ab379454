/*
 * Edit-notes action that edits the name and description of the composite access point owning a
 * radio, not the radio itself. The Note passed to the superclass reads the owner's values on each
 * call, so it always reflects the current owner. Updates are written directly onto that owner.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.note.AbstractEditNotesAction;
import com.sellenia.sitesurvey.ui.note.Note;

import javax.swing.JFrame;

public class EditAccessPointNotesAction extends AbstractEditNotesAction {

    private final static String TITLE = Messages.getString("EditAccessPointNotesAction.Title"); //$NON-NLS-1$

    private final Radio accessPoint;

    public EditAccessPointNotesAction(Radio accessPoint, JFrame frame, CommandExecutor commandExecutor) {
        // createNote is static because an argument to super cannot use instance fields before
        // construction finishes.
        super(frame, TITLE, commandExecutor, createNote(accessPoint));
        this.accessPoint = accessPoint;
    }

    private static Note createNote(final Radio accessPoint) {
        return new Note() {

            @Override
            public String getNotes() {
                CompositeAccessPoint owner = accessPoint.getOwner();
                // A radio without an owner shows empty text instead of failing.
                return owner == null ? "" : owner.getDescription();
            }

            @Override
            public String getName() {
                CompositeAccessPoint owner = accessPoint.getOwner();
                return owner == null ? "" : owner.getName();
            }
        };
    }

    @Override
    public void setDescription(String updatedDescription) {
        // Expects the radio to have an owner at this point; only the Note getters check for null.
        accessPoint.getOwner().setDescription(updatedDescription);
    }

    @Override
    public void setName(String updatedName) {
        accessPoint.getOwner().setName(updatedName);
    }

}
