package com.sellenia.sitesurvey.project.merge;

import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.Repository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * EntityMerger merges Entities of one repository
 */
public abstract class EntityMerger<T extends Entity & Similarable<T>> {
    
    private final EntityRepository<T> repository;
    /**
     * Maps source IDs to target IDs. It grows across every merge call and is never cleared.
     */
    private Map<ID, ID> idsFromMergedToMain = new HashMap<>();
    
    public EntityMerger(EntityRepository<T> repository) {
        this.repository = repository;
    }
    
    // NOTE: if a similar entity exists already in the target repository,
    // that item will be used during merge
    public void merge (List<T> entities) {
        
        for (T entity : entities) {
            
            // An existing same or similar entity is reused, and nothing is added.
            Optional<T> sameOrSimilar = MergerUtils.findSameOrSimilar(entity, this.repository);
            
            if (sameOrSimilar.isPresent()) {
                idsFromMergedToMain.put(entity.getId(), sameOrSimilar.get().getId());
            } else {
                // The source ID is captured first, because the copy carries a different ID.
                ID previousID = entity.getId();
                T entityCopy = copy(entity);
                // The copy is added before the next entity is checked. Later entries in the same
                // list can therefore match it, so duplicates in the input collapse onto the first
                // copy.
                repository.add(entityCopy);
                idsFromMergedToMain.put(previousID, entityCopy.getId());
            }
        }
    }
    
    /**
     * Should create the new entity with a new ID but otherwise all copied as-is.
     * It will be added to repository by calling method.
     */
    protected abstract T copy(T entity);
    
    /**
     * Returns null for an ID that this merger never merged.
     */
    public ID idForEntity(ID oldID) {
        return idsFromMergedToMain.get(oldID);
    }

    public Repository<T> getRepository() {
        return repository;
    }
}
