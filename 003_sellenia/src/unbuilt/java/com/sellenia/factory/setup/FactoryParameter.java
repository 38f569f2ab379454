package com.sellenia.factory.setup;

import java.util.Collection;

/**
 * This class holds the basic functions for adapter setup parameters.
 */
public interface FactoryParameter
{
    /**
     * This methos returns the identified of the field name.
     * It can be used by reflect to update the proper field.
     * @return the identified of the field name.
     */
    public String getName();

    /**
     * Returns the class of the field in the implementing class.
     * The correct field can be identified with name.
     * The class can be used in reflect
     * @return the class of the field. I.e. String.class
     */
    public Class getFieldClass();

    /**
     * Returns all the relations that has been defined
     * between this and other parameters.
     * @return a set of FactoryParameterRelations.
     */
    public Collection<FactoryParameterRelation> getRelations();

}
