/*
 * Menu action that opens the grouping options dialog. The constructor passes the localized title
 * and the helper's application-locked property to DisableableAction, and builds one
 * GroupingOptionsView up front. Each later event only makes that same view visible, so the dialog
 * is created once per action and reused.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class GroupingOptionsAction extends DisableableAction {

    private final GroupingOptionsView view;

    public GroupingOptionsAction(WindowContext parent,
                                 AccessPointService accessPointService,
                                 CommandHistory commandHistory,
                                 DisableableActionHelper actionHelper) {

        super(Messages.getString("GroupingOptionsAction.title"),
              actionHelper.applicationLockedProperty());
        view = new GroupingOptionsView(parent, accessPointService, commandHistory);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> view.setVisible(true);
    }
}
