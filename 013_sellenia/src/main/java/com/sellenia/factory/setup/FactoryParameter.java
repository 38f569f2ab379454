package com.sellenia.factory.setup;

import java.util.Collection;

/**
 * A named, typed setup value that may list weighted relations to other parameters.
 */
public interface FactoryParameter {
    public String getName();
    // return class of the return value
    public Class getFieldClass();
    public Collection<FactoryParameterRelation> getRelations();

    public String getValueAsString();
}
