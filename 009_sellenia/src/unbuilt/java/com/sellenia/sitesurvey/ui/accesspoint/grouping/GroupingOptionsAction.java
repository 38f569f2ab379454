/*
 * A menu or toolbar action that opens the access point grouping options dialog. Its label is the
 * localized dialog title followed by "...". The application-locked property is passed to the base
 * action for its enabled state. The view is built once, in the constructor, and each trigger only
 * makes that same view visible.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class GroupingOptionsAction extends DisableableAction {
    private final GroupingOptionsView view;

    public GroupingOptionsAction(WindowContext windowContext, AccessPointEditor accessPointEditor, ReportingHooks reportingHooks, CommandHistory commandHistory, DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("GroupingOptionsView.title") + "...", disableableActionHelper.applicationLockedProperty());
        this.view = new GroupingOptionsView(windowContext, accessPointEditor, reportingHooks, commandHistory);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Only shows the view; it never rebuilds it, so state in the dialog's controller carries
        // over between openings.
        return event -> view.setVisible(true);
    }
}
