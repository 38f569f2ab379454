package com.sellenia.sitesurvey.project.json;

import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Implementation of the {@link DataResource} for a root component inside an ESX ZIP component store.
 */
public class ProjectComponentDataResource implements DataResource {

    private final ComponentStore componentStore;
    private final String projectComponent;

    /**
     * Create a special data resource from a ESX ZIP component store and the file name in that component store.
     * 
     * @param componentStore   the ComponentStore to use for reading data.
     * @param projectComponent the name of the file/component.
     */
    ProjectComponentDataResource(ComponentStore componentStore, String projectComponent) {
        this.componentStore = componentStore;
        this.projectComponent = projectComponent;
    }

    /**
     * A missing or unreadable component is reported as InvalidProjectFormatException naming the
     * component. The caller must close the returned stream.
     */
    @Override
    public InputStream getResouceAsStream() throws InvalidProjectFormatException {
        try {
            return this.componentStore.openRootComponentDataInputStream(this.projectComponent);
        } catch (RecordNotFoundException | IOException e) {
            throw new InvalidProjectFormatException("Missing project resource: " + this.projectComponent, e);
        }
    }

    @Override
    public Optional<String> getName() {
        // The name is always present for this kind of resource.
        return Optional.of(this.projectComponent);
    }

    @Override
    public long getSize() {
        // Returns -1 for a missing component instead of throwing.
        try {
            return this.componentStore.getRootComponentSize(this.projectComponent);
        } catch (RecordNotFoundException e) {
            return -1L;
        }
    }
}
