package com.sellenia.sitesurvey.project.json;

import com.sellenia.ess.model.Base;

import java.util.UUID;

/**
 * Gives access to the model objects and data resources used when writing the ESX/ESS.
 */
public interface ModelReference {

    /**
     * Save an Model object, using the saved ID.
     * 
     * @param <E>          the class of the object you are saving
     * @param newObj       the object to save
     * @param objType      the class of the new object's base type
     */
    <E extends Base> void putModelObject(E newObj, Class<E> objType);

    /**
     * Save the DataResource to this resource. In essence this will copy the data in the resource
     * to the ESS ZIP at the supplied component position.
     * 
     * @param relatedComponentId     the ID of the object that requested this data resource to be created
     * @param componentStatus        the status of the related object
     * @param component              the component name
     * @param dataResource           the data to put in the ESS/ESX
     * @throws InvalidProjectFormatException when the data cannot be written to the ESX/ESS file
     *                                       (like I/O error and similar)
     */
    void putDataResourceComponent(UUID relatedComponentId, Base.StatusEnum componentStatus, String component, DataResource dataResource)
            throws InvalidProjectFormatException;

    /**
     * Returns {@code true} if the given data resource is available for reading in the
     * given
     * component name.
     * 
     * @param relatedComponentId the ID of the object that requested this data resource
     * @param componentStatus    the status of the component that requested this resource.
     * @param component          the component name
     * @return {@code true} if the ESS/ESX has the requested data as a recordable resource.
     */
    boolean hasDataResouceComponent(UUID relatedComponentId, Base.StatusEnum componentStatus, String component);

    /**
     * Get a model object of the given class for the given ID.
     * 
     * @param <E>     The model object
     * @param id      The id to get
     * @param objType the class of the model object
     * @return the model object or {@code null} if the object cannot be found
     */
    <E extends Base> E getModelObject(UUID id, Class<E> objType);
}
