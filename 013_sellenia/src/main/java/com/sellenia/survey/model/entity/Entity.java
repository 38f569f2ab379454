package com.sellenia.survey.model.entity;

/**
 * A domain object with an identity and a change status.
 */
public interface Entity {

    ID getId();

    EntityStatus getStatus();

    void setStatus(EntityStatus status);
}
