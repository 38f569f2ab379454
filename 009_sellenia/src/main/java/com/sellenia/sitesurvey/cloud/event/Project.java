/*
 * Holds a project's identity for analytics: a current id, a replacement new id, a name and a
 * schema version, with Gson mapping the last two to the hyphenated keys "new-id" and
 * "schema-version". Each field has a getter, a setter and a fluent variant that returns this for
 * chaining. Equality and hashing both cover all four fields and treat two nulls as equal.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Analytics project model.
 * 
 * This class is used for (de-)serialization.
 * 
 *
 */
public class Project {

    @SerializedName("id")
    private UUID id = null;

    @SerializedName("new-id")
    private UUID newId = null;

    @SerializedName("name")
    private String name = null;

    @SerializedName("schema-version")
    private String schemaVersion = null;

    /**
     * Get id
     *
     * @return id
     */
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Fluent setter: it assigns the value and returns this, so calls chain, e.g. new
     * Project().id(a).name(n).
     */
    public Project id(UUID id) {
        this.id = id;
        return this;
    }

    /**
     * Get newId
     *
     * @return newId
     */
    public UUID getNewId() {
        return newId;
    }

    public void setNewId(UUID newId) {
        this.newId = newId;
    }

    public Project newId(UUID newId) {
        this.newId = newId;
        return this;
    }

    /**
     * Get name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Project name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Get schemaVersion
     *
     * @return schemaVersion
     */
    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public Project schemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
        return this;
    }

    @Override
    public String toString() {
        return "Project [id=" + id + ", newId=\"" + newId + "\", name=" + name + ", schemaVersion=" + schemaVersion + "]";
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same four fields that equals compares, with
        // a null field contributing 0, so equal projects hash equally.
        final int prime = 31;
        int result = 1;
        // With every field null the result runs 1, 31, 961, 29791 and ends at 923521.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((newId == null) ? 0 : newId.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((schemaVersion == null) ? 0 : schemaVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison rather than instanceof, so an instance of a subclass never equals
        // a plain Project.
        if (getClass() != obj.getClass())
            return false;
        Project other = (Project) obj;
        // Each field check treats null as equal only to null, and otherwise delegates to the
        // field's own equals.
        if (id == null) {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        if (newId == null) {
            if (other.newId != null)
                return false;
        }
        else if (!newId.equals(other.newId))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (schemaVersion == null) {
            if (other.schemaVersion != null)
                return false;
        }
        else if (!schemaVersion.equals(other.schemaVersion))
            return false;
        return true;
    }

}
