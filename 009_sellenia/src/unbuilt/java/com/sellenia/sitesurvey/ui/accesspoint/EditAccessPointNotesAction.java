/*
 * Menu action that opens notes editing through a shared EditAccessPointAction. Each setupFor
 * override forwards its argument to that action before doing its own setup. This gives the wrapped
 * action the same selection, parent node and window context before showNotesEdit runs on it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Set;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.Node;

public class EditAccessPointNotesAction extends AccessPointAction {

    private final EditAccessPointAction editAccessPointAction;

    public EditAccessPointNotesAction(EditAccessPointAction editAccessPointAction) {
        super(Messages.getString("EditNotesAction.Title"));
        this.editAccessPointAction = editAccessPointAction;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> editAccessPointAction.showNotesEdit();
    }

    @Override
    public AccessPointAction setupFor(Set<AccessPoint> accessPoints) {
        editAccessPointAction.setupFor(accessPoints);
        return super.setupFor(accessPoints);
    }

    @Override
    public AccessPointAction setupFor(Node parentNode) {
        editAccessPointAction.setupFor(parentNode);
        return super.setupFor(parentNode);
    }

    @Override
    public AccessPointAction setupFor(WindowContext windowContext) {
        editAccessPointAction.setupFor(windowContext);
        return super.setupFor(windowContext);
    }

}
