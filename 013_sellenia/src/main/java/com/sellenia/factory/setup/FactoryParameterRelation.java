/*
 * Fixed pair of a related parameter and a weight; addRelatedParameter creates it, and neither
 * field can change afterwards.
 */
package com.sellenia.factory.setup;

public class FactoryParameterRelation {
    private FactoryParameter parameter;
    private double weight;
    public FactoryParameterRelation(FactoryParameter parameter, double weight) {
        this.parameter = parameter;
        this.weight = weight;
    }
    public FactoryParameter getParameter() { return parameter; }
    public double getWeight() { return weight; }
}
