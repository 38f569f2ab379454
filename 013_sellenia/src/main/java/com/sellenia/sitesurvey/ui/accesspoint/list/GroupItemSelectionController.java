/*
 * Links whether one item belongs to a Group with a BooleanProperty, in both directions. When the
 * property changes, the item is added or removed inside an AtomicOperationCommand that the
 * CommandHistory runs and records. When the group updates, the current membership is written back
 * into the property on the JavaFX thread. The updatingFromModel flag stops that write-back from
 * being recorded as a new command. The constructor syncs the property before it starts listening,
 * and dispose detaches the group listener.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;

import javafx.beans.property.BooleanProperty;

import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;

public class GroupItemSelectionController<ITEM> {

    private final BooleanProperty itemSelected;
    private final Group<ITEM> group;
    /**
     * Not final: updateItem replaces it, and later membership checks, adds and removes use the new
     * item.
     */
    private ITEM item;
    private final CommandHistory executor;
    private final UpdateListener groupUpdateListener;
    /**
     * True from the start of updateViewFromModel until its deferred property set has finished.
     */
    private boolean updatingFromModel;

    public GroupItemSelectionController(Group<ITEM> group, ITEM item, BooleanProperty itemSelected, CommandHistory executor) {
        this.group = group;
        this.item = item;
        this.itemSelected = itemSelected;
        this.executor = executor;
        updateViewFromModel();
        this.itemSelected.addListener((observable, oldValue, newValue) -> updateModelFromView());
        this.groupUpdateListener = createGroupUpdateListener();
        this.group.addUpdateListener(groupUpdateListener);
    }

    private UpdateListener createGroupUpdateListener() {
        return new UpdateListener() {
            // Each group update runs updateViewFromModel through an AtomicAwareRunnable that is
            // kept for the life of this listener.
            private AtomicAwareRunnable runnable = new AtomicAwareRunnable(new Runnable() {
                @Override
                public void run() {
                    updateViewFromModel();
                }
            });

            @Override
            public void stateUpdated() {
                runnable.run();
            }
        };
    }

    private void updateModelFromView() {
        // A property change caused by updateViewFromModel returns here, so syncing from the model
        // never writes back to the model.
        if(updatingFromModel) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateAccessPointGroup();
            }
        };
        // The membership change is wrapped in a command so it goes through the executor's history
        // rather than changing the group directly.
        AtomicOperationCommand command = new AtomicOperationCommand(runnable);
        executor.executeAndRecordQuietly(command);
    }

    void updateAccessPointGroup() {
        if (itemSelected.get()) {
            group.add(item);
        } else {
            group.remove(item);
        }
    }

    void updateViewFromModel() {
        updatingFromModel = true;
        runLaterInJfxThread(() -> {
            try {
                boolean contains;
                // A RadioGroup is checked by radio id, so an updated Radio object with the same id
                // still counts as a member; other groups use contains.
                if (group instanceof RadioGroup) {
                    contains = ((RadioGroup) group).containsRadioWithSameId((Radio) item);
                } else {
                    contains = group.contains(item);
                }
                itemSelected.set(contains);
            } finally {
                updatingFromModel = false;
            }
        });
    }

    /**
     * The property is not refreshed here; it changes on the next group update.
     */
    public void updateItem(ITEM updatedItem) {
        this.item = updatedItem;
    }

    public void dispose() {
        this.group.removeUpdateListener(groupUpdateListener);
    }
}
