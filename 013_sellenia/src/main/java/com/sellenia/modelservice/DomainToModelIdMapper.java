package com.sellenia.modelservice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Maps the UUIDs of domain objects to the long ids the model service and the engines use, and
 * back. Model ids are given out in order, from 1, the first time a domain id is asked for.
 */
public class DomainToModelIdMapper {

    private final Map<UUID, Long> domainToModel = new HashMap<>();
    private final Map<Long, UUID> modelToDomain = new HashMap<>();
    private long nextModelId = 1;

    public synchronized long getOrCreateModelId(UUID domainId) {
        Long modelId = domainToModel.get(domainId);
        if (modelId == null) {
            modelId = nextModelId++;
            domainToModel.put(domainId, modelId);
            modelToDomain.put(modelId, domainId);
        }
        return modelId;
    }

    /**
     * The domain id a model id was given for, or null if it was never given out.
     */
    public synchronized UUID getDomainId(long modelId) {
        return modelToDomain.get(modelId);
    }
}
