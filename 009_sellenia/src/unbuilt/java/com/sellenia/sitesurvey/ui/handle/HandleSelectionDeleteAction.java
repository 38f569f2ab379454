/*
 * Menu action that deletes the current handle selection through the handle system. It is disabled
 * when the system reports that deletion is not possible. Its label depends on whether the
 * selection holds measured-only access points or interferers, other handles, or both.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.interferer.InterfererHandle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public final class HandleSelectionDeleteAction extends BaseAction {

    private final HandleSystem handleSystem;

    public HandleSelectionDeleteAction(final HandleSystem handleSystem) {
        super(Messages.getString("HandleSelectionDeleteAction.title"));
        this.handleSystem = handleSystem;
        setDisabled(!handleSystem.canDelete());
        
        // One flag records any access point with only measured radios or any interferer, the other
        // any other handle; atomics are used because the lambda can only capture effectively final
        // locals.
        AtomicBoolean onlyMeasuredAPandInterferers = new AtomicBoolean(false);
        AtomicBoolean hasOtherHandles = new AtomicBoolean(false);
        handleSystem.getHandleSelection().handles().forEach(handle -> {
			if (handle instanceof AccessPointHandle && ((AccessPointHandle) handle).getAccessPoint().hasOnlyMeasuredRadios()
					|| handle instanceof InterfererHandle) {
				onlyMeasuredAPandInterferers.set(true);
			} else {
				hasOtherHandles.set(true);
			}
        });
        
        // With only other handles, or an empty selection, the title stays; with only measured APs
        // and interferers, the ClearFromMap text replaces it; a mix, such as one interferer plus
        // any other handle, shows both joined by a slash.
        if(onlyMeasuredAPandInterferers.get()) {
        	if (hasOtherHandles.get()) {
        		setText(Messages.getString("HandleSelectionDeleteAction.title") + " / " + Messages.getString("HandleSelectionDeleteAction.ClearFromMap"));
        	} else {
        		setText(Messages.getString("HandleSelectionDeleteAction.ClearFromMap"));
        	}
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
        	// Deletion is queued through runLaterInJfxThread, so the selection is read when the
        	// queued call runs, not when the action was built.
        	JavaFXUtil.runLaterInJfxThread(handleSystem::delete);
        };
    }
}
