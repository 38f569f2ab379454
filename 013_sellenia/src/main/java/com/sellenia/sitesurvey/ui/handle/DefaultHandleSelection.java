/*
 * Keeps the set of selected map handles, tells listeners after each change, and turns a delete
 * request into a recorded, undoable command. select replaces the set, except when every new handle
 * is already selected or the request is a single antenna handle, which is added instead. add,
 * toggleHandles and clear change the set in place. After select and add, solo handles are dropped
 * from any multi-selection. delete tries the pre-delete policies in order and runs the first
 * match; otherwise it records a deletion command wrapped to reset the snapper. Either way the
 * selection is cleared afterwards, and handles() reports only handles inside the active map.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Handle selection implement.
 */
public class DefaultHandleSelection implements HandleSelection {

    /**
     * A HashSet, so a handle given twice is stored once and iteration order is not kept;
     * membership depends on the handles' equals and hashCode.
     */
    private final Set<Handle> selection = new HashSet<>();
    private final List<HandleSelectionListener> listenerList = new ArrayList<>();
    /**
     * Order matters here: delete applies only the first policy whose matches accepts the
     * selection.
     */
    private final List<HandleSelectionPreDeletePolicy> policies = new ArrayList<>();
    private final ActiveMapSelection activeMapSelection;
    private final CommandHistory commandExecutor;
    private final DeleteCommandPreparingHandleVisitorFactory
            deleteCommandPreparingHandleVisitorFactory;
    /**
     * May be null, as the one-argument constructor passes null; resetSnapper checks for this.
     */
    private final SnapperController snapperController;

    /**
     * Builds a selection with no pre-delete policies, a fresh command history, the null visitor
     * factory and no snapper.
     */
    public DefaultHandleSelection(ActiveMapSelection activeMapSelection) {
        this(createEmptyIterator(),
                activeMapSelection,
                new DefaultCommandHistory(),
                NullDeleteCommandPreparingHandleVisitorFactory.INSTANCE,
                null);
    }

    public DefaultHandleSelection(Iterator<? extends HandleSelectionPreDeletePolicy> policyIterator,
                                  ActiveMapSelection activeMapSelection,
                                  CommandHistory commandExecutor,
                                  DeleteCommandPreparingHandleVisitorFactory deleteCommandPreparingHandleVisitorFactory,
                                  SnapperController snapperController) {
        this.deleteCommandPreparingHandleVisitorFactory = deleteCommandPreparingHandleVisitorFactory;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
        this.snapperController = snapperController;
        // The policies are copied once here, so later changes to their source are not seen.
        while (policyIterator.hasNext()) {
            policies.add(policyIterator.next());
        }
    }

    public void select(Handle... handles) {
        select(Arrays.asList(handles).iterator());
    }

    public void select(Iterator<? extends Handle> handleIterator) {
        // An empty request skips the containment check below, so selecting nothing clears the
        // selection and fires an update.
        final Set<Handle> newSelection = CollectionUtils.hashSetFrom(handleIterator);

        // Don't clear the old selection if the new selection is contained in
        // the old selection.
        if (!newSelection.isEmpty() && selection.containsAll(newSelection)) {
            // Returns without firing; for example, with {A, B} selected, select(A) keeps {A, B} so
            // a click on part of a multi-selection does not collapse it.
            return;
        }

        // Always handle antenna selection in multi selection mode
        if (newSelection.size() == 1) {
            // A lone antenna handle goes through add, which enforces the solo rule and fires only
            // if the handle was not already selected.
            final Handle handle = newSelection.iterator().next();
            if (handle instanceof AntennaHandle) {
                add(handle);
                return;
            }
        }

        selection.clear();
        selection.addAll(newSelection);

        // Solo handles are removed before the event so listeners never see a forbidden
        // multi-selection.
        enforceSoloHandlePolicy();
        fireSelectionUpdated();
    }


    /**
     * A handle is a solo handle if it refuses to be part of a multi-selection.
     * If there is a multi-selection, solo handles will be un-selected.
     */
    private void enforceSoloHandlePolicy() {
        // Example: {solo S, X} becomes {X}, while a selection holding only S keeps it, since a
        // single handle is not a multi-selection.
        if (this.selection.size() > 1) {
            Iterator<Handle> iterator = this.selection.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isSolo()) {
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // the HashSet.
                    iterator.remove();
                }
            }
        }
    }

    public void add(Handle... handles) {
        add(Arrays.asList(handles).iterator());
    }

    public void add(Iterator<? extends Handle> handleIterator) {
        boolean modified = false;
        while (handleIterator.hasNext()) {
            if (selection.add(handleIterator.next())) {
                modified = true;
            }
        }
        enforceSoloHandlePolicy();
        // The event fires only if at least one handle was newly added.
        if (modified) {
            fireSelectionUpdated();
        }
    }

    public void clear() {
        // Fires even when the selection was already empty.
        selection.clear();
        fireSelectionUpdated();
    }

    public boolean contains(Handle handle) {
        return selection.contains(handle);
    }

    public boolean containsAll(Collection<Handle> handles) {
        return selection.containsAll(handles);
    }

    public boolean isEmpty() {
        return selection.isEmpty();
    }

    /**
     * Public so DefaultHandleSystem can re-announce the selection after clearing its position
     * cache; listeners are called in registration order.
     */
    public void fireSelectionUpdated() {
        for (HandleSelectionListener listener : listenerList) {
            listener.selectionUpdated();
        }
    }

    public Stream<Handle> handles() {
        // Filtering a copy leaves the stored selection unchanged; off-map handles are hidden from
        // the result but stay selected.
        List<Handle> selectionList = new ArrayList<>(selection);
        // remove handles that are not on map
        Iterator<Handle> it = selectionList.iterator();
        while (it.hasNext()) {
            Handle handle = it.next();
            Map selectedObject = activeMapSelection.getSelectedObject();
            // Each handle's position is tested against the map currently chosen in the active map
            // selection.
            if (!selectedObject.includes(handle.getPosition())) {
                it.remove();
            }
        }

        return selectionList.stream();
    }

    void resetSnapper() {
        if (snapperController != null) {
            snapperController.resetSnapper();
        }
    }

    public void delete() {
        if (!canDelete()) {
            return;
        }
        // Policies and the deletion command get an unmodifiable snapshot, because the live set is
        // cleared once the command has been recorded.
        final Set<Handle> immutableCopy = Collections.unmodifiableSet(new HashSet<>(selection));
        for (HandleSelectionPreDeletePolicy policy : policies) {
            if (policy.matches(immutableCopy)) {
                // Only the first matching policy runs; later policies and the default deletion are
                // skipped.
                try {
                    commandExecutor.executeAndRecord(policy.apply(immutableCopy));
                } catch (CommandException e) {
                    // Failures of the policy command are ignored.
                }
                // Runs even when the policy command threw, because that exception is swallowed
                // above.
                selection.clear();
                fireSelectionUpdated();
                return;
            }
        }

        // Default path, taken when no policy matched.
        final Command command = new HandleDeletion(deleteCommandPreparingHandleVisitorFactory)
                .createCommand(immutableCopy);

        try {
            // The wrapper resets the snapper before execute, undo and redo, so snapping state is
            // refreshed in either direction.
            commandExecutor.executeAndRecord(new Command() {

                // Bound to this selection, so every execute, undo and redo resets the snapper
                // before running the inner command.
                final Runnable onExecuteAction = DefaultHandleSelection.this::resetSnapper;

                public void execute() throws CommandException {
                    onExecuteAction.run();
                    command.execute();
                }

                public void undo() {
                    onExecuteAction.run();
                    command.undo();
                }

                public void redo() {
                    onExecuteAction.run();
                    command.redo();
                }
            });
        } catch (CommandException e) {
            // The failure surfaces as an unchecked exception, and since it propagates, the
            // selection is not cleared.
            throw new RuntimeException("Programming error", e);
        }
        selection.clear();
        fireSelectionUpdated();
    }

    public boolean canDelete() {
        if (isEmpty()) {
            return false;
        }

        // Wall point deletion is not supported so if there are only
        // wall points selected, then the selection is not deletable.
        if (selection.stream().allMatch(WallPointHandle.class::isInstance)) {
            return false;
        }

        // Wall points are left out of the check; for example, {WP1, Seg} is deletable exactly when
        // Seg.canDelete() is true.
        return selection.stream()
                .filter(h -> !(h instanceof WallPointHandle))
                .allMatch(Handle::canDelete);
    }

    public boolean canMoveCurrentSelection() {
        if (isEmpty()) {
            return false;
        }

        // One movable handle is enough, whereas snapping needs every handle to be snappable.
        for (Handle handle : selection) {
            if (handle.isMovable()) {
                return true;
            }
        }
        return false;
    }

    public boolean canSnapCurrentSelection() {
        if (isEmpty()) {
            return false;
        }

        return selection.stream().allMatch(Handle::isSnappable);
    }

    public void addListener(HandleSelectionListener listener) {
        listenerList.add(listener);
    }

    public void removeListener(HandleSelectionListener listener) {
        listenerList.remove(listener);
    }

    private static Iterator<HandleSelectionPreDeletePolicy> createEmptyIterator() {
        return EmptyIterator.getInstance();
    }

    /**
     * Toggles each given handle; for example, with {A, B} selected, toggling {B, C} yields {A, C}.
     * No solo check is done, and an update always fires.
     */
    public void toggleHandles(final Iterator<Handle> iter) {
        HashSet<Handle> addSet = CollectionUtils.hashSetFrom(iter);
        // removeSet ends up holding the given handles that were not selected; these are the ones
        // to add.
        HashSet<Handle> removeSet = new HashSet<>(addSet);

        removeSet.removeAll(this.selection);
        this.selection.removeAll(addSet);
        this.selection.addAll(removeSet);
        // for wall segments, also select all associated wall points
        Stream<WallPointHandle> associatedPoints = this.selection.stream()
                .filter(WallSegmentHandle.class::isInstance).map(WallSegmentHandle.class::cast)
                .flatMap(WallSegmentHandle::associatedWallPointHandles);
        final Set<WallPointHandle> wallPointHandles = associatedPoints.collect(Collectors.toSet());
        // Points are added for every selected wall segment, not only the toggled ones, and
        // deselecting a segment leaves its wall points selected.
        this.selection.addAll(wallPointHandles);
        fireSelectionUpdated();
    }

}
