/*
 * Base for every typed parameter: it holds the name and a growing list of weighted links to other
 * parameters, which callers add through addRelatedParameter.
 */
package com.sellenia.factory.setup;

import java.util.ArrayList;
import java.util.Collection;

public abstract class FactoryParameterImp implements FactoryParameter {
    private String name;
    ArrayList<FactoryParameterRelation> related = new ArrayList<FactoryParameterRelation>();
    public FactoryParameterImp(String name) {
        this.name = name;
    }
    public String getName() { return name; }
    public void addRelatedParameter(FactoryParameter param,double weight) {
        related.add(new FactoryParameterRelation(param,weight));
    }
    /**
     * Returns the live list, so later additions show through earlier results.
     */
    public Collection<FactoryParameterRelation> getRelations() { return related; }
}
