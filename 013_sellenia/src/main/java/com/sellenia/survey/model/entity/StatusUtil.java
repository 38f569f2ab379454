package com.sellenia.survey.model.entity;

/**
 * Status changes of an entity as it is added to, changed in and deleted from a repository.
 */
public final class StatusUtil {

    private StatusUtil() {
    }

    public static EntityStatus getNextStatusWhenAddedToRepo(EntityStatus current) {
        switch (current) {
        case DELETED:
            // Deleted and added back: it is the stored one again, changed.
            return EntityStatus.UPDATED;
        case NO_CHANGES:
        case UPDATED:
            return current;
        default:
            return EntityStatus.CREATED;
        }
    }

    public static EntityStatus getNextStatusWhenUpdatedInRepo(EntityStatus current) {
        switch (current) {
        case NO_CHANGES:
            return EntityStatus.UPDATED;
        case UNDEFINED:
            return EntityStatus.CREATED;
        default:
            return current;
        }
    }

    public static EntityStatus getNextStatusWhenDeletedFromRepo(EntityStatus current) {
        return EntityStatus.DELETED;
    }

    public static void entityAddedToRepo(Entity entity) {
        entity.setStatus(getNextStatusWhenAddedToRepo(entity.getStatus()));
    }

    public static void entityUpdatedInRepo(Entity entity) {
        entity.setStatus(getNextStatusWhenUpdatedInRepo(entity.getStatus()));
    }

    public static void entityDeletedFromRepo(Entity entity) {
        entity.setStatus(getNextStatusWhenDeletedFromRepo(entity.getStatus()));
    }
}
