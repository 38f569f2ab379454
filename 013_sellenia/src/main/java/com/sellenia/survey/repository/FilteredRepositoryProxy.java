/*
 * Presents the part of a repository that matches a specification, and publishes added and removed
 * events for that view to its own listeners. It keeps a snapshot of the matching elements. After
 * every add or remove in the underlying repository, and after every filter change, it re-queries
 * the repository and diffs the result against the snapshot. Update events from the repository are
 * forwarded as they are, without checking them against the filter.
 */
package com.sellenia.survey.repository;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilteredRepositoryProxy<T> {

    private final Repository<T> repository;
    /**
     * The default filter matches everything, so the initial snapshot of all elements agrees with
     * it.
     */
    private Specification<T> specification = FixedBooleanSpecification.alwaysMatch();
    private RepositoryUpdateSupport<T> updateSupport = new RepositoryUpdateSupport<T>();
    private Set<T> previousContents = new HashSet<T>();
    
    public FilteredRepositoryProxy(Repository<T> repository) {
        this.repository = repository;
        // The snapshot is taken before the listener is registered, so the first diff compares
        // against the repository's state at construction.
        this.previousContents = CollectionUtils.hashSetFrom(repository.findAll());
        this.repository.addListener(createDelegateRepositoryListener());
    }
    
    public void addRepositoryListener(RepositoryListener<T> listener) {
        this.updateSupport.addRepositoryListener(listener);        
    }

    public List<T> listAll() {
        Iterator<T> matching = repository.findAll(specification);
        return CollectionUtils.listFrom(matching);
    }
    
    /**
     * Changing the filter alone can change the visible set, so a diff runs right away.
     */
    public void setFilter(Specification<T> specification) {
        this.specification = specification;
        announceChangeInContents();
    }
    
    private RepositoryListener<T> createDelegateRepositoryListener() {
        return new RepositoryListener<T>() {
            
            @Override
            public void elementAdded(T addedElement) {
                announceChangeInContents();
            }
            
            @Override
            public void elementsAdded(List<T> addedElements) {
                announceChangeInContents();
            }
            
            
            @Override
            public void elementRemoved(T removedElements) {
                announceChangeInContents();
            }
            
            @Override
            public void elementsRemoved(List<T> removedElements) {
                announceChangeInContents();
            }
            
            @Override
            public void elementUpdated(T updatedElement, String propertyName) {
                // Updates are not filtered, so listeners may receive updates for elements the
                // current filter excludes.
                updateSupport.elementUpdated(updatedElement, propertyName);
            }
            
            @Override
            public void elementsUpdated(List<T> updatedElements, String propertyName) {
                updateSupport.elementsUpdated(updatedElements, propertyName);
            }
            
        };
    }
    
    /**
     * Rebuilds the matching set and reports what changed. For example, a previous snapshot {a, b}
     * and new contents {b, c} give elementAdded(c) and then elementRemoved(a). All additions are
     * announced before any removals. Within each group, the order follows HashSet iteration.
     */
    private void announceChangeInContents() {
        final Set<T> newContents = CollectionUtils.hashSetFrom(repository.findAll(specification));
        
        final Set<T> addedElements = difference(newContents, this.previousContents);
        for (T element : addedElements) {
            this.updateSupport.elementAdded(element);
        }
        
        final Set<T> removedElements = difference(previousContents, newContents);
        for (T element : removedElements) {
            this.updateSupport.elementRemoved(element);
        }
        
        // The snapshot is replaced only after the events are sent, so the next diff starts from
        // what listeners were last told.
        this.previousContents = newContents;
    }

    /**
     * Returns a new set holding the elements of first that are not in second. Neither argument is
     * modified.
     */
    private Set<T> difference(Set<T> first, Set<T> second) {
        HashSet<T> difference = CollectionUtils.hashSetFrom(first.iterator());
        difference.removeAll(second);
        return difference;
    }
    
}
