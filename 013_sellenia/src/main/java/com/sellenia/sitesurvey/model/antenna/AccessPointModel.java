package com.sellenia.sitesurvey.model.antenna;

import java.util.Objects;

/**
 * The model name of an access point (as antenna files and project files name it).
 */
public class AccessPointModel {

    private final String model;

    public AccessPointModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(model);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return Objects.equals(model, ((AccessPointModel) obj).model);
    }

    @Override
    public String toString() {
        return model;
    }
}
