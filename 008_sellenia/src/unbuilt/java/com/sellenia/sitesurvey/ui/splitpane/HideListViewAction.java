/*
 * Swing action, bound to Ctrl+L, that toggles the left side of a split view by asking its hide
 * listener to hide or reveal according to the current left-component status. After toggling it
 * relabels itself for the next move and notifies update listeners, which the divider uses to turn
 * its arrow.
 */
package com.sellenia.sitesurvey.ui.splitpane;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.ui.util.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class HideListViewAction extends BaseAction {

    private static final long serialVersionUID = 1L;

    static class NullHideListener implements HideListener {
        @Override
        public void hide() {
        }

        @Override
        public void reveal() {
        }
    }

    static class NullComponentStatus implements ComponentStatus {

        @Override
        public boolean isHidden() {
            return false;
        }
    }

    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * These null objects keep the action usable before it is wired up: the left side then reads as
     * shown, and every toggle calls a hide that does nothing.
     */
    private HideListener hideListener = new NullHideListener();
    private ComponentStatus leftComponentStatus = new NullComponentStatus();

    public HideListViewAction() {
        putValue(Action.NAME, Messages.getString("HideListViewAction.HideText"));
        putValue(Action.SHORT_DESCRIPTION, Messages.getString("HideListViewAction.HideText"));
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!leftComponentStatus.isHidden()) {
            hideListener.hide();
        } else {
            hideListener.reveal();
        }
        // This runs after the listener, so the status is read again; the label follows the new
        // state only if the status already reflects the change.
        update();
    }

    public void update() {
        if (leftComponentStatus.isHidden()) {
            putValue(Action.NAME, Messages.getString("HideListViewAction.RevealText"));
            putValue(Action.SHORT_DESCRIPTION, Messages.getString("HideListViewAction.RevealText"));
        } else {
            putValue(Action.NAME, Messages.getString("HideListViewAction.HideText"));
            putValue(Action.SHORT_DESCRIPTION, Messages.getString("HideListViewAction.HideText"));
        }
        updateSupport.stateUpdated();
    }

    public void setHideListener(HideListener listener) {
        this.hideListener = listener;
    }

    /**
     * Replaces any earlier status, so only one is kept.
     */
    public void addLeftComponentStatus(ComponentStatus leftComponentStatus) {
        this.leftComponentStatus = leftComponentStatus;
    }

    public boolean isLeftComponentHidden() {
        return leftComponentStatus.isHidden();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
