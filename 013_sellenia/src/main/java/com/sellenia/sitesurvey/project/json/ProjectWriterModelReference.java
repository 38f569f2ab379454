package com.sellenia.sitesurvey.project.json;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.ess.model.Base;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.model.entity.NullUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The {@link ModelReference} used when writing an ESS into a component store.
 */
public class ProjectWriterModelReference implements ModelReference {

    /**
     * Write repository for all objects, naturally grouped by their object type,
     * since an ID might be used for different object types.
     */
    private final Map<Class<? extends Base>, Map<UUID, ? extends Base>> byTypeRepo = new HashMap<>();

    /**
     * Data resource components keyed by component name.
     * External access by {@link #getDataResourceComponents()}
     */
    private final Map<String, DataResource> dataResourceComponents = new HashMap<>();

    /**
     * The component store we are writing into
     */
    private final ComponentStore componentStore;

    /**
     * Listener notified of the component name whenever a method accesses
     * the {@link #componentStore}.
     */
    private final Consumer<String> componentAccessListener;

    /**
     * Map of related object IDs to the non-image data resources created
     * for them.
     */
    private final Map<UUID, DataResource> createdBinaryResources = new HashMap<>();

    /**
     * Map of related object IDs to the image resources created for them.
     */
    private final Map<UUID, DataResource> createdImageResources = new HashMap<>();

    /**
     * Create a new reference for writing an entities
     * 
     * @param componentStore is the component store we are writing into
     * @param componentAccessListener a listener that receives the name of every component accessed
     *                                in the component store
     */
    public ProjectWriterModelReference(ComponentStore componentStore, Consumer<String> componentAccessListener) {
        this.componentStore = componentStore;
        this.componentAccessListener = componentAccessListener;
    }

    @Override
    public <E extends Base> void putModelObject(E newObj, Class<E> objType) {
        // An object without an ID is given a random UUID before being stored. The ID is written
        // back into the object, so the caller sees the assigned ID.
        if (NullUuid.isNull(newObj.getId())) {
            newObj.setId(UUID.randomUUID());
        }
        @SuppressWarnings("unchecked") Map<UUID, E> objects =
                        (Map<UUID, E>) byTypeRepo.computeIfAbsent(objType, t -> new HashMap<>());
        // Within one type, a second object with the same ID replaces the first. The same ID under
        // different types is kept separately.
        objects.put(newObj.getId(), newObj);
    }

    /**
     * Return all the model objects of the given type/class as a view of the stored objects.
     * 
     * @param objType a model object class to get all of
     * @return all of the model objects of that type, or an empty collection if there are none
     */
    public <E extends Base> Collection<E> getObjectsByType(Class<E> objType) {
        // Returns a live view of the stored objects, not a copy. Later puts show up in it, and
        // removals through it change the repository.
        Map<UUID, E> objects = (Map<UUID, E>) byTypeRepo.get(objType);
        return (objects == null) ? Collections.emptyList() : objects.values();
    }

    @Override
    public <E extends Base> E getModelObject(UUID id, Class<E> objType) {
        Map<UUID, E> objects = (Map<UUID, E>) byTypeRepo.get(objType);
        return (objects == null) ? null : objects.get(id);
    }

    private void storeCreatedResource(UUID id, String component) {
        // Routing depends only on the name prefix. A later resource for the same ID replaces the
        // earlier one in its map.
        if (component.startsWith(ProjectComponent.IMAGE_COMPONENT_PREFIX)) {
            createdImageResources.put(id, new ProjectComponentDataResource(componentStore, component));
        } else {
            createdBinaryResources.put(id, new ProjectComponentDataResource(componentStore, component));
        }
    }

    @Override
    public boolean hasDataResouceComponent(UUID id, Base.StatusEnum componentStatus, String component) {
        // The listener is notified even when the component turns out not to exist.
        componentAccessListener.accept(component);
        boolean alreadyExists = this.componentStore.rootComponentExists(component);
        // An existing component is reused without copying. It is recorded only for objects whose
        // status is CREATED.
        if (alreadyExists && componentStatus == Base.StatusEnum.CREATED) {
            storeCreatedResource(id, component);
        }
        return alreadyExists;
    }

    @Override
    public void putDataResourceComponent(UUID id, Base.StatusEnum componentStatus,
            String component, DataResource dataResource)
            throws InvalidProjectFormatException 
    {
        componentAccessListener.accept(component);
        // Both streams are closed when the block ends, the output stream before the input stream.
        // The resource is recorded only after the copy has succeeded, so nothing is recorded on an
        // IOException.
        try
        (InputStream is = dataResource.getResouceAsStream();
         OutputStream os = componentStore.openRootComponentDataOutputStream(component))
        {
            IOUtils.copy(is, os);
            dataResourceComponents.put(component, new ProjectComponentDataResource(componentStore, component));
            if (componentStatus == Base.StatusEnum.CREATED) {
                storeCreatedResource(id, component);
            }
        } catch (IOException e) {
            throw new InvalidProjectFormatException("I/O error when writing binary resource component: " + component, e);
        }
    }

    /**
     * Return the data resource components.
     * 
     * @return the data resources with the component (file) name as the key in the map.
     */
    public Map<String, DataResource> getDataResourceComponents() {
        // Returns the internal map, not a copy, so changes made by the caller affect this
        // reference.
        return dataResourceComponents;
    }

    /**
     * Return the map of the non-image resources created and stored during the write process.
     * 
     * @return The map of related object UUIDs to the data resources created for them.
     */
    public Map<UUID, DataResource> getCreatedBinaryResources() {
        // Returns the internal map, not a copy. It holds only resources of objects with CREATED
        // status.
        return createdBinaryResources;
    }

    /**
     * Like {@link #getCreatedBinaryResources()} but for all the image resources created and stored during
     * the write process.
     * 
     * @return A map of the related object UUIDs to the image resources.
     */
    public Map<UUID, DataResource> getCreatedImageResources() {
        return createdImageResources;
    }

}
