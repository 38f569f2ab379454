package com.sellenia.survey.model.entity;

import java.util.OptionalLong;

/**
 * A domain object with an identity and a change status.
 */
public interface Entity {

    ID getId();

    EntityStatus getStatus();

    void setStatus(EntityStatus status);

    /**
     * The numeric id the entity had in projects of the older format, if it came from one.
     */
    OptionalLong getLegacyId();

    void setLegacyId(OptionalLong legacyId);
}
