package com.sellenia.modelservice.id;

import java.util.UUID;

/**
 * Gives the UUID under which a domain object is known to the model service, and the object for
 * such a UUID.
 */
public interface UUIDProvider<T> {

    UUID getId(T object);

    T getObject(UUID id);
}
