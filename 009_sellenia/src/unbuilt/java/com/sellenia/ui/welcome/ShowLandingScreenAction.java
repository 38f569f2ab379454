/*
 * Action that reopens the welcome screen through a LandingScreenView set after construction; until
 * one is set, triggering it does nothing.
 */
package com.sellenia.ui.welcome;

import com.sellenia.locale.Messages;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ShowLandingScreenAction extends BaseAction {

    private static final String DESC = Messages.getString("LandingScreenController.WelcomeScreen");

    private LandingScreenView landingScreenView = null;

    public ShowLandingScreenAction() {
        super(DESC);
        setLongText(DESC);
    }

    public void setLandingScreenView(LandingScreenView landingScreenView){
        this.landingScreenView = landingScreenView;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            if(this.landingScreenView != null){
                // Passes null, so closing a screen opened this way runs no extra callback.
                landingScreenView.show(null);
            }
        };
    }
    
}
