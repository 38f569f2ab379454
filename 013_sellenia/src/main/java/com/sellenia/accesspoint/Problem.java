package com.sellenia.accesspoint;

import java.util.Objects;

/**
 * A problem found in the project, shown to the user with its description before an action goes
 * on. Problems of the same class with the same description are equal.
 */
public class Problem {

    private final String description;

    public Problem(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(description, ((Problem) obj).description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), description);
    }

    @Override
    public String toString() {
        return description;
    }
}
