/*
 * Action that builds one ProfileView when constructed and opens that view's profile dialog every
 * time the action fires, passing the sign-out handler through to the view.
 */
package com.sellenia.sitesurvey.ui.profile;

import com.sellenia.locale.Messages;
import com.sellenia.support.ActivationService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public class ProfileAction extends BaseAction {
    private final ProfileView profileView;
    
    public ProfileAction(WindowContext parent, ActivationService activationService, EventHandler<ActionEvent> signOutAction) {
        super(Messages.getString("ProfileAction.Name"));
        this.profileView = new ProfileView(parent, activationService, signOutAction);
    }
    
    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each firing rebuilds the dialog and its content, so the current activation details are
        // shown.
        return (actionEvent) -> profileView.showProfileDialog();    
    }
}
