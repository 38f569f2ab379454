/*
 * Action on the expand-map shortcut whose handler only fires an update to its registered
 * listeners. It changes no map state itself, so whatever acts on the command must subscribe
 * through addEventListener.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * Notifies registered listeners when the map should be expanded.
 */
public class ExpandMapAction extends BaseAction {

    private static final String EXPAND_MAP_TEXT = Messages.getString("ExpandMapAction.ExpandText");
    private static final String SHRINK_MAP_TEXT = Messages.getString("ExpandMapAction.ShrinkText");

    private final UpdateSupport eventSupport = new UpdateSupport();

    public ExpandMapAction() {
        super(EXPAND_MAP_TEXT);
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.EXPAND_MAP));
    }


    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            // The notification carries no value, so listeners must work out for themselves whether
            // to expand or shrink.
            eventSupport.stateUpdated();
        };
    }

    /**
     * Listeners added here are the only receivers of the update fired by the handler.
     */
    public void addEventListener(UpdateListener listener) {
        eventSupport.addUpdateListener(listener);
    }
}
