/*
 * Pairs an object's long model id with its UUID domain id as an immutable value, so it can serve
 * as a map key. Equality and hashing both use the two ids, so two instances are equal only when
 * both ids match.
 */
package com.sellenia.modelservice;

import java.util.Objects;
import java.util.UUID;

/**
 * An object's id in the model (long) together with its id in the domain (UUID).
 */
public final class ModelDomainId {

    private final long modelId;
    private final UUID domainId;

    public ModelDomainId(long modelId, UUID domainId) {
        this.modelId = modelId;
        this.domainId = domainId;
    }

    public long getModelId() {
        return modelId;
    }

    public UUID getDomainId() {
        return domainId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modelId, domainId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModelDomainId)) {
            return false;
        }
        ModelDomainId other = (ModelDomainId) obj;
        // Objects.equals treats two null domain ids as equal, so instances without a domain id
        // still compare and hash consistently.
        return modelId == other.modelId && Objects.equals(domainId, other.domainId);
    }

    @Override
    public String toString() {
        return "ModelDomainId [modelId=" + modelId + ", domainId=" + domainId + "]";
    }
}
