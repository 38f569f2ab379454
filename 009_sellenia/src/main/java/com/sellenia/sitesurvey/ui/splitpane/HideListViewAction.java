/*
 * Toggles a component between hidden and shown. On each trigger the action asks its
 * ComponentStatus whether the component is hidden, calls hide or reveal on its HideListener, then
 * relabels itself and notifies update listeners. Both collaborators start as do-nothing null
 * objects that report "not hidden". Until setHideListener and addLeftComponentStatus are called,
 * triggering the action only keeps the hide label.
 */
package com.sellenia.sitesurvey.ui.splitpane;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HideListViewAction extends BaseAction {
    private static final String HIDE_VIEW = Messages.getString("HideListViewAction.HideText");
    private static final String SHOW_VIEW = Messages.getString("HideListViewAction.RevealText");

    private final UpdateSupport updateSupport = new UpdateSupport();
    private HideListener hideListener = new NullHideListener();
    private ComponentStatus leftComponentStatus = new NullComponentStatus();

    public HideListViewAction() {
        super(HIDE_VIEW);
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.HIDE_LIST_VIEW));
    }

    /**
     * The label change is queued for the JavaFX thread, while stateUpdated fires at once on the
     * caller's thread, so update listeners may run before the new text shows.
     */
    public void update() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (leftComponentStatus.isHidden()) {
                setText(SHOW_VIEW);
            } else {
                setText(HIDE_VIEW);
            }
        });
        updateSupport.stateUpdated();
    }

    public void setHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Replaces the single held status source rather than adding to a list.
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

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            if (!leftComponentStatus.isHidden()) {
                hideListener.hide();
            } else {
                hideListener.reveal();
            }
            // Status is read again after the listener ran, so the label follows the outcome: after
            // hide() it shows the reveal text if the status now reports hidden.
            update();
        };
    }

    static class NullComponentStatus implements ComponentStatus {
        @Override
        public boolean isHidden() {
            return false;
        }
    }

    static class NullHideListener implements HideListener {

        @Override
        public void hide() {
        }

        @Override
        public void reveal() {
        }
    }
}
