/*
 * Drives a BaseEntityRepository through add, a double remove, a re-add and clearing, recording
 * listener events in order. Removed entities are tracked by id, and deleted can be queried by
 * exact type or by BaseEntity.
 */
package com.sellenia.survey.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.EntityStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BaseEntityRepositoryTest {

    /**
     * Two empty subclasses let deleted(Class) be checked with more than one entity type.
     */
    private static class Thing extends BaseEntity {
    }

    private static class OtherThing extends BaseEntity {
    }

    @Test
    public void addRemoveAndAddBackTrackStatusDeletedIdsAndListeners() {
        BaseEntityRepository<BaseEntity> repository = new BaseEntityRepository<>();
        List<String> events = new ArrayList<>();
        repository.addListener(new BaseRepositoryListener<BaseEntity>() {
            @Override
            public void elementAdded(BaseEntity addedElement) {
                events.add("added");
            }

            @Override
            public void elementRemoved(BaseEntity removedElement) {
                events.add("removed");
            }
        });
        Thing thing = new Thing();
        OtherThing other = new OtherThing();

        repository.add(thing);
        repository.addAll(Collections.singletonList(other));
        assertEquals(EntityStatus.CREATED, thing.getStatus());
        assertSame(thing, repository.get(thing.getId()));
        assertEquals(2, repository.size());

        // Marks the entity as stored, so that the later re-add can be told apart from a fresh add.
        thing.setStatus(EntityStatus.NO_CHANGES);
        repository.remove(thing);
        // A second remove of the same entity is expected to change nothing, which leaves one
        // removed event and one deleted id.
        repository.remove(thing);
        assertEquals(EntityStatus.DELETED, thing.getStatus());
        assertNull(repository.get(thing.getId()));
        assertEquals(Collections.singleton(thing.getId()), repository.deleted(Thing.class));
        assertTrue(repository.deleted(OtherThing.class).isEmpty());
        // deleted(BaseEntity.class) counts the Thing too, so the lookup also matches subclasses.
        assertEquals(1, repository.deleted(BaseEntity.class).size());

        // Back in the repository it is the stored entity again, changed.
        repository.add(thing);
        // Re-adding a deleted entity gives UPDATED rather than CREATED and takes its id out of the
        // deleted set.
        assertEquals(EntityStatus.UPDATED, thing.getStatus());
        assertTrue(repository.deleted(Thing.class).isEmpty());

        repository.remove(other);
        repository.clearDeletedElements();
        assertTrue(repository.deleted(BaseEntity.class).isEmpty());
        assertFalse(repository.contains(other));
        // Five events: two adds, the remove of thing, its re-add and the remove of other;
        // clearDeletedElements fires no event.
        assertEquals(List.of("added", "added", "removed", "added", "removed"), events);
    }
}
