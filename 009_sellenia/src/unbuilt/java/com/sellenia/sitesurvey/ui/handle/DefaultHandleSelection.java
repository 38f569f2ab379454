/*
 * Holds the set of currently selected map handles and tells registered listeners whenever the set
 * changes. Selecting replaces the set, while adding and toggling change it in place. Whenever more
 * than one handle is selected, handles marked solo are dropped. Deletion takes a snapshot of the
 * selection and hands it to the first pre-delete policy that matches. If none matches, a
 * HandleDeletion command is wrapped in an undoable atomic operation and recorded in the command
 * history. In both cases the selection is emptied afterwards.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.UndoManager;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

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

public class DefaultHandleSelection implements HandleSelection {

    private final Set<Handle> selection = new HashSet<>();
    private final List<HandleSelectionListener> listenerList = new ArrayList<>();
    /**
     * Consulted in list order during delete; the first policy whose matches returns true takes
     * over the whole deletion.
     */
    private final List<HandleSelectionPreDeletePolicy> policies = new ArrayList<>();
    private final ActiveMapSelection activeMapSelection;
    private final CommandHistory commandExecutor;
    private final DeleteCommandPreparingHandleVisitorFactory deleteCommandPreparingHandleVisitorFactory;
    private final SnapperController snapperController;

    /**
     * True when at least one handle is movable. An empty collection gives false rather than the
     * vacuous result.
     */
    public static boolean canMoveHandles(Collection<Handle> handles) {
        if(handles.isEmpty()) {
            return false;
        }

        return handles.stream().anyMatch(Handle::isMovable);
    }

    /**
     * Unlike canMoveHandles, every handle must be snappable. The empty check is needed because
     * allMatch on an empty stream would return true.
     */
    public static boolean canSnapHandles(Collection<Handle> handles) {

        if(handles.isEmpty()) {
            return false;
        }

        return handles.stream().allMatch(Handle::isSnappable);
    }

    public DefaultHandleSelection(ActiveMapSelection activeMapSelection) {
        // The snapper controller is null here; resetSnapper checks for that before using it.
        this(createEmptyIterator(), activeMapSelection, new UndoManager(), NullDeleteCommandPreparingHandleVisitorFactory.INSTANCE, null);
    }

    public DefaultHandleSelection(Iterator<? extends HandleSelectionPreDeletePolicy> policiesIterator,
                                  ActiveMapSelection activeMapSelection,
                                  CommandHistory commandExecutor,
                                  DeleteCommandPreparingHandleVisitorFactory deleteCommandPreparingHandleVisitorFactory,
                                  SnapperController snapperController) {
        this.deleteCommandPreparingHandleVisitorFactory = deleteCommandPreparingHandleVisitorFactory;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
        this.snapperController = snapperController;

        while (policiesIterator.hasNext()) {
            policies.add(policiesIterator.next());
        }
    }

    @Override
    public void select(Handle... handles) {
        final Iterator<Handle> iterator = Arrays.asList(handles).iterator();
        select(iterator);
    }

    @Override
    public void select(final Iterator<? extends Handle> handles) {

        // The handles are collected into a set first, so duplicates in the input count once.
        Set<Handle> newHandles = CollectionUtils.hashSetFrom(handles);

        // Re-selecting handles that are all already selected changes nothing and fires no event.
        // An empty input skips this check and clears the selection.
        if(!newHandles.isEmpty() && selection.containsAll(newHandles)) {
            return;
        }

        if(newHandles.size() == 1) {
            Handle first = newHandles.iterator().next();
            if(first instanceof AntennaHandle) {
                // A single antenna handle is added to the current selection instead of replacing it.
                add(first);
                return;
            }
        }

        selection.clear();
        selection.addAll(newHandles);
        // Example: selecting {A (solo), B} leaves {B}, and selecting two solo handles leaves the
        // selection empty.
        enforceSoloHandlePolicy();
        fireSelectionUpdated();
    }

    private void enforceSoloHandlePolicy() {
        // A single handle is kept even when it is solo; solo handles are removed only when they
        // share the selection with at least one other handle.
        if(selection.size() <= 1) {
            return;
        }

        for (Iterator<Handle> iterator = selection.iterator(); iterator.hasNext(); ) {
            Handle handle = iterator.next();
            if(handle.isSolo()) {
                iterator.remove();
            }
        }
    }


    @Override
    public void add(final Handle... handle) {
        final Iterator<Handle> iterator = Arrays.asList(handle).iterator();
        add(iterator);
    }

    @Override
    public void add(final Iterator<? extends Handle> handle) {
        boolean modified = false;
        while (handle.hasNext()) {
            final boolean added = selection.add(handle.next());
            if (added) {
                modified = true;
            }
        }
        // Listeners are notified only when at least one handle was actually new. Re-adding
        // existing handles is silent.
        enforceSoloHandlePolicy();
        if (modified) {
            fireSelectionUpdated();
        }
    }

    @Override
    public void clear() {
        selection.clear();
        fireSelectionUpdated();
    }

    @Override
    public boolean contains(final Handle handle) {
        return selection.contains(handle);
    }

    @Override
    public boolean containsAll(Collection<Handle> otherHandle) {
        return selection.containsAll(otherHandle);
    }

    @Override
    public boolean isEmpty() {
        return selection.isEmpty();
    }

    /**
     * Public so that DefaultHandleSystem can force listeners to refresh after it invalidates its
     * handle cache without changing the selection.
     */
    public void fireSelectionUpdated() {
        for (HandleSelectionListener listener : listenerList) {
            listener.selectionUpdated();
        }
    }

    @Override
    public Stream<Handle> handles() {
        // Works on a copy, so the stored selection keeps handles that lie outside the active map
        // selection; they are only hidden from this stream.
        List<Handle> currentHandles = new ArrayList<>(selection);

        for (Iterator<Handle> iterator = currentHandles.iterator(); iterator.hasNext(); ) {
            final Handle currentHandle = iterator.next();
            if (!activeMapSelection.getSelectedObject().includes(currentHandle.getPosition())) {
                iterator.remove();
            }
        }
        return currentHandles.stream();
    }

    void resetSnapper() {
        if(snapperController != null) {
            snapperController.resetSnapper();
        }
    }

    @Override
    public void delete() {
        if(!canDelete()){
            return;
        }

        // The snapshot is taken before any command runs, so policies and the deletion command see
        // the selection as it was when delete was called.
        final Set<Handle> currentHandles = Collections.unmodifiableSet(new HashSet<>(selection));

        for (final HandleSelectionPreDeletePolicy policy : policies) {
            if(policy.matches(currentHandles)) {
                try {
                    // If the policy command throws CommandException, the exception is dropped and
                    // the selection is still cleared below.
                    commandExecutor.executeAndRecord(policy.apply(currentHandles));
                } catch (CommandException ignore) {
                }
                selection.clear();
                fireSelectionUpdated();
                return;
            }
        }

        // The command is built once and reused by execute, redo and undo of the wrapper below.
        final Command command = new HandleDeletion(deleteCommandPreparingHandleVisitorFactory).createCommand(currentHandles);
        try {
            commandExecutor.executeAndRecord(new AbstractCommand() {
                private Undoable undoable;

                @Override
                public void execute() throws CommandException {
                    // Runnable cannot throw checked exceptions, so a CommandException is rethrown
                    // as ProgrammingError. The finally block resets the snapper whether or not the
                    // command succeeds.
                    undoable = AtomicOperation.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                command.execute();
                            } catch (CommandException e) {
                                throw new ProgrammingError(e);
                            }finally {
                                resetSnapper();
                            }
                        }
                    }).asUndoable();
                }

                @Override
                public void redo() {
                    // Redo replays the command before the recorded operation, and undo below runs
                    // in the reverse order, undoable first and then the command.
                    command.redo();
                    undoable.redo();
                    resetSnapper();
                }

                @Override
                public void undo() {
                    undoable.undo();
                    command.undo();
                    resetSnapper();
                }
            });
        } catch (CommandException e) {
            throw new RuntimeException("Programming error", e);
        }
        selection.clear();
        fireSelectionUpdated();
    }

    @Override
    public boolean canDelete() {
        if(isEmpty()){
            return false;
        }

        // A selection made only of wall point handles cannot be deleted.
        if(selection.stream().allMatch(WallPointHandle.class::isInstance)){
            return false;
        }

        // Wall point handles are left out of the per-handle check. Example: {wall point, deletable
        // wall segment} gives true.
        return selection.stream().filter(h -> !(h instanceof WallPointHandle)).allMatch(Handle::canDelete);
    }

    @Override
    public void addListener(HandleSelectionListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void removeListener(HandleSelectionListener listener) {
        listenerList.remove(listener);
    }

    private static Iterator<HandleSelectionPreDeletePolicy> createEmptyIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public void toggleHandles(Iterator<Handle> handles) {
        // The update is a symmetric difference. Example: selection {A, B} toggled with {B, C}
        // becomes {A, C}.
        HashSet<Handle> toggleSet = CollectionUtils.hashSetFrom(handles);


        Set<Handle> itemsToAdd = new HashSet<>(toggleSet);
        itemsToAdd.removeAll(selection);
        selection.removeAll(toggleSet);
        selection.addAll(itemsToAdd);

        // After toggling, every wall segment still selected brings in its associated wall point
        // handles, including ones the toggle had just removed.
        Set<Handle> wallPointHandles = selection.stream()
                .filter(WallSegmentHandle.class::isInstance)
                .map(WallSegmentHandle.class::cast)
                .flatMap(WallSegmentHandle::associatedWallPointHandles)
                .collect(Collectors.toSet());

        selection.addAll(wallPointHandles);

        // Fires even when the toggle set was empty and nothing changed.
        fireSelectionUpdated();
    }
}
