/*
 * Value pairing a warning type with string parameters. Equality and hash code both cover the two
 * fields, so equal warnings collapse to one entry in a hash set.
 */
package com.sellenia.sitesurvey.project;

import java.util.Collections;
import java.util.List;

public class ProjectWarning {

    private final ProjectWarningType type;
    private final List<String> parameters;

    public ProjectWarning(ProjectWarningType type, List<String> parameters) {
        this.type = type;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through here.
        this.parameters = parameters;
    }

    public ProjectWarningType getType() {
        return type;
    }

    public List<String> getParameters() {
        // Callers get a read-only view of the list. This needs a non-null list, because
        // unmodifiableList rejects null, while equals and hashCode both handle null.
        return Collections.unmodifiableList(parameters);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals a
        // ProjectWarning.
        if (getClass() != obj.getClass())
            return false;
        ProjectWarning other = (ProjectWarning) obj;
        if (parameters == null) {
            if (other.parameters != null)
                return false;
        } else if (!parameters.equals(other.parameters))
            return false;
        // Enum constants are singletons, so an identity check is enough for the type.
        if (type != other.type)
            return false;
        return true;
    }
}
