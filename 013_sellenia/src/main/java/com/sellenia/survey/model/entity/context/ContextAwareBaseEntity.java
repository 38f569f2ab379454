/*
 * Holds an entity's EntityContext, starting from the NullEntityContext singleton, and lets a real
 * context be set only while none is attached.
 */
package com.sellenia.survey.model.entity.context;

import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;

public abstract class ContextAwareBaseEntity<T extends Entity> extends
        BaseEntity implements ContextAwareEntity<T> {

    private EntityContext<T> context;
    
    
    protected ContextAwareBaseEntity() {
        this(new ID());
    }
    
    public ContextAwareBaseEntity(ID id) {
        super(id);
        this.context = NullEntityContext.getInstance();
    }


    /**
     * It is invalid to set a context that is not NullEntityContext if a
     * context other than NullEntityContext is already set.
     */
    @Override
    public void setContext(EntityContext<T> theContext) {
        if (!isValid(theContext)) {
            throw new IllegalArgumentException();
        }
        this.context = theContext;
    }
    
    private boolean isValid(EntityContext<T> theNewContext) {
        // Passes when no real context is attached yet, or when the new one detaches. Moving from
        // one real context to another must therefore go through NullEntityContext first; otherwise
        // setContext throws IllegalArgumentException.
        if (this.context.equals(NullEntityContext.getInstance())) {
            return true;
        }
        if (theNewContext.equals(NullEntityContext.getInstance())) {
            return true;
        }
        return false;
    }

    @Override
    public EntityContext<T> getContext() {
        return context;
    }
    

}
