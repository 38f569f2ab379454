/*
 * Checks DefaultUndoManager using list edits whose undo returns the opposite edit, which the
 * manager then keeps for redo. The tests cover undo then redo, a new change dropping the redo
 * history, a cap on kept changes and an undo that returns null. They also cover listener
 * notifications and a listener that adds a listener and a change while it is being notified.
 */
package com.sellenia.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefaultUndoManagerTest {

    /** Adds or removes a value in a list; undoing gives the opposite change. */
    private static Undoable change(final List<String> list, final String value, final boolean added) {
        // Each undo performs its edit and returns a new Undoable for the reverse edit, so undo and
        // redo alternate without shared state; for example, undoing add "b" removes "b" and
        // returns a change that adds it back.
        return new Undoable() {
            public Undoable undo() {
                if (added) {
                    list.remove(value);
                } else {
                    list.add(value);
                }
                return change(list, value, !added);
            }
        };
    }

    private static void add(UndoManager manager, List<String> list, String value) {
        // The edit is applied first and registered after, so the manager only records how to
        // revert it.
        list.add(value);
        manager.addUndoable(change(list, value, true), "add " + value);
    }

    @Test
    public void undoThenRedoRestoresTheChanges() {
        List<String> list = new ArrayList<>();
        UndoManager manager = new DefaultUndoManager();
        add(manager, list, "a");
        add(manager, list, "b");

        assertEquals("add b", manager.getNextUndoableDescription());
        assertTrue(manager.undoNext());
        assertEquals(List.of("a"), list);
        assertEquals("add b", manager.getNextRedoableDescription());

        assertTrue(manager.redoNext());
        assertEquals(List.of("a", "b"), list);
        // After the redo the count is back to 2 and nothing is left to redo.
        assertEquals(2, manager.getUndoableCount());
        assertFalse(manager.canRedo());
    }

    @Test
    public void aNewChangeDropsWhatCouldBeRedone() {
        List<String> list = new ArrayList<>();
        UndoManager manager = new DefaultUndoManager();
        add(manager, list, "a");
        manager.undoNext();
        // Adding "c" after the undo is expected to discard the redo of "a".
        add(manager, list, "c");
        assertFalse(manager.canRedo());
        assertFalse(manager.redoNext());
    }

    @Test
    public void onlyTheNewestChangesAreKept() {
        List<String> list = new ArrayList<>();
        UndoManager manager = new DefaultUndoManager();
        // With a cap of 2, adding "c" pushes "a" out, so two undos remove c and b, a third returns
        // false and the list keeps "a".
        manager.setMaxUndoable(2);
        add(manager, list, "a");
        add(manager, list, "b");
        add(manager, list, "c");
        assertEquals(2, manager.getUndoableCount());
        manager.undoNext();
        manager.undoNext();
        assertFalse(manager.undoNext());
        assertEquals(List.of("a"), list);
    }

    @Test
    public void anUndoThatCannotBeRedoneLeavesNothingToRedo() {
        UndoManager manager = new DefaultUndoManager();
        // The undo returns null, so there is nothing to redo; the undo still reports success and
        // leaves both stacks empty.
        manager.addUndoable(() -> null, "irreversible");
        assertTrue(manager.undoNext());
        assertFalse(manager.canRedo());
        assertFalse(manager.canUndo());
    }

    @Test
    public void listenersAreToldTheNewStatus() {
        UndoManager manager = new DefaultUndoManager();
        final List<String> told = new ArrayList<>();
        manager.addListener((source, undoCount, redoCount, nextUndo, nextRedo) ->
                told.add(undoCount + "/" + redoCount + " " + nextUndo + " " + nextRedo));
        manager.addUndoable(() -> null, "x");
        // The listener receives undo count 1, redo count 0, the description "x" and null as the
        // next redo text.
        assertEquals(List.of("1/0 x null"), told);
    }

    /**
     * The timeout fails the test instead of letting it hang if notification recursed without end.
     * The nested change raises the count to 2, and at that count the listener adds nothing more.
     */
    @Test(timeout = 10000)
    public void aListenerMayAddAnotherListenerAndAChangeWhileTold() {
        final UndoManager manager = new DefaultUndoManager();
        manager.addListener((source, undoCount, redoCount, nextUndo, nextRedo) -> {
            if (undoCount == 1) {
                manager.addListener((s, u, r, nu, nr) -> { });
                manager.addUndoable(() -> null, "follow-up");
            }
        });
        manager.addUndoable(() -> null, "x");
        assertEquals(2, manager.getUndoableCount());
    }
}
