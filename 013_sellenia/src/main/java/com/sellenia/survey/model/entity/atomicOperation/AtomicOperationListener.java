package com.sellenia.survey.model.entity.atomicOperation;

/**
 * Told when an atomic operation completes.
 */
public interface AtomicOperationListener {

    void completed();
}
