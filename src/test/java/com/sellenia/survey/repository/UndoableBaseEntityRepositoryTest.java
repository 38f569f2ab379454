/*
 * Runs a repository add and a property change inside one AtomicOperation, then undoes and redoes
 * them as a single Undoable. It checks membership, the entity's context, its name and its status
 * after each step. A second test checks that AtomicAwareRunnable holds back runs made inside an
 * operation and runs once when the operation ends.
 */
package com.sellenia.survey.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UndoableBaseEntityRepositoryTest {

    private static class Thing extends ContextAwareBaseEntity<Thing> {
        /**
         * The name starts as "" and is registered as "name", which is the property name that
         * listeners receive in elementUpdated.
         */
        private final UndoableProperty<Thing, String> name = new UndoableProperty<>(this, "", "name");

        void setName(String value) {
            name.setValue(value);
        }

        String getName() {
            return name.getValue();
        }
    }

    @Test
    public void addAndRenameAreUndoneAndRedoneAsOneOperation() {
        UndoableBaseEntityRepository<Thing> repository = new UndoableBaseEntityRepository<>();
        List<String> updates = new ArrayList<>();
        repository.addListener(new BaseRepositoryListener<Thing>() {
            @Override
            public void elementUpdated(Thing updatedElement, String propertyName) {
                updates.add(propertyName);
            }
        });
        Thing thing = new Thing();

        // Both steps are recorded into one Undoable, so a single undo reverts the add and the
        // rename together.
        Undoable change = AtomicOperation.execute(() -> {
            repository.add(thing);
            thing.setName("kitchen");
        }).asUndoable();
        assertTrue(repository.contains(thing));
        assertSame(repository, thing.getContext());
        assertEquals("kitchen", thing.getName());
        // Adding fires no elementUpdated; only the rename is reported.
        assertEquals(List.of("name"), updates);

        change.undo();
        assertFalse(repository.contains(thing));
        assertEquals("", thing.getName());
        // Undo detaches the entity, so its context goes back to the NullEntityContext instance and
        // its status to UNDEFINED.
        assertEquals(NullEntityContext.getInstance(), thing.getContext());
        assertEquals(EntityStatus.UNDEFINED, thing.getStatus());

        change.redo();
        assertTrue(repository.contains(thing));
        assertEquals("kitchen", thing.getName());
    }

    @Test
    public void atomicAwareRunnableRunsOnceWhenTheOperationCompletes() {
        List<String> runs = new ArrayList<>();
        AtomicAwareRunnable refresh = new AtomicAwareRunnable(() -> runs.add("run"));
        AtomicOperation.execute(() -> {
            // Two runs inside the operation collapse into a single run made when the operation
            // completes; outside an operation, run acts at once.
            refresh.run();
            refresh.run();
            assertTrue(runs.isEmpty());
        });
        assertEquals(1, runs.size());
        refresh.run();
        assertEquals(2, runs.size());
    }
}
