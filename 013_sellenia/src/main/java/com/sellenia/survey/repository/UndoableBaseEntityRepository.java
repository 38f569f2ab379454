/*
 * A repository of context-aware entities that makes add, remove, addAll and removeAll undoable.
 * Each operation applies its change at once, then registers an Undoable with the current
 * AtomicOperation. Undo reverses the change and restores each entity's earlier status. Entities in
 * the repository get this repository as their context, and removed or cleared entities get the
 * null context. Property changes reported through that context are marked with StatusUtil and then
 * published as update events. Between incrementBatchChange and the matching decrementBatchChange,
 * these events are collected and sent together.
 */
package com.sellenia.survey.repository;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.StatusUtil;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class UndoableBaseEntityRepository<T extends ContextAwareEntity<? super T>> extends BaseEntityRepository<T> 
        implements EntityContext<T> {

    /**
     * In slave mode, undo and redo leave the repository contents untouched and only restore entity
     * statuses.
     */
    private final boolean slave;
    
    /**
     * This is the nesting depth of batch changes. Events are deferred while it is nonzero.
     */
    private final AtomicInteger batchUpdateCtr = new AtomicInteger(0);
    /**
     * Holding the entities in a set means one that changes several times in a batch is reported
     * only once.
     */
    private final Set<T> pendingBatchUpdateEntities = new HashSet<>();
    
    public UndoableBaseEntityRepository() {
        this(false);
    }
    
    public UndoableBaseEntityRepository(boolean slave) {
        this.slave = slave;
    }

    @Override
    public void add(final T e) {
        // The status is read before the add, so undo can restore the status the entity had before
        // this operation.
        final EntityStatus statusBefore = e.getStatus();
        doAdd(e, false);
        
        registerUndoable(new Undoable() {
            @Override
            public void redo() {
                if (!slave) {
                    doAdd(e, true);
                }
            }

            @Override
            public void undo() {
                if (!slave) {
                    doRemove(e, true);
                }
                // The status is restored even in slave mode, where the repository is not changed
                // back.
                e.setStatus(statusBefore);
            }
            
            @Override
            public String toString() {
                return "add entity " + e;
            }
        });
    }
    
    @Override
    public void remove(final T e) {
        final EntityStatus statusBefore = e.getStatus();
        doRemove(e, false);
        
        registerUndoable(new Undoable() {
            @Override
            public void redo() {
                if (!slave) {
                    doRemove(e, true);
                }
            }
            
            @Override
            public void undo() {
                if (!slave) {
                    doAdd(e, true);
                }
                e.setStatus(statusBefore);
            }

            @Override
            public String toString() {
                return "remove entity " + e;
            }
        });
    }
    
    @Override
    public void addAll(final List<T> elements) {
        // There is one status per element, in list order. Undo pairs them by position, so the list
        // kept here by reference must still hold the same elements when undo runs.
        final List<EntityStatus> statusBefore = elements.stream().map(e -> e.getStatus()).collect(Collectors.toList());
        doAddAll(elements, false);
        
        registerUndoable(new Undoable() {
            @Override
            public void redo() {
                if (!slave) {
                    doAddAll(elements, true);
                }
            }

            @Override
            public void undo() {
                if (!slave) {
                    doRemoveAll(elements, true);
                }
                final Iterator<EntityStatus> statusIt = statusBefore.iterator();
                for (Iterator<T> elementIt = elements.iterator(); elementIt.hasNext();) {
                    final T element = elementIt.next();
                    element.setStatus(statusIt.next());
                }
            }
            
            @Override
            public String toString() {
                return "add all entities: " + elements;
            }
        });
    }

    /**
     * Each element gets this repository as its context before the base class adds the whole list.
     */
    protected void doAddAll(final List<T> elements, final boolean isUndoRedo) {
        for (final T each : elements) {
            doSetContext(each, this);
        }
        super.addAll(elements);
    }

    @Override
    public void removeAll(final List<T> elements) {
        final List<EntityStatus> statusBefore = elements.stream().map(e -> e.getStatus()).collect(Collectors.toList());
        doRemoveAll(elements, false);
        
        registerUndoable(new Undoable() {
            @Override
            public void redo() {
                if (!slave) {
                    doRemoveAll(elements, true);
                }
            }

            @Override
            public void undo() {
                if (!slave) {
                    doAddAll(elements, true);
                }
                final Iterator<EntityStatus> statusIt = statusBefore.iterator();
                for (Iterator<T> elementIt = elements.iterator(); elementIt.hasNext();) {
                    final T element = elementIt.next();
                    element.setStatus(statusIt.next());
                }
            }
            
            @Override
            public String toString() {
                return "remove all entities " + elements;
            }
        });
    }
    
    protected void doRemoveAll(final List<T> elements, final boolean isUndoRedo) {
        // Elements leave the base repository first, and only then are their contexts reset to the
        // null context, which is the reverse of the order used when adding.
        super.removeAll(elements);
        elements.forEach(e -> removeEntityContext(e));
    }

    /**
     * Cleared entities get the null context, as removed ones do, so they can be added again.
     */
    @Override
    public void clear() {
        // The contents are read before clearing, because they are needed afterwards to reset each
        // entity's context. Unlike remove, clearing registers no undoable.
        final List<T> elements = listAll();
        super.clear();
        elements.forEach(e -> removeEntityContext(e));
    }

    private void registerUndoable(final Undoable undoable) {
        AtomicOperation.current().addUndoable(undoable);
    }
    
    protected void doAdd(final T e, final boolean isUndoRedo) {
        doSetContext(e, this);
        super.add(e);
    }
    
    /**
     * The context is cast to a raw type so that a context with any element type can be passed to
     * setContext. The unchecked warning is suppressed for this.
     */
    @SuppressWarnings("unchecked")
    private void doSetContext(final ContextAwareEntity<?> e, final EntityContext<?> context) {
        final EntityContext ctx = context;
        e.setContext(ctx);       
    }

    protected void doRemove(final T e, final boolean isUndoRedo) {
        super.remove(e);
        removeEntityContext(e);
    }
    
    private void removeEntityContext(final T e) {
        final EntityContext<T> context = nullEntityContext();
        doSetContext(e, context);
    }
    
    @Override
    public void propertyChanged(final T entity) {
        // While a batch is open, the change is only recorded. The property name is not kept, so
        // the batch is later reported without it.
        if (batchUpdateCtr.get() != 0) {
            pendingBatchUpdateEntities.add(entity);
        } else {
            entityUpdated(entity);
        }
    }
    
    @Override
    public void propertyChanged(final T entity, final String propertyName) {
        if (batchUpdateCtr.get() != 0) {
            pendingBatchUpdateEntities.add(entity);
        } else {
            entityUpdated(entity, propertyName);
        }
    }
    
    @Override
    public void entityUpdated(final T e) {
        // The entity's status is updated through StatusUtil before the base class publishes the
        // update.
        StatusUtil.entityUpdatedInRepo(e);
        super.entityUpdated(e);
    }
    
    @Override
    public void entitiesUpdated(final List<T> elements) {
        elements.forEach(e -> StatusUtil.entityUpdatedInRepo(e));
        super.entitiesUpdated(elements);
    }
    
    @Override
    public void entityUpdated(final T e, final String propertyName) {
        StatusUtil.entityUpdatedInRepo(e);
        super.entityUpdated(e, propertyName);
    }
    
    @Override
    public void incrementBatchChange() {
        batchUpdateCtr.incrementAndGet();
    }
    
    @Override
    public void decrementBatchChange() {
        // For example, two increments followed by changes to a, b and a leave the counter at 2.
        // The first decrement brings it to 1 and sends nothing. The second brings it to 0 and
        // sends entitiesUpdated with [a, b]. A decrement without a matching increment throws
        // ProgrammingError.
        final int ctr = batchUpdateCtr.decrementAndGet();
        if (ctr < 0) {
            throw new ProgrammingError("Batch update counter is negative");
        } else if (ctr == 0) {
            // The pending entities are copied before the set is cleared, so the list passed on is
            // not emptied afterwards.
            entitiesUpdated(new ArrayList<>(pendingBatchUpdateEntities));
            pendingBatchUpdateEntities.clear();
        }
    }

    private EntityContext<T> nullEntityContext() {
        return NullEntityContext.getInstance();
    }

}
