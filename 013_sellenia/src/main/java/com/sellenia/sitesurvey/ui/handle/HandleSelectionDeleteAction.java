/*
 * Menu action that deletes the current handle selection, with its label and enabled state decided
 * from that selection when it is constructed. The label reflects whether the selection holds
 * clearable handles, deletable handles or both, and triggering the action runs delete through the
 * AWT thread helper.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public final class HandleSelectionDeleteAction extends BaseAction {

    private final HandleSystem handleSystem;

    public HandleSelectionDeleteAction(HandleSystem handleSystem) {
        super(Messages.getString("HandleSelectionDeleteAction.title")); //$NON-NLS-1$
        this.handleSystem = handleSystem;
        // The enabled state is fixed here and does not follow later selection changes.
        setDisabled(!handleSystem.canDelete());

        // Figure out if this is about clearing construct or deleting construct:
        AtomicBoolean clearableFound = new AtomicBoolean(false);
        AtomicBoolean deletableFound = new AtomicBoolean(false);
        // AtomicBoolean flags are used because the lambda can capture only effectively final
        // locals. Access points with only measured radios, and interferers, count as clearable;
        // every other handle counts as deletable.
        handleSystem.getHandleSelection().handles().forEach(h -> {
            if (h instanceof AccessPointHandle && ((AccessPointHandle) h).getAccessPoint().hasOnlyMeasuredRadios() //
                || h instanceof InterfererHandle) {
                clearableFound.set(true);
            } else {
                // Everything else is deletable:
                deletableFound.set(true);
            }
        });

        // In case different types found, mention that explicitly:
        if (clearableFound.get()) {
            // A mixed selection shows both labels joined by a slash, and an only-clearable
            // selection shows just the clear label. With no clearable handle the default title
            // from the constructor stays.
            if (deletableFound.get()) {
                setText(Messages.getString("HandleSelectionDeleteAction.title") //
                        + " / "//
                        + Messages.getString("HandleSelectionDeleteAction.ClearFromMap"));
            } else {
                setText(Messages.getString("HandleSelectionDeleteAction.ClearFromMap"));
            }
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The deletion is handed to runInAwtThread instead of running directly inside the JavaFX
        // event handler.
        return e ->
                SwingUtilitiesSellenia.runInAwtThread(() -> handleSystem.delete());
    }
}
