package com.sellenia.survey.model.entity;

import java.util.OptionalLong;

/**
 * Entity whose identity is its id: two entities are equal when their ids are.
 */
public abstract class BaseEntity implements Entity {

    private final ID id;
    private EntityStatus status = EntityStatus.UNDEFINED;
    // Transient: no stored form of an entity holds it (Gson reads antenna types into entities by
    // their fields, and cannot reach into OptionalLong).
    private transient OptionalLong legacyId = OptionalLong.empty();

    protected BaseEntity() {
        this(new ID());
    }

    protected BaseEntity(ID id) {
        this.id = id;
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public EntityStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(EntityStatus status) {
        this.status = status;
    }

    @Override
    public OptionalLong getLegacyId() {
        return legacyId;
    }

    @Override
    public void setLegacyId(OptionalLong legacyId) {
        this.legacyId = legacyId;
    }

    /**
     * A copy with a new id, for the clipboard. Entities that can be copied override this; the
     * others cannot be copied.
     */
    public BaseEntity copy() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be copied");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return id.equals(((BaseEntity) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
