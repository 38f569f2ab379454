package com.sellenia.commons.recent;

import nu.xom.Attribute;
import nu.xom.Element;

import java.util.UUID;

/**
 * A recently used project kept in the cloud or on a Sidekick, known by its id.
 */
public class RemoteProjectEntry extends ProjectEntry {

    private final UUID projectId;

    private final String projectName;

    public RemoteProjectEntry(ProjectEntryType type, UUID projectId, String projectName) {
        super(type);
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public UUID getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    protected void addAttributes(Element element) {
        element.addAttribute(new Attribute(ID, projectId.toString()));
        element.addAttribute(new Attribute(NAME, projectName));
    }

    /** The same project in the same place, whatever its name is now. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RemoteProjectEntry)) {
            return false;
        }
        RemoteProjectEntry that = (RemoteProjectEntry) other;
        return that.getType() == getType() && that.projectId.equals(projectId);
    }

    @Override
    public int hashCode() {
        return projectId.hashCode();
    }

    @Override
    public String toString() {
        return projectName;
    }
}
