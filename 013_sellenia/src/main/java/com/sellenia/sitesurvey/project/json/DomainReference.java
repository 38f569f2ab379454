package com.sellenia.sitesurvey.project.json;

import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Gives access to the domain (as known in DDD) objects used when writing and reading the ESS.
 */
public interface DomainReference {

    /**
     * Get a domain object of the given class for the given ID.
     * 
     * @param <E>     The domain object
     * @param id      The id to get
     * @param objType the class of the domain object
     * @return the domain object or {@code null} if the object cannot be found
     */
    <E> E getDomainObject(ID id, Class<E> objType);

    /**
     * Return all domain objects of the given type.
     * 
     * @param <E>     The domain object
     * @param objType the class of the domain object
     * @return A collection with no defined order.
     */
    <E> Collection<E> getAllObjectsByType(Class<E> objType);

    /**
     * Save an object.
     * 
     * @param <E>          the class of the object you are saving
     * @param id           the id of the object
     * @param status       the status of the object
     * @param newObj       the object to save
     * @param objType      the class of the new object
     */
    <E> void putDomainObject(ID id, EntityStatus status, E newObj, Class<E> objType);

    /**
     * Save/link an object that already existed before this domain access.
     * 
     * @param <E>          the class of the object you are saving
     * @param id           the id of the object
     * @param status       the status of the object
     * @param newObj       the object to save
     * @param objType      the class of the new object
     */
    <E> void putPreExistingDomainObject(ID id, EntityStatus status, E newObj, Class<E> objType);

    /**
     * Save an object to indicate that is has been deleted.
     * 
     * @param <E>          the class of the object to delete
     * @param id           the id of object to be deleted
     * @param objType      the class of the object being deleted
     */
    <E> void putDeletedObject(ID id, Class<E> objType);

    /**
     * Returns an {@link InputStream} for the binary component named name.
     */
    InputStream getBinaryComponentAsStream(String name) throws RecordNotFoundException, IOException;

}
